package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.api.HisuTSSCAPISoft.SM2ASN1Dto;
import cn.landaria.connPool.api.softwareAlgorithm.HisuBase64;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuLog;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import dealType.util.common.StringUtil;
import dealType.util.security.sm2.Sm2Utils;
import java.util.ResourceBundle;

import org.bouncycastle.crypto.CipherParameters;

/**
 * This class packs requests as an appID, a fixed 9-character code, a field count and tagged
 * fields, then exchanges them with the HSM through HisuCommWithHsm.
 */
public class HisuTSSCAPI {
    private static HisuLog logger = new HisuLog(
            HisuTSSCAPI.class);


    private String confFile;
    private ResourceBundle resourceBundle; //配置信息
    private String appID;

    /**
     * Any value other than 1, 2 or 3 falls through to loading from confFile.
     */
    private int loadConfigType = 0; //0从文件中加载   1从 ResourceBundle加载  2 从 "ip" ,  "port",   "connTimeOut"参数获取   3 从地址数组获取
    private String ip;
    private int port;
    private int connTimeOut; //连接超时的时间.
    private int hsmMsgLen;
    private int connNum = 10;      //连接个数
    private int connType = 1;

    private String[] ipArray;
    private int[] portArray;
    private int[] hsmMsgLenArray;

