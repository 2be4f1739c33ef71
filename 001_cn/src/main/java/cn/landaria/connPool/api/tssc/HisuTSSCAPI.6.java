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

public class HisuTSSCAPI {
  private String confFile;
  private ResourceBundle resourceBundle;
  private String appID;

  // load paras method, 1-resource bundle; 2-paras; 3-multi-zone paras; other-conf file
  private int loadConfigType = 0;

  // load paras method, 2-paras
  private String ip;
  private int port;
  private int connTimeOut;
  private int connNum;
  private int hsmMsgLen;
  private int connType;

  // load paras method, 3-paras for multi zone HSM
  private String[] ipArray;
  private int[] portArray;
  private int[] hsmMsgLenArray;

  { // init para set
    connNum = 10;
    connType = 1;
  }

  public HisuTSSCAPIResult universallyEncryptData(String designID, String nodeID, String keyModelID,
      String encMode, String padMode, int outFmt, String IV, String sepChar, byte[] plainText,
      int lenOfPlainText) throws Exception {
    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    String packageBuf = new String();
    int offset = 0;

    packageBuf += appID;
    offset += appID.length();
    packageBuf += "00001405"+"1";
    offset += 9;

    int fldNum = 7;
    if (encMode.equals("01")) {
      fldNum++;
    }
    if (sepChar != null && sepChar.length() > 0) {
      fldNum++;
    }

    packageBuf += fldPack.printCStyle(3, fldNum);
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

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode,
        encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr("padMode", padMode,
        padMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    String strOutFmt = fldPack.printCStyle(1, 1);
    tmpBuf = fldPack.putFldIntoStr("outFmt", strOutFmt,
        strOutFmt.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    if (encMode.equals("01")) {
      String strIV = IV;
      if (strIV == null) {
        strIV = "0000000000000000";
      }

      tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, strIV,
          strIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
      packageBuf += tmpBuf;
      offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    }
    if (sepChar != null && sepChar.length() > 0) {
      tmpBuf = fldPack.putFldIntoStr("sepChar", sepChar,
          sepChar.getBytes(HisuDataCharacterSet.getCharSetName()).length);
      packageBuf += tmpBuf;
      offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    }

    // send to HSM
    byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagClearText,
            plainText, lenOfPlainText);
    offset += tmpBitBuf.length;
    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
    System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
        packageBuf.getBytes("GBK").length);
    System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length,
        tmpBitBuf.length);
    HisuCommWithHsm comm = null;
    if (loadConfigType == 1) {
      comm = new HisuCommWithHsm(resourceBundle);
    } else if (loadConfigType == 2) {
      comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
    } else if (loadConfigType == 3) {
      comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,
          connNum, connType);
    } else {
      comm = new HisuCommWithHsm(confFile);
    }
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
    if (ret.getRetCode() > 0) {
      String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
          HisuServiceFldTagDef.conPackFldTagCipherText);
      String tmpCipherText = "";

      if (sepChar != null && sepChar.length() > 0 && cipherText.contains(sepChar)) {
        String[] cipherArray = cipherText.split(Pattern.quote(sepChar));

        for (int index = 0; index < cipherArray.length; index++) {
          if (outFmt == 2) {
            Base64 base64 = new Base64();
            String tmp = new String(Base64
                .encode(HisuStrFunGrp.aschex_to_bcdhex(cipherArray[index])));

            if (index > 0) {
              tmpCipherText += sepChar + tmp;
            } else {
              tmpCipherText += tmp;
            }

          } else if (outFmt == 3) {
            org.apache.commons.codec.binary.Base64 base64 = new org.apache.commons.codec.binary.Base64();
            String tmp = new String(org.apache.commons.codec.binary.Base64
                .encodeBase64URLSafeString(HisuStrFunGrp.aschex_to_bcdhex(cipherArray[index])));

            if (index > 0) {
              tmpCipherText += sepChar + tmp;
            } else {
              tmpCipherText += tmp;
            }

          } else {
            if (index > 0) {
              tmpCipherText += sepChar + cipherArray[index];
            } else {
              tmpCipherText += cipherArray[index];
            }
          }
        }

        result.setCipherText(tmpCipherText);
      } else {
        if (outFmt == 2) {
          Base64 base64 = new Base64();
          String tmp = new String(Base64.encode(HisuStrFunGrp.aschex_to_bcdhex(cipherText)));
          result.setCipherText(tmp);
        } else if (outFmt == 3) {
          org.apache.commons.codec.binary.Base64 base64 = new org.apache.commons.codec.binary.Base64();
          String tmp = new String(org.apache.commons.codec.binary.Base64
              .encodeBase64URLSafeString(HisuStrFunGrp.aschex_to_bcdhex(cipherText)));
          result.setCipherText(tmp);
        } else {
          result.setCipherText(cipherText);
        }
      }
    }

    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());

    return result;
  }

  public HisuTSSCAPIResult universallyDecryptData(String designID, String nodeID, String keyModelID,
      String encMode, String padMode, int inFmt, String IV, String sepChar, String cipherText)
      throws Exception {
    HisuTSSCAPIResult result = new HisuTSSCAPIResult();
    HisuServiceFldPack fldPack = new HisuServiceFldPack();
    String packageBuf = new String();
    int offset = 0;

    packageBuf += appID;
    offset += appID.length();
    packageBuf += "00001406"+"1";
    offset += 9;

    int fldNum = 7;
    if (encMode.equals("01")) {
      fldNum++;
    }
    if (sepChar != null && sepChar.length() > 0) {
      fldNum++;
    }

    packageBuf += fldPack.printCStyle(3, fldNum);
    offset += 3;

    String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,
        designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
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

    tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode,
        encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    tmpBuf = fldPack.putFldIntoStr("padMode", padMode, padMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    String strInFmt = fldPack.printCStyle(1, 1);
    tmpBuf = fldPack.putFldIntoStr("inFmt", strInFmt, strInFmt.getBytes(HisuDataCharacterSet.getCharSetName()).length);
    packageBuf += tmpBuf;
    offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

    if (encMode.equals("01")) {
      String strIV = IV;
      if (strIV == null) {
        strIV = "0000000000000000";
      }

      tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, strIV, strIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
      packageBuf += tmpBuf;
      offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    }
    if (sepChar != null && sepChar.length() > 0) {
      tmpBuf = fldPack.putFldIntoStr("sepChar", sepChar, sepChar.getBytes(HisuDataCharacterSet.getCharSetName()).length);
      packageBuf += tmpBuf;
      offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
    }

    // decode cipher text into hex according to inFmt
    String tmpCipherText = "";
    if (sepChar != null && sepChar.length() > 0 && cipherText.contains(sepChar)) {
      String[] cipherArray = cipherText.split(Pattern.quote(sepChar));

      for (int index = 0; index < cipherArray.length; index++) {
        if (inFmt == 2) {
          Base64 base64 = new Base64();
          String tmp = new String(HisuStrFunGrp
              .bcdhex_to_aschex(Base64.decode(cipherArray[index])));

          if (index > 0) {
            tmpCipherText += sepChar + tmp;
          } else {
            tmpCipherText += tmp;
          }
        } else if (inFmt == 3) {
          org.apache.commons.codec.binary.Base64 base64 = new org.apache.commons.codec.binary.Base64();
          String tmp = new String(HisuStrFunGrp
              .bcdhex_to_aschex(org.apache.commons.codec.binary.Base64.decodeBase64(cipherArray[index])));

          if (index > 0) {
            tmpCipherText += sepChar + tmp;
          } else {
            tmpCipherText += tmp;
          }
        } else {
          if (index > 0) {
            tmpCipherText += sepChar + cipherArray[index];
          } else {
            tmpCipherText += cipherArray[index];
          }
        }
      }
    } else {
      if (inFmt == 2) {
        Base64 base64 = new Base64();
        tmpCipherText = new String(HisuStrFunGrp
            .bcdhex_to_aschex(Base64.decode(cipherText)));
      } else if (inFmt == 3) {
        org.apache.commons.codec.binary.Base64 base64 = new org.apache.commons.codec.binary.Base64();
        tmpCipherText = new String(HisuStrFunGrp
            .bcdhex_to_aschex(org.apache.commons.codec.binary.Base64.decodeBase64(cipherText)));
      } else {
        tmpCipherText = cipherText;
      }
    }

    byte[] tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText,
        tmpCipherText.getBytes(), tmpCipherText.length());
    offset += tmpBitBuf.length;
    byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
    System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
        packageBuf.getBytes("GBK").length);
    System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length,
        tmpBitBuf.length);
    HisuCommWithHsm comm = null;
    if (loadConfigType == 1) {
      comm = new HisuCommWithHsm(resourceBundle);
    } else if (loadConfigType == 2) {
      comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
    } else if (loadConfigType == 3) {
      comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,
          connNum, connType);
    } else {
      comm = new HisuCommWithHsm(confFile);
    }
    MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
    if (ret.getRetCode() > 0) {
      String plainText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(),
          HisuServiceFldTagDef.conPackFldTagClearText);
      result.setPlainText(plainText);
    }

    result.setErrCode(ret.getRetCode());
    result.setErrMsg(ret.getRetErrMsg());

    return result;
  }

}
