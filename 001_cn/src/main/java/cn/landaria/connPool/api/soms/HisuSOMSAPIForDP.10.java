package cn.landaria.connPool.api.soms;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.util.ResourceBundle;

/**
 * Each API method packs a request as appID, a 9-character header literal, a 3-character count and
 * tagged fields, then sends it through a new HisuCommWithHsm built from whichever configuration
 * loadConfigType selects. The reply's return code is always copied into the result, and reply
 * fields are read only when that code is positive.
 */
public class HisuSOMSAPIForDP {

    private String confFile         = null;                 // 配置文件名
    private ResourceBundle resourceBundle;                  // 配置文件管理类
    private String appID;                                   // 系统id
    /**
     * Any value other than 1, 2 or 3, including the default 0, makes every call build its
     * connection from confFile.
     */
    private int loadConfigType = 0;                         // 采用哪种加载方式(0: 由confFile加载, 1: 由resourceBundle加载, 2: 由构造方法指定, 3:有构造方法提供多个加密机信息)
    private String serverIP;                                // 服务器ip地址
    private int serverPort;                                 // 服务器端口号
    private int timeOut;                                    // 超时时间
    private int hsmMsgLen;                                  // 报文长度标识所占字节数
    /**
     * This is the pool size passed only to the configuration 2 and 3 connection constructors, with
     * a default of 10.
     */
    private int connNum                       = 10;         // 连接池中连接的数量
    private int connType                      = 1;          // 连接类型
    private String[] ipArray;                               // IP地址数组
    private int[] portArray;                                // 端口数组
    /**
     * These three arrays are used only when loadConfigType is 3 and are indexed in parallel, one
     * entry per host.
     */
    private int[] hsmMsgLenArray;                           // 命令头长度数组

    /**
     * 功  能:指定密钥模式获取当前密钥下的用户卡验证值
     * 输  入:[String]密钥调用方标识号
     *       [String]密钥调用方节点编号
     *       [String]密钥模式标识号
     *       [String]密钥索引号
     *       [String]ACSN
     *       [String]有效期
     *       [String]服务码
     * 输  出:[HisuSOMSAPIResultForDP]返回对象
     * @throws Exception
     */
    public HisuSOMSAPIResultForDP HisuGetICCardVerifyValue(String designID,
                                                           String nodeID,
                                                           String keyModelID,
                                                           String keyIndex,
                                                           String accNo,
                                                           String certExpires,
                                                           String serviceCode) throws Exception{
        HisuSOMSAPIResultForDP result               = new HisuSOMSAPIResultForDP();
        HisuServiceFldPack fldPack                  = new HisuServiceFldPack();
        String tmpBuf                               = new String();
        String packageBuf                           = new String();
        int    offset                               = 0;

        /* 打包 */
        /* 报文头 */
        packageBuf                                += this.appID;
        // appID is counted in characters, not bytes. This offset is only informational here
        // because the send below uses the array length.
        offset += this.appID.length();
        // The header literal is counted as exactly 9 bytes, so it must stay 9 single-byte
        // characters.
        packageBuf                                += "000002181";
        offset += 9;

        /* 功能号 */
        packageBuf                                += fldPack.printCStyle(3, 7);
        offset += 3;


        /* 1. 局点编码 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 2. 节点编号 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 3. 密钥模式标识号 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 4. 密钥索引 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 5. 帐号(ACSN) */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 6. 有效期 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertExpires, certExpires, certExpires.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 7. 服务码 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagServiceCode, serviceCode, serviceCode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        /* 发送报文到加密机 */
        HisuCommWithHsm comm                      = null;

        // A new connection object is created on every call. Nothing is cached between calls, so
        // configuration changes take effect on the next request.
        if(loadConfigType == 1){
            comm                                  = new HisuCommWithHsm(this.resourceBundle);
        }else if(loadConfigType == 2){
            comm                                  = new HisuCommWithHsm(this.serverIP, this.serverPort, this.hsmMsgLen, this.timeOut, this.connNum, this.connType);
        }else if(loadConfigType == 3){
            // Configuration 3 takes the host count from ipArray.length, so ipArray must be
            // non-null. portArray and hsmMsgLenArray are passed with it for that many hosts.
            comm                                  = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, ipArray.length, this.timeOut, this.connNum, this.connType);
        }else{
            comm                                  = new HisuCommWithHsm(this.confFile);
        }

