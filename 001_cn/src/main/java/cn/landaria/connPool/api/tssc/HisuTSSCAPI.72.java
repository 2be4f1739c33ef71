package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Each public call builds a tagged-field request string and sends it to the HSM. It then copies
 * the return code, the error message and at most one reply field into a HisuTSSCAPIResult.
 */
public class HisuTSSCAPI {
	private String confFile; //配置文件的名字
	private ResourceBundle resourceBundle; //使用资源捆绑包获得配置信息
	private String appID; //应用id标识
	/**
	 * Values other than 1, 2 and 3, including the initial 0, make the calls load configuration
	 * from confFile.
	 */
	private int loadConfigType = 0; //代表加载配置的方式----1：配置信息在resourceBundle里。2：指定ip和port的方法。3：指定多个加密机的ip和port的方法
	private String ip; //加密机ip地址
	private int port; //加密机端口号
	private int connTimeOut; //连接超时时间
	private int hsmMsgLen; //加密机报文头的字节长度
	/**
	 * connNum and connType are only passed on when loadConfigType is 2 or 3.
	 */
	private int connNum = 10;   //连接池中的连接数量
	private int connType = 1; //代表连接加密机的方式
	private String[] ipArray; //存放多个加密机的ip地址数组
	private int[] portArray;  //存放多个加密机的端口号数组
	private int[] hsmMsgLenArray; //存放多个加密机的报文头的字节长度的数组
	
