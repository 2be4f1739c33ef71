package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Each public method builds one request in the same layout: appID, a 9-character service number, a
 * 3-character field count, then tagged fields. It sends the request through a new HisuCommWithHsm
 * picked by loadConfigType and returns the code and message in a HisuTSSCAPIResult.
 */
public class HisuTSSCAPI 
{
    private String confFile;
    private ResourceBundle resourceBundle;
    private String appID;
    // 1: resourceBundle, 2: single ip/port, 3: ip/port arrays, otherwise confFile
    private int loadConfigType = 0;
    private String ip;
    private int port;
    /**
     * Used only when loadConfigType is 2 or 3.
     */
    private int connTimeOut;
    /**
     * Used only when loadConfigType is 2; type 3 takes hsmMsgLenArray instead.
     */
    private int hsmMsgLen;
    /**
     * Together with connType, passed only to the ip/port constructors (types 2 and 3) and ignored
     * by the bundle and confFile paths.
     */
    private int connNum = 10;
    private int connType = 1;
    private String[] ipArray;
    private int[] portArray;
    private int[] hsmMsgLenArray;

    /**
     * 功能：ZPK加密，PVK加密，把ZPK加密的pinBlock转换成PVK加密，并验证密码偏移量；
     * @param keyDesignID1:用于加密ZPK的子密钥设计ID
     * @param keyNodeID1:+ZPK在子密钥设计中的编号 38字节
     * @param keyModelID1:+用于加密ZPK的加密机编号
     * @param keyDesignID2:+用于加密PVK的子密钥设计ID
     * @param keyNodeID2:+PVK在子密钥设计中的编号
     * @param keyModelID2:+用于加密PVK的加密机编号
     * @param srcAccount：+帐号+需进行PIN验证的帐号
     * @param dstAccount：+帐号+用于和报文（报文中的密文PIN）媒介分散的帐号
     * @param srcCiphPinBlock：+密文 16字节+ZPK加密的PIN
     * @param pinOffset：+密文 16+PIN Offset值
     * @throws Exception
     * @return：+失败返回***
     */
    public HisuTSSCAPIResult verifySDNSPinOffsetFromZPKToPVK(
                    //ZPK
                     String keyDesignID1,//用于加密ZPK的子密钥设计ID
                     String keyNodeID1,//+ZPK在子密钥设计中的编号 38字节
                     String keyModelID1,//+用于加密ZPK的加密机编号  
                    //PVK
                     String keyDesignID2,//+用于加密PVK的子密钥设计ID
                     String keyNodeID2,//+PVK在子密钥设计中的编号 
                     String keyModelID2,//+用于加密PVK的加密机编号  
                     String srcAccount,//+帐号+需进行PIN验证的帐号  
                     String dstAccount,//+帐号+用于和报文（报文中的密文PIN）媒介分散的帐号  
                     String srcCiphPinBlock,//+密文 16字节+ZPK加密的PIN
                     String pinOffset  //+密文 16+ushPINOffsetLen +PIN Offset值
                    ) throws Exception{   
    	// Builds service 000090231 with the ZPK identity, the PVK identity, both accounts, the
    	// ZPK-encrypted PIN and the offset, then reports whether the offset verified.
    	HisuTSSCAPIResult returnResult = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack=new HisuServiceFldPack();
        String packageBuf = new String();

        int offset = 0 ;
        String tmpBuf="";
        // appID must be non-null. Concatenating null would append the text "null", and the length
        // call on the next line would throw.
        packageBuf += (appID);
        offset += (appID.length());
        //服务号
        packageBuf += ("000090231");
        offset += (9);

         // The count written here must equal the number of fields appended below, which is 10.
         // Adding or removing a field means changing this number. The offset step shows the count
         // takes 3 characters.
         packageBuf += (fldPack.printCStyle(3,10)) ;
        offset += (3);	
        
        // The length argument is the byte count in the configured charset, not String.length().
        // For example, if that charset is GBK, two Chinese characters count as 4, not 2. A null
        // mandatory argument throws NullPointerException here, before any connection is made.
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
        		keyDesignID1,keyDesignID1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
        		keyNodeID1,keyNodeID1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
        		keyModelID1,keyModelID1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,
        		keyDesignID2,keyDesignID2.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,
        		keyNodeID2,keyNodeID2.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,
        		keyModelID2,keyModelID2.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
        		srcAccount,srcAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo01,
        		dstAccount,dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin,
        		srcCiphPinBlock,srcCiphPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPinOffset,
        		pinOffset,pinOffset.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);

