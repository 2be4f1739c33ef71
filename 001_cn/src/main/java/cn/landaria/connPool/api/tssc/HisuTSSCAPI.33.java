package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Client for the HSM service: each call packs a request as appID, a 9-character command code, a
 * 3-character field count and then tagged fields, sends it, and maps the reply into a
 * HisuTSSCAPIResult.
 */
public class HisuTSSCAPI {
    private String confFile;
    private ResourceBundle resourceBundle;
    private String appID;
    /**
     * Picks the connection source: 1 uses resourceBundle, 2 uses ip/port, 3 uses the array fields,
     * and any other value (including the default 0) falls back to confFile.
     */
    private int loadConfigType=0;
    //下面的变量适用于多模式
    private String ip;
    private int port ;
    private int connTimeOut;
    private int hsmMsgLen;
    /**
     * connNum and connType reach the connection only in modes 2 and 3.
     */
    private int connNum = 10;
    private int connType = 1;
    private String[] ipArray;
    private int[] portArray;
    private int[] hsmMsgLenArray;

    /**
     * 功能：采用帐户的密码保护密钥对客户数据进行验证并可得到各种加解密密钥，生成MAC
     * @param ExtFlag           算法选择
     * @param MsgVerFlag        消息版本标识
     * @param designID          设计ID
     * @param nodeID            节点ID
     * @param keyModelID        密钥模型号
     * @param designID01        设计ID01
     * @param nodeID01          节点ID01
     * @param keyModelID01      密钥模型号01
     * @param accNo             账户号
     * @param randData          随机因子
     * @param checkValue        校验密码加密的专用密钥校验值
     * @param expires           账户密码有效期（公元年天数）
     * @param certExpires       密钥有效期（公元年天数）
     * @param plaintext         系统中存在的用户数据
     * @param lenOfPlainText    用户数据长度
     * @param randDataValue     随机因子值
     * @return
     * @throws Exception
     */
    public HisuTSSCAPIResult fnAuthenA(String ExtFlag, String MsgVerFlag, String designID, String nodeID,
                                       String keyModelID, String designID01, String nodeID01, String keyModelID01, String accNo, String randData,
                                       String checkValue, String expires, String certExpires, String plaintext, int lenOfPlainText,
                                       String randDataValue) throws Exception {
        // Every String argument must be non-null, since each one has length() or getBytes() called
        // on it. Empty strings are accepted and still produce a field.
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String();
        int offset = 0;

        // appID must be set before any call, because appID.length() on the next line throws when
        // it is null.
        packageBuf += appID;
        offset += appID.length();
        // 消息命令码
        packageBuf += "000040081";
        offset += 9;
        // The count 16 must equal the number of fields appended below, so adding or dropping a
        // field means changing it. The offset grows by 3 because the count takes three characters.
        packageBuf += fldPack.printCStyle(3, 16);
        offset += 3;

        // 算法选择
        if (ExtFlag.length() != 0) {
            // The length passed is the encoded byte count, not String.length(), so multi-byte text
            // is sized by its bytes; a 2-character Chinese value in GBK gives 4.
            String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagExtFlag, ExtFlag, ExtFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        } else {
            // An empty value is still written as tag length, tag and a zero length, so the field
            // stays present and the count of 16 holds.
            packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagExtFlag.length()) + HisuServiceFldTagDef.conPackFldTagExtFlag +
                    fldPack.printCStyle(4, 0) + ExtFlag;
        }
        // 消息版本标识
        if (MsgVerFlag.length() != 0) {
            String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMsgVerFlag, MsgVerFlag, MsgVerFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        } else {
            packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagMsgVerFlag.length()) + HisuServiceFldTagDef.conPackFldTagMsgVerFlag +
                    fldPack.printCStyle(4, 0) + MsgVerFlag;
        }
        // 设计ID
        String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        // 节点ID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 密钥模型号
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        // 设计ID01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        // 节点ID01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 密钥模型号01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 账户号
        if (accNo.length() != 0) {
            tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        } else {
            packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagAccNo.length()) + HisuServiceFldTagDef.conPackFldTagAccNo +
                    fldPack.printCStyle(4, 0) + accNo;
        }
        // 随机因子
        if (randData.length() != 0) {
            tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagRandData, randData, randData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        } else {
            packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagRandData.length()) + HisuServiceFldTagDef.conPackFldTagRandData +
                    fldPack.printCStyle(4, 0) + randData;
        }
        // 校验密码加密的专用密钥校验值
        if (checkValue.length() != 0) {
            tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCheckValue, checkValue, checkValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        } else {
            packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagCheckValue.length()) + HisuServiceFldTagDef.conPackFldTagCheckValue +
                    fldPack.printCStyle(4, 0) + checkValue;
        }
        // 账户密码有效期
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagExpires, expires, expires.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        // 密钥有效期
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCertExpires, certExpires, certExpires.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 用户数据长度
        String strlenOfPlainText = String.valueOf(lenOfPlainText);
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagLenOfPlainText, strlenOfPlainText, strlenOfPlainText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        // 用户数据
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plaintext, plaintext.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        // 随机因子值
        if (randDataValue.length() != 0) {
            tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyValueChecked, randDataValue, randDataValue.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        } else {
            packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagKeyValueChecked.length()) + HisuServiceFldTagDef.conPackFldTagKeyValueChecked +
                    fldPack.printCStyle(4, 0) + randDataValue;
        }
        // 请求组包结束
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);

        // 通讯比如封装
        HisuCommWithHsm comm = null;
        // A new HisuCommWithHsm is built on every call. In mode 3, ipArray.length is passed as the
        // host count, so ipArray must be non-null and portArray and hsmMsgLenArray are expected to
        // line up with it.
        if (loadConfigType==1) {
            comm = new HisuCommWithHsm(resourceBundle);
        }else if (loadConfigType==2){
            comm = new HisuCommWithHsm(ip, port, hsmMsgLen,connTimeOut,connNum,connType);
        }else if (loadConfigType==3){
            //指定多IP模式
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,ipArray.length, connTimeOut,connNum,connType);
        }else{
            comm = new HisuCommWithHsm(confFile);
        }

        // The request is handed over together with its byte length.
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        result.setErrCode(ret.getRetCode());
        // A positive code is also used as the length of the reply string when fields are read from
        // it. On zero or a negative code no reply fields are set, but the code itself is still
        // stored for the caller.
        if (ret.getRetCode() > 0) {//正确返回
            // 返回的有效期
            String resExpires = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagUDKGene);
            result.setExpires(resExpires);
            // 数据块
            String resCertExpires = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDispData);
            result.setCertExpires(resCertExpires);
            // MAC2
            String MAC2 = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMAC2);
            result.setMAC2(MAC2);
            // MAC
            String MAC = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMac);
            result.setMAC(MAC);
        }
        // The error message is copied on both the success and the failure path.
        result.setErrMsg(ret.getRetErrMsg());
        return result;
    }

    /**
     * 功能：根据所有密钥分量值计算数据块的MAC
     * @param designID      设计ID
     * @param nodeID        节点ID
     * @param keyModelID    密钥模型号
     * @param keyIndex      密钥索引
     * @param UDKGene       业务密钥（甚至UDK）的生成因子
     * @param SKGene        初始密钥（甚至SK）的生成因子
     * @param SKMode        会话密钥（甚至SK）的分散组合方式
     * @param IV            初始向量
     * @param dataToMAC     待计算MAC的数据
     * @return
     * @throws Exception
     */
    public HisuTSSCAPIResult universalCalculateDataMACByAllSessionKey(String designID, String nodeID, String keyModelID,
                                                                      String keyIndex, String UDKGene, String SKGene, String SKMode, String IV, String dataToMAC)
            throws Exception {
        // As in fnAuthenA, every argument must be non-null. Only UDKGene and SKGene have a
        // dedicated empty branch.
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String();
        int offset = 0;

        // This packet starts with appID too, so appID must be set.
        packageBuf += appID;
        offset += appID.length();
        // 消息命令码
        packageBuf += "000002571";
        offset += 9;
        // The count 9 must match the nine fields appended below.
        packageBuf += fldPack.printCStyle(3, 9);
        offset += 3;

        // 设计ID
        String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        // 节点ID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        // 密钥模型号
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        // 密钥索引
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 业务密钥生成因子
        if (UDKGene.length() != 0) {
            tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        } else {
            // An empty factor is written as its tag with a zero length, so the field count of 9
            // still holds.
            packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagUDKGene.length()) + HisuServiceFldTagDef.conPackFldTagUDKGene +
                    fldPack.printCStyle(4, 0) + UDKGene;
        }
        // 初始密钥生成因子
        if (SKGene.length() != 0) {
            tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        } else {
            packageBuf += fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagSKGene.length()) + HisuServiceFldTagDef.conPackFldTagSKGene +
                    fldPack.printCStyle(4, 0) + SKGene;
        }
        // 会话密钥分散组合方式
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKMode, SKMode, SKMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 初始向量
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        // 待计算MAC的数据
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataToMAC, dataToMAC, dataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 请求组包结束
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        // The request is encoded as GBK bytes, the same as in fnAuthenA.
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        // 通讯比如封装
        HisuCommWithHsm comm = null;
        // The connection is chosen by loadConfigType exactly as in fnAuthenA, with a new object
        // for each call.
        if (loadConfigType==1) {
            comm = new HisuCommWithHsm(resourceBundle);
        }else if (loadConfigType==2){
            comm = new HisuCommWithHsm(ip, port, hsmMsgLen,connTimeOut,connNum,connType);
        }else if (loadConfigType==3){
            //指定多IP模式
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,ipArray.length, connTimeOut,connNum,connType);
        }else{
            comm = new HisuCommWithHsm(confFile);
        }

        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        result.setErrCode(ret.getRetCode());
        // Only a positive code leads to reading the MAC, with that code used as the reply length.
        // Otherwise the MAC is left unset.
        if (ret.getRetCode() > 0) {
            // MAC
            String mac = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagMAC);
            result.setMAC(mac);
        }
        result.setErrMsg(ret.getRetErrMsg());
        return result;
    }
}
