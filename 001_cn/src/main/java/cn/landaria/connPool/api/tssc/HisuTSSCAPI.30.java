package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Builds request messages for the signing service and sends each one over a HisuCommWithHsm chosen
 * by loadConfigType. Every request has the same layout: appID, a nine-character service code, a
 * three-character part from printCStyle, tagged text fields, and then any binary fields. Nothing
 * here assigns the configuration fields, so they must be set before any call. connNum starts at
 * 10, connType at 1, and loadConfigType at 0, which selects confFile.
 */
public class HisuTSSCAPI {
    /**
     * 配置文件
     */
    private String confFile;
    
    /**
     * 配置资源
     */
    private ResourceBundle resourceBundle;
    
    /**
     * 应用ID
     */
    private String appID;
    
    /**
     * 配置加载方式
     */
    private int loadConfigType = 0;
    
    /**
     * 加密机地址IP
     */
    private String ip;
    
    /**
     * 加密机端口
     */
    private int port;
    
    /**
     * 连接超时
     */
    private int connTimeOut;
    
    /**
     * 加密机报文头长度
     */
    private int hsmMsgLen;
    
    /**
     * 连接池连接数
     */
    private int connNum = 10;
    
    /**
     * 连接池连接长连接还是短连接
     */
    private int connType = 1;
    
    /**
     * 加密机地址IP群
     */
    private String[] ipArray;
    
    /**
     * 加密机端口群
     */
    private int[] portArray;
    
    /**
     * 加密机hsmmsglen群
     */
    private int[] hsmMsgLenArray;
    
    
    /**
     * 生成PKCS7
     * @param designID  应用索引
     * @param nodeID    机构号
     * @param keyModelID  证书用途
     * @param keyModelID01 证书公钥
     * @param signData     要签名的数据
     * @return HisuTSSCAPIResult
     * @throws Exception
     */
    public HisuTSSCAPIResult genPKCS7(String designID, String nodeID, String keyModelID, String keyModelID01, byte[] signData) throws Exception {
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        
        String packageBuf = new String();
        int offset = 0;
        
        /*报文头*/
        packageBuf += this.appID;
        // appID must be non-null. The concatenation above would accept null as the text "null",
        // but length() then throws NullPointerException.
        offset += this.appID.length();        
        // This is the service code for the operation; the offset step assumes it is exactly nine
        // characters.
        packageBuf += "000020011";
        offset += 9;
        // The second argument is an octal literal (05 is 5) and equals the number of fields
        // appended below: four text fields plus signData. Adding or removing a field means
        // changing it.
        packageBuf += fldPack.printCStyle(0x03, 05);
        offset += 3;
        
        /*field*/
        String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        // signData is packed as bytes rather than into the String, so arbitrary binary values
        // never pass through a charset conversion. A null array throws NullPointerException.
        byte[]tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, signData, signData.length);        
        offset += tmpBitBuf.length;
                
        // The text part is encoded as GBK and the binary field is copied after it, so binary
        // fields always come last in the message.
        byte[]bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
        
        /*通讯*/
        HisuCommWithHsm comm = null;
        
        // A new connection object is built on every call. Type 1 uses resourceBundle, type 2 a
        // single host, and type 3 a host list whose count is taken from ipArray.length, with
        // portArray and hsmMsgLenArray passed alongside it. Any other value, including the default
        // 0, uses confFile.
        if (this.loadConfigType == 1) {
            comm = new HisuCommWithHsm(this.resourceBundle);
        } else if (this.loadConfigType == 2) {
            comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
        } else if (this.loadConfigType == 3){
            comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
        } else {
            comm = new HisuCommWithHsm(this.confFile);
        }
        
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        
        /*获得结果*/
        if (ret.getRetCode() > 0) {
            // The response is parsed only when the return code is positive, and that code is
            // passed as the length of the returned string. Zero or negative leaves PKCS7Msg unset,
            // so callers read the outcome from errCode and errMsg.
            String PKCS7Msg = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
            result.setPKCS7Msg(PKCS7Msg);
        }
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
        
