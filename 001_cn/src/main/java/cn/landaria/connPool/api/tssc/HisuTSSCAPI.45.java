package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Sends requests to the cipher-machine service through HisuCommWithHsm; loadConfigType decides
 * which connection settings are used.
 */
public class HisuTSSCAPI {

    private String confFile;

    private ResourceBundle resourceBundle; //配置资源

    private String appID;

    /**
     * Only 1, 2 and 3 are tested; every other value, including the default 0, uses confFile.
     */
    private int loadConfigType = 0;	//配置加载方式 0,conf文件 1,resourceBundle 2,单加密机信息 3，多加密机信息

    private String ip;
    private int port;
    private int connTimeOut;
    private int hsmMsgLen;
    private int connNum = 10;
    private int connType = 1;

    /**
     * These are parallel arrays, with index i of each describing the same host.
     */
    private String[] ipArray;
    private int[] portArray ;
    private int[] hsmMsgLenArray;

    /**
     * 密钥从主机密钥当前中心读取到加密机密钥区
     * @param keyName 密钥名
     * @param zmkName 转加密密钥名
     * @return
     * @throws Exception
     */
    public HisuTSSCAPIResult tsscReadKeyFromRBCSCenter(String keyName, String zmkName) throws Exception {

        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        StringBuffer packageBuf = new StringBuffer();

        //组请求串
        packageBuf.append(appID); //用户ID

        // This request is built with HisuTSSCAPIUtil instead of a fixed prefix. The argument count
        // 2 must match the number of addArgument calls.
        HisuTSSCAPIUtil.addOperationId(8013, packageBuf); //加入操作ID
        HisuTSSCAPIUtil.addRequestNo(packageBuf); //加入流水号
        HisuTSSCAPIUtil.addArgumentsNum(2, packageBuf); //加入参数个数
        HisuTSSCAPIUtil.addArgument("keyName", keyName, packageBuf); //加入密钥名
        HisuTSSCAPIUtil.addArgument("transKeyName", zmkName, packageBuf); //加入ZMK名

        // The buffer is sized from the GBK bytes, so each Chinese character counts as more than
        // one unit. The send call gets this byte length, not the character count.
        byte bitPackageBuf[] = new byte[packageBuf.toString().getBytes("GBK").length];
        System.arraycopy(packageBuf.toString().getBytes("GBK"), 0 ,bitPackageBuf,0, packageBuf.toString().getBytes("GBK").length);

        //加密机交易
        HisuCommWithHsm comm = null;
        // A new HisuCommWithHsm is built on every call. Any loadConfigType other than 1, 2 or 3
        // falls back to confFile.
        if ( loadConfigType == 1 ) {
            comm = new HisuCommWithHsm( resourceBundle );
        }else if( loadConfigType == 2 ){
            comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType); //初始化与加密机通讯的类,准备连接加密机
        }else if( loadConfigType == 3 ) {
            // ipArray.length is passed as the host count, so portArray and hsmMsgLenArray must be
            // at least that long. A null ipArray throws here.
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType); //初始化与加密机通讯的类,准备连接加密机
        } else {
            comm = new HisuCommWithHsm(confFile); //初始化与加密机通讯的类,准备连接加密机
        }
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);
        // Here a zero return code still reads "flag". The other methods read fields only when the
        // code is above zero. The return code is also passed to readFldFromStr as its length
        // argument.
        if(ret.getRetCode() >= 0){
            String flag = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "flag");
            result.setProperties("flag", flag);
        }

        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return result;

    }

    /**
     * 支持SXNX的PIN块转换
     * @param designID 发卡组织
     * @param nodeID 发卡网点
     * @param keyModelID 发卡密钥类型
     * @param designID01 收单组织
     * @param nodeID01 收单网点
     * @param keyModelID01 收单密钥类型
     * @param srcAccount 源账号
     * @param dstAccount 目的账号
     * @param srcPinBlock 源PIN块
     * @return
     */
    public HisuTSSCAPIResult transPinBlockFromZPKToZPKSXNX(String designID, String nodeID, String keyModelID, String designID01, String nodeID01, String keyModelID01 ,
                                                           String srcAccount, String dstAccount, String srcPinBlock) throws Exception {

        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String();
        int offset = 0;

        // appID must not be null, because length() throws. The first method instead appends the
        // text "null" through StringBuffer.
        packageBuf += appID; //用户ID
        offset += appID.length();

        // The same account and the same issuer organisation give 7 fields, leaving out designID01
        // and dstAccount: 3 issuer fields + nodeID01 + keyModelID01 + account + PIN = 7. Otherwise
        // there are 9. The checks before the designID01 and dstAccount fields are the exact
        // negation of this one and must stay in step with it.
        if(srcAccount.equals(dstAccount) && designID.equals(designID01)){
            // Both branches write the same 9-character command prefix; only the field count
            // differs.
            packageBuf += "000080081";
            packageBuf += fldPack.printCStyle(3,7); //消息域的个数,源,目的账号为同一个账号，同一个组织，按7个数处理
        } else{
            packageBuf += "000080081";
            packageBuf += fldPack.printCStyle(3,9); //消息域的个数,源,目的账号为不同一个账号时，按9个数处理
        }
        // 12 = 9 prefix characters + 3 count characters. This holds only while the prefix keeps
        // exactly 9 characters.
        offset += 12; //命令字9位加域个数3位

        //设置密码机请求串信息域
        String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置发卡端组织ID
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置发卡端支网ID
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置发卡密钥标识ID
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //源账号,目的账号为不同一个账号时
        if(!srcAccount.equals(dstAccount) || !designID.equals(designID01)){
            tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置收单端组织ID
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        }

        //设置密码机请求串信息域
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置收单端支网ID
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置收单密钥标识ID
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //设置密码机请求串信息域
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, srcAccount, srcAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置源账号
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        if(!srcAccount.equals(dstAccount) || !designID.equals(designID01)) {
            tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo01, dstAccount, dstAccount.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置目的账号
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        }

        //设置密码机请求串信息域
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin, srcPinBlock, srcPinBlock.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置源PIN块
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        byte bitPackageBuf[] = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0 ,bitPackageBuf,0, packageBuf.getBytes("GBK").length);

        HisuCommWithHsm comm = null;
        if ( loadConfigType == 1 ) {
            comm = new HisuCommWithHsm( resourceBundle );
        }else if( loadConfigType == 2 ){
            comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType); //初始化与加密机通讯的类,准备连接加密机
        }else if( loadConfigType == 3 ) {
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType); //初始化与加密机通讯的类,准备连接加密机
        } else {
            comm = new HisuCommWithHsm(confFile); //初始化与加密机通讯的类,准备连接加密机
        }
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

        // A return code of zero or below leaves the PIN block unset; the caller then has only the
        // error code and message.
        if(ret.getRetCode() > 0){
            String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagDesCiperPin);
            result.setPinBlock(dstPinBlock);
        }

        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return result;

    }

    /**
     *
     * @param designID
     * @param nodeID
     * @param keyModelID
     * @param keyTypeFlag 密钥类型标识
     * @param dataToMAC 待MAC数据(十六进制字符串)
     * @return
     * @throws Exception
     */
    public HisuTSSCAPIResult calculateDataMACBySpecKeyBytes(String designID, String nodeID, String keyModelID, int keyTypeFlag, String dataToMAC) throws Exception{

        // dataToMAC is the hex string given in the doc. The length passed on is the converted
        // array's length, not the string's length.
        byte bDataToMAC[] = HisuStrFunGrp.aschex_to_bcdhex(dataToMAC);
        return calculateDataMACBySpecKeyBytes(designID, nodeID, keyModelID, keyTypeFlag, bDataToMAC, bDataToMAC.length);
    }

    /**
     * Converts the hex data the same way; MAC is passed on unchanged to the byte-array overload.
     */
    public HisuTSSCAPIResult verifyDataMACBySpecKeySXNX(String designID, String nodeID, String keyModelID, int keyTypeFlag, String dataToMAC, String MAC ) throws Exception{
        byte bDataToMAC[] = HisuStrFunGrp.aschex_to_bcdhex(dataToMAC);
        return verifyDataMACBySpecKeyBytes(designID, nodeID, keyModelID, keyTypeFlag, bDataToMAC, bDataToMAC.length, MAC);
    }

    //与web service 核对数据命令
    public HisuTSSCAPIResult testWebServer( String url,  String chanelID, String firstServiceCode, String data) throws Exception{

        // Unlike the other commands, this request has no appID and no command prefix. It starts
        // directly with the 3-character field count.
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String();
        int offset = 0;

        // The count 4 must match the four fields that follow: url, chanelID, firstServiceCode and
        // data.
        packageBuf += fldPack.printCStyle(3,4); //消息域的个数,交易关注信息有4个，请求地址，通道标识，第一服务码，明文信息
        offset += 3;

        //设置密码机请求串信息域
        String tmpBuf = fldPack.putFldIntoStr("requestURL", url, url.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置请求地址
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr("chanelID", chanelID, chanelID.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置通道标识
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr("firstServiceCode", firstServiceCode, firstServiceCode.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置第一服务码ID
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr("data", data, data.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置报文
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        byte bitPackageBuf[] = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0 ,bitPackageBuf,0, packageBuf.getBytes("GBK").length);


        HisuCommWithHsm comm = null;
        if ( loadConfigType == 1 ) {
            comm = new HisuCommWithHsm( resourceBundle );
        }else if( loadConfigType == 2 ){
            comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType); //初始化与加密机通讯的类,准备连接加密机
        }else if( loadConfigType == 3 ) {
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType); //初始化与加密机通讯的类,准备连接加密机
        } else {
            comm = new HisuCommWithHsm(confFile); //初始化与加密机通讯的类,准备连接加密机
        }
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

        if(ret.getRetCode() > 0){
            // The reply's "data" field is stored in the PIN-block slot of the result, so callers
            // read it back from there.
            String dstPinBlock = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), "data");
            result.setPinBlock(dstPinBlock);
        }

        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return result;

    }

    //对称密钥加密的字符PIN密文转为ZPK加密，返回PIN密文与校验值
    public HisuTSSCAPIResult transCharPinBlockFromSymmetricKeyByPKToZPK(String designID, String nodeID, String keyModelID, String designID01, String nodeID01, String keyModelID01 ,
                                                                         String cipherText, String accNo   ) throws Exception{

        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String();
        int offset = 0;

        packageBuf += appID; //用户ID
        offset += appID.length();

        // This command always sends 8 fields: 3 issuer fields + 3 acquirer fields + account +
        // ciphertext. The count below must change with any field that is added or removed.
        packageBuf += "000080101";
        offset += 9;

        packageBuf += fldPack.printCStyle(3,8); //消息域的个数,共8个
        offset += 3;

        //设置密码机请求串信息域
        String tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置发卡端组织ID
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置发卡端支网ID
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置发卡密钥标识ID
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置收单端组织ID
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //设置密码机请求串信息域
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置收单端支网ID
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置收单密钥标识ID
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo, accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置账号
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //设置密码机请求串信息域
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText, cipherText, cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length); //设置密文
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        byte bitPackageBuf[] = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0 ,bitPackageBuf,0, packageBuf.getBytes("GBK").length);


        HisuCommWithHsm comm = null;
        if ( loadConfigType == 1 ) {
            comm = new HisuCommWithHsm( resourceBundle );
        }else if( loadConfigType == 2 ){
            comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType); //初始化与加密机通讯的类,准备连接加密机
        }else if( loadConfigType == 3 ) {
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum, connType); //初始化与加密机通讯的类,准备连接加密机
        } else {
            comm = new HisuCommWithHsm(confFile); //初始化与加密机通讯的类,准备连接加密机
        }
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

        // The error code is set before parsing, so it is present even when no fields are read.
        result.setErrCode(ret.getRetCode());

        if(ret.getRetCode() > 0){
            // Both values are exposed through properties under the keys "ciperPin" and
            // "checkValue", not through setPinBlock.
            String ciperPin = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCiperPin);
            String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
            result.setProperties("ciperPin", ciperPin);
            result.setProperties("checkValue", checkValue);
        }

        result.setErrMsg(ret.getRetErrMsg());

        return result;

    }
}
