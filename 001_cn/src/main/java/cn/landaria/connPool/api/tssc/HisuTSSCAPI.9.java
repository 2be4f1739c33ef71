package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Client for MAC requests to the HSM. Each public method builds one tagged request (appID, a
 * 9-character code, a 3-digit field count, then the fields), sends it and copies the reply into a
 * HisuTSSCAPIResult. connNum defaults to 10, connType to 1, and loadConfigType to 0, which selects
 * confFile.
 */
public class HisuTSSCAPI {
    private String confFile;
    private ResourceBundle resourceBundle;
    private String appID;
    private int loadConfigType = 0;
    private String ip;
    private int port;
    private int connTimeOut;
    private int hsmMsgLen;
    private int connNum = 10;
    private int connType = 1;
    private String[] ipArray;
    private int[] portArray;
    private int[] hsmMsgLenArray;
            
    /* 
     * 对取得的数据做MAC(Message authentication code）校验码计算
     *
     * response ：the HisuTSSCAPIResult returned, holding the MAC on success
     * x20_design_id ：design ID
     * x20_node_id: node ID
     * x20_key_model_id：key model ID
     * keytype_flag: key type flag
     * mac_data：data for mac
     *
     */
    public HisuTSSCAPIResult calculateDataMACOfUPayBySpecKey(String x20_design_id, String x20_node_id,  //对指定数据做MAC
            String x20_key_model_id, int keytype_flag, String mac_data)
            throws Exception {

        HisuTSSCAPIResult response = new HisuTSSCAPIResult(); //返回结果

        //construct the protocal
        HisuServiceFldPack fp = new HisuServiceFldPack(); //字段解析工具
        String package_buf = new String();		//请求报文
        int m_SendLen = 0; //发送报文长度

        // A null appID is appended as text and then throws at the length count on the next line.
        package_buf += appID; // 设置报文开头
        m_SendLen += appID.length(); //计算长度
        // Both MAC calculation methods send this same code; only the encoding of the data field
        // differs. Header pieces are counted by hand: 9 for this code and 3 for the field count
        // below.
        package_buf += "000013031";
        m_SendLen += 9;
        // The count must equal the number of fields appended below. Here there are five: design
        // ID, node ID, key model ID, key type flag and MAC data. Adding or removing a field means
        // changing this number.
        package_buf += fp.printCStyle(3, 5);/* 3位/5=报文包体数量*/
        m_SendLen += 3;
        // Each field length is the byte count in the HisuDataCharacterSet charset, not the
        // character count, so multibyte text is sized by its encoded form. A null argument fails
        // here with NullPointerException.
        String str_buf = fp.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagDesignID, x20_design_id, x20_design_id
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        str_buf = fp.putFldIntoStr(
                HisuServiceFldTagDef.confPackFldTagNodeID, x20_node_id, x20_node_id
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        str_buf = fp.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTabKeyModelID, x20_key_model_id, x20_key_model_id
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        String keytype_flag_str = fp.printCStyle(1, keytype_flag);/* 1位/keytype_flag */
        str_buf = fp.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag,
                keytype_flag_str, keytype_flag_str
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        str_buf = fp.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData,
                mac_data, mac_data
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        byte [] sendBuf = new byte[package_buf.getBytes("GBK").length];
		System.arraycopy(package_buf.getBytes("GBK"), 0, sendBuf, 0, package_buf.getBytes("GBK").length);
        /*
         * send msg to HSM
         */

        HisuCommWithHsm hc = null;
        // loadConfigType picks the connection source: 1 is the resource bundle, 2 a single ip and
        // port, 3 the address arrays, and anything else, including the default 0, the config file.
        // With 3, ipArray must not be null, since its length is passed as the entry count. A new
        // HisuCommWithHsm is built on every call.
        if (loadConfigType == 1)
			hc = new HisuCommWithHsm(resourceBundle);
		else if (loadConfigType == 2)
			hc = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		else if (loadConfigType == 3)
			hc = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
        else
			hc = new HisuCommWithHsm(confFile);
        MyTcpIPResult tir = hc.commWithHsmIn2BytesLenBytes(sendBuf, sendBuf.length);
        // retCode doubles as the reply length handed to readFldFromStr. Only a positive value is
        // parsed for the MAC; zero or a negative value leaves the MAC unset.
        if (tir.getRetCode() > 0) {
            String fld_value = fp.readFldFromStr(tir.getRetStr(), tir
                    .getRetCode(), HisuServiceFldTagDef.conPackFldTagMac);
            response.setMAC(fld_value);
        }

        /* error msg or exception handling */

        response.setErrCode(tir.getRetCode());
        response.setErrMsg(tir.getRetErrMsg());
        return response;
    }

    /* 对二进制取得的数据做MAC(Message authentication code）校验码计算
     *
     * response ：the HisuTSSCAPIResult returned, holding the MAC on success
     * x20_design_id ：design ID
     * x20_node_id: node ID
     * x20_key_model_id：key model ID
     * keytype_flag: key type flag
     * mac_data：data for mac
     * mac_datalen：数据长度
     * 
     */
    public HisuTSSCAPIResult calculateDataMACOfUPayBySpecKeyBytes(String x20_design_id, String x20_node_id,  //对指定数据做MAC
            String x20_key_model_id, int keytype_flag, byte[] mac_data, int mac_datalen)
            throws Exception {

        // mac_datalen is passed to putBitFldIntoStr as the data length, separately from the array
        // itself.
        HisuTSSCAPIResult response = new HisuTSSCAPIResult(); //返回结果

        //construct the protocal
        HisuServiceFldPack fp = new HisuServiceFldPack(); //字段解析工具
        String package_buf = new String();		//请求报文
        int m_SendLen = 0; //发送报文长度

        package_buf += appID; // 设置报文开头
        m_SendLen += appID.length(); //计算长度
        package_buf += "000013031";
        m_SendLen += 9;
        // Five fields, the same as the string variant. The binary data counts as one of them.
        package_buf += fp.printCStyle(3, 5);/* 3位/5=报文包体数量*/
        m_SendLen += 3;
        String str_buf = fp.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagDesignID, x20_design_id, x20_design_id
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        str_buf = fp.putFldIntoStr(
                HisuServiceFldTagDef.confPackFldTagNodeID, x20_node_id, x20_node_id
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        str_buf = fp.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTabKeyModelID, x20_key_model_id, x20_key_model_id
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        String keytype_flag_str = fp.printCStyle(1, keytype_flag);/* 1位/keytype_flag */
        str_buf = fp.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag,
                keytype_flag_str, keytype_flag_str
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        // The binary data stays a byte array and is joined after the GBK-encoded text, so it has
        // to remain the last field. Anything appended to package_buf after this point would land
        // ahead of it in sendBuf.
        byte[] bits_buf = fp.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, mac_data, mac_datalen);
        m_SendLen += bits_buf.length;
        
        byte [] sendBuf = new byte[package_buf.getBytes("GBK").length + bits_buf.length];
		System.arraycopy(package_buf.getBytes("GBK"), 0, sendBuf, 0, package_buf.getBytes("GBK").length);
		System.arraycopy(bits_buf, 0, sendBuf, package_buf.getBytes("GBK").length, bits_buf.length);
        /*
         * send msg to HSM
         */

        HisuCommWithHsm hc = null;
        if (loadConfigType == 1)
			hc = new HisuCommWithHsm(resourceBundle);
		else if (loadConfigType == 2)
			hc = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		else if (loadConfigType == 3)
			hc = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
        else
			hc = new HisuCommWithHsm(confFile);
        // The running m_SendLen, not sendBuf.length, is passed as the length to send. Every byte
        // added to sendBuf, text or binary, has to be counted into m_SendLen as well.
        MyTcpIPResult tir = hc.commWithHsmIn2BytesLenBytes(sendBuf, m_SendLen);

        if (tir.getRetCode() > 0) {
            String fld_value = fp.readFldFromStr(tir.getRetStr(), tir
                    .getRetCode(), HisuServiceFldTagDef.conPackFldTagMac);
            response.setMAC(fld_value);
        }
        /* error msg or exception handling */
        response.setErrCode(tir.getRetCode());
        response.setErrMsg(tir.getRetErrMsg());

        return response;
    }
    
    /* 
     * 对取得的数据验证MAC(Message authentication code）校验码
     *
     * response ：the HisuTSSCAPIResult returned
     * x20_design_id ：design ID
     * x20_node_id: node ID
     * x20_key_model_id：key model ID
     * keytype_flag: key type flag
     * mac_data：data for mac
     * mac_value：MAC to verify
     *
     */
    public HisuTSSCAPIResult verifyDataMACOfUPayBySpecKey(String x20_design_id, String x20_node_id,  //验证指定数据的MAC
            String x20_key_model_id, int keytype_flag, String mac_data, String mac_value)
            throws Exception {

        HisuTSSCAPIResult response = new HisuTSSCAPIResult(); //返回结果

        //construct the protocal
        HisuServiceFldPack fp = new HisuServiceFldPack(); //字段解析工具
        String package_buf = new String();		//请求报文
        int m_SendLen = 0; //发送报文长度

        package_buf += appID; // 设置报文开头
        m_SendLen += appID.length(); //计算长度
        // Both verify methods share this code, and their field count is one higher because of the
        // extra MAC field.
        package_buf += "000013041";
        m_SendLen += 9;
        // Six fields: the five of the calculate request plus the MAC to verify.
        package_buf += fp.printCStyle(3, 6);/* 3位/6=报文包体数量*/
        m_SendLen += 3;
        String str_buf = fp.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagDesignID, x20_design_id, x20_design_id
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        str_buf = fp.putFldIntoStr(
                HisuServiceFldTagDef.confPackFldTagNodeID, x20_node_id, x20_node_id
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        str_buf = fp.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTabKeyModelID, x20_key_model_id, x20_key_model_id
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        String keytype_flag_str = fp.printCStyle(1, keytype_flag);/* 1位/keytype_flag */
        str_buf = fp.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag,
                keytype_flag_str, keytype_flag_str
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        str_buf = fp.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData,
                mac_data, mac_data
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        str_buf = fp.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMac,
        		mac_value, mac_value.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        byte [] sendBuf = new byte[package_buf.getBytes("GBK").length];
		System.arraycopy(package_buf.getBytes("GBK"), 0, sendBuf, 0, package_buf.getBytes("GBK").length);

        /*
         * send msg to HSM
         */

        HisuCommWithHsm hc = null;
        if (loadConfigType == 1)
			hc = new HisuCommWithHsm(resourceBundle);
		else if (loadConfigType == 2)
			hc = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		else if (loadConfigType == 3)
			hc = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
        else
			hc = new HisuCommWithHsm(confFile);
        // The verify reply is not parsed. Whether the MAC matched is told only by the error code
        // and message below.
        MyTcpIPResult tir = hc.commWithHsmIn2BytesLenBytes(sendBuf, sendBuf.length);

        /* error msg or exception handling */

        response.setErrCode(tir.getRetCode());
        response.setErrMsg(tir.getRetErrMsg());

        return response;
    }

    /* 对二进制取得的数据验证MAC(Message authentication code）校验码
     *
     * response ：the HisuTSSCAPIResult returned
     * x20_design_id ：design ID
     * x20_node_id: node ID
     * x20_key_model_id：key model ID
     * keytype_flag: key type flag
     * mac_data：data for mac
     * mac_datalen：数据长度
     * mac_value：MAC to verify
     * 
     */
    public HisuTSSCAPIResult verifyDataMACOfUPayBySpecKeyBytes(String x20_design_id, String x20_node_id,  //验证指定数据的MAC
            String x20_key_model_id, int keytype_flag, byte[] mac_data, int mac_datalen, String mac_value)
            throws Exception {

        HisuTSSCAPIResult response = new HisuTSSCAPIResult(); //返回结果

        //construct the protocal
        HisuServiceFldPack fp = new HisuServiceFldPack(); //字段解析工具
        String package_buf = new String();		//请求报文
        int m_SendLen = 0; //发送报文长度

        package_buf += appID; // 设置报文开头
        m_SendLen += appID.length(); //计算长度
        package_buf += "000013041";
        m_SendLen += 9;
        // Six fields, the same as the string verify request, though in a different order.
        package_buf += fp.printCStyle(3, 6);/* 3位/6=报文包体数量*/
        m_SendLen += 3;
        String str_buf = fp.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagDesignID, x20_design_id, x20_design_id
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        str_buf = fp.putFldIntoStr(
                HisuServiceFldTagDef.confPackFldTagNodeID, x20_node_id, x20_node_id
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        str_buf = fp.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTabKeyModelID, x20_key_model_id, x20_key_model_id
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        String keytype_flag_str = fp.printCStyle(1, keytype_flag);/* 1位/keytype_flag */
        str_buf = fp.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag,
                keytype_flag_str, keytype_flag_str
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        str_buf = fp.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMac,
        		mac_value, mac_value.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        // Here the MAC field comes before the data, the reverse of the string variant, because the
        // binary data field must be last in sendBuf.
        byte[] bits_buf = fp.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, mac_data, mac_datalen);
        m_SendLen += bits_buf.length;
        
        byte [] sendBuf = new byte[package_buf.getBytes("GBK").length + bits_buf.length];
		System.arraycopy(package_buf.getBytes("GBK"), 0, sendBuf, 0, package_buf.getBytes("GBK").length);
		System.arraycopy(bits_buf, 0, sendBuf, package_buf.getBytes("GBK").length, bits_buf.length);
        /*
         * send msg to HSM
         */

        HisuCommWithHsm hc = null;
        if (loadConfigType == 1)
			hc = new HisuCommWithHsm(resourceBundle);
		else if (loadConfigType == 2)
			hc = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		else if (loadConfigType == 3)
			hc = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
        else
			hc = new HisuCommWithHsm(confFile);
        // As in the calculate variant, m_SendLen is the length sent, so it must cover both the
        // text part and bits_buf.
        MyTcpIPResult tir = hc.commWithHsmIn2BytesLenBytes(sendBuf, m_SendLen);

        /* error msg or exception handling */

        response.setErrCode(tir.getRetCode());
        response.setErrMsg(tir.getRetErrMsg());

        return response;
    }
    
    /* 
     * 对输入的KEY做校验码计算
     *
     * response ：the HisuTSSCAPIResult returned, holding the MAC on success
     * x20_design_id ：design ID
     * x20_node_id: node ID
     * x20_key_model_id：key model ID
     * keyValueByKey: key value encrypt by key
     * dataToMAC: data for mac
     *
     */
    
    public HisuTSSCAPIResult calculateKeyMACOfUPayBySpecKey(String x20_design_id,
    		String x20_node_id, String x20_key_model_id,
            String keyValueByKey, String dataToMAC)
            throws Exception {

        HisuTSSCAPIResult response = new HisuTSSCAPIResult(); //返回结果

        //construct the protocal
        HisuServiceFldPack fp = new HisuServiceFldPack(); //字段解析工具
        String package_buf = new String();		//请求报文
        int m_SendLen = 0; //发送报文长度

        package_buf += appID; // 设置报文开头
        m_SendLen += appID.length(); //计算长度
        // This code is used only by the key MAC request. Its field layout swaps the key type flag
        // for the key value.
        package_buf += "000013051";
        m_SendLen += 9;
        // Five fields: design ID, node ID, key model ID, the key value and the data to MAC.
        package_buf += fp.printCStyle(3, 5);/* 3位/ 5=报文包体数量*/
        m_SendLen += 3;
        
        String str_buf = fp.putFldIntoStr(
        		HisuServiceFldTagDef.conPackFldTagDesignID, x20_design_id, x20_design_id
                .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        str_buf = fp.putFldIntoStr(
                HisuServiceFldTagDef.confPackFldTagNodeID, x20_node_id, x20_node_id
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        str_buf = fp.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTabKeyModelID, x20_key_model_id, x20_key_model_id
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        // The key value is sent as an ordinary text field, sized by its bytes in the
        // HisuDataCharacterSet charset like the IDs.
        str_buf = fp.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagKeyValueByKey, keyValueByKey, keyValueByKey
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        str_buf = fp.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData,
                dataToMAC, dataToMAC
                        .getBytes(HisuDataCharacterSet.getCharSetName()).length);
        package_buf += str_buf;
        m_SendLen += str_buf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        byte [] sendBuf = new byte[package_buf.getBytes("GBK").length];
		System.arraycopy(package_buf.getBytes("GBK"), 0, sendBuf, 0, package_buf.getBytes("GBK").length);
        /*
         * send msg to HSM
         */

        HisuCommWithHsm hc = null;
        if (loadConfigType == 1)
			hc = new HisuCommWithHsm(resourceBundle);
		else if (loadConfigType == 2)
			hc = new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
		else if (loadConfigType == 3)
			hc = new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
        else
			hc = new HisuCommWithHsm(confFile);
        MyTcpIPResult tir = hc.commWithHsmIn2BytesLenBytes(sendBuf, sendBuf.length);
        if (tir.getRetCode() > 0) {
            String fld_value = fp.readFldFromStr(tir.getRetStr(), tir
                    .getRetCode(), HisuServiceFldTagDef.conPackFldTagMac);
            response.setMAC(fld_value);
        }

        /* error msg or exception handling */

        response.setErrCode(tir.getRetCode());
        response.setErrMsg(tir.getRetErrMsg());
        return response;
    }
    
}
