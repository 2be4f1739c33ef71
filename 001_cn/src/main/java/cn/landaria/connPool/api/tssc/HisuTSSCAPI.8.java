package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Client for the TSSC MAC services. Each call packs a request as appID, a 9-character function ID,
 * a 3-character field count and tagged fields, then sends it over a new HisuCommWithHsm built from
 * whichever configuration loadConfigType selects.
 */
public class HisuTSSCAPI {
    private String confFile;
    private ResourceBundle resourceBundle;
    private String appID;
    /**
     * Picks the connection source: 1 uses resourceBundle, 2 uses ip/port, 3 uses the array fields,
     * and any other value, including the default 0, uses confFile.
     */
    private int loadConfigType = 0;
    private String ip;
    private int port;
    private int connTimeOut;
    private int hsmMsgLen;
    /**
     * connNum and connType are passed only when loadConfigType is 2 or 3; the resourceBundle and
     * confFile paths do not use these fields.
     */
    private int connNum = 10;
    private int connType = 1;
    private String[] ipArray;
    private int[] portArray;
    private int[] hsmMsgLenArray;

    /**
     * 计算数据MAC
     *
     * @param designID
     *            [IN] 唯一约定ID
     * @param nodeID
     *            [IN] 机构标识
     * @param keyModelID
     *            [IN] 密钥模型ID
     * @param keyTypeFlag
     *            [IN] 密钥类型
     * @param strToMAC
     *            [IN] 待计算的字符串
     * @return HisuTSSCAPIResult 对象<br>
     * @throws Exception
     *             异常
     */
    public HisuTSSCAPIResult calculateDataMACBySpecKey(String designID, String nodeID, String keyModelID,
            int keyTypeFlag, String strToMAC) throws Exception {
        HisuTSSCAPIResult theRet = new HisuTSSCAPIResult();
        HisuServiceFldPack theFldPack = new HisuServiceFldPack();
        String thePackageBuf = new String();
        // allLen counts appID by characters but the other fields by encoded bytes. Here buf.length
        // is sent instead, so allLen does not reach the wire.
        int allLen = 0;

        // APP ID
        thePackageBuf += appID;
        allLen += appID.length();

        // 功能ID
        thePackageBuf += "000013011";
        // Function ID 000013011 requests MAC calculation, and the verify methods use 000013021. It
        // is counted as 9 because the literal is always 9 ASCII digits.
        allLen += 9;

        // 包域个数
        thePackageBuf += theFldPack.printCStyle(3, 5);
        // The printCStyle result is counted as 3 characters. The value 5 must equal the number of
        // fields appended below: designID, nodeID, keyModelID, keyTypeFlag and the MAC data. For
        // example, a 4-character appID gives a header of 4 + 9 + 3 = 16.
        allLen += 3;

        // 设计约定ID
        String tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
                designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 机构标识
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
                nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 模型ID
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
                keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 密钥类型
        String tmpKeyTypeFlag = theFldPack.printCStyle(1, keyTypeFlag);
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, tmpKeyTypeFlag,
                tmpKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 待计算MAC数据
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, strToMAC,
                strToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // The string is built in the HisuDataCharacterSet charset for lengths but sent as GBK
        // bytes. The two must encode it to the same bytes for the field lengths to hold.
        byte[] buf = new byte[thePackageBuf.getBytes("GBK").length];

        System.arraycopy(thePackageBuf.getBytes("GBK"), 0, buf, 0, thePackageBuf.getBytes("GBK").length);

        HisuCommWithHsm theConn = null;
        // A new connection object is created on every call. Nothing here reuses or closes it.
        if (loadConfigType == 1) {
            theConn = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            theConn = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
        } else if (loadConfigType == 3) {
            // ipArray.length is passed as the host count, so portArray and hsmMsgLenArray need at
            // least as many entries as ipArray.
            theConn = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
                    connType);
        } else {
            theConn = new HisuCommWithHsm(confFile);
        }
        MyTcpIPResult communicationRet = theConn.commWithHsmIn2BytesLenBytes(buf, buf.length);

