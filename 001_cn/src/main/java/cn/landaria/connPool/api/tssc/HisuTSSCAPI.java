package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * Client for a set of HSM services. Each request is plain text: appID, a 9-character service code
 * and a 3-character field count, then tagged fields. The request goes out through a
 * HisuCommWithHsm built from the configuration source chosen by the constructor.
 */
public class HisuTSSCAPI
{
  private static HisuLog logger = new HisuLog(HisuTSSCAPI.class);

  private String confFile;
  private ResourceBundle resourceBundle;
  private String appID;
  // 0: config file, 1: resource bundle, 2: single host, 3: host arrays
  private int loadConfigType = 0;
  private String ip;
  private int port;
  private int connTimeOut;
  private int hsmMsgLen;
  /**
   * Used only by the single-host and host-array constructors (types 2 and 3). Types 0 and 1 take
   * their settings from the file or bundle.
   */
  private int connNum = 10;
  private int connType = 1;
  private String[] ipArray;
  private int[] portArray;
  private int[] hsmMsgLenArray;
  private int connSleepTime = 1;

  private static final int CONMAXSIZETODIGEST = 1984;

  public int getConnSleepTime() {
    return this.connSleepTime;
  }

  public void setConnSleepTime(int connSleepTime) {
    this.connSleepTime = connSleepTime;
  }

  public HisuTSSCAPI(String confFile, String appID)
  {
    this.confFile = confFile;
    this.appID = appID;
  }

  public HisuTSSCAPI(ResourceBundle resourceBundle, String appID)
  {
    this.resourceBundle = resourceBundle;
    this.appID = appID;
    this.loadConfigType = 1;
  }

  public HisuTSSCAPI(String ip, int port, int connTimeOut, int hsmMsgLen, int connNum, int connType, String appID)
  {
    this.ip = ip;
    this.port = port;
    this.connTimeOut = connTimeOut;
    this.hsmMsgLen = hsmMsgLen;
    this.connNum = connNum;
    this.connType = connType;
    this.appID = appID;
    this.loadConfigType = 2;
  }

  /**
   * The host count passed on to HisuCommWithHsm is ipArray.length. The port and message-length
   * arrays are passed alongside it unchanged.
   */
  public HisuTSSCAPI(String[] ip, int[] port, int connTimeOut, int[] hsmMsgLen, int connNum, int connType, String appID)
  {
    this.ipArray = ip;
    this.portArray = port;
    this.connTimeOut = connTimeOut;
    this.hsmMsgLenArray = hsmMsgLen;
    this.connNum = connNum;
    this.connType = connType;
    this.appID = appID;
    this.loadConfigType = 3;
  }

  /**
   * Text is turned into bytes with the platform default charset. The same string can therefore
   * give different 20-byte SHA-1 values on hosts with different defaults.
   */
  public byte[] calcHashDigest(String data)
  {
    SHA1Digest digest = new SHA1Digest();

    digest.reset();

    digest.update(data.getBytes(), 0, data.getBytes().length);

    byte[] dresult = new byte[digest.getDigestSize()];

    digest.doFinal(dresult, 0);

    return dresult;
  }

  /**
   * Always hashes data.length bytes from offset 0, giving a 20-byte SHA-1 value.
   */
  public byte[] calcHashDigest(byte[] data, int lenOfData)
  {
    SHA1Digest digest = new SHA1Digest();

    digest.reset();

    digest.update(data, 0, data.length);

    byte[] dresult = new byte[digest.getDigestSize()];

    digest.doFinal(dresult, 0);

    return dresult;
  }

  /**
   * Same default-charset conversion as calcHashDigest(String). The result is a 32-byte SM3 value.
   */
  public byte[] calcSM3Digest(String data)
  {
    SM3Digest digest = new SM3Digest();

    digest.reset();

    digest.update(data.getBytes(), 0, data.getBytes().length);

    byte[] dresult = new byte[digest.getDigestSize()];

    digest.doFinal(dresult, 0);

    return dresult;
  }

