/*
 * Does cryptographic work in software: SHA-1 and SM3 digests, SM2 public-key encryption, and an
 * SM4-encrypted 16-byte PIN block built from an account number and a numeric PIN. The PIN and SM2
 * methods report through a HisuTSSCAPISoftResult. Its errCode is negative on failure and equals
 * the ciphertext string length on success. The constructors only store connection settings and
 * mark the form used in loadConfigType. That value is 0 for the no-argument and file-name forms, 1
 * for ResourceBundle, 2 for a single address and 3 for arrays. The methods shown work from their
 * arguments alone.
 */
package cn.landaria.connPool.api.HisuTSSCAPISoft;

import cn.landaria.connPool.api.softwareAlgorithm.sm.SM4;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import dealType.util.common.StringUtil;
import dealType.util.security.sm2.Sm2Utils;

import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SM3Digest;

public class HisuTSSCAPISoft {

    Logger logger = Logger.getLogger(HisuTSSCAPISoft.class);

    private String confFile;
    private ResourceBundle resourceBundle;
    private String appID;
    private int loadConfigType = 0;
    private String ip;
    private int port;
    private int connTimeOut;
    private int hsmMsgLen;
    /**
     * connNum 10 and connType 1 apply only when the constructor used does not set them.
     */
    private int connNum = 10;
    private int connType = 1;

    private String[] ipArray;
    private int[] portArray;
    private int[] hsmMsgLenArray;

    public HisuTSSCAPISoft() {
    }

    public HisuTSSCAPISoft(String confFile, String appID) {
        this.confFile = confFile;
        this.appID = appID;
    }

    public HisuTSSCAPISoft(ResourceBundle resourceBundle, String appID) {
        this.resourceBundle = resourceBundle;
        this.appID = appID;
        this.loadConfigType = 1;
    }

    public HisuTSSCAPISoft(String ip, int port, int connTimeOut, int hsmMsgLen, int connNum, int connType, String appID) {
        this.ip = ip;
        this.port = port;
        this.connTimeOut = connTimeOut;
        this.hsmMsgLen = hsmMsgLen;
        this.connNum = connNum;
        this.connType = connType;
        this.appID = appID;
        this.loadConfigType = 2;
    }