    /**
     * 由ZPK加密口令
     *
     * @param designID
     * @param nodeID
     * @param keyModelID
     * @param accNo
     * @param plainPin
     * @param pinBlock
     * @return HisuTSSCAPIResult
     * @throws Exception
     */
    public HisuTSSCAPIResult encryptCharPinByZPK(String designID, String nodeID, String keyModelID, String accNo, String plainPin, String pinBlock)
            throws Exception {

        HisuTSSCAPIResult result = new HisuTSSCAPIResult();


        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String();


        int offset = 0;//指示当前位置

        //1、内容组包
        packageBuf += appID;//appid
        offset += appID.length();

        // This is a fixed 9-character code sent right after appID.
        packageBuf += "000090341";

        offset += 9;

        // This count must equal the number of fields appended below, currently six.
        packageBuf += fldPack.printCStyle(3, 6);//域个数
        offset += 3;


        //DesignID
        String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //NodeID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //KeyModelID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //accNo
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //PlainPin
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainPin, plainPin, plainPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //PinBlock
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPinBlock, pinBlock, pinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // The message is encoded as GBK, so field lengths computed in HisuDataCharacterSet's
        // charset only match when that charset is GBK or the values are ASCII.
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

        //2、与sm通讯

        HisuCommWithHsm comm = null;
        // A new HisuCommWithHsm is built on every call from whichever source loadConfigType
        // selects.
        if (loadConfigType == 1)//从 ResourceBundle加载参数
        {
            comm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2)//从 "ip" ,  "port",   "connTimeOut"参数获取
        {
            comm = new HisuCommWithHsm(ip, port,hsmMsgLen,connTimeOut,connNum,connType);
        } else if (loadConfigType == 3) {
            // ipArray.length is passed as the address count, so portArray and hsmMsgLenArray are
            // read in parallel with ipArray.
            comm = new HisuCommWithHsm(ipArray, portArray,hsmMsgLenArray,ipArray.length, connTimeOut,connNum,connType);
        } else//从文件中加载
        {
            comm = new HisuCommWithHsm(confFile);
        }

        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

        // A positive return code is passed on as the reply length for field parsing. Zero or
        // negative means no fields are read.
        if (ret.getRetCode() > 0)//获取返回字段
        {
            String cipherPin = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCiperPin);
            result.setCiperPin(cipherPin);
        }
        // errCode is the raw return code, so success here is a positive value, not the 0 that the
        // envelope methods set.
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return result;

    }

    /**
     * 使用类型为EnvelopeData的证书，使用SM2公钥对数字信封的对称密钥（需要加上“|”数字信封算法标识）进行公钥加密，并Base64编码，返回Base64编码后的文本（使用http协议传输时为防止加号‘+’被转义,需要对cipherKey进行URLEncoder.encode(cipherKey,"UTF-8")编码）
     *
     * @param designID
     * @param nodeID
     * @param keyModelID
     * @param keyValue, 对称密钥
     * @param keyAlgID, 两位算法标识
     * @return HisuTSSCAPIResult
     * @throws Exception
     */
    public HisuTSSCAPIResult encryptKeyByPKToEnvelopedData(String designID, String nodeID, String keyModelID, String keyValue, String keyAlgID)
            throws Exception {

        HisuTSSCAPIResult result = new HisuTSSCAPIResult();


        new HisuServiceFldPack();


        // Exactly two characters are needed because two bytes are copied in front of '|' below.
        // The check runs before any key download.
        if (keyAlgID == null || keyAlgID.length() != 2) {
            result.setErrCode(-1);
            result.setErrMsg("ERROR::keyAlgID error!");
            return result;
        }

        HisuTSSCAPIResult key = downRSAKey(designID, nodeID, keyModelID);
        String pk = key.getKeyValue();//获取公钥
        // pk is read before this check, but it is only used after a successful result.
        if (key.getErrCode() < 0) {
            result.setErrCode(key.getErrCode());
            result.setErrMsg(key.getErrMsg());
            return result;
        }

        logger.debug("pk=  [" + pk + "]");
        // Only the last 128 hex chars (64 bytes: 32-byte X then 32-byte Y) are kept, and any
        // leading bytes are dropped. A key value shorter than 128 chars throws
        // StringIndexOutOfBoundsException.
        pk = pk.substring(pk.length() - 128, pk.length());//截取SM公钥
        logger.debug("pk=  [" + pk + "]");

        // The plaintext is a two-byte algorithm ID, then '|', then the key bytes. For example,
        // "AB" with key "1234" gives "AB|1234", which is 7 bytes.
        byte[] bKeyAddHead = new byte[3 + keyValue.getBytes().length];
        System.arraycopy(keyAlgID.getBytes(), 0, bKeyAddHead, 0, 2);//加上算法标示符
        System.arraycopy("|".getBytes(), 0, bKeyAddHead, 2, 1);
        System.arraycopy(keyValue.getBytes(), 0, bKeyAddHead, 3, keyValue.getBytes().length);

        logger.debug("带算法标识=  [" + keyAlgID + "]");

        String publicKey = pk;
        // The first 64 hex chars are X and the remaining 64 are Y.
        CipherParameters publicKeyBean = Sm2Utils.sm2PubKeyGet(StringUtil.hexStr2Bytes(publicKey.substring(0, 64)), StringUtil.hexStr2Bytes(publicKey.substring(64)));
        //公钥加密
        byte[] cipher = Sm2Utils.Encrypt(publicKeyBean, bKeyAddHead);

        String hexCipher = HisuStrFunGrp.byte2hex(cipher);
        logger.debug("hexCipher=  [" + hexCipher + "]");

        // Sm2Utils.Encrypt output is taken as an optional "04" point marker, then C1 (128 hex
        // chars = 64-byte X||Y), then C3 (64 hex chars = 32 bytes), then C2 (the rest, as long as
        // the plaintext). Dropping the marker keeps these fixed offsets valid.
        if (hexCipher.startsWith("04")) {
            hexCipher = hexCipher.substring(2);
        }
        String C1 = hexCipher.substring(0, 128);
        String C3 = hexCipher.substring(128, 192);
        String C2 = hexCipher.substring(192, hexCipher.length());

        logger.debug("C1=  [" + C1 + "]");
        logger.debug("C3=  [" + C3 + "]");
        logger.debug("C2=  [" + C2 + "]");


        // The ASN.1 encoder takes its parts in C1, C2, C3 order, which differs from the C1, C3, C2
        // split above.
        String cipherKeyTmp = HisuStrFunGrp.encodeSM2ASN1(C1, C2, C3);

        logger.debug("cipherKeyTmp =  [" + cipherKeyTmp + "]");


        cipher = HisuStrFunGrp.hex2byte(cipherKeyTmp);
        // Flag 2 must match the flag used by HisuBase64.decode in decryptKeyByPKToEnvelopedData.
        String cipherKey = HisuBase64.encodeToString(cipher, 2);
        result.setProperties("cipherKey",cipherKey);
        result.setErrCode(0);


        return result;

    }


    /**
     * 使用类型为EnvelopeData的证书，使用私钥对Base64编码的对称密钥密文进行解密，返回keyValue，keyAlgID.
     *
     * @param designID
     * @param nodeID
     * @param keyModelID
     * @param cipherKey,    使用http协议传出参数需要用URLDecoder.decode(cipherKey,"UTF-8")解码
     * @return
     * @throws Exception
     */
    public HisuTSSCAPIResult decryptKeyByPKToEnvelopedData(String designID, String nodeID, String keyModelID, String cipherKey)
            throws Exception {


        HisuTSSCAPIResult result = new HisuTSSCAPIResult();


        new HisuServiceFldPack();

        // This is the reverse of the Base64 step in encryptKeyByPKToEnvelopedData and uses the
        // same flag 2.
        byte[] binCipherText = HisuBase64.decode(cipherKey.getBytes(), 2);
        String hexCipherText = HisuStrFunGrp.byte2hex(binCipherText);
        logger.info("hexCipherText Hex=[" + hexCipherText + "]");

        SM2ASN1Dto sm2ASN1Dto = HisuStrFunGrp.decodeSM2ASN1(hexCipherText);
        String C1 = sm2ASN1Dto.getC1();
        String C2 = sm2ASN1Dto.getC2();
        String C3 = sm2ASN1Dto.getC3();
        System.out.println("C1=" + C1);
        System.out.println("C2=" + C2);
        System.out.println("C3=" + C3);
        logger.debug("C1=  [" + C1 + "]");
        logger.debug("C3=  [" + C3 + "]");
        logger.debug("C2=  [" + C2 + "]");

        // Reassembled in C1, C3, C2 order without a "04" marker, the same layout that
        // encryptKeyByPKToEnvelopedData splits, before the HSM decrypts it.
        hexCipherText = C1 + C3 + C2;

        HisuTSSCAPIResult decryptDataByVK = universallyDecryptDataByVK(designID, nodeID, keyModelID, "-1", 0, hexCipherText);

        String keyClearText = decryptDataByVK.getClearText();

        // The HSM returns the clear text as hex. It is turned back into bytes and read with the
        // default charset.
        byte[] bcd = HisuStrFunGrp.aschex_to_bcdhex(keyClearText);
        String clearText = new String(bcd);
        // The decrypted text must have '|' at index 2, the layout built by
        // encryptKeyByPKToEnvelopedData. Text shorter than 3 chars throws instead of returning -1.
        if (!clearText.substring(2, 3).equals("|")) {
            result.setErrCode(-1);
            result.setErrMsg("error key::" + clearText);
            return result;
        } else {
            String keyAlgID = clearText.substring(0, 2);
            // Everything after the first '|' is the key, so a '|' inside the key value is kept.
            String keyValue = clearText.substring(3, clearText.length());
            result.setProperties("keyValue", keyValue);
            result.setProperties("keyAlgID", keyAlgID);
            result.setErrCode(0);
        }

        return result;
    }


    /**
     * 将ZPK加密的PIN转加密为数字信封形式
     *
     * @param designID
     * @param nodeID
     * @param keyModelID
     * @param designID01
     * @param nodeID01
     * @param keyModelID01
     * @param ciperPin
     * @param accNo
     * @param pin_padding_mode
     * @param encrypt_mode
     * @param iv_mode
     * @param sm2_result_format
     * @return HisuTSSCAPIResult
     * @throws Exception
     */
    public HisuTSSCAPIResult transPinBlockFromZPKToEnvelopeSZBANK(
            String designID, String nodeID, String keyModelID,
            String designID01, String nodeID01, String keyModelID01,
            String ciperPin, String accNo, int pin_padding_mode,
            String encrypt_mode, String iv_mode, int sm2_result_format)
            throws Exception {

        HisuTSSCAPIResult result = new HisuTSSCAPIResult();


        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String();


        int offset = 0;//指示当前位置

        //1、内容组包
        packageBuf += appID;//appid
        offset += appID.length();

        // This is a fixed 9-character code sent right after appID.
        packageBuf += "000080311";
        offset += 9;

        // This count must equal the twelve fields appended below.
        packageBuf += fldPack.printCStyle(3, 12);//域个数
        offset += 3;


        //DesignID
        String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //NodeID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        //KeyModelID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //DesignID01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //NodeID01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        //KeyModelID01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // ciperPin
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, ciperPin, ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //accNo
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //pin_padding_mode
        String pin_padding_mode1 = String.valueOf(pin_padding_mode);
        // The tag is a literal string rather than a HisuServiceFldTagDef constant. The int is sent
        // as its decimal text.
        tmpBuf = fldPack.putFldIntoStr("pin_padding_mode", pin_padding_mode1, pin_padding_mode1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        //encrypt_mode
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagencrypt_mode1, encrypt_mode, encrypt_mode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        //iv_mode
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagiv_mode, iv_mode, iv_mode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //sm2_result_format
        String sm2_result_format1 = String.valueOf(sm2_result_format);
        // The int is sent as its decimal text under a literal tag.
        tmpBuf = fldPack.putFldIntoStr("sm2_result_format", sm2_result_format1, sm2_result_format1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);


        //2、与sm通讯

        HisuCommWithHsm comm = null;
        if (loadConfigType == 1)//从 ResourceBundle加载参数
        {
            comm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2)//从 "ip" ,  "port",   "connTimeOut"参数获取
        {
            comm = new HisuCommWithHsm(ip, port,	hsmMsgLen,connTimeOut,connNum,connType);
        } else if (loadConfigType == 3) {
            comm = new HisuCommWithHsm(ipArray, portArray,hsmMsgLenArray,ipArray.length, connTimeOut,connNum,connType);
        } else//从文件中加载
        {
            comm = new HisuCommWithHsm(confFile);
        }

        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

        if (ret.getRetCode() > 0)//获取返回字段
        {
            // All three reply fields are read only when the return code is positive.
            String DesciperPin = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDesciperPin);
            result.setDesciperPin(DesciperPin);
            String keyValueByPK = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagkeyValueByPK);
            result.setkeyValueByPK(keyValueByPK);
            String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagcheckValue);
            result.setcheckValue(checkValue);
        }
        // As in encryptCharPinByZPK, success leaves a positive errCode.
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return result;

    }


}