        // The whole packet is encoded as GBK, regardless of the charset used above to measure
        // field lengths.
        byte[] bitPackageBuf                      = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

        // The request goes out through commWithHsmIn2BytesLenBytes with the full encoded length.
        MyTcpIPResult ret                         = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        // A positive return code means success and also serves as the reply length that bounds the
        // field search. A zero or negative code leaves cardVerifyValue unset on the result.
        if(ret.getRetCode() > 0){
            //Success
            String cardVerifyValue                = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCVV);
            result.setCardVerifyValue(cardVerifyValue);
        }

        // The error code and message are set even on success, so callers check errCode > 0 rather
        // than a null value.
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return(result);
    }

    /**
     * 功  能:KMUSM专用密钥导出指令
     * 输  入:[String]发起方局点标识ID
     *       [String]发起方节点标识ID
     *       [String]发起方密钥模式标识号
     *       [String]发起方密钥索引编号
     *       [String]接收方局点标识ID
     *       [String]接收方节点标识ID
     *       [String]接收方密钥模式标识号
     *       [String]接收方密钥索引编号
     *       [String]0:ECB 1:CBC
     * 输  出:[HisuSOMSAPIResultForDP]返回对象
     * @throws Exception
     */
    public HisuSOMSAPIResultForDP expKMUSM(String designID,
                                           String nodeID,
                                           String keyModelID,
                                           String keyIndex,
                                           String designID01,
                                           String nodeID01,
                                           String keyModelID01,
                                           String keyIndex01,
                                           String encMode) throws Exception {
        HisuSOMSAPIResultForDP result               = new HisuSOMSAPIResultForDP();
        HisuServiceFldPack fldPack                  = new HisuServiceFldPack();
        String tmpBuf                               = new String();
        String packageBuf                           = new String();
        int    offset                               = 0;

        /* 打包 */
        /* 报文头 */
        packageBuf                                += this.appID;
        offset += this.appID.length();
        packageBuf                                += "000003191";
        offset += 9;

        /* 功能号 */
        packageBuf                                += fldPack.printCStyle(3, 9);
        offset += 3;


        /* 1. 局点编码 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 2. 节点编号 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 3. 密钥模式标识号 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 4. 密钥索引 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 5. 接收方局点编码 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 6. 接收方节点编码 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 7. 接收方密钥模式标识号 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 8. 接收方密钥索引 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01, keyIndex01, keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 9. 加密模式 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        /* 发送报文到加密机 */
        HisuCommWithHsm comm                      = null;

        if(loadConfigType == 1){
            comm                                  = new HisuCommWithHsm(this.resourceBundle);
        }else if(loadConfigType == 2){
            comm                                  = new HisuCommWithHsm(this.serverIP, this.serverPort, this.hsmMsgLen, this.timeOut, this.connNum, this.connType);
        }else if(loadConfigType == 3){
            comm                                  = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, ipArray.length, this.timeOut, this.connNum, this.connType);
        }else{
            comm                                  = new HisuCommWithHsm(this.confFile);
        }

        byte[] bitPackageBuf                      = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

        MyTcpIPResult ret                         = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        // Both reply fields are read from the same reply buffer, bounded by the return code. If a
        // tag is absent, what readFldFromStr returns is what reaches the result.
        if(ret.getRetCode() > 0){
            //Success
            String keyValueByKey                  = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValueByKey);
            result.setKeyValueByKey(keyValueByKey);

            // The check value is returned alongside the exported key so that the caller can verify
            // it.
            String checkValue                     = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
            result.setCheckValue(checkValue);
        }

        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return(result);
    }

    /**
     * 功  能:用指定密钥对数据进行加密
     * 输  入:[String]密钥调用方标识号
     *       [String]密钥调用方节点编号
     *       [String]密钥模式标识号
     *       [String]密钥索引号
     *       [String]加密模式标识(0: ECB 1: CBC)
     *       [String]IV
     *       [byte[]]明文数据
     * 输  出:[HisuSOMSAPIResultForDP]返回对象
     * @throws Exception
     */
    public HisuSOMSAPIResultForDP smEncryptDataBySpecKey(String designID,
                                                         String nodeID,
                                                         String keyModelID,
                                                         String keyIndex,
                                                         String encMode,
                                                         String IV,
                                                         byte[] plainText) throws Exception {
        HisuSOMSAPIResultForDP result               = new HisuSOMSAPIResultForDP();
        HisuServiceFldPack fldPack                  = new HisuServiceFldPack();
        String tmpBuf                               = new String();
        String packageBuf                           = new String();
        // Here offset is not just informational: it becomes the send length at the end of this
        // method.
        int    offset                               = 0;

        /* 打包 */
        /* 报文头 */
        packageBuf                                += this.appID;
        offset += this.appID.length();
        packageBuf                                += "000003161";
        offset += 9;

        /* 功能号 */
        if((IV == null) || ((IV != null) && (!encMode.equalsIgnoreCase("1")))){
            packageBuf                            += fldPack.printCStyle(3, 6);
            offset += 3;
        }else{
            packageBuf                            += fldPack.printCStyle(3, 7);
            offset += 3;
        }

        /* 1. 局点编码 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 2. 节点编号 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 3. 密钥模式标识号 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 4. 密钥索引 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 5. 加密模式 */
        tmpBuf                                    = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf                               += tmpBuf;
        offset                                   += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /* 6. IV */
        if((IV != null) && (encMode.equalsIgnoreCase("1"))){
            tmpBuf                                = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf                           += tmpBuf;
            offset                               += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        }

        /* 7. 明文数据 */
        byte tmpBitBuf[]                          = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.length);
        // The plaintext field is counted by its actual packed length, which includes whatever tag
        // and length prefix putBitFldIntoStr adds.
        offset                                   += tmpBitBuf.length;

        // Packet layout is the GBK-encoded text part followed directly by the binary plaintext
        // field. For example, a 40-byte text part and a 20-byte field give a 60-byte array, with
        // the field copied in starting at index 40.
        byte[] bitPackageBuf                      = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);


        /* 发送报文到加密机 */
        HisuCommWithHsm comm                      = null;

        if(loadConfigType == 1){
            comm                                  = new HisuCommWithHsm(this.resourceBundle);
        }else if(loadConfigType == 2){
            comm                                  = new HisuCommWithHsm(this.serverIP, this.serverPort, this.hsmMsgLen, this.timeOut, this.connNum, this.connType);
        }else if(loadConfigType == 3){
            comm                                  = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, ipArray.length, this.timeOut, this.connNum, this.connType);
        }else{
            comm                                  = new HisuCommWithHsm(this.confFile);
        }


        // Unlike the other two methods, this sends offset bytes rather than bitPackageBuf.length.
        // offset must therefore equal the array length. That holds only when appID is one byte per
        // character in GBK and HisuDataCharacterSet's charset encodes the text fields to the same
        // byte counts as GBK.
        MyTcpIPResult ret                         = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);
        if(ret.getRetCode() > 0){
            //Success
            String respCipherText                 = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDstCipherText);
            result.setCipherText(respCipherText);
        }

        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return(result);
    }

    /**
     * This is a sample run that sends one request with hard-coded key identifiers. Any exception
     * is reported by its message only.
     */
    public static void main(String[] args) {
        HisuSOMSAPIForDP apiObj                   = new HisuSOMSAPIForDP("203.0.113.11", 18003, 5000, 0, 10, 1, "HISU");

        HisuSOMSAPIResultForDP     retObj      = new HisuSOMSAPIResultForDP();
        try {
            String designID                       = "621437";
            String nodeID                         = "密钥管理中心";
            String keyModelID                     = "MDK-Ac-Seed";
            String keyIndex                       = "1";

            String designID01                     = "621437";
            String nodeID01                       = "数据准备系统";
            String keyModelID01                   = "dpZEK";
            String keyIndex01                     = "1";

            String UDKGene                        = "0123456789012345";

            // The loop runs once. Raising the bound repeats the same request, creating a new
            // connection each time.
            for(int i = 0; i < 1; i++){
                // 1. HisuGenICCUDKs
                retObj                            = apiObj.HisuGenICCUDKs(designID, nodeID, keyModelID, keyIndex, designID01, nodeID01, keyModelID01, keyIndex01, UDKGene, 0);
                // After a null result is reported, execution continues to the println calls, which
                // dereference retObj.
                if(retObj == null){
                    System.out.println("调用API [HisuGenICCUDKs]出错！！");
                }
                System.out.println("keyValueByKEK = [" + retObj.getKeyValueByKEK() + "]");
                System.out.println("checkValue = [" + retObj.getCheckValue() + "]");

            }

        } catch(Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
