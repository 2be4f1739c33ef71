package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;
import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * Builds request frames for the host, sends each on a new HisuCommWithHsm chosen by
 * loadConfigType, and copies the reply fields into a HisuTSSCAPIResult.
 */
public class HisuTSSCAPI {

    //配置文件路径和文件名
    private String confFile;

    /**
     * Read only when loadConfigType is 1.
     */
    private ResourceBundle resourceBundle;

    /**
     * Goes first in every frame. Its char count is added to the byte offset, so the two agree only
     * when every character of the ID encodes to one byte.
     */
    private String appID;

    // 参数加载的方式，1使用属性值，2使用单个地址参数，3使用多个地址参数，其他使用conf配置文件
    private int loadConfigType = 0;

    // 参数不放在配置文件
    private String ip;
    /**
     * These four fields are read only when loadConfigType is 2.
     */
    private int port;
    private int connTimeOut;
    private int hsmMsgLen;

    /**
     * Defaults apply to types 2 and 3 only; types 1 and other values never read connNum or
     * connType.
     */
    private int connNum = 10;
    private int connType = 1;

    /**
     * Read only when loadConfigType is 3. The connection count passed is ipArray.length, so the
     * other two arrays are indexed to that count.
     */
    private String[] ipArray;
    private int[] portArray;
    private int[] hsmMsgLenArray;

