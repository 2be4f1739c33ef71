package cn.landaria.connPool.api.soms;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;

import java.util.ResourceBundle;

/**
 * Client for the DP key services. Each request is the appID, a 9-char packet name, a 3-char field
 * count and then tagged fields, sent through a HisuCommWithHsm chosen by loadConfigType.
 */
public class HisuSOMSAPIForDP {
    private String confFile;//配置文件

    private ResourceBundle resourceBundle;//加载方式为1时使用的配置资源
    private String appID;//调用此api的程序的标识
    /**
     * The default 0 falls into the config-file branch, so confFile is used unless another type is
     * set.
     */
    private int loadConfigType = 0;//加载配置的方式；1：使用resourceBundle；2：使用单个IP和端口；3：使用IP和端口数组；其他：使用配置文件

    //密码机IP地址
    private String serverIP;
    //密码机端口号
    private int serverPort;
    //密码机超时时间
    private int timeOut;
    //密码机通讯包最大长度
    private int hsmMsgLen;
    //连接密码机的数量
    private int connNum = 10;
    //连接类型
    private int connType = 1;

    private String[] ipArray;
    private int[] portArray;

    private int[] hsmMsgLenArray;

    /**
     * Asks for a key from five fields. Any null argument throws NullPointerException while the
     * packet is built, before anything is sent.
     */
    public HisuSOMSAPIResultForDP universalGenKeyByZMK(String designID, String nodeID, String keyModelID, String keyIndex, String algMode) throws Exception {

        HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();

        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String tmpBuf = new String();

        String packageBuf = new String();
        int offset = 0;

        //////// APPID
        packageBuf += appID;
        // appID must be set. A null value is appended as "null", and then length() throws.
        offset += appID.length();

        //////// 包头名称
        packageBuf += "000002591";
        // The packet name is always 9 chars. A name of another length also needs this 9 changed.
        offset += 9;

        //////// 包体字段的个数
        packageBuf += fldPack.printCStyle(3, 5);
        // printCStyle(3, 5) writes the field count in 3 chars. The 5 must equal the number of
        // fields appended below, so adding or removing a field means changing it.
        offset += 3;

        /////// designID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        // Field lengths are byte counts in HisuDataCharacterSet's charset, not char counts, so
        // each byte of a multibyte value is counted.
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //////nodeID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyModelID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyIndex
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// algMode
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAlgMode, algMode, algMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        HisuCommWithHsm comm = null;

        // A new HisuCommWithHsm is built on every call from the current settings. Any value other
        // than 1, 2 or 3 uses confFile.
        if (loadConfigType == 1) {
            //从resourceBundle读取配置信息
            comm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            //使用单个IP和端口
            comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
        } else if (loadConfigType == 3) {
            //使用IP和端口数组
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
        } else {
            // Also reached when loadConfigType is 0.
            comm = new HisuCommWithHsm(confFile);
        }

        // The whole packet is encoded as GBK here, whatever charset was used for the field lengths
        // above.
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        // The byte array length is sent here, so offset has no effect in this method.
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

        // Response fields are read only for a positive return code, and that code is passed as the
        // length to readFldFromStr. On zero or a negative code the key and check values stay
        // unset.
        if (ret.getRetCode() > 0) {
            String keyValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValue);
            result.setKeyValue(keyValue);
            String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
            result.setCheckValue(checkValue);
        }

