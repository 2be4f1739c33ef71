package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds tagged-field requests for envelope decryption and for storing or fetching public keys and
 * certificates, sends each one through HisuCommWithHsm and copies the reply fields into a
 * HisuTSSCSignAPIResult.
 */
public class HisuTSSCSignAPI
{
  private static HisuLog logger = new HisuLog("HisuTSSCSignAPI");

  private String confFile = null;
  private ResourceBundle resourceBundle = null;
  private String appID = null;//应用ID
  private int loadConfigType = 0;//标记使用哪种配置文件类型
  private String ip = null;
  private int port;
  private int connTimeOut;
  private int hsmMsgLen;
  /**
   * connNum and connType are used only when loadConfigType is 2 or 3. The other settings take them
   * from the bundle or file.
   */
  private int connNum = 10;
  private int connType = 1;
  private String[] ipArray;
  private int[] portArray;
  private int[] hsmMsgLenArray;

  /**
   * Decrypts cipherData with the key named by DN. Both arguments must be non-null, since their
   * bytes are taken to compute field lengths.
   */
  public HisuTSSCSignAPIResult decryptEnvelopeByDN(String DN, String cipherData)
    throws Exception
  {
    HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    // nameType "1" tells the service that the key is named by DN. decryptEnvelopeBySN sends "2"
    // with the same service code.
    int offset = 0;String nameType = "1";
    String packageBuf = new String();
    // appID must be set before any call, because appID.length() throws NullPointerException on
    // null. The header is appID, then a 9-character service code, then the field count, each added
    // in that order.
    packageBuf = packageBuf + this.appID;offset += this.appID.length();
    packageBuf = packageBuf + "000090101";offset += 9;
    // The second argument equals the number of fields appended below (three here: DN, cipher data
    // and nameType). Keep it in step when a field is added or removed.
    packageBuf = packageBuf + fldPack.printCStyle(3, 3);offset += 3;

    // The length given for each field is its byte count in the configured character set, not its
    // character count. A multi-byte DN therefore gets a longer length than DN.length().
    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDN, DN, DN
      .getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagCipherData, cipherData, cipherData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    // The request goes out as GBK bytes, and the length passed with it is that byte count.
    byte[] bitPackageBuf = new byte[packageBuf
      .getBytes("GBK").length];
    System.arraycopy(packageBuf
      .getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf
      .getBytes("GBK").length);
    // A new HisuCommWithHsm is built on every call. Changing the settings fields therefore affects
    // the next request, not one that is already running.
    HisuCommWithHsm comm = null;
    // loadConfigType picks the connection settings. 1 uses the resource bundle, 2 a single ip and
    // port, and 3 the address arrays. Any other value, including the default 0, uses confFile.
    if (this.loadConfigType == 1)
    {
      comm = new HisuCommWithHsm(this.resourceBundle);
    }
    else if (this.loadConfigType == 2)
    {
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    }
    else if (this.loadConfigType == 3) {
      // The number of hosts is taken from ipArray. portArray and hsmMsgLenArray are passed next to
      // it, and ipArray must not be null.
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    }
    else {
      comm = new HisuCommWithHsm(this.confFile);
    }
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
    // A positive return code is taken as success and is also passed as the length of the reply to
    // read. Zero or a negative code skips parsing, leaves plainData unset and is reported only
    // through errCode.
    if (ret.getRetCode() > 0)
    {
      String plainData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagPlainData);

      result.setPlainData(plainData);
    }

