package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.HisuStrFunGrp;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

public class HisuTSSCAPI {


    /*****************************************通信相关变量******************************************/
    //配置文件
    private String      confFile;
    //资源包(可由外部传入)
    private ResourceBundle resourceBundle;
    //SOCKET_HSM连接参数
    private String      ip;              //SOCKET地址
    private int         port;            //socket端口
    private int         connTimeOut;     //连接超时时间
    private int         hsmMsgLen;       //报文报头长度
    private int				  connNum=10;    //连接数

    //加密机配置模式 1：使用资源包, 2：单个连接参数, 3：多个连接参数, 其他：使用配置文件
    private int loadConfigType = 0;
    //1单个,2多个
    private int connType = 1;

    //多个SOCKET_HSM连接参数
    private String[]     ipArray;              //SOCKET地址
    private int[]        portArray;            //socket端口
    private int[]        hsmMsgLenArray;       //报文报头长度

    /************************************************************************************************/

    /*****************************************业务相关变量******************************************/
    //标识应用编号
    private String      appID;
    /************************************************************************************************/




    /**
     * 指定密钥进行加密(传入二进制对象)
     * @param designID
     * @param nodeID
     * @param keyModelID
     * @param dataTypeFlag
     * @param encMode
     * @param IV
     * @param plainText
     * @param lenOfPlainText
     * @return
     * @throws Exception
     */
    public HisuTSSCAPIResult encryptDataBySpecKeyBytes(String designID,
                                                   String nodeID,
                                                   String keyModelID,
                                                   int dataTypeFlag,
                                                   int encMode,
                                                   String IV,
                                                   byte[] plainText,
                                                   int lenOfPlainText) throws Exception {

        //创建解析出来的返回值
        HisuTSSCAPIResult result     = new HisuTSSCAPIResult();
        //创建PACKAGE
        HisuServiceFldPack  fldPack1 = new HisuServiceFldPack();
        //先运算下传入的数据类型
        int datatype=0;
        if (dataTypeFlag==0){
            datatype=2;
        }else{
            datatype=dataTypeFlag;
        }
        String packageBuf=new String();
        //临时域标识
        String tmpBuf            = new String();
        //记录偏移量
        int offset          =0;

        //APP标识
        packageBuf +=appID;
        offset +=appID.length();
        //功能号
        packageBuf +="000014021";
        offset +=9;
        if (encMode==1){
            packageBuf +=fldPack1.printCStyle(3, 7);
        }else{
            packageBuf +=fldPack1.printCStyle(3, 6);
        }
        offset += 3;
        //拼入临时拼串
        //部件号
        tmpBuf = fldPack1.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //节点号
        tmpBuf =fldPack1.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //密钥模型Id
        tmpBuf =fldPack1.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //加密模式
        String strEncMode = fldPack1.printCStyle(1,encMode);
        tmpBuf = fldPack1.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        if (encMode==1){
            String strIV=IV;
            if (strIV==null){
                strIV="0000000000000000";
            }
            tmpBuf = fldPack1.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV,strIV,strIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        }


        //以byte[]为标准循环
        int fullNum=1968;
        int loop=plainText.length/fullNum;
        int mod=plainText.length % fullNum;
        if (mod!=0){
            loop+=1;
        }

        int pos=0;

        //通信
        MyTcpIPResult ret             = null;
        //定义返回值为StringBuilder
        StringBuilder responseStr = new StringBuilder();

        for (int i=0;i<loop;i++){
            //每次循环从公共报文头开始
            String tmpPackageBuf=packageBuf;
            if ((i==loop-1)&&(mod!=0)){
                //说明是最后一次循环并且是非整开
                fullNum=mod;
            }
            int tmpDataType=datatype;
            if ((i<loop-1)&&(tmpDataType==3)){
                tmpDataType=2;
            }

            int tmpOffset=offset;

            //消息类型
            String strDataTypeFlag = fldPack1.printCStyle(1,tmpDataType);
            tmpBuf = fldPack1.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataTypeFlag,strDataTypeFlag,strDataTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            tmpPackageBuf += tmpBuf;
            tmpOffset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;





            //tmpPlainTextBitBuf数组辅助
            byte[] tmpPlainTextBitBuf=new byte[fullNum];
            System.arraycopy(plainText, pos, tmpPlainTextBitBuf, 0, fullNum);
            pos+=fullNum;

            byte[] tmpBitBuf = fldPack1.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagClearText,tmpPlainTextBitBuf,tmpPlainTextBitBuf.length);
            tmpOffset += tmpBitBuf.length;
            //二进制串输出，头和尾直接复制进去，中间部分二进制
            byte[] bitPackageBuf=new byte[tmpPackageBuf.getBytes("GBK").length+tmpBitBuf.length];
            System.arraycopy(tmpPackageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, tmpPackageBuf.getBytes("GBK").length);
            System.arraycopy(tmpBitBuf, 0, bitPackageBuf, tmpPackageBuf.getBytes("GBK").length, tmpBitBuf.length);


            HisuCommWithHsm comm = null;

            //是否使用配置文件(使用资源包)
            if(this.loadConfigType == 1){
                comm = new HisuCommWithHsm(this.resourceBundle);

            }else if(this.loadConfigType == 2){
                comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);

            }else if(this.loadConfigType == 3){
                comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut,this.connNum,this.connType);

            }else{
                comm = new HisuCommWithHsm(this.confFile);
            }

            ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,tmpOffset);

            if (ret.getRetCode()>0){
                String cipherText = fldPack1.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagCipherText);
                responseStr.append(cipherText);
            }
        }
        if (ret.getRetCode()>0){
            if (dataTypeFlag==0){
                //byte形式
                //相对而言，两个byte才代表一个二进制
                result.setCipherText(new String(HisuStrFunGrp.aschex_to_bcdhex(responseStr.toString()),HisuDataCharacterSet.getCharSetName()));
                result.setCipherTextBytes(HisuStrFunGrp.aschex_to_bcdhex(responseStr.toString()));
            }else{
                result.setCipherText(responseStr.toString());
                result.setCipherTextBytes(responseStr.toString().getBytes(HisuDataCharacterSet.getCharSetName()));
            }
        }

        //错误码
        result.setErrCode(ret.getRetCode());
        //错误信息
        result.setErrMsg(ret.getRetErrMsg());

        return result;
    }

    /**
     * 指定密钥进行解密
     * @param designID
     * @param nodeID
     * @param keyModelID
     * @param dataTypeFlag
     * @param encMode
     * @param IV
     * @param cipherText
     * @return
     * @throws Exception
     */
    public HisuTSSCAPIResult decryptDataBySpecKey(String designID,
                                                String nodeID,
                                                String keyModelID,
                                                int dataTypeFlag,
                                                int encMode,
                                                String IV,
                                                String cipherText) throws Exception {

        //创建解析出来的返回值
        HisuTSSCAPIResult result     = new HisuTSSCAPIResult();
        //创建PACKAGE
        HisuServiceFldPack  fldPack1 = new HisuServiceFldPack();

        String packageBuf=new String();
        //临时域标识
        String tmpBuf            = new String();
        //记录偏移量
        int offset          =0;

        //APP标识
        packageBuf +=appID;
        offset +=appID.length();
        //功能号
        packageBuf +="000014011";
        offset +=9;
        if (encMode==1){
            packageBuf +=fldPack1.printCStyle(3, 7);
        }else{
            packageBuf +=fldPack1.printCStyle(3, 6);
        }
        offset += 3;
        //拼入临时拼串
        //部件号
        tmpBuf = fldPack1.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //节点号
        tmpBuf =fldPack1.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //密钥模型Id
        tmpBuf =fldPack1.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //解密模式
        String strEncMode = fldPack1.printCStyle(1, encMode);
        tmpBuf = fldPack1.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        if (encMode==1){
            String strIV=IV;
            if (strIV==null){
                strIV="0000000000000000";
            }
            tmpBuf = fldPack1.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV,strIV,strIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        }


        //以byte[]为标准循环
        int fullNum=3936;
        int loop=cipherText.getBytes().length/fullNum;
        int mod=cipherText.getBytes().length % fullNum;
        if (mod!=0){
            loop+=1;
        }
        byte[] cipherBytes = cipherText.getBytes();
        int pos=0;

        //通信
        MyTcpIPResult ret             = null;
        //定义返回值为StringBuilder
        StringBuilder responseStr = new StringBuilder();

        for (int i=0;i<loop;i++){
            //每次循环从公共报文头开始
            String tmpPackageBuf=packageBuf;
            if ((i==loop-1)&&(mod!=0)){
                //说明是最后一次循环并且是非整开
                fullNum=mod;
            }
            //先运算下传入的数据类型
            int datatype=dataTypeFlag;
            if ((i<loop-1)&&(datatype==3)){
                datatype=2;
            }
            int tmpOffset=offset;

            //tmpPlainTextBitBuf数组辅助
            byte[] tmpPlainTextBitBuf=new byte[fullNum];
            System.arraycopy(cipherBytes, pos, tmpPlainTextBitBuf, 0, fullNum);
            pos+=fullNum;

            //消息类型
            String strDataTypeFlag = fldPack1.printCStyle(1,datatype);
            tmpBuf = fldPack1.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataTypeFlag,strDataTypeFlag,strDataTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            tmpPackageBuf += tmpBuf;
            tmpOffset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

            byte[] tmpBitBuf = fldPack1.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText,tmpPlainTextBitBuf,tmpPlainTextBitBuf.length);
            tmpOffset += tmpBitBuf.length;
            //二进制串输出，头和尾直接复制进去，中间部分二进制
            byte[] bitPackageBuf=new byte[tmpPackageBuf.getBytes("GBK").length+tmpBitBuf.length];
            System.arraycopy(tmpPackageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, tmpPackageBuf.getBytes("GBK").length);
            System.arraycopy(tmpBitBuf, 0, bitPackageBuf, tmpPackageBuf.getBytes("GBK").length, tmpBitBuf.length);

            HisuCommWithHsm comm = null;

            //是否使用配置文件(使用资源包）
            if(this.loadConfigType == 1){
                comm = new HisuCommWithHsm(this.resourceBundle);

            }else if(this.loadConfigType == 2){
                comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);

            }else if(this.loadConfigType == 3){
                comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut,this.connNum,this.connType);

            }else{
                comm = new HisuCommWithHsm(this.confFile);
            }

            ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,tmpOffset);

            if (ret.getRetCode()>0){
                String plainText = fldPack1.readFldFromStr(ret.getRetStr(), ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagClearText);
                responseStr.append(plainText);
            }
        }
        if (ret.getRetCode()>0){
            result.setPlainText(responseStr.toString());
        }

        //错误码
        result.setErrCode(ret.getRetCode());
        //错误信息
        result.setErrMsg(ret.getRetErrMsg());

        return result;
    }

    /**
     * 指定密钥进行解密(解密密文为二进制)
     * 返回以UTF-8解码的字符串明文
     * @param designID
     * @param nodeID
     * @param keyModelID
     * @param dataTypeFlag
     * @param encMode
     * @param IV
     * @param cipherText
     * @param lenOfCipherText
     * @return
     * @throws Exception
     */
    public HisuTSSCAPIResult decryptDataBySpecKeyBytes(String designID,
                                                     String nodeID,
                                                     String keyModelID,
                                                     int dataTypeFlag,
                                                     int encMode,
                                                     String IV,
                                                     byte[] cipherText,
                                                     int lenOfCipherText) throws Exception {

        //创建解析出来的返回值
        HisuTSSCAPIResult result     = new HisuTSSCAPIResult();
        //创建PACKAGE
        HisuServiceFldPack  fldPack1 = new HisuServiceFldPack();

        String packageBuf=new String();
        //临时域标识
        String tmpBuf            = new String();
        //记录偏移量
        int offset          =0;

        //APP标识
        packageBuf +=appID;
        offset +=appID.length();
        //功能号
        packageBuf +="000014011";
        offset +=9;
        if (encMode==1){
            packageBuf +=fldPack1.printCStyle(3, 7);
        }else{
            packageBuf +=fldPack1.printCStyle(3, 6);
        }
        offset += 3;
        //拼入临时拼串
        //部件号
        tmpBuf = fldPack1.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //节点号
        tmpBuf =fldPack1.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //密钥模型Id
        tmpBuf =fldPack1.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //加密模式
        String strEncMode = fldPack1.printCStyle(1,encMode);
        tmpBuf = fldPack1.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagEncMode,strEncMode,strEncMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        if (encMode==1){
            String strIV=IV;
            if (strIV==null){
                strIV="0000000000000000";
            }
            tmpBuf = fldPack1.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagIV,strIV,strIV.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        }


        //以byte[]为标准循环
        int fullNum=3936;
        int loop=cipherText.length/fullNum;
        int mod=cipherText.length % fullNum;
        if (mod!=0){
            loop+=1;
        }

        int pos=0;

        //通信
        MyTcpIPResult ret             = null;
        //定义返回值为StringBuilder
        StringBuilder responseStr = new StringBuilder();

        for (int i=0;i<loop;i++){
            //每次循环从公共报文头开始
            String tmpPackageBuf=packageBuf;
            if ((i==loop-1)&&(mod!=0)){
                //说明是最后一次循环并且是非整开
                fullNum=mod;
            }
            //先运算下传入的数据类型
            int datatype=dataTypeFlag;
            if ((i<loop-1)&&(datatype==3)){
                datatype=2;
            }
            int tmpOffset=offset;

            //tmpPlainTextBitBuf数组辅助
            byte[] tmpPlainTextBitBuf=new byte[fullNum];
            System.arraycopy(cipherText, pos, tmpPlainTextBitBuf, 0, fullNum);
            pos+=fullNum;


            //消息类型
            String strDataTypeFlag = fldPack1.printCStyle(1,datatype);
            tmpBuf = fldPack1.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDataTypeFlag,strDataTypeFlag,strDataTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            tmpPackageBuf += tmpBuf;
            tmpOffset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

            byte[] tmpBitBuf = fldPack1.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagCipherText,tmpPlainTextBitBuf,tmpPlainTextBitBuf.length);
            tmpOffset += tmpBitBuf.length;
            //二进制串输出，头和尾直接复制进去，中间部分二进制
            byte[] bitPackageBuf=new byte[tmpPackageBuf.getBytes("GBK").length+tmpBitBuf.length];
            System.arraycopy(tmpPackageBuf.getBytes("GBK"), 0, bitPackageBuf, 0, tmpPackageBuf.getBytes("GBK").length);
            System.arraycopy(tmpBitBuf, 0, bitPackageBuf, tmpPackageBuf.getBytes("GBK").length, tmpBitBuf.length);

            HisuCommWithHsm comm = null;

            //是否使用配置文件(使用资源包）
            if(this.loadConfigType == 1){
                comm = new HisuCommWithHsm(this.resourceBundle);

            }else if(this.loadConfigType == 2){
                comm = new HisuCommWithHsm(this.ip, this.port, this.hsmMsgLen,this.connTimeOut,this.connNum,this.connType);

            }else if(this.loadConfigType == 3){
                comm = new HisuCommWithHsm(this.ipArray, this.portArray, this.hsmMsgLenArray, this.ipArray.length,this.connTimeOut,this.connNum,this.connType);

            }else{
                comm = new HisuCommWithHsm(this.confFile);
            }

            ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,tmpOffset);

            if (ret.getRetCode()>0){
                //跳过响应报文头部的82个十六进制字符
                String plainText = new String(HisuStrFunGrp.bytes2HexString(ret.getRetStrBytes()).substring(82));
                responseStr.append(plainText);
            }
        }
        String resultStr= new String(HisuStrFunGrp.aschex_to_bcdhex(responseStr.toString()),"UTF-8");
        if (ret.getRetCode()>0){
            result.setPlainText(resultStr);
        }

        //错误码
        result.setErrCode(ret.getRetCode());
        //错误信息
        result.setErrMsg(ret.getRetErrMsg());

        return result;
    }


}
