package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.commons.hashutil.HashArithmetic;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 *
 *在应用中,该类的所有方法需进行异常捕获
 *
 */



public class HisuTSSCAPI
{
    /**
     * Used only when loadConfigType is not 1, 2 or 3.
     */
    private String confFile;
    /**
     * Used only when loadConfigType is 1.
     */
    private ResourceBundle resourceBundle;	  //配置文件
    private String appID;

    /*
    * 这个字段决定通信对象的创建方式：
    * 0表示：Create Comm Object using the constructor write as HisuCommWithHsm(String confFile)，use confFile
    * 1表示：Create Comm Object using the constructor write as HisuCommWithHsm(ResourceBundle resourceBundle)，use resourceBundle
    * 2表示：Create Comm Object using the constructor write as HisuCommWithHsm(String ip, int port, int hsmMsgLen, int connTimeOut, int connNum,int connType)
    * 3表示：Create Comm Object using the constructor write as HisuCommWithHsm(String[] ipArray, int[] portArray, int[] hsmMsgLenArray, int serverCount, int timeout, int connNum, int connType)
    *
    * */
    private int loadConfigType = 0;

    //2 不需要读取配置文件，直接使用以下参数
    private String ip;
    /**
     * port and hsmMsgLen serve loadConfigType 2. connTimeOut is used by both 2 and 3.
     */
    private int port;
    private int connTimeOut;
    private int hsmMsgLen;

    //HisuCommWithHsm构造函数中使用的connNum和connType
    private int connNum = 10;
    /**
     * connNum and connType default to 10 and 1 and are passed only for loadConfigType 2 and 3.
     */
    private int connType = 1;

    //For balance function to using
    private String[] ipArray;
    /**
     * Used only for loadConfigType 3, together with ipArray.
     */
    private int[] portArray;
    private int[] hsmMsgLenArray;

    /******************************************************************************************
     *
     *
     *                                以下为具体业务功能
     *
     *
     *******************************************************************************************/

    //生成PKCS#7消息，不带证书
    public HisuTSSCAPIResult genPKCS7MsgNonCert(String designID,String nodeID,String keyModelID,String signData) throws Exception {

        // Sends designID, nodeID, keyModelID and signData as text fields in one request. Returns
        // the HSM's error code, plus the PKCS#7 message when that code is positive. Encoding and
        // communication exceptions propagate to the caller.
        HisuTSSCAPIResult result=new HisuTSSCAPIResult();
        String tmpBuf,PKCS7Msg;
        String packageBuf = new String();
        byte[] bitPackageBuf;
        HisuServiceFldPack	servicFldPack=new HisuServiceFldPack() ;
        int		offset=0;
        MyTcpIPResult ret;

        //1 打包
        //1.1 按照规范，把 域的内容、域的长度、域的字段标签 进行分别打包，域是以字节为长度单位
        //应用编号
        packageBuf = packageBuf+appID;
        // A null appID throws NullPointerException here. Its length is counted in characters.
        offset = offset+appID.length();
        //交易编号
        packageBuf = packageBuf+"000020181";
        offset = offset+9;
        //输出类型
        packageBuf = packageBuf+servicFldPack.printCStyle(3,4);
        offset = offset+3;
        //域--designID
        tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf+tmpBuf;
        offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //域---nodeID
        tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf+tmpBuf;
        offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //域---keyModelID
        tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf+tmpBuf;
        offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //域---待签名数据
        tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData,signData,signData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf+tmpBuf;
        offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // The whole text request is encoded with GBK into the byte array that is sent.
        bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);