  /**
   * Always hashes data.length bytes from offset 0, giving a 32-byte SM3 value.
   */
  public byte[] calcSM3Digest(byte[] data, int lenOfData)
  {
    SM3Digest digest = new SM3Digest();

    digest.reset();

    digest.update(data, 0, data.length);

    byte[] dresult = new byte[digest.getDigestSize()];

    digest.doFinal(dresult, 0);

    return dresult;
  }

  /**
   * Sends a MAC and the digest of dataToMAC for checking. Only errCode and errMsg are filled in
   * the result, and no field is read back from the response.
   */
  public HisuTSSCAPIResult verifyHashMACBySpecKeyBytes(String designID, String nodeID, String keyModelID, int keyTypeFlag, byte[] dataToMAC, int lenOfDataToMAC, String MAC)
    throws Exception
  {
    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    String packageBuf = new String();
    int offset = 0;

    packageBuf = packageBuf + this.appID;
    // offset tracks the request length handed to the comm call. Every append below must add its
    // own size to it. With an 8-character appID, the header ends at offset 8 + 9 + 3 = 20.
    offset += this.appID.length();

    packageBuf = packageBuf + "000013021";
    offset += 9;

    // The field count 6 must match the fields appended below: design ID, node ID, key model ID,
    // key type flag, MAC and MAC data.
    packageBuf = packageBuf + fldPack.printCStyle(3, 6);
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

    String strKeyTypeFlag = fldPack.printCStyle(1, keyTypeFlag);
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, strKeyTypeFlag, strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMac, MAC, MAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    byte[] digest = new byte[256];

    // A keyModelID starting with "R" selects SM3, and any other selects SHA-1. An empty keyModelID
    // throws StringIndexOutOfBoundsException here, and null throws NullPointerException.
    if (keyModelID.substring(0, 1).equals("R")) {
      System.out.println("TSSCAPI [calculateHashMACBySpecKeyBytes] SM3 ");
      digest = calcSM3Digest(dataToMAC, lenOfDataToMAC);
    }
    else {
      System.out.println("TSSCAPI [calculateHashMACBySpecKeyBytes] HASH1 ");
      digest = calcHashDigest(dataToMAC, lenOfDataToMAC);
    }
    // The digest is binary, so it is packed as bytes and joined after the encoded text. Passing it
    // through String concatenation could alter bytes that are not valid in the charset.
    byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, digest, digest.length);
    offset += tmpBitBuf.length;

    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];

    System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
    System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);

    HisuCommWithHsm comm = null;

    if (this.loadConfigType == 1) {
      comm = new HisuCommWithHsm(this.resourceBundle);
    }
    else if (this.loadConfigType == 2) {
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    }
    else if (this.loadConfigType == 3)
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    else
    {
      comm = new HisuCommWithHsm(this.confFile);
    }
    // offset is given as the length here, not bitPackageBuf.length.
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());

    return result;
  }

  /**
   * Same layout as verifyHashMACBySpecKeyBytes, but with a different service code and without the
   * MAC field. The MAC is taken from the response.
   */
  public HisuTSSCAPIResult calculateHashMACBySpecKeyBytes(String designID, String nodeID, String keyModelID, int keyTypeFlag, byte[] dataToMAC, int lenOfDataToMAC)
    throws Exception
  {
    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    String packageBuf = new String();
    int offset = 0;

    packageBuf = packageBuf + this.appID;
    offset += this.appID.length();

    packageBuf = packageBuf + "000013011";
    offset += 9;

    // Five fields follow: design ID, node ID, key model ID, key type flag and MAC data.
    packageBuf = packageBuf + fldPack.printCStyle(3, 5);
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

    String strKeyTypeFlag = fldPack.printCStyle(1, keyTypeFlag);
    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, strKeyTypeFlag, strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    byte[] digest = new byte[256];

    // The same "R" prefix rule and empty/null failures apply as in verifyHashMACBySpecKeyBytes.
    if (keyModelID.substring(0, 1).equals("R")) {
      System.out.println("TSSCAPI [calculateHashMACBySpecKeyBytes] SM3 ");
      digest = calcSM3Digest(dataToMAC, lenOfDataToMAC);
    }
    else {
      System.out.println("TSSCAPI [calculateHashMACBySpecKeyBytes] Hash1 ");
      digest = calcHashDigest(dataToMAC, lenOfDataToMAC);
    }
    byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, digest, digest.length);
    offset += tmpBitBuf.length;

    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];

    System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
    System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);

    HisuCommWithHsm comm = null;

    if (this.loadConfigType == 1) {
      comm = new HisuCommWithHsm(this.resourceBundle);
    }
    else if (this.loadConfigType == 2) {
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    }
    else if (this.loadConfigType == 3)
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    else
    {
      comm = new HisuCommWithHsm(this.confFile);
    }
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);

    // A positive return code is also used as the response length for field lookup. When it is not
    // positive, MAC stays unset and the code is reported through errCode.
    if (ret.getRetCode() > 0)
    {
      String mac = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMac);
      result.setMAC(mac);
    }

    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());

    return result;
  }

  /**
   * Sends seven text-only fields. Key value and check value are read back only when the return
   * code is positive.
   */
  public HisuTSSCAPIResult createPosKeyAndOutputTmk(String designID, String nodeID, String keyModelID, String designID01, String nodeID01, String keyModelID01, String nodeModelID)
    throws Exception
  {
    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    String packageBuf = new String();
    int offset = 0;

    packageBuf = packageBuf + this.appID;
    offset += this.appID.length();

    packageBuf = packageBuf + "000011861";
    offset += 9;

    // Seven fields follow: three IDs for the first key, three with the 01 suffix, and the node
    // model ID.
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

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeModelID, nodeModelID, nodeModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];

    System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

    HisuCommWithHsm comm = null;

    if (this.loadConfigType == 1) {
      comm = new HisuCommWithHsm(this.resourceBundle);
    }
    else if (this.loadConfigType == 2) {
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    }
    else if (this.loadConfigType == 3)
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    else
    {
      comm = new HisuCommWithHsm(this.confFile);
    }
    // With no binary field, the full encoded length is sent rather than offset.
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

    if (ret.getRetCode() > 0)
    {
      String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
      result.setKeyValue(keyValue);

      String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
      result.setCheckValue(checkValue);
    }

    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());

    return result;
  }

  /**
   * Submits a key value, with a check value as an optional extra. The result carries only errCode
   * and errMsg.
   */
  public HisuTSSCAPIResult tsscInputPosTmk(String keyValue, String checkValue)
    throws Exception
  {
    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    String packageBuf = new String();
    int offset = 0;

    packageBuf = packageBuf + this.appID;
    offset += this.appID.length();

    packageBuf = packageBuf + "000011851";
    offset += 9;

    // A null or empty checkValue sends a count of 1 and leaves the field out. The test below must
    // stay identical to this one, or the count will not match the fields sent.
    if ((checkValue != null) && (checkValue.length() > 0))
    {
      packageBuf = packageBuf + fldPack.printCStyle(3, 2);
      offset += 3;
    }
    else
    {
      packageBuf = packageBuf + fldPack.printCStyle(3, 1);
      offset += 3;
    }

    // keyValue is required. A null value throws NullPointerException here.
    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyValue, keyValue, keyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    if ((checkValue != null) && (checkValue.length() > 0))
    {
      tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCheckValue, checkValue, checkValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
      packageBuf = packageBuf + tmpBuf;
      offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    }

    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];

    System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

    HisuCommWithHsm comm = null;

    if (this.loadConfigType == 1) {
      comm = new HisuCommWithHsm(this.resourceBundle);
    }
    else if (this.loadConfigType == 2) {
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    }
    else if (this.loadConfigType == 3)
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    else
    {
      comm = new HisuCommWithHsm(this.confFile);
    }
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());

    return result;
  }
}
