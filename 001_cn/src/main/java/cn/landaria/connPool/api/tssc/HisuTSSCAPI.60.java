package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Holds the settings for reaching the HSM service, and loadConfigType picks which group of them is
 * used. Every request below has the same layout: appID, a 9-character service code, a 3-character
 * field count, then the tagged fields in the order they are appended.
 */
public class HisuTSSCAPI {
  private String confFile;
  private ResourceBundle resourceBundle;
  private String appID;
  /**
   * The default 0, like any value other than 1, 2 or 3, falls through to the confFile branch in
   * every method.
   */
  private int loadConfigType = 0;
  private String ip;
  private int port;
  private int connTimeOut;
  private int hsmMsgLen;
  private int connNum = 10;
  private int connType = 1;
  private String[] ipArray;
  private int[] portArray;
  /**
   * In mode 3 the connection count passed on is ipArray.length, so ipArray must be non-null when
   * loadConfigType is 3.
   */
  private int[] hsmMsgLenArray;

  /**
   * 由PVK计算明文PIN（服务码000080151），成功时返回结果中的pinOffset
   */
  public HisuTSSCAPIResult CalculateZJGBANKPinByPVK(String designID, String nodeID, String keyModelID, String accNo, String plainPin) throws Exception {
    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    String packageBuf = new String();
    int offset = 0;

    // appID must be set before any call, since appID.length() below throws NullPointerException
    // when it is null.
    packageBuf = packageBuf + appID;
    offset += appID.length();

    packageBuf = packageBuf + "000080151";
    offset += 9;

    // The second argument must equal the number of fields appended below, 5 here. Adding or
    // removing a field without changing it leaves the declared count out of step with the body.
    packageBuf = packageBuf + fldPack.printCStyle(3, 5);
    offset += 3;

    // The length given to putFldIntoStr is the value's byte count in the HisuDataCharacterSet
    // charset, not its char count. For ASCII values the two agree, e.g. "12345678" gives 8. A null
    // argument throws NullPointerException at its getBytes call, before any connection is made.
    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainPin, plainPin, plainPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    // The packet goes on the wire as GBK bytes, and the length passed with it is this array's
    // size.
    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];

    System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, 
      packageBuf.getBytes("GBK").length);

    // A new HisuCommWithHsm is built on every call from whichever settings loadConfigType selects.
    HisuCommWithHsm comm = null;
    if (this.loadConfigType == 1)
      comm = new HisuCommWithHsm(this.resourceBundle);
    else if (this.loadConfigType == 2)
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    else if (this.loadConfigType == 3)
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    else {
      comm = new HisuCommWithHsm(this.confFile);
    }
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

    // A positive return code marks success and is also the length of getRetStr() that
    // readFldFromStr scans. On zero or a negative code no pinOffset property is set, and only the
    // code and message come back.
    if (ret.getRetCode() > 0) {
      String pinOffset = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPinOffset);
      result.setProperties("pinOffset", pinOffset);
    }
    // errCode and errMsg are set on every path, so callers should check errCode before reading
    // properties.
    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());

    return result;
  }
/**
 * 由PVK生成PIN（服务码000080161），成功时返回结果中的pinOffset和pinBlock
 */
  public HisuTSSCAPIResult GenerateZJGBANKPinByPVK(String designID, String nodeID, String keyModelID, String designID01, String nodeID01, String keyModelID01, String accNo)
    throws Exception
  {
    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    String packageBuf = new String();
    int offset = 0;

    packageBuf = packageBuf + appID;
    offset += appID.length();

    packageBuf = packageBuf + "000080161";
    offset += 9;

    // Seven fields follow: the designID/nodeID/keyModelID triple, the ...01 triple, and accNo.
    packageBuf = packageBuf + fldPack.printCStyle(3, 7);
    offset += 3;

    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];

    System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, 
      packageBuf.getBytes("GBK").length);

    HisuCommWithHsm comm = null;
    if (this.loadConfigType == 1)
      comm = new HisuCommWithHsm(this.resourceBundle);
    else if (this.loadConfigType == 2)
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    else if (this.loadConfigType == 3)
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    else {
      comm = new HisuCommWithHsm(this.confFile);
    }
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

    // On success this reply carries two fields, both read from the same return string.
    if (ret.getRetCode() > 0) {
      String pinOffset = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPinOffset);
      result.setProperties("pinOffset", pinOffset);
      String pinBlock = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPinBlock);
      result.setProperties("pinBlock", pinBlock);
    }
    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());

    return result;
  }
