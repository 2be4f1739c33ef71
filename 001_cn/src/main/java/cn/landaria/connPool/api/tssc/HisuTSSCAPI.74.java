package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

// Builds request packets for the HSM, sends them and reads back the results.
public class HisuTSSCAPI {

    /**
     * Used only when loadConfigType is not 1, 2 or 3.
     */
    private String confFile;
    /**
     * Used only when loadConfigType is 1.
     */
    private ResourceBundle resourceBundle;
    private String appID;

    private int loadConfigType = 0; // 0:从配置文件读取，1：从资源文件读取，2:传IP，Port读取
    // loadConfigType=2,传IP和Port
    private String ip;
    private int port;
    /**
     * Passed to the connection only for loadConfigType 2 and 3.
     */
    private int connTimeOut;
    private int hsmMsgLen;
    /**
     * connNum and connType defaults reach the connection only for loadConfigType 2 and 3.
     */
    private int connNum = 10;
    private int connType = 1;

    // loadConfigType=3,支持HSM指定多个IP和Port
    private String[] ipArray;
    /**
     * Passed together with ipArray for loadConfigType 3, whose length gives the host count.
     */
    private int[] portArray;
    private int[] hsmMsgLenArray;


    /**
     * 密码转换接口，从ZPK到SHA-256
     *
     * @param designID 密钥拥有者
     * @param nodeID   节点号
     * @param keyModelID 密钥模型
     * @param PINFormat PIN格式
     * @param accNo 账号信息
     * @param srcPinBlock 源PINBLOCK
     * @return HisuTSSCAPIResult
     * @throws Exception
     */
    public HisuTSSCAPIResult transCharPinBlockFromZPKToSHA256(String designID, String nodeID, String keyModelID, String PINFormat, String accNo, String srcPinBlock) throws Exception {

        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack lzPackFldPack = new HisuServiceFldPack();
        String lzPackageBuf = new String();
        int lzAllLen = 0;

        lzPackageBuf += appID;
        // appID must be set before any call; a null appID throws NullPointerException here.
        lzAllLen += appID.length();

        // The header is appID followed by a fixed 9-character service code that selects the HSM
        // operation; each method sends its own code.
        lzPackageBuf += "000090251";
        lzAllLen += 9;

        // The second argument is the number of fields appended after this header and must match
        // them: 6 here for designID, nodeID, keyModelID, accNo, PINFormat and srcPinBlock. Adding
        // or removing a field means changing this count.
        lzPackageBuf += lzPackFldPack.printCStyle(3, 6);
        lzAllLen += 3;

        // Field lengths are byte counts in the HisuDataCharacterSet charset, not char counts, so
        // multibyte text is measured as it is encoded. A null argument throws NullPointerException
        // here, before anything is sent.
        String tmpBuf = lzPackFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = lzPackFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = lzPackFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = lzPackFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = lzPackFldPack.putFldIntoStr("PINFormat", PINFormat, PINFormat.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        tmpBuf = lzPackFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, srcPinBlock, srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        // The request is sent as the GBK encoding of the assembled string, while field lengths
        // were measured in HisuDataCharacterSet's charset.
        byte[] lzBitPackageBuf = new byte[lzPackageBuf.getBytes("GBK").length];
        System.arraycopy(lzPackageBuf.getBytes("GBK"), 0, lzBitPackageBuf, 0, lzPackageBuf.getBytes("GBK").length);

        HisuCommWithHsm lzCommWithHsm = null;
        // Type 1 uses the resource bundle, 2 a single ip/port, and 3 the address arrays. Any other
        // value, including the default 0, falls through to confFile. A new HisuCommWithHsm is
        // built for every request.
        if (loadConfigType == 1) {
            lzCommWithHsm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            lzCommWithHsm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,connType);
        } else if (loadConfigType == 3){
            // ipArray.length is passed as the number of hosts, so ipArray must be non-null for
            // type 3.
            lzCommWithHsm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum,connType);
        }else {
            lzCommWithHsm = new HisuCommWithHsm(confFile);
        }

        MyTcpIPResult lzRet = lzCommWithHsm.commWithHsmIn2BytesLenBytes(lzBitPackageBuf, lzBitPackageBuf.length);