	/**
	 * Sends the account, the PIN cipher text and weekPwdStr for a weak-PIN check under two key
	 * triples.
	 */
	public HisuTSSCAPIResult cheekWeekPinBySM2(
	        String designID,String nodeID,String keyModelID,
	        String designID01,String nodeID01,String keyModelID01,
                String cipherText,
                String accNo,
                String weekPwdStr) throws Exception  {
	HisuTSSCAPIResult A075Result = new HisuTSSCAPIResult();
	HisuServiceFldPack fldPack = new HisuServiceFldPack();
	
	String packageBuf = new String();
	int    offset             = 0;
	
	// The request opens with appID, then a 9-character service header, then a 3-character field
	// count. The order of these pieces and of the fields after them must not change.
	packageBuf += appID;
	offset +=appID.length();
	
	packageBuf +="000080431";
	offset +=9;
	
	// The field count must equal the number of putFldIntoStr calls below, which is nine here.
	// Adding or removing a field without changing it desynchronizes the request.
	packageBuf += fldPack.printCStyle(3, 9);
	offset +=3;
	
	String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, 
	        designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	packageBuf +=tmpBuf;
	offset+=(tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	
	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, 
	        nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	packageBuf +=tmpBuf;
	offset+=(tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	
	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, 
	        keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	packageBuf +=tmpBuf;
	offset+=(tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	
	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, 
	        designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	packageBuf +=tmpBuf;
	offset+=(tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	
	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, 
	        nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	packageBuf +=tmpBuf;
	offset+=(tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	
	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, 
	        keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	packageBuf +=tmpBuf;
	offset+=(tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	
	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, 
			accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	packageBuf +=tmpBuf;
	offset+=(tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	
	tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, 
	        cipherText, cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	packageBuf +=tmpBuf;
	offset+=(tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	
	// This tag and the ones for the optional fields below are string literals, not
	// HisuServiceFldTagDef constants. Renaming one changes what is sent.
	tmpBuf = fldPack.putFldIntoStr("weekPwdStr", 
                weekPwdStr, weekPwdStr.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf +=tmpBuf;
        offset+=(tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
	
	
	HisuCommWithHsm comm = null;

	// A new HisuCommWithHsm is built on every call from whichever configuration source
	// loadConfigType selects. Any value other than 1, 2 or 3, including the default 0, falls
	// through to confFile.
	if (loadConfigType == 1) {
	    comm = new HisuCommWithHsm(resourceBundle);
	} else if (loadConfigType == 2) {
	    comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
	} else if (loadConfigType == 3) {
	    // The host count is taken from ipArray, so portArray and hsmMsgLenArray need at least as
	    // many entries, and ipArray must not be null.
	    comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,connType);
	} else {
	    comm = new HisuCommWithHsm(confFile);
	}

	MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);

	// The reply is only parsed for a positive return code, which is also passed to readFldFromStr
	// as the length of the reply string.
	if (ret.getRetCode() > 0) {
	    String weekPwdFlag = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "weekPwdFlag");
	    A075Result.setErrMsg(weekPwdFlag);
	}

	// Callers get the raw return code unchanged; the local wrappers treat a negative code as an
	// error.
	A075Result.setErrCode(ret.getRetCode());
	A075Result.setErrMsg(ret.getRetErrMsg());

	return A075Result;

     }
	
	/**
	 * Sends the account and the source PIN block with two key triples. On success the pin offset
	 * is read from the reply.
	 */
	public HisuTSSCAPIResult calculateBJYHPinOffsetFromZPKToPVK(
            String designID, String nodeID, String keyModelID, 
            String designID01, String nodeID01, String keyModelID01, 
            String account, String srcPinBlock)
            throws Exception {

           HisuTSSCAPIResult PA0441Result = new HisuTSSCAPIResult();
           HisuServiceFldPack fldPack = new HisuServiceFldPack();

           String packageBuf = new String();
           int offset = 0;
           packageBuf += appID;
           offset += appID.length();
           packageBuf += "000080441";
           offset += 9;
           // The count of 8 covers the six key-identifier fields plus account and PIN block.
           packageBuf += fldPack.printCStyle(3, 8);
           offset += 3;
           String tmpBuf = fldPack.putFldIntoStr(
                   HisuServiceFldTagDef.conPackFldTagDesignID,
                   designID,
                   designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);

           packageBuf += tmpBuf;
           offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
           tmpBuf = fldPack.putFldIntoStr(
                   HisuServiceFldTagDef.confPackFldTagNodeID,
                   nodeID,
                   nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
           packageBuf += tmpBuf;
           offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
           tmpBuf = fldPack.putFldIntoStr(
                   HisuServiceFldTagDef.conPackFldTabKeyModelID,
                   keyModelID,
                   keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
           packageBuf += tmpBuf;
           offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
           tmpBuf = fldPack.putFldIntoStr(
                   HisuServiceFldTagDef.conPackFldTagDesignID01,
                   designID01,
                   designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
           packageBuf += tmpBuf;
           offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
           tmpBuf = fldPack.putFldIntoStr(
                   HisuServiceFldTagDef.confPackFldTagNodeID01,
                   nodeID01,
                   nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
           packageBuf += tmpBuf;
           offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
           tmpBuf = fldPack.putFldIntoStr(
                   HisuServiceFldTagDef.conPackFldTabKeyModelID01,
                   keyModelID01,
                   keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
           packageBuf += tmpBuf;
           offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
           tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
                   account,
		   account.getBytes(HisuDataCharacterSet.getCharSetName()).length);
           packageBuf += tmpBuf;
           offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
           tmpBuf = fldPack.putFldIntoStr(
                   HisuServiceFldTagDef.conPackFldTagCiperPin,
                   srcPinBlock,
                   srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
           packageBuf += tmpBuf;
           offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);

           HisuCommWithHsm comm = null;

           if (loadConfigType == 1) {
               comm = new HisuCommWithHsm(resourceBundle);
           } else if (loadConfigType == 2) {
               comm = new HisuCommWithHsm(ip,
                                          port,
                                          hsmMsgLen,
                                          connTimeOut,
                                          connNum,
                                          connType);
           } else if (loadConfigType == 3) {
 
              comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
            } else{
                comm = new HisuCommWithHsm(confFile);
            }

           MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);

           if (ret.getRetCode() > 0) {
               String pinOffset = fldPack.readFldFromStr(ret.
                       getRetStr(), ret.getRetCode(),
                       HisuServiceFldTagDef.
                       conPackFldTagPinOffset);
               PA0441Result.setPinOffset(pinOffset);
           }

           PA0441Result.setErrCode(ret.getRetCode());
           PA0441Result.setErrMsg(ret.getRetErrMsg());
          
           return PA0441Result;
       
       
       
       }
       
       
      /**
       * Encrypts the plain PIN locally and passes the result to transPinBlockFromPKToZPK together
       * with the same key triples and account.
       */
      public HisuTSSCAPIResult transPinBlockFromLocalPKToZPK(String designID,String nodeID,String keyModelID,
		String designID01, String nodeID01, String keyModelID01, String plainPin, String accNo)
		throws Exception {
	HisuTSSCAPIResult encryptResult = new HisuTSSCAPIResult();
	// The plain PIN is turned into bytes with the platform default charset, not
	// HisuDataCharacterSet. The first key triple is used both for this local encryption and for
	// the remote call.
	encryptResult = localEncryptDataByPK(designID, nodeID, keyModelID, plainPin.getBytes());
	// A local encryption failure is returned as is, and nothing is sent to the HSM.
	if(encryptResult.getErrCode() < 0){//如果报错的话，返回错误结果
		return encryptResult;
	}
	String cipherText = encryptResult.getCipherText();
	// The value 1 is passed through unchanged as the PIN format of the remote translation.
	int pinFormat = 1;
	HisuTSSCAPIResult result = transPinBlockFromPKToZPK(designID, nodeID, keyModelID, 
		designID01, nodeID01, keyModelID01, pinFormat, cipherText, accNo);
	return result;
      }
       
	/**
	 * Same as cheekWeekPinBySM2, but it starts from a plain PIN instead of cipher text.
	 */
	public HisuTSSCAPIResult cheekWeekPinByLocalSM2(
	        String designID,String nodeID,String keyModelID,
	        String designID01,String nodeID01,String keyModelID01,
                String plainPin,
                String accNo,
                String weekPwdStr) throws Exception  {
            
            HisuTSSCAPIResult encryptResult = new HisuTSSCAPIResult();
	    // The PIN is encrypted locally with the first key triple, and the resulting cipher text
	    // replaces the plain PIN in the remote weak-PIN check.
	    encryptResult = localEncryptDataByPK(designID, nodeID, keyModelID, plainPin.getBytes());
	    if(encryptResult.getErrCode() < 0){//如果报错的话，返回错误结果
		return encryptResult;
	    }
	    String cipherText = encryptResult.getCipherText();
	    HisuTSSCAPIResult result = cheekWeekPinBySM2(designID,nodeID,keyModelID,
	            designID01, nodeID01, keyModelID01, 
	            cipherText, accNo, weekPwdStr);
	    return result;
            
        }
	       
	/**由开户账号和销售账号计算密码偏移量
	 */
	public HisuTSSCAPIResult calculateSDNSPinOffsetFromZPKToPVK(
                String designID, String nodeID, String keyModelID, 
                String designID01, String nodeID01, String keyModelID01, 
                String srcAccount, String dstAccount,String srcPinBlock, String wpChkFlg,
                String phone, String idNum,String birthday)
                throws Exception {

            HisuTSSCAPIResult PA0221Result = new HisuTSSCAPIResult();
            HisuServiceFldPack fldPack = new HisuServiceFldPack();

            String packageBuf = new String();
            int offset = 0;
            packageBuf += appID;
            offset += appID.length();
            packageBuf += "000090221";
            offset += 9;
            
            // The nine fields that are always present are the six key-identifier fields, both
            // accounts and the PIN block.
            int fldNum = 9;
            if (wpChkFlg != null && wpChkFlg.length() > 0) {
	        fldNum++;
	    }
            if (phone != null && phone.length() > 0) {
	        fldNum++;
	    }
	    if (idNum != null && idNum.length() > 0) {
		fldNum++;
	    }
            if (birthday != null && birthday.length() > 0) {
                fldNum++;
            }
            // The count written here must equal the number of fields appended below, so each
            // optional field is counted under the same null-or-empty test that later appends it.
            // With all four optional values given the count is 9 + 4 = 13.
            packageBuf += fldPack.printCStyle(3, fldNum);
            offset += 3;
            
            String tmpBuf = fldPack.putFldIntoStr(
        	   HisuServiceFldTagDef.conPackFldTagDesignID,
                   designID,
                   designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
           
            tmpBuf = fldPack.putFldIntoStr(
                   HisuServiceFldTagDef.confPackFldTagNodeID,
                   nodeID,
                   nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            
            tmpBuf = fldPack.putFldIntoStr(
                   HisuServiceFldTagDef.conPackFldTabKeyModelID,
                   keyModelID,
                   keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
           
            tmpBuf = fldPack.putFldIntoStr(
                   HisuServiceFldTagDef.conPackFldTagDesignID01,
                   designID01,
                   designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            
            tmpBuf = fldPack.putFldIntoStr(
                   HisuServiceFldTagDef.confPackFldTagNodeID01,
                   nodeID01,
                   nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            
            tmpBuf = fldPack.putFldIntoStr(
                   HisuServiceFldTagDef.conPackFldTabKeyModelID01,
                   keyModelID01,
                   keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            
            tmpBuf = fldPack.putFldIntoStr(
        	    HisuServiceFldTagDef.conPackFldTagAccNo, srcAccount,
		    srcAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            tmpBuf = fldPack.putFldIntoStr(
            	    HisuServiceFldTagDef.conPackFldTagAccNo01, dstAccount,
            	    dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);            
            tmpBuf = fldPack.putFldIntoStr(
                   HisuServiceFldTagDef.conPackFldTagCiperPin,
                   srcPinBlock,
                   srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            
            // Optional values that are null or empty are left out of the request entirely, not
            // sent as zero-length fields.
            if (wpChkFlg != null && wpChkFlg.length() > 0) {
                tmpBuf = fldPack.putFldIntoStr("passwordFlag", wpChkFlg,
                        wpChkFlg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
                packageBuf += tmpBuf;
                offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            }

            if (phone != null && phone.length() > 0) {
                tmpBuf = fldPack.putFldIntoStr("telNumber", phone, 
        	        phone.getBytes(HisuDataCharacterSet.getCharSetName()).length);
                packageBuf += tmpBuf;
                offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            }

            if (idNum != null && idNum.length() > 0) {
                tmpBuf = fldPack.putFldIntoStr("birthID", idNum, 
        	        idNum.getBytes(HisuDataCharacterSet.getCharSetName()).length);
                packageBuf += tmpBuf;
		offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            }

            if (birthday != null && birthday.length() > 0) {
                tmpBuf = fldPack.putFldIntoStr("birthDate", birthday,
                        birthday.getBytes(HisuDataCharacterSet.getCharSetName()).length);
                packageBuf += tmpBuf;
                offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            }

            HisuCommWithHsm comm = null;

            if (loadConfigType == 1) {
               comm = new HisuCommWithHsm(resourceBundle);
            } else if (loadConfigType == 2) {
               comm = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
            } else if (loadConfigType == 3) {
                comm = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
            } else{
		comm = new HisuCommWithHsm(confFile);
            }

            MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);

            if (ret.getRetCode() > 0) {
                String pinOffset = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
                        	HisuServiceFldTagDef.conPackFldTagPinOffset);
                PA0221Result.setPinOffset(pinOffset);
            }

            PA0221Result.setErrCode(ret.getRetCode());
            PA0221Result.setErrMsg(ret.getRetErrMsg());

            return PA0221Result;
	}
	
}
