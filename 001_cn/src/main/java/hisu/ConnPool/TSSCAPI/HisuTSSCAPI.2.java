package hisu.ConnPool.TSSCAPI;

@Deprecated
public class HisuTSSCAPI {
	private String confFile; //配置文件路径
    private String appID;

	//如果encMode标志为01，则IV需要填值，否则传入null
	public HisuTSSCAPIResult encryptDataBySpecKey(
					String designID,			//设计ID（必填）
					String nodeID,				//ApplicationNODE（必填）
					String keyModelID,
					int dataTypeFlag,			//数据类型标识
					int encMode,				//加密模式（为1时附带IV，IV为null则用全0）
					String IV,					//IV
					String plainText			//明文
							) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000014021";  //业务号：加密
		offset += 9;
		
		if( 1 == encMode )
		{
			packageBuf += fldPack.printCStyle(3, 07);
		}
		else
		{
			packageBuf += fldPack.printCStyle(3, 06);
		}
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
                keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String strDataTypeFlag = fldPack.printCStyle(1, dataTypeFlag);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataTypeFlag, 
				strDataTypeFlag, strDataTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String strEncMode = fldPack.printCStyle(1, encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, 
				strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		if( 1 == encMode )
		{
			String strIV = IV;
			if( strIV == null )
				strIV = "0000000000000000";
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, 
					strIV, strIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagClearText, 
				plainText.getBytes(), plainText.getBytes().length);
		offset += tmpBitBuf.length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes().length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes(), 0, bitPackageBuf, 0, packageBuf.getBytes().length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes().length, tmpBitBuf.length);
		
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		if(ret.getRetCode() > 0)
		{
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagCipherText);
			result.setCipherText(cipherText);
		}		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}


    public HisuTSSCAPIResult encryptDataBySpecKeyBytes(
            String designID,			//设计ID（必填）
            String nodeID,				//ApplicationNODE（必填）
            String keyModelID,
            int dataTypeFlag,			//数据类型标识
            int encMode,				//加密模式（为1时附带IV，IV为null则用全0）
            String IV,					//IV
            byte[] plainText,			//明文
            int lenOfPlainText
    ) throws Exception
    {
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();

        String packageBuf = new String();
        int offset = 0;
        packageBuf += appID;
        offset += appID.length();
        packageBuf += "000014021";  //业务号：加密
        offset += 9;

        if( 1 == encMode )
        {
            packageBuf += fldPack.printCStyle(3, 07);
        }
        else
        {
            packageBuf += fldPack.printCStyle(3, 06);
        }
        offset += 3;

        String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
                designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
                nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
                keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        String strDataTypeFlag = fldPack.printCStyle(1, dataTypeFlag);
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataTypeFlag,
                strDataTypeFlag, strDataTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        String strEncMode = fldPack.printCStyle(1, encMode);
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,
                strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        if( 1 == encMode )
        {
            String strIV = IV;
            if( strIV == null )
                strIV = "0000000000000000";
            tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV,
                    strIV, strIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        }

        byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagClearText,
                plainText, lenOfPlainText);
        offset += tmpBitBuf.length;

        byte[] bitPackageBuf = new byte[packageBuf.getBytes().length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes(), 0, bitPackageBuf, 0, packageBuf.getBytes().length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes().length, tmpBitBuf.length);

        HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
        if(ret.getRetCode() > 0)
        {
            String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
                    HisuServiceFldTagDef.conPackFldTagCipherText);
            result.setCipherText(cipherText);
        }
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return result;
    }

	public HisuTSSCAPIResult decryptDataBySpecKey(
					String designID,			//设计ID（必填）
					String nodeID,				//ApplicationNODE（必填）
					String keyModelID,
					int dataTypeFlag,			//数据类型标识
					int encMode,				//加密模式（为1时附带IV，IV为null则用全0）
					String IV,					//IV
					String cipherText			//密文
							) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000014011";  //业务号：解密
		offset += 9;
		
		if( 1 == encMode )
		{
			packageBuf += fldPack.printCStyle(3, 07);
		}
		else
		{
			packageBuf += fldPack.printCStyle(3, 06);
		}
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
                keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        String strDataTypeFlag = fldPack.printCStyle(1, dataTypeFlag);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataTypeFlag, 
				strDataTypeFlag, strDataTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String strEncMode = fldPack.printCStyle(1, encMode);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, 
				strEncMode, strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		if( 1 == encMode )
		{
			String strIV = IV;
			if( strIV == null )
			    strIV = "0000000000000000";
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, 
					strIV, strIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, 
				cipherText.getBytes(), cipherText.length());
		offset += tmpBitBuf.length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes().length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes(), 0, bitPackageBuf, 0, packageBuf.getBytes().length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes().length, tmpBitBuf.length);
		
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		if(ret.getRetCode() > 0)
		{
			String plainText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagClearText);
			result.setPlainText(plainText);
		}		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

	public HisuTSSCAPIResult calculateDataMACBySpecKey(
					String designID,			//设计ID（必填）
					String nodeID,				//节点ID（必填）
                    String keyModelID,
					int keyTypeFlag,			//密钥类型
					String dataToMAC			//待计算MAC的数据
							) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000013011";  //业务号：计算MAC
		offset += 9;
		
		packageBuf += fldPack.printCStyle(3, 05);
		offset += 3;

		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
				designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
				nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
                keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		String strKeyTypeFlag = fldPack.printCStyle(1, keyTypeFlag);
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, 
				strKeyTypeFlag, strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, 
				dataToMAC, dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		HisuCommWithHsm comm = new HisuCommWithHsm(confFile);
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		if(ret.getRetCode() > 0)
		{
			String mac = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagMac);
			
			result.setMAC(mac);
		}		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

}