        // The reply is parsed only when the return code is positive, and that code is passed as
        // the length of the returned string. On zero or a negative code, the pin block stays
        // unset.
        if (lzRet.getRetCode() > 0) {
            String dstPinBlock = lzPackFldPack.readFldFromStr(lzRet.getRetStr(), lzRet.getRetCode(), HisuServiceFldTagDef.conPackFldTagDesCiperPin);
            result.setPinBlock(dstPinBlock);
        }
        // The raw return code is copied even on success, so callers see a positive value, not
        // zero, when the call worked.
        result.setErrCode(lzRet.getRetCode());
        result.setErrMsg(lzRet.getRetErrMsg());

        return result;
    }


    /**
     * 对数据进行信封加密
     * @param designID FunId
     * @param nodeID NodeId
     * @param keyModelID 密钥模型
     * @param padMode 填充方式
     * @param plainText 明文数据
     * @param lenOfPlainText 明文数据长度
     * @return HisuTSSCAPIResult
     * @throws Exception
     */
    public HisuTSSCAPIResult YBZFEnvelopeEncryptData(String designID, String nodeID, String keyModelID, String padMode,byte[] plainText, int lenOfPlainText) throws Exception{
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        // Delegates with fixed values "02", "00", 2 and two empty strings for the parameters this
        // wrapper does not expose. Only designID, nodeID, keyModelID, padMode and the plaintext
        // come from the caller.
        result = universallyEnvelopeEncryptData(designID, nodeID, keyModelID,"02", "00",padMode,2,"","",plainText, lenOfPlainText);
        return result;
    }

    /**
     * 要求TSSC删除指定节点下的所有密钥
     * @param designID TSSC的ID
     * @param nodeID 节点ID
     * @return HisuTSSCAPIResult
     * @throws Exception
     */
    public HisuTSSCAPIResult YBZFDeleteNodeKeys(String designID,String nodeID) throws Exception{

        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack lzPackFldPack = new HisuServiceFldPack();
        String lzPackageBuf = new String();
        int lzAllLen = 0;

        lzPackageBuf += appID;
        lzAllLen += appID.length();

        lzPackageBuf += "000011881";
        lzAllLen += 9;

        // The field count is 2 here, for designID and nodeID only.
        lzPackageBuf += lzPackFldPack.printCStyle(3, 2);
        lzAllLen += 3;

        // designID uses the AllowBlank variant here, while nodeID and every field in the other
        // methods use putFldIntoStr.
        String tmpBuf = lzPackFldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = lzPackFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        byte[] lzBitPackageBuf = new byte[lzPackageBuf.getBytes("GBK").length];
        System.arraycopy(lzPackageBuf.getBytes("GBK"), 0, lzBitPackageBuf, 0, lzPackageBuf.getBytes("GBK").length);

        HisuCommWithHsm lzCommWithHsm = null;
        if (loadConfigType == 1) {
            lzCommWithHsm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            lzCommWithHsm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,connType);
        } else if (loadConfigType == 3){
            lzCommWithHsm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum,connType);
        }else {
            lzCommWithHsm = new HisuCommWithHsm(confFile);
        }

        // Of the methods here, only this one passes a connection sleep time to the connection
        // object.
        lzCommWithHsm.setConnSleepTime(this.getConnSleepTime());
        MyTcpIPResult lzRet = lzCommWithHsm.commWithHsmIn2BytesLenBytes(lzBitPackageBuf, lzBitPackageBuf.length);

        // No reply fields are read; the result carries only the return code and message.
        result.setErrCode(lzRet.getRetCode());
        result.setErrMsg(lzRet.getRetErrMsg());

        return result;

    }

    /**
     * Delegates to transPinBlockFromZPKToZPK with the arguments unchanged, as
     * ZGBankTransPinBlockFromXYDToHost does. The two methods differ only in name.
     */
    public HisuTSSCAPIResult ZGBankTransPinBlockFromCounterToXYD(String designID, String nodeID, String keyModelID, String designID01, String nodeID01, String keyModelID01, String srcAccount, String dstAccount, String srcPinBlock) throws Exception  {

        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        result = transPinBlockFromZPKToZPK(designID,nodeID,keyModelID,designID01,nodeID01,keyModelID01, srcAccount,dstAccount, srcPinBlock);
        return result;

    }


    /**
     * 将PINBLOCK从一个ZPK转加密到另一个ZPK
     * @param designID FunID
     * @param nodeID NodeID
     * @param keyModelID KeyModelID
     * @param designID01 FunID01
     * @param nodeID01 NodeID01
     * @param keyModelID01 KeyModelID01
     * @param srcAccount srcAccount
     * @param dstAccount dstAccount
     * @param srcPinBlock srcPinBlock
     * @return HisuTSSCAPIResult
     * @throws Exception
     */
    public HisuTSSCAPIResult ZGBankTransPinBlockFromXYDToHost(String designID, String nodeID, String keyModelID, String designID01, String nodeID01, String keyModelID01, String srcAccount, String dstAccount, String srcPinBlock) throws Exception{

        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        // Same delegation as ZGBankTransPinBlockFromCounterToXYD.
        result = transPinBlockFromZPKToZPK(designID,nodeID,keyModelID,designID01,nodeID01,keyModelID01, srcAccount,dstAccount, srcPinBlock);
        return result;

    }



    /**
     * 生成字符密码并用ZPK加密
     * @param designID FunID
     * @param nodeID NodeID
     * @param keyModelID 密钥模型
     * @param pinLen 输出密码长度
     * @param accNo 账号
     * @param pinFmt pinblock数据格式
     * @return HisuTSSCAPIResult
     * @throws Exception
     */
    public HisuTSSCAPIResult genCharsPinAndEncByZPK(String designID, String nodeID, String keyModelID, int pinLen, String accNo,String pinFmt) throws Exception{

        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack lzPackFldPack = new HisuServiceFldPack();
        String lzPackageBuf = new String();
        int lzAllLen = 0;

        lzPackageBuf += appID;
        lzAllLen += appID.length();

        lzPackageBuf += "000080451";
        lzAllLen += 9;

        // The field count is 6, one for each putFldIntoStr call below.
        lzPackageBuf += lzPackFldPack.printCStyle(3, 6);
        lzAllLen += 3;

        String tmpBuf = lzPackFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = lzPackFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = lzPackFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // pinLen is sent as its decimal text, so 6 becomes "6", a 1-byte field value, and 12
        // becomes "12", 2 bytes.
        String pinLen1 = String.valueOf(pinLen);
        tmpBuf = lzPackFldPack.putFldIntoStr("pinLen", pinLen1, pinLen1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = lzPackFldPack.putFldIntoStr("accNo", accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = lzPackFldPack.putFldIntoStr("pinFmt", pinFmt, pinFmt.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        byte[] lzBitPackageBuf = new byte[lzPackageBuf.getBytes("GBK").length];
        System.arraycopy(lzPackageBuf.getBytes("GBK"), 0, lzBitPackageBuf, 0, lzPackageBuf.getBytes("GBK").length);

        HisuCommWithHsm lzCommWithHsm = null;
        if (loadConfigType == 1) {
            lzCommWithHsm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            lzCommWithHsm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,connType);
        } else if (loadConfigType == 3){
            lzCommWithHsm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum,connType);
        }else {
            lzCommWithHsm = new HisuCommWithHsm(confFile);
        }

        MyTcpIPResult lzRet = lzCommWithHsm.commWithHsmIn2BytesLenBytes(lzBitPackageBuf, lzBitPackageBuf.length);


        if (lzRet.getRetCode() > 0) {
            // Both the ciphertext and the plain PIN are read from the same reply, and only when
            // the return code is positive.
            String cipherText = lzPackFldPack.readFldFromStr(lzRet.getRetStr(), lzRet.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherPin);
            result.setCipherText(cipherText);
            String plainText = lzPackFldPack.readFldFromStr(lzRet.getRetStr(), lzRet.getRetCode(), HisuServiceFldTagDef.conPackFldTagPlainPin);
            result.setPlainText(plainText);
        }
        result.setErrCode(lzRet.getRetCode());
        result.setErrMsg(lzRet.getRetErrMsg());

        return result;
    }


    /**
     * 校验字符密码格式
     * @param designID FunID
     * @param nodeID NodeID
     * @param keyModelID 密钥模型
     * @param keyIndex 密钥索引
     * @param cipherText 待验证的密文
     * @return HisuTSSCAPIResult
     * @throws Exception
     */
    public HisuTSSCAPIResult cheekCharsPinFmtBySM2(String designID, String nodeID, String keyModelID, int keyIndex,String cipherText ) throws Exception{

        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack lzPackFldPack = new HisuServiceFldPack();
        String lzPackageBuf = new String();
        int lzAllLen = 0;

        lzPackageBuf += appID;
        lzAllLen += appID.length();

        lzPackageBuf += "000080461";
        lzAllLen += 9;

        // The field count is 5, one for each putFldIntoStr call below.
        lzPackageBuf += lzPackFldPack.printCStyle(3, 5);
        lzAllLen += 3;

        String  tmpBuf = lzPackFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = lzPackFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = lzPackFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // keyIndex is sent as decimal text, so 3 becomes "3".
        String keyIndex1 = String.valueOf(keyIndex);
        tmpBuf = lzPackFldPack.putFldIntoStr("keyIndex", keyIndex1, keyIndex1.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = lzPackFldPack.putFldIntoStr("cipherText", cipherText, cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        byte[] lzBitPackageBuf = new byte[lzPackageBuf.getBytes("GBK").length];
        System.arraycopy(lzPackageBuf.getBytes("GBK"), 0, lzBitPackageBuf, 0, lzPackageBuf.getBytes("GBK").length);

        HisuCommWithHsm lzCommWithHsm = null;
        if (loadConfigType == 1) {
            lzCommWithHsm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            lzCommWithHsm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,connType);
        } else if (loadConfigType == 3){
            lzCommWithHsm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum,connType);
        }else {
            lzCommWithHsm = new HisuCommWithHsm(confFile);
        }

        MyTcpIPResult lzRet = lzCommWithHsm.commWithHsmIn2BytesLenBytes(lzBitPackageBuf, lzBitPackageBuf.length);

        if (lzRet.getRetCode() > 0) {
            String checkResult = lzPackFldPack.readFldFromStr(lzRet.getRetStr(), lzRet.getRetCode(), "checkResult");
            result.setErrMsg(checkResult);
        }

        // The error code and message are set last, after any reply field is read.
        result.setErrCode(lzRet.getRetCode());
        result.setErrMsg(lzRet.getRetErrMsg());

        return result;
    }

    /**
     * RSA密钥保存
     * @param designID FunID
     * @param nodeID NODEID
     * @param keyModelID 密钥模型
     * @param KeyValue 密钥值
     * @return HisuTSSCAPIResult
     * @throws Exception
     */
    public HisuTSSCAPIResult tsscSaveRSAKeySZYH(String designID,String nodeID,String keyModelID,String KeyValue) throws Exception{
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack lzPackFldPack = new HisuServiceFldPack();
        String lzPackageBuf = new String();
        int lzAllLen = 0;

        lzPackageBuf += appID;
        lzAllLen += appID.length();

        lzPackageBuf += "000080271";
        lzAllLen += 9;

        // The field count is 4, one for each putFldIntoStr call below.
        lzPackageBuf += lzPackFldPack.printCStyle(3, 4);
        lzAllLen += 3;

        String tmpBuf = lzPackFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = lzPackFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = lzPackFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = lzPackFldPack.putFldIntoStr("KeyValue", KeyValue, KeyValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        lzPackageBuf += tmpBuf;
        lzAllLen += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        byte[] lzBitPackageBuf = new byte[lzPackageBuf.getBytes("GBK").length];
        System.arraycopy(lzPackageBuf.getBytes("GBK"), 0, lzBitPackageBuf, 0, lzPackageBuf.getBytes("GBK").length);

        HisuCommWithHsm lzCommWithHsm = null;
        if (loadConfigType == 1) {
            lzCommWithHsm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            lzCommWithHsm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut,connNum,connType);
        } else if (loadConfigType == 3){
            lzCommWithHsm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut,connNum,connType);
        }else {
            lzCommWithHsm = new HisuCommWithHsm(confFile);
        }

        MyTcpIPResult lzRet = lzCommWithHsm.commWithHsmIn2BytesLenBytes(lzBitPackageBuf, lzBitPackageBuf.length);

        // No reply fields are read on success; only the code and message are returned.
        result.setErrCode(lzRet.getRetCode());
        result.setErrMsg(lzRet.getRetErrMsg());

        return result;
    }

}
