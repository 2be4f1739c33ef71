package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

public class HisuTSSCAPI
{
	private String confFile;
	private ResourceBundle resourceBundle;
	private String appID;
	// 1: resource bundle, 2: single host, 3: host list, otherwise config file
	private int loadConfigType = 0;
	private String ip;
	private int port;
	private int connTimeOut;
	private int hsmMsgLen;
	private int connNum = 10;
	private int connType = 1;
	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;

	/**
	 * 交易安全服务控制
	 * 
	 * @throws Exception
	 */
	// 加密pin密文
	public HisuTSSCAPIResult encryptCipherPinByPVKSZS(String designID, String nodeID, String keyModelID,
			String cipherPin) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack entityServiceFldPack = new HisuServiceFldPack();
		String outStr = new String();
		int outLen = 0;

		outStr = outStr + appID;
		outLen += appID.length();
		outStr = outStr + "000003221";
		outLen += 9;
		outStr = outStr + entityServiceFldPack.printCStyle(3, 4);
		outLen += 3;

		String strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherPin, cipherPin,
				cipherPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] outBuffer = new byte[outStr.getBytes("GBK").length];
		System.arraycopy(outStr.getBytes("GBK"), 0, outBuffer, 0, outStr.getBytes("GBK").length);

		HisuCommWithHsm entityCommWithHsm = null;
		if (this.loadConfigType == 1)
		{
			entityCommWithHsm = new HisuCommWithHsm(this.resourceBundle);
		} else if (this.loadConfigType == 2)
		{
			entityCommWithHsm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum,
					this.connType);
		} else if (this.loadConfigType == 3)
		{
			entityCommWithHsm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,
					this.connTimeOut, this.connNum, this.connType);
		} else
		{
			entityCommWithHsm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult entityMyTcpIPResult = entityCommWithHsm.commWithHsmIn2BytesLenBytes(outBuffer, outBuffer.length);

		if (entityMyTcpIPResult.getRetCode() > 0)
		{
			String ciperPin = entityServiceFldPack.readFldFromStr(entityMyTcpIPResult.getRetStr(),
					entityMyTcpIPResult.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherPin01);
			result.setProperties("cipherPin01", ciperPin);

		}
		result.setErrCode(entityMyTcpIPResult.getRetCode());
		result.setErrMsg(entityMyTcpIPResult.getRetErrMsg());					
		return result;
	}
	//验证带偏移密码 
	public HisuTSSCAPIResult verifyOldVerPinforSZS(String designID, String nodeID, String keyModelID, String designID01,
			String nodeID01, String keyModelID01, String accNo, String pinBlock,String accNo01,String encDivisor,String cipherPin) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack entityServiceFldPack = new HisuServiceFldPack();
		String outStr = new String();
		int outLen = 0;

		outStr = outStr + appID;
		outLen += appID.length();
		outStr = outStr + "000003231";
		outLen += 9;
		outStr = outStr + entityServiceFldPack.printCStyle(3, 11);
		outLen += 3;

		String strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
				designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
				nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
				keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPinBlock, pinBlock,
				pinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo01, accNo01,
				accNo01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncDivisor, encDivisor,
				encDivisor.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherPin, cipherPin,
				cipherPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] outBuffer = new byte[outStr.getBytes("GBK").length];
		System.arraycopy(outStr.getBytes("GBK"), 0, outBuffer, 0, outStr.getBytes("GBK").length);

		HisuCommWithHsm entityCommWithHsm = null;
		if (this.loadConfigType == 1)
		{
			entityCommWithHsm = new HisuCommWithHsm(this.resourceBundle);
		} else if (this.loadConfigType == 2)
		{
			entityCommWithHsm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum,
					this.connType);
		} else if (this.loadConfigType == 3)
		{
			entityCommWithHsm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,
					this.connTimeOut, this.connNum, this.connType);
		} else
		{
			entityCommWithHsm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult entityMyTcpIPResult = entityCommWithHsm.commWithHsmIn2BytesLenBytes(outBuffer, outBuffer.length);

		if (entityMyTcpIPResult.getRetCode() > 0)
		{
			String pinOffset = entityServiceFldPack.readFldFromStr(entityMyTcpIPResult.getRetStr(),
					entityMyTcpIPResult.getRetCode(), HisuServiceFldTagDef.conPackFldTagPinOffset);
			result.setPinOffset(pinOffset);
		}
		result.setErrCode(entityMyTcpIPResult.getRetCode());
		result.setErrMsg(entityMyTcpIPResult.getRetErrMsg());					
		return result;
	}
	
	
	//判断是否强密码
	public HisuTSSCAPIResult judgStrongPwd(String designID, String nodeID, String keyModelID,  String accNo,
			String ciperPin,String checkDate) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack entityServiceFldPack = new HisuServiceFldPack();
		String outStr = new String();
		int outLen = 0;

		outStr = outStr + appID;
		outLen += appID.length();
		outStr = outStr + "000003711";
		outLen += 9;
		outStr = outStr + entityServiceFldPack.printCStyle(3, 6);
		outLen += 3;

		String strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin,
				ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		strTmp = entityServiceFldPack.putFldIntoStr("checkDate",checkDate,checkDate.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] outBuffer = new byte[outStr.getBytes("GBK").length];
		System.arraycopy(outStr.getBytes("GBK"), 0, outBuffer, 0, outStr.getBytes("GBK").length);

		HisuCommWithHsm entityCommWithHsm = null;
		if (this.loadConfigType == 1)
		{
			entityCommWithHsm = new HisuCommWithHsm(this.resourceBundle);
		} else if (this.loadConfigType == 2)
		{
			entityCommWithHsm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum,
					this.connType);
		} else if (this.loadConfigType == 3)
		{
			entityCommWithHsm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,
					this.connTimeOut, this.connNum, this.connType);
		} else
		{
			entityCommWithHsm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult entityMyTcpIPResult = entityCommWithHsm.commWithHsmIn2BytesLenBytes(outBuffer, outBuffer.length);

		if (entityMyTcpIPResult.getRetCode() > 0)
		{
			String strongPwd = entityServiceFldPack.readFldFromStr(entityMyTcpIPResult.getRetStr(),
					entityMyTcpIPResult.getRetCode(), "strongPwd");
			result.setProperties("strongPwd", strongPwd);
			
		}
		result.setErrCode(entityMyTcpIPResult.getRetCode());
		result.setErrMsg(entityMyTcpIPResult.getRetErrMsg());					
		return result;
	}
	
	//手机银行密文转MD5
	public HisuTSSCAPIResult phoneBankTransPinBlockFromZPKToMD5(String designID, String nodeID, String keyModelID,  String accNo,
			String ciperPin) throws Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		HisuServiceFldPack entityServiceFldPack = new HisuServiceFldPack();
		String outStr = new String();
		int outLen = 0;

		outStr = outStr + appID;
		outLen += appID.length();
		outStr = outStr + "000003751";
		outLen += 9;
		outStr = outStr + entityServiceFldPack.printCStyle(3, 6);
		outLen += 3;

		String strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
				designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
				nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
				keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
				
		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,accNo,
				accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		strTmp = entityServiceFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin,
				ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		strTmp = entityServiceFldPack.putFldIntoStr("salt"," ",0);
		outStr = outStr + strTmp;
		outLen += strTmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		byte[] outBuffer = new byte[outStr.getBytes("GBK").length];
		System.arraycopy(outStr.getBytes("GBK"), 0, outBuffer, 0, outStr.getBytes("GBK").length);

		HisuCommWithHsm entityCommWithHsm = null;
		if (this.loadConfigType == 1)
		{
			entityCommWithHsm = new HisuCommWithHsm(this.resourceBundle);
		} else if (this.loadConfigType == 2)
		{
			entityCommWithHsm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum,
					this.connType);
		} else if (this.loadConfigType == 3)
		{
			entityCommWithHsm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,
					this.connTimeOut, this.connNum, this.connType);
		} else
		{
			entityCommWithHsm = new HisuCommWithHsm(confFile);
		}

		MyTcpIPResult entityMyTcpIPResult = entityCommWithHsm.commWithHsmIn2BytesLenBytes(outBuffer, outBuffer.length);

		if (entityMyTcpIPResult.getRetCode() > 0)
		{
			String MD5 = entityServiceFldPack.readFldFromStr(entityMyTcpIPResult.getRetStr(),
					entityMyTcpIPResult.getRetCode(), "MD5");
			result.setProperties("MD5", MD5);
			
		}
		result.setErrCode(entityMyTcpIPResult.getRetCode());
		result.setErrMsg(entityMyTcpIPResult.getRetErrMsg());					
		return result;
	}
	
}
