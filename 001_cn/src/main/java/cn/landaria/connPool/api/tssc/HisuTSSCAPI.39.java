package cn.landaria.connPool.api.tssc;
import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * TSSC加解密类HisuTSSCAPI，其内部通过连接池的方式与加密机进行交互
 */

public class HisuTSSCAPI {
  //加密机信息
  private String confFile;
  /**
   * This is read only when loadConfigType is 1. The confFile field is read for any other type not
   * listed.
   */
  private ResourceBundle resourceBundle;
  private String appID;
  //加载加密机配置信息类型
  //0:在程序中通过配置文件加载IP地址,1:在程序中通过资源文件加载IP地址
  //2:在程序中直接指定加密机信息-单个加密机模式 3多个加密机模式
  //如果在程序中直接指定加密机信息，则以下参数必须设置
  private int loadConfigType = 0;
  /**
   * ip through connType are used only when loadConfigType is 2. connNum defaults to 10 and
   * connType to 1.
   */
  private String ip;
  private int port ;
  private int connTimeOut ;
  private int hsmMsgLen ;
  private int connNum = 10;
  private int connType = 1;
  
  /**
   * These three arrays are used only when loadConfigType is 3 and are indexed by machine.
   */
  private String[] ipArray;
  private int[] portArray;
  private int[] hsmMsgLenArray;
      
   /*
    * encryptPinToInferPIN 明文PIN先用ZPK加密，再转换成验证PIN
    * 参数1：designID, 参数2：nodeID, 参数3：keyModelID
    * 参数4：accNo,      参数5: encMode, 参数6, plainPin
    */
    public HisuTSSCAPIResult  encryptPinToInferPIN(String designID, 
            String nodeID, String keyModelID, String accNo, String encMode, String plainPin) throws Exception{
        HisuTSSCAPIResult result=new HisuTSSCAPIResult();
        // This replaces the result created above, so the caller receives either the ZPK step's
        // failure or the inferPIN result.
        result=encryptPinByZPK(designID,nodeID,keyModelID,accNo,plainPin);
        // Only a negative code stops here. A zero code still goes on to inferPIN with whatever
        // cipher text encryptPinByZPK returned.
        if(result.getErrCode() < 0)
        {
            return result;
        }
        result=inferPIN(designID, nodeID,keyModelID,result.getCipherText(),encMode,accNo);
        return result;
    }
    
  /*  
   ** translatePINFromSlDesToZPK 普通DES加密Pin转换为ZPK加密 
   ** 参数1：designID, 参数2：nodeID, 参数3：keyModelID
   ** 参数4：accNo,      参数5: ciperPin
   ** return: PinBlock
   */
    public HisuTSSCAPIResult translatePINFromSlDesToZPK(String designID, String nodeID, 
                String keyModelID, String accNo,String ciperPin) throws Exception {
        HisuTSSCAPIResult result=new HisuTSSCAPIResult();
        
        HisuServiceFldPack fldPack=new HisuServiceFldPack();
        String packageBuf=new String();
        int offset=0;
        //报文头，域个数用printCStyle函数产生
        packageBuf+= appID;
        offset+=appID.length();
        // The header is appID, then a nine-character service code, then the field count. The
        // fields then follow in the order appended below.
        packageBuf+="000080011";
        offset+=9;
        // The count passed here must equal the number of fields appended below, which is five. The
        // offset advances by 3 because the count occupies three characters.
        packageBuf+=fldPack.printCStyle(3,5);
        offset+=3;
        //Design ID
        String tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID,designID
                ,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);       
        packageBuf+=tmpBuf;
        // Field lengths are counted in bytes of the HisuDataCharacterSet charset, not in chars.
        // For non-ASCII text in a multibyte charset the two differ.
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //Node ID
        tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID
                ,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //Key Model ID <--> keyModelID 密鑰模型編號
        tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID,
                keyModelID
                ,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //帳號 <--> accNo
        tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo
                ,accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //PIN密文<-->Ciper Pin
        tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin
                , ciperPin
                ,ciperPin.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        // The packet is encoded as GBK, whatever charset the field lengths were measured in. The
        // lengths match these bytes only when the data encodes to the same byte count in both
        // charsets.
        byte bitPackageBuf[]=new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
        