/**
 * 由PVK计算弱PIN（服务码000080171），成功时返回结果中的pinOffset
 */
  public HisuTSSCAPIResult CalculateZJGBANKWeekPinByPVK(String designID, String nodeID, String keyModelID, String designID01, String nodeID01, String keyModelID01, String plainPin)
    throws Exception
  {
    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    String packageBuf = new String();
    int offset = 0;

    packageBuf = packageBuf + appID;
    offset += appID.length();

    packageBuf = packageBuf + "000080171";
    offset += 9;

    // Seven fields follow: the two key triples and plainPin.
    packageBuf = packageBuf + fldPack.printCStyle(3, 7);
    offset += 3;

    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainPin, plainPin, plainPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];

    System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, 
      packageBuf.getBytes("GBK").length);

    HisuCommWithHsm comm = null;
    if (this.loadConfigType == 1)
      comm = new HisuCommWithHsm(this.resourceBundle);
    else if (this.loadConfigType == 2)
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    else if (this.loadConfigType == 3)
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    else {
      comm = new HisuCommWithHsm(this.confFile);
    }
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

    if (ret.getRetCode() > 0) {
      String pinOffset = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPinOffset);
      result.setProperties("pinOffset", pinOffset);
    }
    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());

    return result;
  }
/**
 * 将ZPK加密的PIN转到PVK下进行弱PIN校验（服务码000080181），成功时返回结果中的pinOffset
 */
  public HisuTSSCAPIResult VerifyZJGBANKWeekPinFromZPKToPVK(String designID, String nodeID, String keyModelID, String designID01, String nodeID01, String keyModelID01, String accNo, String ciperPin, int wpNum, int wpLen, String wpList)
    throws Exception
  {
    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    String packageBuf = new String();
    int offset = 0;

    // wpNum and wpLen are sent as decimal text. For example, wpNum 3 becomes "3" with length 1,
    // and -1 would become "-1" with length 2.
    String wpNum1 = String.valueOf(wpNum);
    String wpLen1 = String.valueOf(wpLen);

    packageBuf = packageBuf + appID;
    offset += appID.length();

    packageBuf = packageBuf + "000080181";
    offset += 9;

    // Eleven fields follow: the two key triples, accNo, ciperPin, wpNum, wpLen and wpList.
    packageBuf = packageBuf + fldPack.printCStyle(3, 11);
    offset += 3;

    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin, ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    // These three tags are written as literal strings rather than HisuServiceFldTagDef constants,
    // so renaming them here changes the tags sent.
    tmpBuf = fldPack.putFldIntoStr("wpNum", wpNum1, wpNum1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr("wpLen", wpLen1, wpLen1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    // A null wpList throws NullPointerException here. This happens after the earlier fields are
    // packed but before any connection is opened.
    tmpBuf = fldPack.putFldIntoStr("wpList", wpList, wpList.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];

    System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, 
      packageBuf.getBytes("GBK").length);

    HisuCommWithHsm comm = null;
    if (this.loadConfigType == 1)
      comm = new HisuCommWithHsm(this.resourceBundle);
    else if (this.loadConfigType == 2)
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    else if (this.loadConfigType == 3)
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    else {
      comm = new HisuCommWithHsm(this.confFile);
    }
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

    if (ret.getRetCode() > 0) {
      String pinOffset = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPinOffset);
      result.setProperties("pinOffset", pinOffset);
    }
    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());

    return result;
  }
}
