package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Client for PIN-block translation requests. Each method builds a request package of appID, a
 * 9-character transaction code, a 3-character field count and tagged fields, then sends it to the
 * hardware security module.
 */
public class HisuTSSCAPI 
{
	private String confFile;
	private ResourceBundle resourceBundle = null;
	private String appID;
	
	/**
	 * Only 1, 2 and 3 are tested in the send step. Any other value, including the default 0,
	 * builds the connection from confFile.
	 */
	private int loadConfigType = 0; //0-xml 1-Properties 2-Ip port 3-iparray portarray
	private String ip; //IP地址
	private int port = 0; //端口地址
	private int connTimeOut = 0;
	private int hsmMsgLen = 0;

	private int connNum = 10;
	private int connType = 1;

	private String[] ipArray;
	private int[] portArray;
	private int[] hsmMsgLenArray;
        
	/**
	 * Translates a PIN block between two zone keys. appID, designID, srcAccount and dstAccount
	 * must be non-null, or a NullPointerException is thrown before anything is sent.
	 */
	public HisuTSSCAPIResult transPinBlockFromZPKToZPK(String designID,String nodeID,String keyModelID,String designID01,String nodeID01,String keyModelID01,String srcAccount,String dstAccount,String srcPinBlock) throws Exception 
	{
		 HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		 HisuServiceFldPack fldPack = new HisuServiceFldPack();
			
		 String packageBuf = new String();
		 int offset = 0;
		 packageBuf += this.appID;
		 offset += this.appID.length();
			
		 // 交易码
		 if ( (srcAccount.equals(dstAccount)) && (designID.equals(designID01)) )
			 {
			 packageBuf += "000012011"; //交易码
				
			 //域个数
			 packageBuf += fldPack.printCStyle(3, 7);
			 }
		 else
		 {
			 packageBuf += "000012041"; //交易码
				
			 //域个数
			 packageBuf += fldPack.printCStyle(3, 9);
		 }
		 // Nine characters of transaction code plus three of field count.
		 offset += 12;
			
		 // Field lengths are counted in bytes of the HisuDataCharacterSet charset, not in
		 // characters, so multibyte values still carry the right length.
		 String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		 packageBuf += tmpBuf;
		 offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			
		 tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		 packageBuf += tmpBuf;
		 offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		 tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		 packageBuf += tmpBuf;
		 offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			if ( (!srcAccount.equals(dstAccount)) || !(designID.equals(designID01)) )
			{
				tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
			}
		 
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, srcAccount,srcAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			if ( (!srcAccount.equals(dstAccount)) || !(designID.equals(designID01)) )
			{
				tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo01, dstAccount,dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, srcPinBlock,srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			//PinBlock走二进制
			byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

			
			//发送到加密机去
			HisuCommWithHsm comm = null;
			// A new HisuCommWithHsm is built on every call from whichever configuration
			// loadConfigType selects.
			if (this.loadConfigType == 1)
			{
				comm = new HisuCommWithHsm(resourceBundle);
			}
			else if (this.loadConfigType == 2)
			{
				comm = new HisuCommWithHsm(this.ip,this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
			}else if (this.loadConfigType == 3)
			{
				// The server count is taken from ipArray.length, so ipArray must be non-null when
				// loadConfigType is 3.
				comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
			}
			else
			{
				comm = new HisuCommWithHsm(this.confFile);
			}
			MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);

			// A positive return code is passed as the response length when reading the translated
			// PIN block. On zero or a negative code the PIN block is left unset, but errCode and
			// errMsg are still filled.
			if (ret.getRetCode() > 0)
			{		
				String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDesCiperPin);
				result.setPinBlock(dstPinBlock);
			}
			result.setErrCode(ret.getRetCode());
			result.setErrMsg(ret.getRetErrMsg());

			return result;
		}