    public HisuTSSCAPISoft(String[] ip, int[] port, int connTimeOut, int[] hsmMsgLen, int connNum, int connType, String appID) {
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
     * 计算数据的SHA1摘要，返回原始摘要值(20byte)。
     *
     * @param data       数据，ASCII编码
     * @return 计算出的摘要值
     */
    public byte[] calcHashDigest(String data) {

        // A fresh digest per call means no state is shared between calls. data.getBytes() uses the
        // platform default charset, so only ASCII text hashes the same on every platform.
        SHA1Digest digest = new SHA1Digest();
        digest.reset();
        digest.update(data.getBytes(), 0, data.getBytes().length);
        byte dresult[] = new byte[digest.getDigestSize()];
        digest.doFinal(dresult, 0);

        return dresult;
    }

    /**
     * 计算数据的SHA1摘要，返回原始摘要值(20byte)。
     *
     * @param data       包含多个,0x00的数据，ASCII编码
     * @param lenOfData  数据长度
     * @return 计算出的摘要值
     */
    public byte[] calcHashDigest(byte[] data, int lenOfData) {

        SHA1Digest digest = new SHA1Digest();
        digest.reset();
        // Hashes only the first lenOfData bytes, including any 0x00 bytes among them, so lenOfData
        // must not exceed data.length.
        digest.update(data, 0, lenOfData);
        byte dresult[] = new byte[digest.getDigestSize()];
        digest.doFinal(dresult, 0);

        return dresult;
    }

    /**
     * 计算数据的SM3摘要，返回原始摘要值(32byte)。
     *
     * @param data       数据，ASCII编码
     * @return 计算出的摘要值
     */
    public byte[] calcSM3Digest(String data) {

        SM3Digest digest = new SM3Digest();
        digest.reset();
        digest.update(data.getBytes(), 0, data.getBytes().length);
        // SM3 yields 32 bytes, against 20 for SHA-1 above.
        byte dresult[] = new byte[digest.getDigestSize()];
        digest.doFinal(dresult, 0);

        return dresult;
    }

    /**
     * 计算数据的SM3摘要，返回原始摘要值(32byte)。
     *
     * @param data       包含多个,0x00的数据，ASCII编码
     * @param lenOfData  数据长度
     * @return 计算出的摘要值
     */
    public byte[] calcSM3Digest(byte[] data, int lenOfData) {

        SM3Digest digest = new SM3Digest();
        digest.reset();
        digest.update(data, 0, lenOfData);
        byte dresult[] = new byte[digest.getDigestSize()];
        digest.doFinal(dresult, 0);

        return dresult;
    }


    /***
     * 根据帐号和密码明文，计算出SM4加密后的密码密文
     * @param keyValue    //传入ASCII码
     * @param accNo       //传入ASCII码 ， 取帐号的右12位排除"校验位"，比如"1234561010379"去掉校验位"9"，则最终结果为"123456101037"
     * @param plainPin    // 密码明文
     */
    public HisuTSSCAPISoftResult encryptPinBySoftSM4SZS(String keyValue, String accNo, String plainPin) throws Exception {
        String xor1 = "";
        String xor2 = "";
        String xorRet = "";
        int pos = -1;
        final String F = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";

        HisuTSSCAPISoftResult result = new HisuTSSCAPISoftResult();

        byte[] keyBytes = HisuStrFunGrp.aschex_to_bcdhex(keyValue);//将AscHex表示的密钥值 转换成 BcdHex表示的字节数组

        //参数合法性检查
        //密码明文长度[4~12]
        if (plainPin.length() > 12 || plainPin.length() < 4) {
            logger.error("密码明文长度[" + plainPin.length() + "]不是[4~12]位！！");
            result.setErrCode(-1);
            result.setErrMsg("密码明文长度错误");
            return result;
        }

        //密码明文全数字
        if (!HisuStrFunGrp.isNumeric(plainPin)) {
            logger.error("密码明文必须为全数字！！");
            result.setErrCode(-2);
            result.setErrMsg("密码明文不是全数字");
            return result;
        }

        //帐号长度[12-35]
        if (accNo.length() > 35 || accNo.length() < 12) {
            logger.error("账号长度[" + accNo.length() + "]不是[12~35]位！！");
            result.setErrCode(-3);
            result.setErrMsg("账号长度错误");
            return result;
        }

        //账号由12~35位，后面只用到其中12位(右12位排除校验位)，若账号直接为12位，可直接使用
        //账号全数字
        if (!HisuStrFunGrp.isNumeric(accNo)) {
            logger.error("账号必须为全数字！！");
            result.setErrCode(-4);
            result.setErrMsg("账号不是全数字");
            return result;
        }

        //==================填充规则：
        //1.账号12位前补20个零
        //2.前面加2位密码长度，后面补F
        if (accNo.length() == 12) {
            xor1 = "00000000000000000000" + accNo;
        } else {
            // Takes the 12 digits that end just before the last one. E.g. "1234561010379" (length
            // 13) gives pos 0 and "123456101037". A 20-digit account gives pos 7 and characters 7
            // to 18.
            pos = accNo.length() - 13;
            xor1 = "00000000000000000000" + accNo.substring(pos, pos + 12);
        }
        // Builds 32 hex characters: the two-digit PIN length, the PIN, then F to fill. E.g.
        // "123456" gives "06123456" followed by 24 F. Since 2 + length is at most 14, the
        // substring never runs past F.
        xor2 = String.format("%02d%s%s", plainPin.length(), plainPin, F.substring(2 + plainPin.length()));

        // Both operands are 32 hex characters, so the XOR result converts to exactly one 16-byte
        // block, matching inlen for the single SM4 call.
        xorRet = HisuStrFunGrp.xorOperAscHex(xor1, xor2);

        byte[] out = new byte[16];
        SM4 sm4 = new SM4();
        int inlen = 16;
        int ENCRYPT = 1;
        sm4.sms4(HisuStrFunGrp.aschex_to_bcdhex(xorRet), inlen, keyBytes, out, ENCRYPT);
        result.setCipherText(HisuStrFunGrp.bcdhex_to_aschex(out));

        // A successful call reports the ciphertext string length as errCode, which keeps it apart
        // from the negative failure codes.
        result.setErrCode(result.getCipherText().length());
        return result;
    }


    /***
     * 利用SM2公钥加密数据
     * @param PK                 公钥16进制编码
     * @param data               原始数据字节数组
     */
    public HisuTSSCAPISoftResult sm2EncryptDataByPK(String PK, byte[] data) throws Exception {
        HisuTSSCAPISoftResult result = new HisuTSSCAPISoftResult();
        // PK must hold at least 64 hex characters, or substring throws
        // StringIndexOutOfBoundsException. The first 64 characters and the remainder are decoded
        // separately and given to sm2PubKeyGet as two parts.
        CipherParameters publicKey = Sm2Utils.sm2PubKeyGet(StringUtil.hexStr2Bytes(PK.substring(0,64)),StringUtil.hexStr2Bytes(PK.substring(64)));
        byte[] cipherData = Sm2Utils.Encrypt(publicKey, data);
        if (cipherData == null){
            result.setErrCode(-1);
            result.setErrMsg("SM2加密失败");
        }else {
            String cipherText = HisuStrFunGrp.bcdhex_to_aschex(cipherData);
            // A leading "04" on the hex ciphertext is removed, and any other text is kept whole.
            // Either way errCode then becomes the stored text's length.
            if (cipherText.startsWith("04")){
                cipherText = cipherText.substring(2);
                result.setCipherText(cipherText);
            }else {
                result.setCipherText(cipherText);
            }
            result.setErrCode(result.getCipherText().length());
        }


        return result;
    }

}
