package hisu.ConnPool.TSSCAPI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class HisuTSSCAPI {
    private static Log logger = LogFactory.getLog(HisuTSSCAPI.class);

    /**配置文件的名字。
     */
    private String confFile ;
    
    private String appID ;
    
    /**
     * 通过ZPK和帐号，解密PIN密码密文。 
     *
     * @param designID 用户的设计ID
     * @param nodeID 用户的节点ID
     * @param keyModelID 密钥组合号
     * @param accNo 用户的帐号
     * @param ciperPin PIN密码密文
     *
     * @return 该字段包含了调用是否成功等信息，当调用成功时，
     *         该字段将包含解密得到的PIN明文。
     */
    public HisuTSSCAPIResult decryptPinByZPK( String designID, String nodeID, String keyModelID, String accNo, String ciperPin ) throws Exception
    {
    	HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    	//构造一个打包类
    	HisuServiceFldPack fldPack = new HisuServiceFldPack();
    	
    	String packageBuf = new String();
		int offset = 0; 
		String tmpBuf;
		
		packageBuf += appID;
		offset += appID.length() ;
		
		packageBuf += "000012061"; 
		offset += 9 ;
		
		packageBuf += fldPack.printCStyle(3,5);
		offset += 3;

		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin, ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		if ( ret.getRetCode() > 0 )
		{
			String plainPin = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPlainPin );
			result.setPlainText(plainPin);	
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
    }
    
    /**
     * 生成密钥实例，并将其中的ZMK用目标节点的ZMK加密输出，返回ZMK的密文以及其校验值。 
     *
     * @param designID 用户的设计ID
     * @param nodeID 用户的节点ID
     * @param keyModelID 密钥组合号
     * @param nodeModelID 友邻节点密钥组合号
     * @param designID01 用户的设计ID01
     * @param nodeID01 用户的节点ID01
     * @param keyModelID01 友邻节点密钥组合号
     *  
     * @return 该字段包含了调用是否成功等信息，当调用成功时，
     *         该字段将包含密钥密文及其校验值。
     */
    public HisuTSSCAPIResult createKeyInstanceThenExpZMKByZMK( String designID, String nodeID, String keyModelID, String nodeModelID, String designID01, String nodeID01, String keyModelID01 ) throws Exception
    {
    	HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    	//构造一个打包类
    	HisuServiceFldPack fldPack = new HisuServiceFldPack();
    	
    	String packageBuf = new String();
		int offset = 0; 
		String tmpBuf;
		
		packageBuf += appID;
		offset += appID.length() ;
		
		packageBuf += "000011081"; 
		offset += 9 ;
		
		packageBuf += fldPack.printCStyle(3,7);
		offset += 3;

		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeModelID, nodeModelID, nodeModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		if ( ret.getRetCode() > 0 )
		{
			String keyValue = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue );
			result.setKeyValue(keyValue) ;
			String checkValue = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue );
			result.setCheckValue(checkValue) ;
			
		}	
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());

		return result;
    }
    
    /**
     * 通过ZAK对用户指定数据块计算MAC值。 
     *
     * @param designID 用户的设计ID
     * @param nodeID 用户的节点ID
     * @param keyModelID 密钥组合号
     * @param dataLen 待计算MAC值的数据长度（未使用）
     * @param data 待计算MAC值的数据
     * @param keyTypeFlag 密钥标识
     *  
     * @return 该字段包含了调用是否成功等信息，当调用成功时，
     *         该字段将包含MAC值。
     */
    public HisuTSSCAPIResult calculatePosMacByZak( String designID, String nodeID, String keyModelID, int dataLen, String data , String keyTypeFlag ) throws Exception
    {
    	HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    	//构造一个打包类
    	HisuServiceFldPack fldPack = new HisuServiceFldPack();
    	
    	//
    	//data 不够 16 的倍数，进行补足
    	//
     	String tmpDataBuf = new String("0000000000000000");
		int pos = 0;
		String tmpDataBuf2 = new String();
		String tmpData ;
     	
		if ( logger.isDebugEnabled() )
		{
			logger.debug("data = [" + data.length() + "][" + data + "]");
		}
		
     	tmpData = HisuStrFunGrp.allRightZreoTo16Multiple(data) ;
     	
     	if ( logger.isDebugEnabled() )
		{
			logger.debug("tmpData = [" + tmpData.length() + "][" + tmpData + "]");
		}

     	//
     	//按 64 位（16 个十六进制字符）一块依次进行异或操作，
        //数据在前面已补足为 16 的倍数，所以没有剩余的块。
     	//
     	for ( int j = 0 ; j < (tmpData.length()) / ( 8 * 2 ) ; j++ )
     	{
    		pos = j * ( 8 * 2 );
    		tmpDataBuf2 = tmpData.substring( pos , pos + ( 8 * 2 ) );

    		if ( logger.isDebugEnabled() )
    		{
    			logger.debug("tmpDataBuf2 = [" + tmpDataBuf2.length() + "][" + tmpDataBuf2 + "]" );
    		}
    		
    		String tmpB = HisuStrFunGrp.xorOperAscHex( tmpDataBuf, tmpDataBuf2 );
    		
    		if ( logger.isDebugEnabled() )
    		{
    			logger.debug("tmpB = [" + tmpB.length() + "][" + tmpB + "]");
    		}

    		tmpDataBuf = tmpB;
     	}
     	
		if ( logger.isDebugEnabled() )
		{
			logger.debug("tmpDataBuf = [" + tmpDataBuf.length() + "][" + tmpDataBuf + "]" );
		}

		String packageBuf = new String();
		int offset = 0; 
		String tmpBuf;
		
		packageBuf += appID;
		offset += appID.length() ;
		
		packageBuf += "000013011"; 
		offset += 9 ;
		
		packageBuf += fldPack.printCStyle(3,5);
		offset += 3;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.length() );
		packageBuf += tmpBuf;
		offset += tmpBuf.length();
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.length() );
		packageBuf += tmpBuf;
		offset += tmpBuf.length();		

		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.length() );
		packageBuf += tmpBuf;
		offset += tmpBuf.length();
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, keyTypeFlag, keyTypeFlag.length() );
		packageBuf += tmpBuf;
		offset += tmpBuf.length();
		
		// 发送的是异或后的结果
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagMacData, tmpDataBuf, tmpDataBuf.length() );
		packageBuf += tmpBuf;
		offset += tmpBuf.length();		
		
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		if ( ret.getRetCode() > 0 )
		{
			String mac = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMac );
			result.setMAC(mac) ;
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
    }
    
    
    /**
     * 通过ZPK和帐号，加密用户输入的PIN明文密码。 
     *
     * @param designID 用户的设计ID
     * @param nodeID 用户的节点ID
     * @param keyModelID 密钥组合号
     * @param accNo 用户的帐号
     * @param plainPin PIN密码明文
     *
     * @return 该字段包含了调用是否成功等信息，当调用成功时，
     *         该字段将包含加密得到的PIN密文。
     */
    public HisuTSSCAPIResult encryptPinByZPK( String designID, String nodeID, String keyModelID, String accNo, String plainPin ) throws Exception
    {
    	HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    	//构造一个打包类
    	HisuServiceFldPack fldPack = new HisuServiceFldPack();
    	
    	String packageBuf = new String();
		int offset = 0; 
		String tmpBuf;
		
		packageBuf += appID;
		offset += appID.length() ;
		
		packageBuf += "000012051"; 
		offset += 9 ;
		
		packageBuf += fldPack.printCStyle(3,5);
		offset += 3;

		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		
		
		tmpBuf = fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagPlainPin, plainPin, plainPin.getBytes(HisuDataCharacterSet.getCharSetName()).length );
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;		

		// 报文以字节数组方式发送
		byte[] bitPackageBuf = new byte[packageBuf.getBytes().length];
		System.arraycopy(packageBuf.getBytes(), 0, bitPackageBuf, 0, packageBuf.getBytes().length);
		
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		if ( ret.getRetCode() > 0 )
		{
			String ciperPin = fldPack.readFldFromStr( ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCiperPin );
			result.setCipherText(ciperPin);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
    }

};