        HisuCommWithHsm comm=null;
        
        // A new HisuCommWithHsm is built on every call. Any loadConfigType other than 1, 2 or 3
        // falls back to confFile. Type 3 requires ipArray to be non-null, and its length is passed
        // as the number of machines.
        if(loadConfigType==1)
                comm=new HisuCommWithHsm(resourceBundle);
        else if(loadConfigType==2)
                comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
        else if(loadConfigType==3)
            comm=new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
        else
                comm=new HisuCommWithHsm(confFile);
        MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
        // A positive return code marks success and is also passed to readFldFromStr as the
        // response length. On zero or a negative code no field is read and the pin block stays
        // unset.
        if(ret.getRetCode()>0){
            //得到转换后的PIN密文
            String dstPinBlock=fldPack.readFldFromStr(ret.getRetStr(),ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagDesCiperPin);
            result.setPinBlock(dstPinBlock);
        }
        // The raw return code becomes errCode, so callers should treat only values above zero as
        // success.
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
        return result;
    }
  
    /*	
     * translatePINFromSlDesToPVK 普通DES加密的Pin转换验证PIN
     * 参数1：designID, 参数2：nodeID, 参数3：keyModelID
     * 参数4：accNo,     参数5：cipherText
     * return: PinOffset
     */
    public HisuTSSCAPIResult translatePINFromSlDesToPVK(String designID, String nodeID, 
              String keyModelID, String accNo, String cipherText) throws Exception{
        HisuTSSCAPIResult result=new HisuTSSCAPIResult();
        
        HisuServiceFldPack fldPack=new HisuServiceFldPack();
        String packageBuf=new String();
        int offset=0;
        //报文头，域个数用printCStyle函数产生
        packageBuf+= appID;
        offset+=appID.length();
        // This differs from 80011 in the service code and in taking designID and keyModelID
        // through putFldIntoStrAllowBlank. The other three fields still use putFldIntoStr.
        packageBuf+="000080021";
        offset+=9;
        packageBuf+=fldPack.printCStyle(3,5);
        offset+=3;
        //Design ID
        String tmpBuf=fldPack.putFldIntoStrAllowBlank(
               HisuServiceFldTagDef.conPackFldTagDesignID,designID
                	,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);       
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //Node ID
        tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID
                	,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //Key Model ID <--> keyModelID 密鑰模型編號
        tmpBuf=fldPack.putFldIntoStrAllowBlank(
                HisuServiceFldTagDef.conPackFldTabKeyModelID,keyModelID
                ,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //帳號 <--> accNo
        tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo, accNo
                	,accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //PIN密文<-->Ciper Pin
        tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin
                , cipherText
                ,cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        byte bitPackageBuf[]=new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
        
        HisuCommWithHsm comm=null;
        
        if(loadConfigType==1)
            comm=new HisuCommWithHsm(resourceBundle);
        else if(loadConfigType==2)
            comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
        else if(loadConfigType==3)
            comm=new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
        else
            comm=new HisuCommWithHsm(confFile);

        MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
        if(ret.getRetCode()>0){
            //得到PIN Offset
            String pinOffset=fldPack.readFldFromStr(ret.getRetStr()
                    ,ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagPinOffset);
            result.setPinOffset(pinOffset);
        }
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
        return result;
    }      
  /*
   * tsscGenAllKeyForGZNXCounter 生成管理节点主密钥、工作密钥
   * 参数1：designID,           参数2 nodeID
       * 参数3：keyModelID,      参数4：designID01
       * 参数5：nodeID01,        参数6：mkKeyModelID
       * 参数7：wkKeyModelIDList(逗号分隔)
       * return：keyValueList, checkValuesList(逗号分隔，主密钥在前)
       */
    public HisuTSSCAPIResult tsscGenAllKeyForGZNXCounter(String designID, String nodeID,
            String keyModelID,String designID01,String nodeID01, String mkKeyModelID,String wkKeyModelIDList) throws Exception{
       HisuTSSCAPIResult result=new HisuTSSCAPIResult();
       StringBuilder checkValues=new StringBuilder();
       StringBuilder keyValues=new StringBuilder();
       // The split runs before any key is generated, so a null list throws before the HSM is
       // contacted. An empty list yields one empty model ID, and trailing commas are dropped, so
       // "A,B," gives two IDs.
       String[] tempModel=wkKeyModelIDList.split(",");
       //生成管理节点的主密钥
       HisuTSSCAPIResult temp=tsscGenKey(designID, nodeID,mkKeyModelID, designID01, nodeID01,mkKeyModelID);
       // The master key's check value is appended before success is tested. On failure it is not
       // copied into the result.
       checkValues.append(temp.getCheckValue());
       // The master key is generated under designID/nodeID, and the work keys below under
       // designID01/nodeID01.
       if(temp.getErrCode()>0) //密钥生成成功
       {
           keyValues.append(temp.getKeyValue());
           //生成管理节点的工作密钥
           for(int i=0;i<tempModel.length;i++)
           {
               // The first failing work key ends the call. Key values already generated are not
               // returned.
               HisuTSSCAPIResult temp2=tsscGenKey(designID01, nodeID01, mkKeyModelID, designID01, nodeID01, tempModel[i]);
               if(temp2.getErrCode()<=0)//密钥生成失败返回
               {
                   result.setErrCode(temp2.getErrCode());
                   result.setErrMsg(temp2.getErrMsg());
                   return result;
               }
               else
               {
                   // The master key comes first, then each work key, all comma-separated. For
                   // example, a list "A,B" gives "mk,kA,kB" with check values in the same order.
                   keyValues.append(","+temp2.getKeyValue());
                   checkValues.append(","+temp2.getCheckValue());
               }
           }
           // On success, errCode is the master key's code, not that of the last work key.
           result.setErrCode(temp.getErrCode());
           result.setCheckValue(checkValues.toString());
           result.setKeyValue(keyValues.toString());
           return result;
       }
       else//密钥生成失败返回
       {
           result.setErrCode(temp.getErrCode());
           result.setErrMsg(temp.getErrMsg());
           return result;
       }
    }
    /**
     * tsscGenWorkKeyForGZNXCounter 为节点生成多个工作密钥
     * 参数1：designID,         参数2 nodeID
    参数3: mkKeyModelID,      参数4：wkKeyModelIDList(逗号分隔)
    returns：  checkValuesList,   keyValueList
     */
    public HisuTSSCAPIResult tsscGenWorkKeyForGZNXCounter(String designID,String nodeID,
            String mkKeyModelID, String wkKeyModelIDList) throws Exception{
        HisuTSSCAPIResult result;
       result=new HisuTSSCAPIResult();
       StringBuilder checkValues=new StringBuilder();
       StringBuilder keyValues=new StringBuilder();
       String[] tempModel=wkKeyModelIDList.split(",");
       for(int i=0;i<tempModel.length;i++)
       {
           HisuTSSCAPIResult temp2=tsscGenKey(designID, nodeID, mkKeyModelID, designID, nodeID, tempModel[i]);
           if(temp2.getErrCode()<=0)//密钥生成失败返回
           {
               result.setErrCode(temp2.getErrCode());
               result.setErrMsg(temp2.getErrMsg());
               return result;
           }
           else
           {
               // A comma is added only before the second and later items, so a single model ID
               // gives one value with no separator.
               if (i==0)
               {
                   keyValues.append(temp2.getKeyValue());
                   checkValues.append(temp2.getCheckValue());
               }else
               {
                   keyValues.append(","+temp2.getKeyValue());
                   checkValues.append(","+temp2.getCheckValue());
               }
           }
       }
       result.setCheckValue(checkValues.toString());
       result.setKeyValue(keyValues.toString());
       return result;
    }
    
    /*
     * cancelNodeKeysForGZNXCounter 吊销节点所有密钥
     * 参数1：designID,           参数2 nodeID
     * return:    returnCode
     */
    public HisuTSSCAPIResult cancelNodeKeysForGZNXCounter(String designID, String nodeID) throws Exception{
        HisuTSSCAPIResult result=new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack=new HisuServiceFldPack();
        String packageBuf=new String();
        int offset=0;
        //报文头，域个数用printCStyle函数产生
        packageBuf+= appID;
        offset+=appID.length();
        // Revocation sends only designID and nodeID, so the count below is 2.
        packageBuf+="000011881";
        offset+=9;
        packageBuf+=fldPack.printCStyle(3,2);
        offset+=3;
        //Design ID
        String tmpBuf=fldPack.putFldIntoStrAllowBlank(HisuServiceFldTagDef.conPackFldTagDesignID,designID
                ,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);       
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //Node ID
        tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID,nodeID
                ,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        byte bitPackageBuf[]=new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
        
        HisuCommWithHsm comm=null;
        if(loadConfigType==1)
            comm=new HisuCommWithHsm(resourceBundle);
        else if(loadConfigType==2)
            comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
        else if(loadConfigType==3)
            comm=new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
        else
            comm=new HisuCommWithHsm(confFile);
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);

       // No field is read from the response. Only the return code and message reach the caller.
       result.setErrCode(ret.getRetCode());
       result.setErrMsg(ret.getRetErrMsg());
       return result;
    }

    /**
     * translatePINFromZPKToSlDes ZPK加密的Pin转换为普通DES加密
     * 参数1：designID, 参数2：nodeID, 参数3：keyModelID
     * 参数4：accNo,  参数5：cipherText
     * return： dstPinBlock
     */
    public HisuTSSCAPIResult translatePINFromZPKToSlDes(String designID, String nodeID, String keyModelID,
             String accNo, String cipherText) throws Exception{
        HisuTSSCAPIResult result=new HisuTSSCAPIResult();
        
        HisuServiceFldPack fldPack=new HisuServiceFldPack();
        String packageBuf=new String();
        int offset=0;
        //报文头，域个数用printCStyle函数产生
        packageBuf+= appID;
        offset+=appID.length();
        // This uses the same five fields and the same AllowBlank choice as 80021. Only the service
        // code and the field read from the response differ.
        packageBuf+="000080031";
        offset+=9;
        packageBuf+=fldPack.printCStyle(3,5);
        offset+=3;
        //Design ID
        String tmpBuf=fldPack.putFldIntoStrAllowBlank(
               HisuServiceFldTagDef.conPackFldTagDesignID,designID
                       ,designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);       
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //Node ID
        tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID
                ,nodeID,nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //Key Model ID <--> keyModelID 密鑰模型編號
        tmpBuf=fldPack.putFldIntoStrAllowBlank(
                HisuServiceFldTagDef.conPackFldTabKeyModelID,
                keyModelID
                ,keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //帳號 <--> accNo
        tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagAccNo,
                accNo
                ,accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        //PIN密文<-->Ciper Pin
        tmpBuf=fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagCiperPin
                ,cipherText
                ,cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf+=tmpBuf;
        offset+=tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        byte bitPackageBuf[]=new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"),0,bitPackageBuf,0,packageBuf.getBytes("GBK").length);
        
        HisuCommWithHsm comm=null;
        
        if(loadConfigType==1)
            comm=new HisuCommWithHsm(resourceBundle);
        else if(loadConfigType==2)
            comm=new HisuCommWithHsm(ip,port,hsmMsgLen,connTimeOut,connNum,connType);
        else if(loadConfigType==3)
            comm=new HisuCommWithHsm(ipArray,portArray,hsmMsgLenArray,ipArray.length,connTimeOut,connNum,connType);
        else
            comm=new HisuCommWithHsm(confFile);
        MyTcpIPResult ret=comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,bitPackageBuf.length);
        if(ret.getRetCode()>0){
            //得到转换后的PIN密文
            String dstPinBlock=fldPack.readFldFromStr(ret.getRetStr()
                    ,ret.getRetCode(),HisuServiceFldTagDef.conPackFldTagDesCiperPin);
            result.setPinBlock(dstPinBlock);
        }
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
        return result;
    }
}