        // The finished request is encoded as GBK and sent as bytes with its byte length, whatever
        // charset was used above for the field lengths.
        byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0,
					bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        
		MyTcpIPResult ret = null ;
		// A new HisuCommWithHsm is built on every call. loadConfigType 1 uses the bundle, 2 a
		// single ip/port, 3 the arrays, and any other value, including the default 0, uses
		// confFile.
		HisuCommWithHsm comm = null;
		//设定加密机的ip/port
		if(loadConfigType == 1){
			comm=new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}else if(loadConfigType == 3){
			// ipArray's length is passed as the entry count for all three arrays, so ipArray must
			// be non-null when loadConfigType is 3.
			comm=new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else{
			comm=new HisuCommWithHsm(confFile);
		}
        //执行通信处理
        ret = comm.commWithHsmIn2BytesLenBytes(
        		bitPackageBuf,bitPackageBuf.length);
        
        // This service returns only the code and message; no field is read from the response.
        returnResult.setErrCode(ret.getRetCode());
        returnResult.setErrMsg(ret.getRetErrMsg());
        return returnResult ;
    } 
     

    //Translate SDNS PIN from ZPK to ZPK with weak PIN check
    /**
     * 功能：ZPK加密，再次验证密码强度，把ZPK加密PIN转加密成另一个ZPK加密PIN；
     * @param keyDesignID1:用于加密ZPK1的子密钥设计ID
     * @param keyNodeID1:+ZPK1在子密钥设计中的编号 38字节
     * @param keyModelID1:+用于加密ZPK1的加密机编号  
     * @param keyDesignID2:+用于加密ZPK2的子密钥设计ID
     * @param keyNodeID2:+ZPK2在子密钥设计中的编号 
     * @param keyModelID2:+用于加密ZPK2的加密机编号 
     * @param srcAccount:+帐号+用于源媒介分散的帐号  
     * @param dstAccount:+帐号+用于目的媒介分散的帐号  
     * @param srcCiphPinBlock:+密文 16字节+ZPK1加密的源PIN密文
     * @param wpChkFlg:+密文 1字节+0:非弱密码,1:弱密码
     * @param phone:身份ID 11字节：电话号码：长度=0时，密码强度验证中不使用
     * @param idNum:身份ID 14字节：身份证号：长度=0时，密码强度验证中不使用
     * @param birthday:身份ID 6字节：生日：长度=0时，密码强度验证中不使用
     * @throws Exception
     * @return：+失败返回***
     */
    public HisuTSSCAPIResult translateSDNSPinFromZPKToZPKWithWeekPinCheck(
                   //源ZPK-密文	//应用得到密文应该是ZPK加密过的                  
                    String keyDesignID1,//	+用于加密ZPK1的子密钥设计ID
                    String keyNodeID1,//+ZPK1在子密钥设计中的编号 38字节   
                    String keyModelID1,//+用于加密ZPK1的加密机编号  
                   //目的ZPK-密文  //应用得到密文应该是ZPK加密过的
                    String keyDesignID2,//	+用于加密ZPK2的子密钥设计ID
                    String keyNodeID2,//+ZPK2在子密钥设计中的编号 
                    String keyModelID2,//+用于加密ZPK2的加密机编号  
                     //帐号
                    String srcAccount,//+帐号+用于源媒介分散的帐号  
                    String dstAccount,//+帐号+用于目的媒介分散的帐号 
                    //数据
                    String srcCiphPinBlock,//+密文 16字节+ZPK1加密的源PIN密文
                    
                    //弱密码检查附加信息报文 
                    String wpChkFlg,//    +密文 1字节+0:非弱密码,1:弱密码
                    String phone,//    身份ID 11字节：电话号码：长度=0时，密码强度验证中不使用
                    String idNum,//    身份ID 14字节：身份证号：长度=0时，密码强度验证中不使用
                    String birthday// ：身份ID 6字节：生日：长度=0时，密码强度验证中不使用
                    ) throws Exception{ 
    	// Builds service 000090161 with 9 fixed fields plus up to four optional weak-PIN check
    	// fields. On success it returns the re-encrypted PIN read from the response.
    	HisuTSSCAPIResult returnResult = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack=new HisuServiceFldPack();
        String packageBuf = new String();

        int offset = 0 ;
        String tmpBuf="";
        packageBuf += (appID);
        offset += (appID.length());
        //服务号
        packageBuf += ("000090161");

        offset += (9);

       //可选的弱密码检查字段只在非空时计入字段数
       int  fldNum = 9 ;
        // Each of these four tests must match the test guarding the matching append further down,
        // or the declared count and the fields sent will differ. With all four set the count is
        // 13; with only phone set it is 10.
        if(wpChkFlg != null && wpChkFlg.length() >0){
        	fldNum = fldNum + 1 ;
        }
        if(phone != null && phone.length() >0){
        	fldNum = fldNum + 1 ;
        }
        if(idNum != null && idNum.length() >0){
        	fldNum = fldNum + 1 ;
        }
        if(birthday != null && birthday.length() >0){
        	fldNum = fldNum + 1 ;
        }
         packageBuf += (fldPack.printCStyle(3,fldNum)) ;
        offset += (3);	
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
        		keyDesignID1,keyDesignID1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
        		keyNodeID1,keyNodeID1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
        		keyModelID1,keyModelID1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,
        		keyDesignID2,keyDesignID2.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,
        		keyNodeID2,keyNodeID2.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,
        		keyModelID2,keyModelID2.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
        		srcAccount,srcAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo01,
        		dstAccount,dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin,
        		srcCiphPinBlock,srcCiphPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        // The optional fields follow the cipher PIN in this fixed order: passwordFlag, telNumber,
        // birthID, birthDate. A null value and an empty value are both skipped and not counted.
        if(wpChkFlg != null && wpChkFlg.length() >0){
        tmpBuf= fldPack.putFldIntoStr("passwordFlag",
        		wpChkFlg,wpChkFlg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        }

        if(phone != null && phone.length() >0){
        tmpBuf= fldPack.putFldIntoStr("telNumber",
        		phone,phone.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        }

        if(idNum != null && idNum.length() >0){
        tmpBuf= fldPack.putFldIntoStr("birthID",
        		idNum,idNum.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        }
        if(birthday != null && birthday.length() >0){
        tmpBuf= fldPack.putFldIntoStr("birthDate",
        		birthday,birthday.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        }
        
		// Unlike the other two methods, this request is sent as a String through
		// commWithHsmIn2BytesLen, so there is no GBK byte array step here.
		HisuCommWithHsm comm = null;
		//设定加密机的ip/port
		if(loadConfigType == 1){
			comm=new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}else if(loadConfigType == 3){
			comm=new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else{
			comm=new HisuCommWithHsm(confFile);
		}
        //执行通信处理
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);
        // A positive return code is passed to readFldFromStr together with the response text to
        // pull out the destination PIN. A zero or negative code leaves pinBlock unset, but the
        // code and message are still copied.
        if(ret.getRetCode()>0){
			 String dstPinBlock=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			returnResult.setPinBlock(dstPinBlock);
        }
        returnResult.setErrCode(ret.getRetCode());
        returnResult.setErrMsg(ret.getRetErrMsg());
        
        return returnResult ;
    } 
    
    /**
     * 功能：IC卡磁道，EDK加密，把EDK加密的IC卡磁道转换成ZPK加密；
     * @param keyDesignID1:用于加密ZPK的子密钥设计ID
     * @param keyNodeID1:+ZPK在子密钥设计中的编号 38字节
     * @param keyModelID1:+用于加密ZPK的加密机编号  
     * @param keyDesignID2:+用于加密EDK的子密钥设计ID
     * @param keyNodeID2:+EDK在子密钥设计中的编号
     * @param keyModelID2:+用于加密EDK的加密机编号  
     * @param PINFormat :密文3位  磁道密文包头：3个字节：：（002：1或2磁道，003：3磁道）
     * @param accNo:+帐号+用于媒介分散的帐号（仅检测数字，不做长度限制）
     * @param accNo01:+帐号+用于媒介分散的帐号（仅检测数字，不做长度限制）
     * @param srcPinBlock：：密文  磁道密文 
     * @throws Exception
     * @return：+失败返回***
     */ 
    public HisuTSSCAPIResult transCharPinBlockFromEDKToZPK(
	                    //ZPK
	                     String keyDesignID1,//用于加密ZPK的子密钥设计ID
	                     String keyNodeID1,//+ZPK在子密钥设计中的编号 38字节   
	                     String keyModelID1,//+用于加密ZPK的加密机编号  
	                    //EDK（LMK下）
	                     String keyDesignID2,//用于加密EDK的子密钥设计ID
	                     String keyNodeID2,//+EDK在子密钥设计中的编号 38字节
	                     String keyModelID2,//	+用于加密EDK的加密机编号 
	                     String PINFormat ,//密文3位  磁道密文包头：3个字节：：（002：1或2磁道，003：3磁道）
	                     String accNo,//+帐号+用于媒介分散的帐号（仅检测数字，不做长度限制）  
	                     String accNo01,//+帐号+用于媒介分散的帐号（仅检测数字，不做长度限制）  
	                     String srcPinBlock//密文  磁道密文  
	                    ) throws Exception{ 
    	// Builds service 000090241 with the ZPK and EDK identities, both accounts, the track
    	// header and the EDK-encrypted track data. On success it returns the ZPK-encrypted result.
    	HisuTSSCAPIResult returnResult = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack=new HisuServiceFldPack();
        String packageBuf = new String();

        int offset = 0 ;
        String tmpBuf="";
        packageBuf += (appID);
        offset += (appID.length());
        //服务号
        packageBuf += ("000090241");
        offset += (9);

         // There are 10 fields: the six key identity fields, two accounts, PINFormat and the
         // cipher block.
         packageBuf += (fldPack.printCStyle(3,10)) ;
        offset += (3);	
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
        		keyDesignID1,keyDesignID1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
        		keyNodeID1,keyNodeID1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
        		keyModelID1,keyModelID1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01,
        		keyDesignID2,keyDesignID2.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01,
        		keyNodeID2,keyNodeID2.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01,
        		keyModelID2,keyModelID2.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
        		accNo,accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo01,
        		accNo01,accNo01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        // This field is sent under the literal tag "PINFormat" rather than a HisuServiceFldTagDef
        // constant.
        tmpBuf= fldPack.putFldIntoStr("PINFormat",
        		PINFormat,PINFormat.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        
        tmpBuf= fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin,
        		srcPinBlock,srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += (tmpBuf);
        offset += (tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length);

        byte[] bitPackageBuf=new byte[packageBuf.getBytes("GBK").length];
		System.arraycopy(packageBuf.getBytes("GBK"), 0,
					bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        
		HisuCommWithHsm comm = null;
		//设定加密机的ip/port
		if(loadConfigType == 1){
			comm=new HisuCommWithHsm(resourceBundle);
		}else if(loadConfigType == 2){
			comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		}else if(loadConfigType == 3){
			comm=new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
		}else{
			comm=new HisuCommWithHsm(confFile);
		}
		
        //执行通信处理
		MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);

        // Same rule as the other translation: only a positive code leads to reading the
        // destination field.
        if(ret.getRetCode()>0){
			 String dstPinBlock=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagDesCiperPin);
			returnResult.setPinBlock(dstPinBlock);
        }
        returnResult.setErrCode(ret.getRetCode());
        returnResult.setErrMsg(ret.getRetErrMsg());

        return returnResult ;
    }  
}