    /**
     * Frame layout: appID, a nine-character code, a three-character field count, four text fields,
     * then the binary data field. On a positive reply code, reads back key value and cipher text.
     */
    public HisuTSSCAPIResult tsscKeyByPKAndEncryptDataByKeySZYH(
            String designID, String nodeID, String keyModelID, byte[] data, String tag)
            throws Exception {
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();

        // offset is the running byte length of the frame and is sent as its length, so every piece
        // appended must add its own encoded byte count.
        String packageBuf = new String();
        String tmpBuf;
        byte[] tmpBitBuf;
        int offset = 0;

        packageBuf += appID;
        offset += appID.length();
        // This code differs per method and must stay nine characters long, because offset adds a
        // fixed 9.
        packageBuf += "000080281";
        offset += 9;
        // The count must match the fields that follow: five here (designID, nodeID, keyModelID,
        // tag, data). offset assumes printCStyle yields three characters.
        packageBuf += fldPack.printCStyle(3, 5);
        offset += 3;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack
                .putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
                        nodeID, nodeID.getBytes(HisuDataCharacterSet
                                .getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
                keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                "tag", tag, tag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // The binary field stays a byte array so it is never routed through a String. It is copied
        // in after all text fields.
        tmpBitBuf = fldPack.putBitFldIntoStr("data", data, data.length);
        offset += tmpBitBuf.length;

        // Frame is the GBK bytes of the text part followed by the raw binary field. Its length
        // equals offset only if the field charset encodes the text as GBK does.
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length
                + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
                packageBuf.getBytes("GBK").length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes(
                "GBK").length, tmpBitBuf.length);

        // A new connection object is built on every call. 1 means resource bundle, 2 one address,
        // 3 an address list, and any other value, including the default 0, means confFile.
        HisuCommWithHsm comm = null;
        if (loadConfigType == 1) {
            comm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,
                    connNum, connType);
        } else if (loadConfigType == 3) {
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
                    ipArray.length, connTimeOut, connNum, connType);
        } else {
            comm = new HisuCommWithHsm(confFile);
        }

        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(
                bitPackageBuf, offset);

        // A positive code is used as the reply length when reading fields. Zero or negative skips
        // parsing, and the result carries only code and message.
        if (ret.getRetCode() > 0) {
            String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret
                    .getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
            result.setKeyValue(keyValue);
            String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret
                    .getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
            result.setCipherText(cipherText);
        }
        // Set on success too, so callers see the positive reply length here.
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return result;
    }


    /**
     * Same frame shape as above with six fields. digestMode and codingMode are sent as decimal
     * text. On success the reply's sign field is returned.
     */
    public HisuTSSCAPIResult genSignBySpecVKWithSHA256SZYH(
            String designID, String nodeID, String keyModelID, byte[] signData,
            int digestMode, int codingMode) throws Exception {
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();

        String digestMode1 = String.valueOf(digestMode);
        String codingMode1 = String.valueOf(codingMode);

        String packageBuf = new String();
        String tmpBuf;
        byte[] tmpBitBuf;
        int offset = 0;

        packageBuf += appID;
        offset += appID.length();
        packageBuf += "000080291";
        offset += 9;
        // Six fields: designID, nodeID, keyModelID, signData, digestMode, codingMode.
        packageBuf += fldPack.printCStyle(3, 6);
        offset += 3;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack
                .putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
                        nodeID, nodeID.getBytes(HisuDataCharacterSet
                                .getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
                keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // Built before digestMode, yet copied after every text field, so on the wire signData is
        // always the last field.
        tmpBitBuf = fldPack.putBitFldIntoStr("signData", signData, signData.length);
        offset += tmpBitBuf.length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1,
                digestMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack
                .putFldIntoStr("codingMode", codingMode1,
                        codingMode1.getBytes(HisuDataCharacterSet
                                .getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length
                + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
                packageBuf.getBytes("GBK").length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes(
                "GBK").length, tmpBitBuf.length);

        HisuCommWithHsm comm = null;
        if (loadConfigType == 1) {
            comm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,
                    connNum, connType);
        } else if (loadConfigType == 3) {
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
                    ipArray.length, connTimeOut, connNum, connType);
        } else {
            comm = new HisuCommWithHsm(confFile);
        }
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(
                bitPackageBuf, offset);

        if (ret.getRetCode() > 0) {
            String sign = fldPack.readFldFromStr(ret.getRetStr(), ret
                    .getRetCode(), HisuServiceFldTagDef.conPackFldTagSign);
            result.setSign(sign);
        }
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return result;
    }

    /**
     * Like the signing call with sign added as a seventh text field. No reply field is read, so
     * the outcome is given by the error code and message only.
     */
    public HisuTSSCAPIResult verifySignBySpecPKWithSHA256SZYH(String designID,
                                                              String nodeID, String keyModelID, byte[] signData, int digestMode,
                                                              int codingMode, String sign) throws Exception {
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();

        String digestMode1 = String.valueOf(digestMode);
        String codingMode1 = String.valueOf(codingMode);

        String packageBuf = new String();
        String tmpBuf;
        byte[] tmpBitBuf;
        int offset = 0;

        packageBuf += appID;
        offset += appID.length();
        packageBuf += "000080301";
        offset += 9;
        // Seven fields: the six of the signing call plus sign.
        packageBuf += fldPack.printCStyle(3, 7);
        offset += 3;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack
                .putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
                        nodeID, nodeID.getBytes(HisuDataCharacterSet
                                .getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
                keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBitBuf = fldPack.putBitFldIntoStr(
                "signData", signData, signData.length);
        offset += tmpBitBuf.length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, digestMode1,
                digestMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr("codingMode", codingMode1,
                codingMode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSign,
                sign, sign.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length
                + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
                packageBuf.getBytes("GBK").length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes(
                "GBK").length, tmpBitBuf.length);

        HisuCommWithHsm comm = null;
        if (loadConfigType == 1) {
            comm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,
                    connNum, connType);
        } else if (loadConfigType == 3) {
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
                    ipArray.length, connTimeOut, connNum, connType);
        } else {
            comm = new HisuCommWithHsm(confFile);
        }

        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(
                bitPackageBuf, offset);

        // No parsing here even when the code is positive.
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return result;

    }

    /**
     * Two SM3 passes. The first hashes a fixed hex prefix followed by PK. The second hashes that
     * 32-byte digest followed by all of data. Returns 32 bytes.
     */
    public byte[] calcSM3Digest(byte[] data, int lenOfData, String PK) {
        // The prefix must stay byte for byte as written; any change alters every digest produced.
        String sm3Data_hex = "0080";
        sm3Data_hex += "31323334353637383132333435363738";
        sm3Data_hex += "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC";
        sm3Data_hex += "28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93";
        sm3Data_hex += "32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7";
        sm3Data_hex += "BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0";
        // PK is appended as hex text, so it must hold an even number of hex digits for hex2byte.
        sm3Data_hex += PK;

        byte[] sm3Data = HisuStrFunGrp.hex2byte(sm3Data_hex);

        SM3Digest digest = new SM3Digest();

        //第一次执行摘要算法

        digest.reset();
        digest.update(sm3Data, 0, sm3Data.length);
        byte[] dresult = new byte[digest.getDigestSize()];
        digest.doFinal(dresult, 0);

        // Length is 32 plus data.length; an empty data gives a hash of the first digest alone.
        byte[] sm3Data01 = new byte[dresult.length + data.length];
        System.arraycopy(dresult, 0, sm3Data01, 0, dresult.length);
        System.arraycopy(data, 0, sm3Data01, dresult.length, data.length);

        //第二次执行摘要算法

        SM3Digest digest01 = new SM3Digest();

        digest01.reset();
        digest01.update(sm3Data01, 0, sm3Data01.length);
        byte[] dresult01 = new byte[digest01.getDigestSize()];
        digest01.doFinal(dresult01, 0);

        return dresult01;
    }

    /**
     * Text-only request of nine fields: two sets of designID, nodeID and keyModelID, two account
     * numbers, and cipherPin. On success it returns cipherPin01 and pinLen through setProperties.
     */
    public HisuTSSCAPIResult hisu_cdbank_passwd_des_to_sm4(String designID,
                                                           String nodeID, String keyModelID, String designID01, String nodeID01,
                                                           String keyModelID01, String accNo, String accNo01, String cipherPin)
            throws Exception {
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();

        String packageBuf = new String();
        String tmpBuf;
        int offset = 0;

        packageBuf += appID;
        offset += appID.length();
        packageBuf += "000080471";
        offset += 9;
        // Nine fields, counted in the order appended below.
        packageBuf += fldPack.printCStyle(3, 9);
        offset += 3;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack
                .putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,
                        nodeID, nodeID.getBytes(HisuDataCharacterSet
                                .getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
                keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
                designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
                nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
                keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack
                .putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo,
                        accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack
                .putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo01,
                        accNo01, accNo01.getBytes(HisuDataCharacterSet
                                .getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagCipherPin, cipherPin,
                cipherPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        HisuCommWithHsm comm = null;
        if (loadConfigType == 1) {
            comm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,
                    connNum, connType);
        } else if (loadConfigType == 3) {
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
                    ipArray.length, connTimeOut, connNum, connType);
        } else {
            comm = new HisuCommWithHsm(confFile);
        }
        // With no binary field, the frame goes as a String through the text variant of the send
        // call.
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLen(packageBuf);

        if (ret.getRetCode() > 0) {
            String cipherPin01 = fldPack.readFldFromStr(ret.getRetStr(), ret
                    .getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherPin01);
            result.setProperties("cipherPin01", cipherPin01);
            String pinLen = fldPack.readFldFromStr(ret.getRetStr(), ret
                    .getRetCode(), "pinLen");
            result.setProperties("pinLen", pinLen);
        }
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return result;
    }


    /**
     * Converts each byte of str in the platform default charset to two uppercase hex digits, high
     * nibble first. Example: "AB" is bytes 0x41 0x42 and gives "4142". An empty string gives "".
     */
    public static String str2HexStr(String str) {

        char[] chars = "0123456789ABCDEF".toCharArray();

        StringBuilder sb = new StringBuilder("");

        byte[] bs = str.getBytes();

        int bit;

        for (int i = 0; i < bs.length; i++) {

            // Masking before the shift keeps negative bytes in range 0 to 15. Example: byte 0xC3
            // gives index 12, so "C".
            bit = (bs[i] & 0x0f0) >> 4;

            sb.append(chars[bit]);

            bit = bs[i] & 0x0f;

            sb.append(chars[bit]);

        }
        return sb.toString().trim();

    }
}