    // errCode is the raw return code, so on success it holds a positive number, not zero.
    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());
    return result;
  }

  public HisuTSSCSignAPIResult decryptEnvelopeBySN(String SN, String cipherData)
    throws Exception
  {
    HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    // nameType "2" marks the SN form of the same decrypt request.
    int offset = 0;String nameType = "2";
    String packageBuf = new String();
    packageBuf = packageBuf + this.appID;offset += this.appID.length();
    packageBuf = packageBuf + "000090101";offset += 9;
    packageBuf = packageBuf + fldPack.printCStyle(3, 3);offset += 3;

    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagSN, SN, SN
      .getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagCipherData, cipherData, cipherData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    byte[] bitPackageBuf = new byte[packageBuf
      .getBytes("GBK").length];
    System.arraycopy(packageBuf
      .getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf
      .getBytes("GBK").length);

    HisuCommWithHsm comm = null;
    if (this.loadConfigType == 1)
    {
      comm = new HisuCommWithHsm(this.resourceBundle);
    }
    else if (this.loadConfigType == 2)
    {
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    }
    else if (this.loadConfigType == 3) {
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    }
    else {
      comm = new HisuCommWithHsm(this.confFile);
    }
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
    if (ret.getRetCode() > 0)
    {
      String plainData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagPlainData);

      result.setPlainData(plainData);
    }

    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());
    return result;
  }

  /**
   * Stores a certificate under the given key identifiers. The service's DN and SN for it are
   * returned as properties.
   */
  public HisuTSSCSignAPIResult savePKandCertificate(String designID, String nodeID, String keyModelID, int keyIndex, String cerData)
    throws Exception
  {
    HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    int offset = 0;
    // keyIndex is sent as its decimal text, so 7 becomes "7" (length 1) and -1 becomes "-1"
    // (length 2).
    String keyIndex1 = String.valueOf(keyIndex);
    String packageBuf = new String();
    packageBuf = packageBuf + this.appID;offset += this.appID.length();
    packageBuf = packageBuf + "000090111";offset += 9;
    // The count 5 matches the five fields that follow. designID, nodeID, keyModelID, keyIndex and
    // cerData are all required here.
    packageBuf = packageBuf + fldPack.printCStyle(3, 5);offset += 3;

    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID
      .getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex1, keyIndex1
      .getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr("cerData", cerData, cerData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    byte[] bitPackageBuf = new byte[packageBuf
      .getBytes("GBK").length];
    System.arraycopy(packageBuf
      .getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf
      .getBytes("GBK").length);
    HisuCommWithHsm comm = null;
    if (this.loadConfigType == 1)
    {
      comm = new HisuCommWithHsm(this.resourceBundle);
    }
    else if (this.loadConfigType == 2)
    {
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    }
    else if (this.loadConfigType == 3) {
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    }
    else {
      comm = new HisuCommWithHsm(this.confFile);
    }
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
    // DN and SN are both required in the reply. If either is missing, the method throws instead of
    // returning a partial result.
    if (ret.getRetCode() > 0)
    {
      String DN = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagDN);

      result.setProperties("DN", DN);

      String SN = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagSN);

      result.setProperties("SN", SN);
    }

    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());
    return result;
  }

  public HisuTSSCSignAPIResult downloadPKandCertificate(String designID, String nodeID, String keyModelID, int keyIndex)
    throws Exception
  {
    HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    int offset = 0;
    String keyIndex1 = String.valueOf(keyIndex);String nameType = "0";
    String packageBuf = new String();
    packageBuf = packageBuf + this.appID;offset += this.appID.length();
    packageBuf = packageBuf + "000090121";offset += 9;
    // The count 5 matches designID, nodeID, keyModelID, keyIndex and nameType. nameType "0" marks
    // a lookup by these identifiers rather than by DN.
    packageBuf = packageBuf + fldPack.printCStyle(3, 5);offset += 3;

    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID
      .getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex1, keyIndex1
      .getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    byte[] bitPackageBuf = new byte[packageBuf
      .getBytes("GBK").length];
    System.arraycopy(packageBuf
      .getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf
      .getBytes("GBK").length);
    HisuCommWithHsm comm = null;
    if (this.loadConfigType == 1)
    {
      comm = new HisuCommWithHsm(this.resourceBundle);
    }
    else if (this.loadConfigType == 2)
    {
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    }
    else if (this.loadConfigType == 3) {
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    }
    else {
      comm = new HisuCommWithHsm(this.confFile);
    }
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
    // PK and keyAlg are read outside any try block, so a reply without them throws out of this
    // method. The fields after them are optional: a missing one is logged and left out of the
    // result.
    if (ret.getRetCode() > 0)
    {
      String PK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "PK");

      result.setProperties("PK", PK);

      String keyAlg = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "keyAlg");

      result.setProperties("keyAlg", keyAlg);
      try
      {
        String cerData = "";
        cerData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "cerData");

        result.setProperties("cerData", cerData);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String DN = "";
        DN = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagDN);

        result.setProperties("DN", DN);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String SN = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagSN);

        result.setProperties("SN", SN);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String issuerName = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "issuerName");

        result.setProperties("issuerName", issuerName);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String activeDate = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "activeDate");

        result.setProperties("activeDate", activeDate);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String expiryDate = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "expiryDate");

        result.setProperties("expiryDate", expiryDate);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }
    }

    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());
    return result;
  }

  /**
   * Fetches the public key and certificate details for a DN. Only PK and keyAlg are guaranteed in
   * the result.
   */
  public HisuTSSCSignAPIResult downloadPKandCertificateByDN(String DN)
    throws Exception
  {
    HisuTSSCSignAPIResult result = new HisuTSSCSignAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    int offset = 0;
    String nameType = "1";
    String packageBuf = new String();
    packageBuf = packageBuf + this.appID;offset += this.appID.length();
    packageBuf = packageBuf + "000090121";offset += 9;
    // The count is 2 because this lookup sends only DN and nameType. It uses the same service code
    // as downloadPKandCertificate, so nameType "1" and the smaller count are what set the two
    // requests apart.
    packageBuf = packageBuf + fldPack.printCStyle(3, 2);offset += 3;

    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagDN, DN, DN
      .getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr("nameType", nameType, nameType.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf = packageBuf + tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
    System.arraycopy(packageBuf
      .getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf
      .getBytes("GBK").length);
    HisuCommWithHsm comm = null;
    if (this.loadConfigType == 1)
    {
      comm = new HisuCommWithHsm(this.resourceBundle);
    }
    else if (this.loadConfigType == 2)
    {
      comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
    }
    else if (this.loadConfigType == 3) {
      comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
    }
    else {
      comm = new HisuCommWithHsm(this.confFile);
    }
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
    if (ret.getRetCode() > 0)
    {
      try {
        String cerData = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "cerData");

        result.setProperties("cerData", cerData);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }

      // PK and keyAlg are required. If either is missing, the exception leaves this method and the
      // cerData value already stored is lost with the result.
      String PK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "PK");

      result.setProperties("PK", PK);
      try {
        String dn = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagDN);

        result.setProperties("DN", dn);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String SN = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.confPackFldTagSN);

        result.setProperties("SN", SN);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String issuerName = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "issuerName");

        result.setProperties("issuerName", issuerName);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String activeDate = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "activeDate");

        result.setProperties("activeDate", activeDate);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }try {
        String expiryDate = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "expiryDate");

        result.setProperties("expiryDate", expiryDate);
      } catch (Exception e) {
        logger.info("没有返回该域");
      }

      String keyAlg = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "keyAlg");

      result.setProperties("keyAlg", keyAlg);
    }

    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());
    return result;
  }
}