        //2 建立HSM通信
        HisuCommWithHsm comm = null;
        //根据配置文件获取
        if(loadConfigType == 1){
            comm = new HisuCommWithHsm(resourceBundle);
        }
        //根据商用密码机IP-port获取
        else if(loadConfigType == 2){
            comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum,connType);
        }
        else if(loadConfigType == 3){
            // The server count is taken from ipArray's length, so ipArray must be set or a
            // NullPointerException is thrown here.
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,connType);
        }
        else{
            comm = new HisuCommWithHsm(confFile);
        }

        //2.1发送打包后的包
        ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

        //3 处理HSM返回包
        result.setErrCode(ret.getRetCode());

        //返回码大于0时，解析密码机返回的结果串
        if(ret.getRetCode() > 0){
            //根据号码得到这个域的内容
            PKCS7Msg=servicFldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
            result.setPKCS7Msg(PKCS7Msg);
        }

        return result;
    }

    //生成PKCS#7消息，不带证书
    public HisuTSSCAPIResult genPKCS7MsgNonCert(String designID,String nodeID,String keyModelID, byte[] signData) throws Exception {
        // Same request as the String overload, but signData is packed as a binary field placed
        // after the text fields.
        HisuTSSCAPIResult result=new HisuTSSCAPIResult();
        String tmpBuf,PKCS7Msg;
        String packageBuf = new String();
        byte[] bitPackageBuf;
        HisuServiceFldPack	servicFldPack=new HisuServiceFldPack();
        int		offset=0;
        MyTcpIPResult ret;

        //注意不要反了，STR在前面，STR在前面
        //1 打包
        //应用编号
        packageBuf = packageBuf+appID;
        offset = offset+appID.length();
        //交易编号
        packageBuf = packageBuf+"000020181";
        offset = offset+9;
        //输出类型
        packageBuf = packageBuf+servicFldPack.printCStyle(3,4);
        offset = offset+3;
        //域：designID
        tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf+tmpBuf;
        offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //域：nodeID
        tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf+tmpBuf;
        offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //域：keyModelID
        tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf+tmpBuf;
        offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //域：待签名数据
        byte[] tmpBitBuf = servicFldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData,signData,signData.length);
        offset = offset + tmpBitBuf.length;

        //最后进行组装
        bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
        System.arraycopy(tmpBitBuf,0,bitPackageBuf,packageBuf.getBytes("GBK").length,tmpBitBuf.length);

        //2 建立HSM通信
        //需要根据不同的配置参数创建相应的类对象
        HisuCommWithHsm comm = null;

        //根据配置文件获取
        if(loadConfigType == 1){
            comm = new HisuCommWithHsm(resourceBundle);
        }
        //根据商用密码机IP-port获取
        else if(loadConfigType == 2){
            comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum,connType);
        }
        else if(loadConfigType == 3){
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,connType);
        }
        else{
            comm = new HisuCommWithHsm(confFile);
        }

        ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

        //3 处理HSM返回包
        result.setErrCode(ret.getRetCode());

        //返回码大于0时，解析密码机返回的结果串
        if(ret.getRetCode() > 0){
            //根据号码得到这个域的内容
            PKCS7Msg=servicFldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
            result.setPKCS7Msg(PKCS7Msg);
        }

        return result;
    }

    //生成PKCS#7消息，不带证书，可指定摘要算法
    public HisuTSSCAPIResult genPKCS7MsgNonCert(String designID,String nodeID,String keyModelID, byte[] signData, int digestMode) throws Exception {
        // Output type 7 adds isSignDigest, digestMode and digestData fields. How signData is sent
        // depends on its length.
        HisuTSSCAPIResult result=new HisuTSSCAPIResult();
        String tmpBuf,PKCS7Msg;
        String packageBuf = new String();
        byte[] bitPackageBuf;
        HisuServiceFldPack	servicFldPack=new HisuServiceFldPack() ;
        int		offset=0;
        MyTcpIPResult ret;

        //注意不要反了，STR在前面，STR在前面
        //1 打包
        //应用编号
        packageBuf = packageBuf+appID;
        offset = offset+appID.length();
        //交易编号
        packageBuf = packageBuf+"000020181";
        offset = offset+9;
        //对象类型
        packageBuf = packageBuf+servicFldPack.printCStyle(3,7);
        offset = offset+3;
        //域：designID
        tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf+tmpBuf;
        offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //域：nodeID
        tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf+tmpBuf;
        offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //域：keyModelID
        tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf+tmpBuf;
        offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //对signData的判断，则基于 对HSM发送短数据以及发送长数据的情况
        byte[] tmpBitBuf = null;
        //变量值，签名数据签名模式，签名结果
        String isSignDigest = "";
        String digestData = "";
        // Data shorter than 1984 bytes goes to the HSM as is, with isSignDigest 0. From 1984 bytes
        // on, the sign data field is sent empty, isSignDigest is 1, and only the locally computed
        // digest is sent. So a 1983-byte input is sent whole and a 1984-byte input is hashed.
        if (signData.length < 1984) {
            //当签名数据长度小于1984个字节的时候，把原报文发送给密码机

            //域：待签名数据
            tmpBitBuf=servicFldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData,signData,signData.length);
            offset = offset + tmpBitBuf.length;

            //签名数据签名模式
            isSignDigest = String.valueOf(0);
            tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIsSignDigest,isSignDigest,isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf = packageBuf+tmpBuf;
            offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

            //摘要算法标识符
            String strDigestMode = String.valueOf(digestMode);
            tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode,strDigestMode,isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf = packageBuf+tmpBuf;
            offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

            //数据摘要（此处为空）
            tmpBuf=servicFldPack.putFldIntoStr("digestData",digestData,digestData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf = packageBuf+tmpBuf;
            offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        }else{
            //不小于1984，下载公钥，在本地计算签名数据摘要，摘要数据发送给密码机

            //域：待签名数据
            tmpBitBuf=servicFldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData,"".getBytes(),0);
            offset = offset + tmpBitBuf.length;

            //签名数据签名模式
            isSignDigest = String.valueOf(1);
            tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIsSignDigest,isSignDigest,isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf = packageBuf+tmpBuf;
            offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

            //摘要算法标识符
            String strDigestMode = String.valueOf(digestMode);
            tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode,strDigestMode,isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf = packageBuf+tmpBuf;
            offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

            //获取公钥，计算签名数据摘要
            HisuTSSCAPIResult pkret = this.downRSAKey(designID, nodeID, keyModelID);
            String pkValue = pkret.getKeyValue();
            // Only modes 1, 2 and 3 produce a digest. Any other digestMode leaves digestData
            // empty, so an empty digest field is sent. The downloaded key value is used only by
            // the SM3 branch.
            if(digestMode == 1){
                digestData = HashArithmetic.SHA1(signData);
            }else if(digestMode == 2){
                digestData = HashArithmetic.SM3(signData,pkValue);
            }else if(digestMode == 3){
                digestData = HashArithmetic.SHA256(signData);
            }

            //生成数据摘要
            tmpBuf=servicFldPack.putFldIntoStr("digestData",digestData,digestData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf = packageBuf+tmpBuf;
            offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        }

        //最后进行组装
        bitPackageBuf = new byte[packageBuf.getBytes("GBK").length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
        System.arraycopy(tmpBitBuf,0,bitPackageBuf,packageBuf.getBytes("GBK").length,tmpBitBuf.length);

        //2 建立HSM通信
        //需要根据不同的配置参数创建相应的类对象
        HisuCommWithHsm comm = null;

        //根据配置文件获取
        if(loadConfigType == 1){
            comm = new HisuCommWithHsm(resourceBundle);
        }
        //根据商用密码机IP-port获取
        else if(loadConfigType == 2){
            comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum,connType);
        }
        else if(loadConfigType == 3){
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,connType);
        }
        else{
            comm = new HisuCommWithHsm(confFile);
        }

        ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

        //3 处理HSM返回包
        result.setErrCode(ret.getRetCode());

        //返回码大于0时，解析密码机返回的结果串
        if(ret.getRetCode() > 0){
            //根据号码得到这个域的内容
            PKCS7Msg=servicFldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
            result.setPKCS7Msg(PKCS7Msg);
        }

        return result;
    }

    //生成PKCS#7消息，不带证书，摘要在本地计算后以十六进制串发送
    public HisuTSSCAPIResult genPKCS7MsgNonCertJNGJJ(String designID,String nodeID,String keyModelID, byte[] signData, int digestMode) throws Exception {
        // Output type 8 always hashes signData locally and sends the digest in the sign data
        // field, with isHexData set to 1.
        HisuTSSCAPIResult result=new HisuTSSCAPIResult();
        String tmpBuf,PKCS7Msg;
        String packageBuf = new String();
        byte[] bitPackageBuf;
        HisuServiceFldPack	servicFldPack=new HisuServiceFldPack() ;
        int		offset=0;
        MyTcpIPResult ret;

        //1 打包
        //应用编号
        packageBuf = packageBuf+appID;
        offset = offset+appID.length();
        //交易编号
        packageBuf = packageBuf+"000020181";
        offset = offset+9;
        //对象类型
        packageBuf = packageBuf+servicFldPack.printCStyle(3,8);
        offset = offset+3;
        //域：designID
        tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf+tmpBuf;
        offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //域：nodeID
        tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf+tmpBuf;
        offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //域：keyModelID
        tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf+tmpBuf;
        offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        byte[] tmpBitBuf = null;
        //变量值，签名数据签名模式，签名结果
        String digestData = "";
        //签名数据签名模式
        String isSignDigest = String.valueOf(0);
        tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIsSignDigest,isSignDigest,isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf+tmpBuf;
        offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //摘要算法标识符
        String strDigestMode = String.valueOf(digestMode);
        tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDigestMode,strDigestMode,isSignDigest.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf+tmpBuf;
        offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //下载密钥，并在本地进行摘要运算
        HisuTSSCAPIResult pkret = this.downRSAKey(designID, nodeID, keyModelID);
        pkret.getKeyValue();
        // This method always hashes locally, whatever the data size, and sends the result in the
        // sign data field. An unknown digestMode adds no sign data field at all.
        if(digestMode == 1){
            digestData = HashArithmetic.SHA1(signData);
            tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, digestData,digestData.length());
            packageBuf = packageBuf+tmpBuf;
            offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        }else if(digestMode == 2){
            digestData = HashArithmetic.SM3(signData);
            // The SM3 digest is appended to a fixed prefix, and the combined string is sent as the
            // sign data. Its length is given in characters, which matches the byte count only
            // while the string holds single-byte characters.
            String newSignData = "314C301906092A864886F70D010903310C060A2A811CCF550601040201302F06092A864886F70D01090431220420"+digestData;
            tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, newSignData,newSignData.length());
            packageBuf = packageBuf+tmpBuf;
            offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        }else if(digestMode == 3){
            digestData = HashArithmetic.SHA256(signData);
            tmpBuf=servicFldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagSignData, digestData,digestData.length());
            packageBuf = packageBuf+tmpBuf;
            offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        }

        // The digestData field is still sent, but empty, since the digest goes in the sign data
        // field instead.
        tmpBuf=servicFldPack.putFldIntoStr("digestData","",0);
        packageBuf = packageBuf+tmpBuf;
        offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        String isHexData = String.valueOf(1);
        tmpBuf=servicFldPack.putFldIntoStr("isHexData",isHexData,isHexData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf = packageBuf+tmpBuf;
        offset = offset+tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        //最后进行组装
        bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);

        //2 建立HSM通信
        //需要根据不同的配置参数创建相应的类对象
        HisuCommWithHsm comm = null;

        //根据配置文件获取
        if(loadConfigType == 1){
            comm = new HisuCommWithHsm(resourceBundle);
        }
        //根据商用密码机IP-port获取
        else if(loadConfigType == 2){
            comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, connNum,connType);
        }
        else if(loadConfigType == 3){
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray, ipArray.length, connTimeOut, connNum,connType);
        }
        else{
            comm = new HisuCommWithHsm(confFile);
        }

        ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, bitPackageBuf.length);

        //3 处理HSM返回包
        result.setErrCode(ret.getRetCode());

        //返回码大于0时，解析密码机返回的结果串
        if(ret.getRetCode() > 0){
            //根据号码得到这个域的内容
            PKCS7Msg=servicFldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagPKCS7Msg);
            result.setPKCS7Msg(PKCS7Msg);
        }

        return result;
    }



}
