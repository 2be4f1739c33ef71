package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;
import java.util.regex.Pattern;
import org.bouncycastle.util.encoders.Base64;

// Universal envelope encryption and decryption: each operation builds a request package,
// sends it to the HSM through a communication object chosen by the configuration type,
// and turns the reply into a result object.
public class HisuTSSCAPI {

	private String appID;
	private String confFile;
	private ResourceBundle resourceBundle;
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

	public HisuTSSCAPIResult universallyEnvelopeEncryptData(String designID, String nodeID, 
			String keyModelID, String algMode, String encMode, String padMode, 
			int outFmt, String IV, String sepChar, byte[] plainText, int lenOfPlainText) throws
			Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000014091";
		offset += 9;
		int fldNum = 8;
		if (encMode.equals("01"))
		{
			++fldNum;
		}
		if (sepChar != null && sepChar.length() > 0)
		{
			++fldNum;
		}
		packageBuf += fldPack.printCStyle(3, fldNum);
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
		
		tmpBuf = fldPack.putFldIntoStr("algMode", 
				algMode, algMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, 
				encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr("padMode", 
				padMode, padMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		String strOutFmt = fldPack.printCStyle(1, 1);
		tmpBuf = fldPack.putFldIntoStr("outFmt", 
				strOutFmt, strOutFmt.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		if (encMode.equals("01"))
		{
			String strIV = IV;
			if ( strIV == null )
			{
				strIV = "0000000000000000";
			}
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, 
					strIV, strIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		if (sepChar != null && sepChar.length() > 0)
		{
			tmpBuf = fldPack.putFldIntoStr("sepChar", 
					sepChar, sepChar.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagClearText, 
				plainText, lenOfPlainText);
		offset += tmpBitBuf.length;
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
		
		HisuCommWithHsm comm = null;
		if ( loadConfigType == 1 ) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if ( loadConfigType == 2 ) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if ( loadConfigType == 3 ) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		if ( ret.getRetCode() > 0 )
		{
			String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagCipherText);
			String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagKeyValue);
			
			if (outFmt == 1)
			{
				StringBuilder sb = new StringBuilder();
				Base64 base64 = new Base64();
				if (sepChar != null && sepChar.length() > 0 && cipherText.contains(sepChar))
				{
					String[] cipherArray = cipherText.split(Pattern.quote(sepChar));
					for (int count=0; count<cipherArray.length; count++)
					{
						sb.append(new String(
								Base64.encode(HisuStrFunGrp.aschex_to_bcdhex(cipherArray[count]))));
						if (count != cipherArray.length-1)
						{
							sb.append(sepChar);
						}
					}
				}
				else
				{
					sb.append(new String(Base64.encode(HisuStrFunGrp.aschex_to_bcdhex(cipherText))));
				}
				result.setCipherText(sb.toString());
				
				if (keyValue.length() == 224)
				{
					keyValue = "04" + keyValue;
				}
				String tmp1 = new String(Base64.encode(
						HisuStrFunGrp.aschex_to_bcdhex(keyValue)));
				result.setKeyValue(tmp1);
			}
			else if (outFmt == 2)
			{
				StringBuilder sb = new StringBuilder();
				org.apache.commons.codec.binary.Base64 base64 = new org.apache.commons.codec.binary.Base64();
				if (sepChar != null && sepChar.length() > 0 && cipherText.contains(sepChar))
				{
					String[] cipherArray = cipherText.split(Pattern.quote(sepChar));
					for (int count=0; count<cipherArray.length; count++)
					{
						sb.append(new String(
								org.apache.commons.codec.binary.Base64.encodeBase64URLSafeString(HisuStrFunGrp.aschex_to_bcdhex(cipherArray[count]))));
						if (count != cipherArray.length-1)
						{
							sb.append(sepChar);
						}
					}
				}
				else
				{
					sb.append(new String(org.apache.commons.codec.binary.Base64.encodeBase64URLSafeString(HisuStrFunGrp.aschex_to_bcdhex(cipherText))));
				}
				result.setCipherText(sb.toString());
				
				if (keyValue.length() == 224)
				{
					keyValue = "04" + keyValue;
				}
				String tmp1 = new String(org.apache.commons.codec.binary.Base64.encodeBase64URLSafeString(
						HisuStrFunGrp.aschex_to_bcdhex(keyValue)));
				result.setKeyValue(tmp1);
			}
			else
			{
				result.setCipherText(cipherText);
				result.setKeyValue(keyValue);
			}
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}
	
	public HisuTSSCAPIResult universallyEnvelopeDecryptData(String designID, String nodeID, 
			String keyModelID, String algMode, String encMode, String padMode, 
			int inFmt, String IV, String sepChar, String cipherText, 
			String cipherKey) throws
			Exception
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
		
		String packageBuf = new String();
		int offset = 0;
		
		packageBuf += appID;
		offset += appID.length();
		packageBuf += "000015011";
		offset += 9;
		int fldNum = 9;
		if (encMode.equals("01"))
		{
			++fldNum;
		}
		if (sepChar != null && sepChar.length() > 0)
		{
			++fldNum;
		}
		packageBuf += fldPack.printCStyle(3, fldNum);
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
		
		tmpBuf = fldPack.putFldIntoStr("algMode", 
				algMode, algMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, 
				encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		tmpBuf = fldPack.putFldIntoStr("padMode", 
				padMode, padMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		String strOutFmt = fldPack.printCStyle(1, 1);
		tmpBuf = fldPack.putFldIntoStr("outFmt", 
				strOutFmt, strOutFmt.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		
		if (encMode.equals("01"))
		{
			String strIV = IV;
			if ( strIV == null )
			{
				strIV = "0000000000000000";
			}
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, 
					strIV, strIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		if (sepChar != null && sepChar.length() > 0)
		{
			tmpBuf = fldPack.putFldIntoStr("sepChar", 
					sepChar, sepChar.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		if (inFmt == 1)
		{
			StringBuilder sb = new StringBuilder();
			Base64 base64 = new Base64();
			if (sepChar != null && sepChar.length() > 0 && cipherText.contains(sepChar))
			{
				String[] cipherArray = cipherText.split(Pattern.quote(sepChar));
				for (int count=0; count<cipherArray.length; count++)
				{
					sb.append(new String(
							HisuStrFunGrp.bcdhex_to_aschex(Base64.decode(cipherArray[count]))));
					if (count != cipherArray.length-1)
					{
						sb.append(sepChar);
					}
				}
			}
			else
			{
				sb.append(new String(
						HisuStrFunGrp.bcdhex_to_aschex(Base64.decode(cipherText))));
			}
			
			tmpBuf = fldPack.putFldIntoStr("cipherText", 
					sb.toString(), sb.toString().getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			String tmp1 = new String(HisuStrFunGrp.bcdhex_to_aschex(Base64.decode(cipherKey)));
			
			String tmp2 = "";
			if (tmp1.length() == 226 && tmp1.substring(0, 2).equals("04"))
			{
				tmp2 = tmp1.substring(2);
			}
			else
			{
				tmp2 = tmp1;
			}
			
			tmpBuf = fldPack.putFldIntoStr("keyByPK", 
					tmp2, tmp2.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		else if (inFmt == 2)
		{
			StringBuilder sb = new StringBuilder();
			org.apache.commons.codec.binary.Base64 base64 = new org.apache.commons.codec.binary.Base64();
			if (sepChar != null && sepChar.length() > 0 && cipherText.contains(sepChar))
			{
				String[] cipherArray = cipherText.split(Pattern.quote(sepChar));
				for (int count=0; count<cipherArray.length; count++)
				{
					sb.append(new String(
							HisuStrFunGrp.bcdhex_to_aschex(org.apache.commons.codec.binary.Base64.decodeBase64(cipherArray[count]))));
					if (count != cipherArray.length-1)
					{
						sb.append(sepChar);
					}
				}
			}
			else
			{
				sb.append(new String(
						HisuStrFunGrp.bcdhex_to_aschex(org.apache.commons.codec.binary.Base64.decodeBase64(cipherText))));
			}
			
			tmpBuf = fldPack.putFldIntoStr("cipherText", 
					sb.toString(), sb.toString().getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			String tmp1 = new String(HisuStrFunGrp.bcdhex_to_aschex(base64.decode(cipherKey)));
			
			String tmp2 = "";
			if (tmp1.length() == 226 && tmp1.substring(0, 2).equals("04"))
			{
				tmp2 = tmp1.substring(2);
			}
			else
			{
				tmp2 = tmp1;
			}
			
			tmpBuf = fldPack.putFldIntoStr("keyByPK", 
					tmp2, tmp2.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		else
		{
			tmpBuf = fldPack.putFldIntoStr("cipherText", 
					cipherText, cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			result.setCipherText(cipherText);
			
			tmpBuf = fldPack.putFldIntoStr("keyByPK", 
					cipherKey, cipherKey.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
		}
		
		byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
		
		HisuCommWithHsm comm = null;
		if ( loadConfigType == 1 ) {
			comm = new HisuCommWithHsm(resourceBundle);
		} else if ( loadConfigType == 2 ) {
			comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
		} else if ( loadConfigType == 3 ) {
			comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
		} else {
			comm = new HisuCommWithHsm(confFile);
		}
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
		if ( ret.getRetCode() > 0 )
		{
			String clearText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), 
					HisuServiceFldTagDef.conPackFldTagClearText);
			result.setClearText(clearText);
		}
		result.setErrCode(ret.getRetCode());
		result.setErrMsg(ret.getRetErrMsg());
		
		return result;
	}

}
