package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * API methods that build a request packet from their string arguments, send
 * it to the HSM over a connection chosen by the configured load type, and
 * copy the fields of the reply into a result object.
 */
public class HisuTSSCAPI {

  private String confFile;
  private ResourceBundle resourceBundle;
  private String appID;
  private int loadConfigType = 0; // 1 - resource bundle 2 - single address 3 - address lists, otherwise config file
  private String ip;
  private int port;
  private int connTimeOut;
  private int hsmMsgLen;
  /**
   * Used only by load types 2 and 3, along with connTimeOut and connType.
   */
  private int connNum = 10;
  private int connType = 1;
  private String[] ipArray;
  private int[] portArray;
  private int[] hsmMsgLenArray;

  /**
   * Fetches the key named by designID, nodeID and keyModelID. On a positive return code the result
   * carries keyValue, checkValue and kekType.
   */
  public HisuTSSCAPIResult HisuGetLMKKeyValue(String designID, String nodeID,
      String keyModelID) throws Exception {
    // make format data into standard string
    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    String packageBuf = new String();
    int offset = 0;

    // Header is appID, a 9-character service code and a 3-character field count. A null appID
    // throws NullPointerException at the length step.
    packageBuf += appID;
    offset += appID.length();
    packageBuf += "000003041"; // service code
    offset += 9;
    // The count must equal the number of fields appended below (three here). Adding or removing a
    // field means changing it too.
    packageBuf += fldPack.printCStyle(3, 3); // total number
    offset += 3;
    // The length given to putFldIntoStr is the byte length in the configured character set, not
    // the char count. A null argument throws NullPointerException here.
    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
        designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
        nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
        keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    // The whole packet is sent as GBK bytes, and its byte length, not the string length, goes to
    // the send call.
    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
    System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
        packageBuf.getBytes("GBK").length);

    // send buffer to the HSM
    HisuCommWithHsm comm = null;
    // Load type 1 reads the resource bundle, 2 a single address, 3 the address arrays. Any other
    // value, including the default 0, uses confFile.
    if (loadConfigType == 1) {
      comm = new HisuCommWithHsm(resourceBundle);
    } else if (loadConfigType == 2) {
      comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
    } else if (loadConfigType == 3){
      // ipArray.length is passed as the address count, so ipArray must be set before using type 3.
      comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
    } else {
      comm = new HisuCommWithHsm(confFile);
    }

    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
        bitPackageBuf.length);

    // Reply fields are read only for a positive return code, which is also passed to
    // readFldFromStr as the reply length. With zero or a negative code the result holds only the
    // error code and message.
    if (ret.getRetCode() > 0) {
      // parse result
      // keyValue
      String retStr = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
          HisuServiceFldTagDef.conPackFldTagKeyValue);
      result.setProperties("keyValue", retStr);
      // checkValue
      retStr = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
      result.setProperties("checkValue", retStr);
      // kekType
      retStr = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKekType);
      result.setProperties("kekType", retStr);
    }
    // Error code and message are copied whatever the outcome, so callers must check them before
    // reading properties.
    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());

    return result;
  }

  /**
   * Hashes hashData with the digest mode fixed to SM3. On a positive return code the result
   * carries the "hash" property.
   */
  public HisuTSSCAPIResult calculateSM3Hash(String hashData) throws Exception {
    // make format data into standard string
    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    String packageBuf = new String();
    int offset = 0;

    packageBuf += appID;
    offset += appID.length();
    packageBuf += "000015051"; // service code
    offset += 9;
    // Two fields follow: the digest mode and the data.
    packageBuf += fldPack.printCStyle(3, 2); // total number
    offset += 3;
    String digestMode = "20"; // 信息摘要计算方式 20-SM3
    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode,
            digestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, hashData,
        hashData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
    System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
        packageBuf.getBytes("GBK").length);

    // send buffer to the HSM
    HisuCommWithHsm comm = null;
    if (loadConfigType == 1) {
      comm = new HisuCommWithHsm(resourceBundle);
    } else if (loadConfigType == 2) {
      comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
    } else if (loadConfigType == 3){
      comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
    } else {
      comm = new HisuCommWithHsm(confFile);
    }

    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
    if (ret.getRetCode() > 0) {
      // parse result
      // Hash值
      String hashRet = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "hash");
      result.setProperties("hash", hashRet);
    }
    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());

    return result;
  }

  /**
   * Sends two key identities (the plain and the 01 set) plus keyByPK in seven fields. keyValue and
   * checkValue are set through their own setters, not as properties.
   */
  public HisuTSSCAPIResult applyKeyByPK(String designID, String nodeID,
      String keyModelID, String designID01, String nodeID01, String keyModelID01,
      String keyByPK) throws Exception {
    // make format data into standard string
    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    String packageBuf = new String();
    int offset = 0;

    packageBuf += appID;
    offset += appID.length();
    packageBuf += "000011831"; // service code
    offset += 9;
    // Seven fields: three for the first key, three for the 01 key, then keyByPK.
    packageBuf += fldPack.printCStyle(3, 7); // total number
    offset += 3;
    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
        designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
        nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
        keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
        designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
        nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
        keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyByPK, keyByPK,
        keyByPK.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
    System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
        packageBuf.getBytes("GBK").length);

    // send buffer to the HSM
    HisuCommWithHsm comm = null;
    if (loadConfigType == 1) {
      comm = new HisuCommWithHsm(resourceBundle);
    } else if (loadConfigType == 2) {
      comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
    } else if (loadConfigType == 3){
      comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
    } else {
      comm = new HisuCommWithHsm(confFile);
    }
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
        bitPackageBuf.length);
    if (ret.getRetCode() > 0) {
      // parse result
      // keyValue
      String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
          HisuServiceFldTagDef.conPackFldTagKeyValue);
      result.setKeyValue(keyValue);
      // checkValue
      String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
    		  HisuServiceFldTagDef.conPackFldTagCheckValue);
      result.setCheckValue(checkValue);
      // termNo
      try{
        String termNo = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "termNo");
        result.setProperties("termNo", termNo);
      }catch(Exception e){/*termNo may be absent from the reply*/}
    }
    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());

    return result;
  }

  /**
   * Sends eight fields and reads no reply fields. The only outcome is the error code and message.
   */
  public HisuTSSCAPIResult verifyCVVBySpecKey_BJNS(String designID, String nodeID,
      String keyModelID, String keyIndex, String account, String expires,
      String serviceCode, String CVV) throws Exception {
    // make format data into standard string
    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    String packageBuf = new String();
    int offset = 0;

    packageBuf += appID;
    offset += appID.length();
    packageBuf += "000004161"; // service code
    offset += 9;
    // Eight fields, in order: designID, nodeID, keyModelID, keyIndex, account, expires,
    // serviceCode, CVV.
    packageBuf += fldPack.printCStyle(3, 8); // total number
    offset += 3;
    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
        designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
        nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
        keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
        keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, account,
        account.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertExpires, expires,
        expires.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagServiceCode, serviceCode,
        serviceCode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCVV, CVV,
        CVV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
    System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
        packageBuf.getBytes("GBK").length);

    // send buffer to the HSM
    HisuCommWithHsm comm = null;
    if (loadConfigType == 1) {
      comm = new HisuCommWithHsm(resourceBundle);
    } else if (loadConfigType == 2) {
      comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
    } else if (loadConfigType == 3){
      comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType);
    } else {
      comm = new HisuCommWithHsm(confFile);
    }

    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
        bitPackageBuf.length);

    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());

    return result;
  }

}
