package hisu.ConnPool.TSSCAPI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class HisuTSSCAPI {
	private static Log logger = LogFactory.getLog(HisuTSSCAPI.class);
	
	/**
	 * TSSC配置文件绝对路径
	 */
	private String confFile;
	/**
	 * 应用ID
	 */
	private String appID;
	
	/**
	 * 用户验证密钥MAC
	 * @param designID 设计域ID
	 * @param nodeID 部署节点ID
	 * @param keyModelID 密钥模型
	 * @param keyByZMK 用ZMK密钥索引加密的密钥密文
	 * @param dataToMAC 需要进行MAC的数据
	 * @param lenOfDataToMAC dataToMAC中的数据长度
	 * @param MAC 需要验证的MAC
	 * @return 错误码
	 * @throws Exception
	 */
	public HisuTSSCAPIResult verifyKeyMACOfUPayBySpecKeyBytes(
			String designID, String nodeID,
			String keyModelID, String keyByZMK,
			byte[] dataToMAC, int lenOfDataToMAC, 
			String MAC) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		//AppID
		packageBuf = packageBuf + appID;
		offset += appID.length();
		//加密对象域
		packageBuf = packageBuf + "000013051";
		offset += 9;
		packageBuf = packageBuf + 
		             fldPack.printCStyle(3, 5);
		offset += 3;
		//设计域ID
		String tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, 
                    designID, 
		            designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//部署节点ID
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, 
                    nodeID, 
		            nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//密钥模型
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, 
                    keyModelID, 
		            keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//密钥密文
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagKeyValueByKey, 
                    keyByZMK, 
		            keyByZMK.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//MAC数据
		byte[] tmpBitBuf = 
			fldPack.putBitFldIntoStr( HisuServiceFldTagDef.conPackFldTagMacData, 
					dataToMAC, 
					lenOfDataToMAC);
		offset += tmpBitBuf.length;
		byte[] bitPackageBuf = new byte[packageBuf.getBytes().length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes(), 0, bitPackageBuf, 0, packageBuf.getBytes().length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes().length, tmpBitBuf.length);
		
		HisuCommWithHsm comm = new HisuCommWithHsm( confFile );
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		
		if ( ret.getRetCode() > 0 ){
			String mac = fldPack.readFldFromStr( ret.getRetStr(), 
					ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagMac);
			String calMAC = mac.substring(0, MAC.length());
			//比较
			if ( MAC.length() == 0 || !calMAC.equals(MAC) ){
				logger.error("calMAC = [" + calMAC + "] not equal MAC = [" 
						+ MAC + "]");
				ret.setRetCode(-10324);
			}
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
		
	}
	/**
	 * ZPK <-> ZPK
	 */
	/**
	 * ZPK -> ZPK换加密
	 * @param srcDesignID 源设计域ID
	 * @param srcNodeID 源部署节点ID
	 * @param srcKeyModelID 源密钥ID
	 * @param destDesignID 目的设计域ID
	 * @param destNodeID 目的部署节点ID
	 * @param destKeyModelID 目的密钥ID
	 * @param srcAccNo 源账号
	 * @param destAccNo 目的账号
	 * @param srcPinBlock 源PIN BLOCK
	 * @return 错误码或目的PIN BLOCK
	 * @throws Exception
	 */
	public HisuTSSCAPIResult transPinBlockFromZPKToZPK( 
					String srcDesignID, String srcNodeID, String srcKeyModelID,
					String destDesignID, String destNodeID, String destKeyModelID, 
					String srcAccNo, String destAccNo, 
					String srcPinBlock) 
	throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		//AppID
		packageBuf = packageBuf + appID;
		offset += appID.length();
		//加密对象域
		if ( srcAccNo.equals(destAccNo) && srcDesignID.equals(destDesignID)){
			packageBuf = packageBuf + "000012011";
			packageBuf = packageBuf + fldPack.printCStyle(3, 7);
		}else{
			packageBuf = packageBuf + "000012041";
			packageBuf = packageBuf + fldPack.printCStyle(3, 9);
		}
		offset += 12;
		//源设计域
		String tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, 
                    srcDesignID, 
		            srcDesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源部署节点ID
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, 
                    srcNodeID, 
		            srcNodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源密钥模型
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, 
                    srcKeyModelID, 
		            srcKeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的设计域ID 
		if ( !srcAccNo.equals(destAccNo) || !srcDesignID.equals(destDesignID) ){
			tmpBuf = 
				fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID01, 
	                    destDesignID, 
			            destDesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		//目的部署节点
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID01, 
                    destNodeID, 
		            destNodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的密钥模型
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID01, 
                    destKeyModelID, 
		            destKeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源账号
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagAccNo, 
                    srcAccNo, 
		            srcAccNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的账号
		if ( !srcAccNo.equals(destAccNo) || !srcDesignID.equals(destDesignID) ){
			tmpBuf = 
				fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagAccNo01, 
	                    destAccNo, 
			            destAccNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf = packageBuf + tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		//密文PIN BLOCK
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagCiperPin, 
                    srcPinBlock, 
		            srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes().length];
		System.arraycopy(packageBuf.getBytes(), 0, bitPackageBuf, 0, packageBuf.getBytes().length);
		
		
		HisuCommWithHsm comm = new HisuCommWithHsm( confFile );
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
		
		if ( ret.getRetCode() > 0 ){
			String dstPinBlock = fldPack.readFldFromStr( ret.getRetStr(), 
					                  ret.getRetCode(), 
					                  HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			result.setPinBlock(dstPinBlock);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
		
	}
	
	/**
	 * TPK <-> ZPK
	 */
	/**
	 * TPK -> ZPK换加密
	 * @param tpkDesignID TPK的设计域ID
	 * @param tpkNodeId TPK的部署节点ID
	 * @param tpkKeyModelId TPK的密钥模型ID
	 * @param tpkNodeId01 ZPK的部署节点ID
	 * @param tpkKeyModelId01 ZPK的密钥模型ID
	 * @param account 账号
	 * @param tpkPinBlock TPK加密的PIN BLOCK
	 * @return 错误码或ZPK加密的PIN BLOCK
	 * @throws Exception
	 */
	public HisuTSSCAPIResult transPinBlockFromTPKToZPK(
			String tpkDesignID, String tpkNodeId, String tpkKeyModelId,
			                                          String tpkNodeId01, String tpkKeyModelId01, 
			String account, String tpkPinBlock) throws Exception{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		//AppID
		packageBuf = packageBuf + appID;
		offset += appID.length();
		//加密对象域
		packageBuf = packageBuf + "000012021";
		offset += 9;
		packageBuf = packageBuf + fldPack.printCStyle(3, 7);
		offset += 3;
		//TPK设计域ID
		String tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, 
                    tpkDesignID, 
		            tpkDesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//TPK部署节点ID
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, 
                    tpkNodeId, 
		            tpkNodeId.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//TPK密钥模型
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, 
                    tpkKeyModelId, 
		            tpkKeyModelId.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//ZPK部署节点
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID01, 
                                   tpkNodeId01, 
		            tpkNodeId01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//ZPK密钥模型
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID01, 
                    tpkKeyModelId01, 
		            tpkKeyModelId01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//账号
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagAccNo, 
					account, 
		            account.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源PIN BLOCK 
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagCiperPin, 
					tpkPinBlock, 
		            tpkPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		HisuCommWithHsm comm = new HisuCommWithHsm( confFile );
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		if ( ret.getRetCode() > 0 ){
			String dstPinBlock = fldPack.readFldFromStr( ret.getRetStr(), 
					                  ret.getRetCode(), 
					                  HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			result.setPinBlock(dstPinBlock);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
		
	}

	/**
	 * PKSbType[1] <-> ZPK
	 */
	/**
	 * PK[1] -> ZPK换加密
	 * @param srcDesignID 源设计域ID
	 * @param srcNodeID 源部署节点ID
	 * @param srcKeyModelID 源密钥ID
	 * @param destDesignID 目的设计域ID
	 * @param destNodeID 目的部署节点ID
	 * @param destKeyModelID 目的密钥ID
	 * @param cipherText 使用PK[1]加密的数据
	 * @param accNo 账号
	 * @return 错误码或目的PIN BLOCK
	 * @throws Exception
	 */
	public HisuTSSCAPIResult transPinBlockFromPKToZPK(
			String srcDesignID, String srcNodeID, String srcKeyModelID,
            String destDesignID, String destNodeID, String destKeyModelID, 
		    String cipherText, String accNo) throws Exception{
		
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		//AppID
		packageBuf = packageBuf + appID;
		offset += appID.length();
		//加密对象域
		packageBuf = packageBuf + "000015021";
		offset += 9;
		packageBuf = packageBuf + fldPack.printCStyle(3, 8);
		offset += 3;
		//源设计域
		String tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID, 
                    srcDesignID, 
		            srcDesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源部署节点ID
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID, 
                    srcNodeID, 
		            srcNodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//源密钥模型
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID, 
                    srcKeyModelID, 
		            srcKeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的设计域ID 
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagDesignID01, 
                    destDesignID, 
		            destDesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的部署节点
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.confPackFldTagNodeID01, 
                    destNodeID, 
		            destNodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//目的密钥模型
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTabKeyModelID01, 
                    destKeyModelID, 
		            destKeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//账号
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagAccNo, 
					accNo, 
		            accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		//密文
		tmpBuf = 
			fldPack.putFldIntoStr( HisuServiceFldTagDef.conPackFldTagCipherText, 
					cipherText, 
		            cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf = packageBuf + tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		
		HisuCommWithHsm comm = new HisuCommWithHsm( confFile );
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
		
		if ( ret.getRetCode() > 0 ){
			String dstPinBlock = fldPack.readFldFromStr( ret.getRetStr(), 
					                  ret.getRetCode(), 
					                  HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			result.setPinBlock(dstPinBlock);
		}
		
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		return result;
		
	}
}