        // A positive return code is taken as the response length and used to read the MAC field.
        // Zero or a negative value leaves the MAC unset, and the code and message are still copied
        // below.
        if (communicationRet.getRetCode() > 0) {
            String mac = theFldPack.readFldFromStr(communicationRet.getRetStr(), communicationRet.getRetCode(),
                    HisuServiceFldTagDef.conPackFldTagMac);
            theRet.setMAC(mac);
        }

        theRet.setErrCode(communicationRet.getRetCode());
        theRet.setErrMsg(communicationRet.getRetErrMsg());

        return theRet;
    }

    /**
     * 计算字节串数据的MAC
     *
     * @param designID
     *            [IN] 唯一约定ID
     * @param nodeID
     *            [IN] 机构标识
     * @param keyModelID
     *            [IN] 密钥模型ID
     * @param keyTypeFlag
     *            [IN] 密钥类型
     * @param bytesToMAC
     *            [IN] 待计算字节串
     * @param lenOfBytesToMAC
     *            字节串数据长度
     * @return HisuTSSCAPIResult 对象<br>
     * @throws Exception
     *             异常
     */
    public HisuTSSCAPIResult calculateDataMACBySpecKeyBytes(String designID, String nodeID, String keyModelID,
            int keyTypeFlag, byte[] bytesToMAC, int lenOfBytesToMAC) throws Exception {
        HisuTSSCAPIResult theRet = new HisuTSSCAPIResult();
        HisuServiceFldPack theFldPack = new HisuServiceFldPack();
        String thePackageBuf = new String();
        int allLen = 0;

        // APP ID
        thePackageBuf += appID;
        allLen += appID.length();

        // 功能ID
        thePackageBuf += "000013011";
        allLen += 9;

        // 包域个数
        thePackageBuf += theFldPack.printCStyle(3, 5);
        allLen += 3;

        // 设计约定ID
        String tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
                designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 机构标识
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
                nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 模型ID
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
                keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 密钥类型
        String tmpKeyTypeFlag = theFldPack.printCStyle(1, keyTypeFlag);
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, tmpKeyTypeFlag,
                tmpKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 待计算MAC数据
        byte[] tmpBuf = theFldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, bytesToMAC,
                lenOfBytesToMAC);
        allLen += tmpBuf.length;

        // Total size is the GBK byte length of the header and string fields plus the packed byte
        // field.
        byte[] buf = new byte[thePackageBuf.getBytes("GBK").length + tmpBuf.length];

        System.arraycopy(thePackageBuf.getBytes("GBK"), 0, buf, 0, thePackageBuf.getBytes("GBK").length);
        // The byte field starts right after the encoded string part. Its offset must use the same
        // encoding as the first copy.
        System.arraycopy(tmpBuf, 0, buf, thePackageBuf.getBytes("GBK").length, tmpBuf.length);

        HisuCommWithHsm theConn = null;
        if (loadConfigType == 1) {
            theConn = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            theConn = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
        } else if (loadConfigType == 3) {
            theConn = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
                    connType);
        } else {
            theConn = new HisuCommWithHsm(confFile);
        }
        // allLen is sent as the length here. It matches buf.length only when appID's character
        // count equals its GBK byte count and the charset byte counts equal the GBK ones.
        MyTcpIPResult communicationRet = theConn.commWithHsmIn2BytesLenBytes(buf, allLen);

        if (communicationRet.getRetCode() > 0) {
            String mac = theFldPack.readFldFromStr(communicationRet.getRetStr(), communicationRet.getRetCode(),
                    HisuServiceFldTagDef.conPackFldTagMac);
            theRet.setMAC(mac);
        }

        theRet.setErrCode(communicationRet.getRetCode());
        theRet.setErrMsg(communicationRet.getRetErrMsg());

        return theRet;
    }

    /**
     * 计算字节串数据的MAC
     *
     * @param designID
     *            [IN] 唯一约定ID
     * @param nodeID
     *            [IN] 机构标识
     * @param keyModelID
     *            [IN] 密钥模型ID
     * @param keyTypeFlag
     *            [IN] 密钥类型
     * @param bytesToMAC
     *            [IN] 待计算字节串
     * @param lenOfBytesToMAC
     *            字节串数据长度
     * @param encoding
     *            编码方式
     * @return HisuTSSCAPIResult 对象<br>
     * @throws Exception
     *             异常
     */
    public HisuTSSCAPIResult calculateDataMACBySpecKeyBytes(String designID, String nodeID, String keyModelID,
            int keyTypeFlag, byte[] bytesToMAC, int lenOfBytesToMAC, String encoding) throws Exception {
        HisuTSSCAPIResult theRet = new HisuTSSCAPIResult();
        HisuServiceFldPack theFldPack = new HisuServiceFldPack();
        String thePackageBuf = new String();
        int allLen = 0;

        // APP ID
        thePackageBuf += appID;
        allLen += appID.length();

        // 功能ID
        thePackageBuf += "000013011";
        allLen += 9;

        // 包域个数
        thePackageBuf += theFldPack.printCStyle(3, 5);
        allLen += 3;

        // 设计约定ID
        String tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
                designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 机构标识
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
                nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 模型ID
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
                keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 密钥类型
        String tmpKeyTypeFlag = theFldPack.printCStyle(1, keyTypeFlag);
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, tmpKeyTypeFlag,
                tmpKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 待计算MAC数据
        byte[] tmpBuf = theFldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, bytesToMAC,
                lenOfBytesToMAC);
        allLen += tmpBuf.length;

        // encoding must name a charset that Java supports, or getBytes throws. A null value also
        // throws.
        byte[] buf = new byte[thePackageBuf.getBytes(encoding).length + tmpBuf.length];

        System.arraycopy(thePackageBuf.getBytes(encoding), 0, buf, 0, thePackageBuf.getBytes(encoding).length);
        System.arraycopy(tmpBuf, 0, buf, thePackageBuf.getBytes(encoding).length, tmpBuf.length);

        HisuCommWithHsm theConn = null;
        if (loadConfigType == 1) {
            theConn = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            theConn = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
        } else if (loadConfigType == 3) {
            theConn = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
                    connType);
        } else {
            theConn = new HisuCommWithHsm(confFile);
        }
        // The encoding is passed through so the connection handles the buffer the same way it was
        // built.
        MyTcpIPResult communicationRet = theConn.commWithHsmIn2BytesLenBytes(buf, allLen, encoding);

        if (communicationRet.getRetCode() > 0) {
            String mac = theFldPack.readFldFromStr(communicationRet.getRetStr(), communicationRet.getRetCode(),
                    HisuServiceFldTagDef.conPackFldTagMac);
            theRet.setMAC(mac);
        }

        theRet.setErrCode(communicationRet.getRetCode());
        theRet.setErrMsg(communicationRet.getRetErrMsg());

        return theRet;
    }

    /**
     * 校验数据MAC
     *
     * @param designID
     *            [IN] 唯一约定ID
     * @param nodeID
     *            [IN] 机构标识
     * @param keyModelID
     *            [IN] 密钥模型ID
     * @param keyTypeFlag
     *            [IN] 密钥类型
     * @param strToMAC
     *            [IN] 待校验MAC字符串
     * @param MAC
     *            [IN] 待校验的MAC
     * @return HisuTSSCAPIResult 对象<br>
     * @throws Exception
     *             异常
     */
    public HisuTSSCAPIResult verifyDataMACBySpecKey(String designID, String nodeID, String keyModelID, int keyTypeFlag,
            String strToMAC, String MAC) throws Exception {
        HisuTSSCAPIResult theRet = new HisuTSSCAPIResult();
        HisuServiceFldPack theFldPack = new HisuServiceFldPack();
        String thePackageBuf = new String();
        int allLen = 0;

        // APP ID
        thePackageBuf += appID;
        allLen += appID.length();

        // 功能ID
        thePackageBuf += "000013021";
        // Function ID 000013021 requests verification. It uses the same header layout as
        // calculation.
        allLen += 9;

        // 包域个数
        thePackageBuf += theFldPack.printCStyle(3, 6);
        // There are 6 fields: the five used for calculation plus the MAC to verify. This count
        // must match the fields appended.
        allLen += 3;

        // 设计约定ID
        String tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
                designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 机构标识
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
                nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 模型ID
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
                keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 密钥类型
        String tmpKeyTypeFlag = theFldPack.printCStyle(1, keyTypeFlag);
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, tmpKeyTypeFlag,
                tmpKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 待校验MAC数据
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, strToMAC,
                strToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 待校验MAC
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMac, MAC,
                MAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        byte[] buf = new byte[thePackageBuf.getBytes("GBK").length];

        System.arraycopy(thePackageBuf.getBytes("GBK"), 0, buf, 0, thePackageBuf.getBytes("GBK").length);

        HisuCommWithHsm theConn = null;
        if (loadConfigType == 1) {
            theConn = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            theConn = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
        } else if (loadConfigType == 3) {
            theConn = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
                    connType);
        } else {
            theConn = new HisuCommWithHsm(confFile);
        }

        // Only the return code and message report the verification result. No field is read from
        // the response.
        MyTcpIPResult communicationRet = theConn.commWithHsmIn2BytesLenBytes(buf, buf.length);

        theRet.setErrCode(communicationRet.getRetCode());
        theRet.setErrMsg(communicationRet.getRetErrMsg());

        return theRet;
    }

    /**
     * 校验字节串数据MAC
     *
     * @param designID
     *            [IN] 唯一约定ID
     * @param nodeID
     *            [IN] 机构标识
     * @param keyModelID
     *            [IN] 密钥模型ID
     * @param keyTypeFlag
     *            [IN] 密钥类型
     * @param bytesToMAC
     *            [IN] 待校验MAC字节串
     * @param lenOfBytesToMAC
     *            字节串数据长度
     * @param MAC
     *            [IN] 待校验的MAC
     * @return HisuTSSCAPIResult 对象<br>
     * @throws Exception
     *             异常
     */
    public HisuTSSCAPIResult verifyDataMACBySpecKeyBytes(String designID, String nodeID, String keyModelID,
            int keyTypeFlag, byte[] bytesToMAC, int lenOfBytesToMAC, String MAC) throws Exception {
        HisuTSSCAPIResult theRet = new HisuTSSCAPIResult();
        HisuServiceFldPack theFldPack = new HisuServiceFldPack();
        String thePackageBuf = new String();
        int allLen = 0;

        // APP ID
        thePackageBuf += appID;
        allLen += appID.length();

        // 功能ID
        thePackageBuf += "000013021";
        allLen += 9;

        // 包域个数
        thePackageBuf += theFldPack.printCStyle(3, 6);
        allLen += 3;

        // 设计约定ID
        String tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID,
                designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 机构标识
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
                nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 模型ID
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
                keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 密钥类型
        String tmpKeyTypeFlag = theFldPack.printCStyle(1, keyTypeFlag);
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, tmpKeyTypeFlag,
                tmpKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 待校验MAC
        tmp = theFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMac, MAC,
                MAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        thePackageBuf += tmp;
        allLen += tmp.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // 待校验MAC数据
        byte[] tmpBuf = theFldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, bytesToMAC,
                lenOfBytesToMAC);
        allLen += tmpBuf.length;

        byte[] buf = new byte[thePackageBuf.getBytes("GBK").length + tmpBuf.length];

        System.arraycopy(thePackageBuf.getBytes("GBK"), 0, buf, 0, thePackageBuf.getBytes("GBK").length);
        System.arraycopy(tmpBuf, 0, buf, thePackageBuf.getBytes("GBK").length, tmpBuf.length);

        HisuCommWithHsm theConn = null;
        if (loadConfigType == 1) {
            theConn = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            theConn = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum, connType);
        } else if (loadConfigType == 3) {
            theConn = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,
                    connType);
        } else {
            theConn = new HisuCommWithHsm(confFile);
        }

        // As in the byte calculation method, allLen is the sent length. It includes appID by
        // character count and tmpBuf by its full size.
        MyTcpIPResult communicationRet = theConn.commWithHsmIn2BytesLenBytes(buf, allLen);

        theRet.setErrCode(communicationRet.getRetCode());
        theRet.setErrMsg(communicationRet.getRetErrMsg());

        return theRet;
    }

}