        return result;
    }
    
    
    /**
     * 验证PKCS7
     * @param designID    应用索引
     * @param nodeID      机构号
     * @param keyModelID  证书用途
     * @param operID      签名证书或验签证书
     * @param signData    签名的数据
     * @param PKCS7Msg    PKCS7格式报文
     * @return HisuTSSCAPIResult
     * @throws Exception
     */
    public HisuTSSCAPIResult verifyPKCS7(String designID, String nodeID, String keyModelID, String operID, byte[] signData, String PKCS7Msg) throws Exception {
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        
        String packageBuf = new String();
        int offset = 0;
        
        /*报文头*/
        packageBuf += this.appID;
        offset += this.appID.length();        
        packageBuf += "000020021";
        offset += 9;
        // Octal 06 is 6: five text fields plus signData.
        packageBuf += fldPack.printCStyle(0x03, 06);
        offset += 3;
        
        /*field*/
        String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagOperID, operID, operID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        // PKCS7Msg goes as a text field, so its length is also measured in charset bytes. Only
        // signData is sent as raw bytes.
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKCS7Msg, PKCS7Msg, PKCS7Msg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        byte[]tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, signData, signData.length);        
        offset += tmpBitBuf.length;
                
        byte[]bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
        
        /*通讯*/
        HisuCommWithHsm comm = null;
        
        if (this.loadConfigType == 1) {
            comm = new HisuCommWithHsm(this.resourceBundle);
        } else if (this.loadConfigType == 2) {
            comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
        } else if (this.loadConfigType == 3){
            comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
        } else {
            comm = new HisuCommWithHsm(this.confFile);
        }
        
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        
        /*获得结果*/
        result.setErrCode(ret.getRetCode());
        
        // Verification reads no payload back; only errCode is copied into the result.
        return result;
    }
    
    
    /**
     * 明文签名
     * @param designID  应用索引
     * @param nodeID    机构号
     * @param keyModelID  证书用途
     * @param digestMode  明文签名方式
     * @param signData    要签名的数据
     * @return HisuTSSCAPIResult
     * @throws Exception
     */
    public HisuTSSCAPIResult genSignByVK(String designID, String nodeID, String keyModelID, int digestMode, byte[] signData) throws Exception {    
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        
        String packageBuf = new String();
        int offset = 0;
        
        /*报文头*/
        packageBuf += this.appID;
        offset += this.appID.length();        
        packageBuf += "000020031";
        offset += 9;
        // 05 covers designID, nodeID, keyModelID, digestMode and signData.
        packageBuf += fldPack.printCStyle(0x03, 05);
        offset += 3;
        
        /*field*/
        String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        // digestMode is sent as its decimal text. For example, 1 becomes the one-byte field "1"
        // and -1 the two-byte field "-1".
        String strDigestMode = String.valueOf(digestMode);
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, strDigestMode, strDigestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        byte[]tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, signData, signData.length);        
        offset += tmpBitBuf.length;
                
        byte[]bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
        
        /*通讯*/
        HisuCommWithHsm comm = null;
        
        if (this.loadConfigType == 1) {
            comm = new HisuCommWithHsm(this.resourceBundle);
        } else if (this.loadConfigType == 2) {
            comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
        } else if (this.loadConfigType == 3){
            comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
        } else {
            comm = new HisuCommWithHsm(this.confFile);
        }
        
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        
        /*获得结果*/
        result.setErrCode(ret.getRetCode());
        // The signature is read only on a positive return code, which also serves as the response
        // length. Otherwise sign stays unset.
        if (ret.getRetCode() > 0) {
            String sign = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagSign);
            result.setSign(sign);
        }
        
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
        
        return result;
    }
    
    
    /**
     * 验证签名
     * @param designID   应用索引
     * @param nodeID     机构号
     * @param keyModelID   证书用途
     * @param digestMode   明文签名方式
     * @param signData   签名的数据
     * @param sign       签名
     * @return HisuTSSCAPIResult
     * @throws Exception
     */
    public HisuTSSCAPIResult verifySignByPK(String designID, String nodeID, String keyModelID, int digestMode, byte[] signData, byte[] sign) throws Exception {
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        
        String packageBuf = new String();
        int offset = 0;
        
        /*报文头*/
        packageBuf += this.appID;
        offset += this.appID.length();        
        packageBuf += "000020041";
        offset += 9;
        // 06 covers the four text fields plus the two binary fields, signData and sign.
        packageBuf += fldPack.printCStyle(0x03, 06);
        offset += 3;
        
        /*field*/
        String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        String strDigestMode = String.valueOf(digestMode);
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode, strDigestMode, strDigestMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        byte[]tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, signData, signData.length);        
        offset += tmpBitBuf.length;
        
        // sign is packed as bytes like signData and placed directly after it. The arraycopy
        // offsets below depend on this order.
        byte[]tmpSign = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagSign, sign, sign.length);        
        offset += tmpSign.length;
                
        // The buffer is sized as text bytes plus both packed binary fields. For example, 60 text
        // bytes, a 40-byte packed signData and a 70-byte packed sign give 170.
        byte[]bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length + tmpSign.length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);
        System.arraycopy(tmpSign, 0, bitPackageBuf, packageBuf.getBytes("GBK").length + tmpBitBuf.length, tmpSign.length);
        
        /*通讯*/
        HisuCommWithHsm comm = null;
        
        if (this.loadConfigType == 1) {
            comm = new HisuCommWithHsm(this.resourceBundle);
        } else if (this.loadConfigType == 2) {
            comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
        } else if (this.loadConfigType == 3){
            comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
        } else {
            comm = new HisuCommWithHsm(this.confFile);
        }
        
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        
        /*获得结果*/
        result.setErrCode(ret.getRetCode());
        
        result.setErrCode(ret.getRetCode());
        
        // As in verifyPKCS7, only errCode is reported and errMsg is left unset.
        return result;
    }
    
    
    /**
     * 验证PKCS7
     * @param designID    应用索引
     * @param nodeID      机构号
     * @param keyModelID  证书用途
     * @param digest      要签名的数据的摘要
     * @param PKCS7Msg    PKCS7格式报文
     * @return HisuTSSCAPIResult
     * @throws Exception
     */    
    public HisuTSSCAPIResult verifyPKCS7Msg(String designID, String nodeID, String keyModelID, String digest, String PKCS7Msg) throws Exception {
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        
        String packageBuf = new String();
        int offset = 0;
        
        /*报文头*/
        packageBuf += this.appID;
        offset += this.appID.length();        
        packageBuf += "000020101";
        offset += 9;
        // 05 covers the five text fields; this request carries no binary field.
        packageBuf += fldPack.printCStyle(0x03, 05);
        offset += 3;
        
        /*field*/
        String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        // The digest is sent as text, unlike signData in the other methods, so the whole message
        // comes from a single GBK encoding.
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigest, digest, digest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPKCS7Msg, PKCS7Msg, PKCS7Msg.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        byte[]bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        
        /*通讯*/
        HisuCommWithHsm comm = null;
        
        if (this.loadConfigType == 1) {
            comm = new HisuCommWithHsm(this.resourceBundle);
        } else if (this.loadConfigType == 2) {
            comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen, this.connTimeOut, this.connNum, this.connType);
        } else if (this.loadConfigType == 3){
            comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length, this.connTimeOut, this.connNum, this.connType);
        } else {
            comm = new HisuCommWithHsm(this.confFile);
        }
        
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

        /*获得结果*/
        result.setErrCode(ret.getRetCode());
        
        result.setErrCode(ret.getRetCode());
        
        return result;
    }
    
}