        // errCode is always set to the raw return code, positive on success, so callers must not
        // treat a non-zero errCode as failure.
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return result;
    }

    /**
     * Takes two parameter sets of seven each. The second set uses the 01 tags and is appended
     * after the first, giving 14 fields.
     */
    public HisuSOMSAPIResultForDP universalExpKeyBySpecKey(String designID, String nodeID, String keyModelID, String keyIndex, String UDKGene, String SKGene, String SKMode,
                                                           String designID01, String nodeID01, String keyModelID01, String keyIndex01, String UDKGene01, String SKGene01, String SKMode01) throws Exception {

        HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();

        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String tmpBuf = new String();

        String packageBuf = new String();
        int offset = 0;

        //////// APPID
        packageBuf += appID;
        offset += appID.length();

        //////// 包头名称
        packageBuf += "000002601";
        offset += 9;

        //////// 包体字段的个数
        packageBuf += fldPack.printCStyle(3, 14);
        // The 14 must match the fields appended below, seven without the 01 suffix and seven with
        // it.
        offset += 3;

        /////// designID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //////nodeID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyModelID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyIndex
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// UDKGene
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene, UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// SKGene
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene, SKGene, SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// SKMode
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKMode, SKMode, SKMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// designID01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID01, designID01, designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //////nodeID01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01, nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyModelID01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01, keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyIndex01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex01, keyIndex01, keyIndex01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// UDKGene01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagUDKGene01, UDKGene01, UDKGene01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// SKGene01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKGene01, SKGene01, SKGene01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// SKMode01
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSKMode01, SKMode01, SKMode01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        HisuCommWithHsm comm = null;

        if (loadConfigType == 1) {
            //从resourceBundle读取配置信息
            comm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            //使用单个IP和端口
            comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
        } else if (loadConfigType == 3) {
            //使用IP和端口数组
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
        } else {
            comm = new HisuCommWithHsm(confFile);
        }

        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

        // A success returns the exported key under the KeyValueByKey tag rather than KeyValue,
        // along with the check value.
        if (ret.getRetCode() > 0) {
            String keyValueByKey = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagKeyValueByKey);
            result.setKeyValueByKey(keyValueByKey);
            String checkValue = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCheckValue);
            result.setCheckValue(checkValue);
        }

        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return result;
    }

    /**
     * Encrypts plainText. Seven string fields come first and plainText is added last as raw bytes,
     * so the count is 8. A null plainText or string argument throws NullPointerException.
     */
    public HisuSOMSAPIResultForDP universalEncryptDataByKeyByZMK(String designID, String nodeID, String keyModelID, String keyIndex, String keyValueByKey, String encMode, String IV, byte[] plainText) throws Exception {
        HisuSOMSAPIResultForDP result = new HisuSOMSAPIResultForDP();

        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String tmpBuf = new String();
        byte[] tmpBitBuf;

        String packageBuf = new String();
        int offset = 0;

        //////// APPID
        packageBuf += appID;
        offset += appID.length();

        //////// 包头名称
        packageBuf += "000002611";
        offset += 9;

        //////// 包体字段的个数
        packageBuf += fldPack.printCStyle(3, 8);
        // 8 = 7 string fields + 1 byte field. The byte field must stay last, because it is copied
        // after the string part.
        offset += 3;

        /////// designID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, designID, designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //////nodeID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, nodeID, nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyModelID
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID, keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyIndex
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex, keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// keyValueByKey
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyValueByKey, keyValueByKey, keyValueByKey.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// encMode
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode, encMode, encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// IV
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV, IV, IV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        /////// plainText
        tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagPlainText, plainText, plainText.length);
        // plainText is packed as bytes and never turned into a String, so it does not go through
        // GBK encoding, which could change arbitrary binary bytes.
        offset += tmpBitBuf.length;

        // Buffer = GBK bytes of the string part, followed directly by the packed plainText field.
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, packageBuf.getBytes("GBK").length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes("GBK").length, tmpBitBuf.length);

        HisuCommWithHsm comm = null;

        if (loadConfigType == 1) {
            //从resourceBundle读取配置信息
            comm = new HisuCommWithHsm(resourceBundle);
        } else if (loadConfigType == 2) {
            //使用单个IP和端口
            comm = new HisuCommWithHsm(serverIP, serverPort, hsmMsgLen, timeOut, connNum, connType);
        } else if (loadConfigType == 3) {
            //使用IP和端口数组
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, timeOut, connNum, connType);
        } else {
            comm = new HisuCommWithHsm(confFile);
        }

        // offset is sent as the length instead of the array length, so it must count every byte
        // placed in bitPackageBuf. appID is counted in chars, and the string fields in
        // HisuDataCharacterSet bytes, while the buffer holds GBK bytes. The two totals agree only
        // when these encodings give the same byte counts.
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);

        if (ret.getRetCode() > 0) {
            String cipherText = fldPack.readFldFromStr(ret.getRetStr(), ret.getRetCode(), HisuServiceFldTagDef.conPackFldTagCipherText);
            result.setCipherText(cipherText);
        }

        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());

        return result;
    }

}