	/**
	 * Same request as transPinBlockFromZPKToZPK with one extra weak-PIN check field, so each field
	 * count is one higher.
	 */
	public HisuTSSCAPIResult transPinBlockFromZPKToZPKWithWeekPinCheck(String designID,String nodeID,String keyModelID,String designID01,String nodeID01,String keyModelID01,String srcAccount,String dstAccount,String srcPinBlock,int weekPinCheckFlag) throws Exception 
	{
		 HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		 HisuServiceFldPack fldPack = new HisuServiceFldPack();
			
		 String packageBuf = new String();
		 int offset = 0;
		 packageBuf += this.appID;
		 offset += this.appID.length();
			
		 // 交易码
		 if ( (srcAccount.equals(dstAccount)) && (designID.equals(designID01)) )
			 {
			 packageBuf += "000012011"; //交易码
				
			 //域个数
			 packageBuf += fldPack.printCStyle(3, 8);
			 }
		 else
		 {
			 packageBuf += "000012041"; //交易码
				
			 //域个数
			 packageBuf += fldPack.printCStyle(3, 10);
		 }
		 offset += 12;
			
		 String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		 packageBuf += tmpBuf;
		 offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			
		 tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		 packageBuf += tmpBuf;
		 offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		 tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		 packageBuf += tmpBuf;
		 offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			if ( (!srcAccount.equals(dstAccount)) || !(designID.equals(designID01)) )
			{
				tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;	
			}
		 
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, srcAccount,srcAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			if ( (!srcAccount.equals(dstAccount)) || !(designID.equals(designID01)) )
			{
				tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo01, dstAccount,dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
				packageBuf += tmpBuf;
				offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			}
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, srcPinBlock,srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			//弱密钥校验标志位
			 String sChkFlag = String.valueOf(weekPinCheckFlag);
			tmpBuf = fldPack.putFldIntoStr("weekPinCheckFlag", sChkFlag ,sChkFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			//PinBlock走二进制
			byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
			System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

			
			//发送到加密机去
			HisuCommWithHsm comm = null;
			if (this.loadConfigType == 1)
			{
				comm = new HisuCommWithHsm(resourceBundle);
			}
			else if (this.loadConfigType == 2)
			{
				comm = new HisuCommWithHsm(this.ip,this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
			}else if (this.loadConfigType == 3)
			{
				comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
			}
			else
			{
				comm = new HisuCommWithHsm(this.confFile);
			}
			MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);

			if (ret.getRetCode() > 0)
			{		
				String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDesCiperPin);
				result.setPinBlock(dstPinBlock);
			}
			result.setErrCode(ret.getRetCode());
			result.setErrMsg(ret.getRetErrMsg());

			return result;
		}

	/**
	 * Translates a PIN block from a terminal key to a zone key. The package always carries the
	 * same seven fields, with one account and no designID01.
	 */
	public HisuTSSCAPIResult transPinBlockFromTPKToZPK(String designID,String nodeID,String keyModelID,String nodeID01,String keyModelID01,String account,String srcPinBlock) throws Exception 
	{
		HisuTSSCAPIResult result = new HisuTSSCAPIResult();
		
		HisuServiceFldPack fldPack = new HisuServiceFldPack();
			
		String packageBuf = new String();
		int offset = 0;
		packageBuf += this.appID;
		offset += this.appID.length();
			
		// 交易码
		packageBuf += "000012021"; //交易码
		offset += 9;
			
		//域个数
		packageBuf += fldPack.printCStyle(3, 7);
		offset += 3;
			
		String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
		
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
		tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
		packageBuf += tmpBuf;
		offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, account,account.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

			tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, srcPinBlock,srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
			packageBuf += tmpBuf;
			offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
			
			//发送到加密机去
			HisuCommWithHsm comm = null;
			if (this.loadConfigType == 1)
			{
				comm = new HisuCommWithHsm(resourceBundle);
			}
			else if (this.loadConfigType == 2)
			{
				comm = new HisuCommWithHsm(this.ip,this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
			}else if (this.loadConfigType == 3)
			{
				comm = new HisuCommWithHsm(this.ipArray,this.portArray,this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
			}
			else
			{
				comm = new HisuCommWithHsm(this.confFile);
			}
			// This path sends the package as a String, unlike the two ZPK methods, which send GBK
			// bytes.
			MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);


			if (ret.getRetCode() > 0)
			{		
				String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDesCiperPin);
				result.setPinBlock(dstPinBlock);
			}
			result.setErrCode(ret.getRetCode());
			result.setErrMsg(ret.getRetErrMsg());

			return result;
		}

}
