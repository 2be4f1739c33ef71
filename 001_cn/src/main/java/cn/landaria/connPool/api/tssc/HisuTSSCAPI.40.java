package cn.landaria.connPool.api.tssc;

import cn.landaria.connPool.commons.HisuDataCharacterSet;
import cn.landaria.connPool.commons.HisuServiceFldPack;
import cn.landaria.connPool.commons.HisuServiceFldTagDef;
import cn.landaria.connPool.commons.MyTcpIPResult;
import cn.landaria.connPool.socket.HisuCommWithHsm;
import java.util.ResourceBundle;

/**
 * Service methods that each build a request packet from their arguments, send it to
 * the HSM through a communication object, and map the reply fields into a result.
 */
public class HisuTSSCAPI
{
    private String confFile;

    private ResourceBundle resourceBundle;

    private String appID;

    /**
     * Chooses how every call builds its HisuCommWithHsm. A value of 1 uses resourceBundle, 2 uses
     * the single ip, port and hsmMsgLen, and 3 uses the three arrays. Any other value, this
     * default 0 included, falls back to confFile.
     */
    private int loadConfigType = 0;

    private String ip;

    private int port;

    private int connTimeOut;

    private int hsmMsgLen;

    /**
     * connNum and connType reach only the type 2 and type 3 constructors; the resourceBundle and
     * confFile modes never pass them.
     */
    private int connNum = 10;

    private int connType = 1;

    /**
     * Read only when loadConfigType is 3. ipArray.length is passed as the host count, so ipArray
     * must not be null in that mode.
     */
    private String[] ipArray;

    private int[] portArray;

    private int[] hsmMsgLenArray;

    /**
     * 产生分散密钥值。
     *
     * @param designID : KMC ID of the main key.
     * @param nodeID : Node ID.
     * @param keyModelID : Identifier of the key.
     * @param encMode : Key use mode.
     * @param dispTimes : Number of dispersions.
     * @param dispData : Data to disperse with; when empty, an empty field is sent.
     * @return result holding keyValue and checkValue
     * @throws Exception
     */
    public HisuTSSCAPIResult ProduceDispersedKeyValue(String designID,
            String nodeID, String keyModelID, String encMode, int dispTimes,
            String dispData) throws Exception
    {
        /*return errCode,keyValue and checkValue*/
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        // Request layout is appID, then a 9-character service code, then a 3-character field
        // count, then one tagged field per value. The count must equal the number of fields
        // appended below. Here it is always 6, because dispData is sent even when it is empty.
        String packageBuf = new String();
        int offset = 0;
        packageBuf += appID;
        offset += appID.length();
        packageBuf += "000040231";
        offset += 9;
        packageBuf += fldPack.printCStyle(3, 6);
        offset += 3;        
        // The length given to putFldIntoStr is the byte length in the HisuDataCharacterSet
        // charset, not length(). The two differ once a value holds multi-byte characters. Every
        // argument is dereferenced here, so none may be null.
        String tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagDesignID, designID,
                designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
                nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
                keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagEncMode, encMode,
                encMode.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        // dispTimes travels as text produced by printCStyle(1, ...), not as a binary integer.
        String strDispTimes = fldPack.printCStyle(1, dispTimes);
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagDispTimes, strDispTimes,
                strDispTimes.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // dispData must not be null, since length() is called on it. Both branches emit the
        // DispData field, so the count of 6 holds either way. An empty value becomes a tag-length,
        // tag, zero-length triple.
        if (dispData.length() != 0)
        {
            tmpBuf = fldPack.putFldIntoStr(
                    HisuServiceFldTagDef.conPackFldTagDispData, dispData,
                    dispData.getBytes(HisuDataCharacterSet.getCharSetName()).length);
            packageBuf += tmpBuf;
            offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;                     
        }
        else
        {
            // empty field: tag length, tag, zero value length
            packageBuf += 
              fldPack.printCStyle(4, HisuServiceFldTagDef.conPackFldTagDispData.length()) +  
              HisuServiceFldTagDef.conPackFldTagDispData + 
              fldPack.printCStyle(4, 0) + 
              dispData;
        }
        
        // The packet is encoded as GBK for sending, while each field length was counted in
        // HisuDataCharacterSet's charset. The lengths in the packet match the bytes sent only when
        // both charsets encode the values the same way.
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
                packageBuf.getBytes("GBK").length);

        // 执行报文发送
        HisuCommWithHsm comm = null;
        // A new HisuCommWithHsm is built on every call, from whichever configuration
        // loadConfigType selects.
        if(loadConfigType == 1) 
        {
            comm = new HisuCommWithHsm(resourceBundle);
        }
        else if (loadConfigType == 2)
        {
          comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, 
                            connNum, connType);            
        }
        else if(loadConfigType == 3)
        {
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
                       ipArray.length, connTimeOut, 
                       connNum, connType);
        }
        else
        {
            comm = new HisuCommWithHsm(confFile);
        }
        // The returned code also serves as the reply length: readFldFromStr below receives it as
        // the length of getRetStr().
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
                bitPackageBuf.length);

        // Only a positive code means a reply arrived. Zero or negative skips parsing and leaves
        // keyValue and checkValue unset, but errCode and errMsg are still copied.
        if (ret.getRetCode()>0) 
        {
            String keyValue = fldPack
                    .readFldFromStr(ret.getRetStr(),
                            ret.getRetCode(),
                            HisuServiceFldTagDef.conPackFldTagKeyValue);
            result.setKeyValue(keyValue);
            String checkValue = fldPack
                    .readFldFromStr(ret.getRetStr(),
                            ret.getRetCode(),
                            HisuServiceFldTagDef.conPackFldTagCheckValue);
            result.setCheckValue(checkValue);
        }
        // errCode carries the raw return code, so a positive errCode means success here, not
        // failure.
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
        return result;    
    }    


	/**
	 * 验证ARQC并生成ARPC。
	 * 
	 * @param designID : 密钥的LMKID.
	 * @param nodeID : 密钥的所属节点Id.
	 * @param keyModelID : 密钥Id.
	 * @param keyIndex : 密钥索引.
	 * @param UDKGene : UDK分散因子.
	 * @param SKGene : SK分散因子.
	 * @param dataToARQC : ARQC验证数据，为空时不发送该域.
	 * @param ARQC :  ARQC.
	 * @param ARC : IC 卡应用响应码.
	 * 
	 * @return ARPC : 生成的ARPC.
	 * @throws Exception
	 */
	public HisuTSSCAPIResult verifyARQCThenGenARPCForSZYH(String designID,
      String nodeID, String keyModelID, 
      String keyIndex, String UDKGene, String SKGene, 
      String dataToARQC, String ARQC, String ARC) throws Exception
    {
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String();
        int offset = 0;
        packageBuf += appID;
        offset += appID.length();
        // Service code for ARQC verification with ARPC generation. The field count that follows
        // depends on whether dataToARQC is present.
        packageBuf += "000080201";
        offset += 9;
        
        // The count is 9 fields with dataToARQC and 8 without. This test must stay identical to
        // the one that appends the field, or the declared count and the body disagree.
        if (dataToARQC != null 
                && dataToARQC.length() > 0)
        {
          packageBuf += fldPack.printCStyle(3, 9);
        }
        else
        {
          packageBuf += fldPack.printCStyle(3, 8);
        }
        offset += 3;
        
        // designID, nodeID, keyModelID, keyIndex, UDKGene, SKGene, ARQC and ARC are all
        // dereferenced for their byte length, so none may be null.
        String tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagDesignID, designID,
                designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
                nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
                keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagKeyIndex, keyIndex,
                keyIndex.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagUDKGene, UDKGene,
                UDKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagSKGene, SKGene,
                SKGene.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        // Unlike dispData in ProduceDispersedKeyValue, a null or empty dataToARQC is left out
        // entirely rather than sent as a zero-length field.
        if (dataToARQC != null 
                && dataToARQC.length() > 0)
        {
          tmpBuf = fldPack.putFldIntoStr(
                  HisuServiceFldTagDef.conPackFldTagDataToARQC, dataToARQC,
                  dataToARQC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
          packageBuf += tmpBuf;
          offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;        
        }

        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagARQC, ARQC,
                ARQC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;        
        
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagARC, ARC,
                ARC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;        
        
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
                packageBuf.getBytes("GBK").length);

        // 执行报文发送
        HisuCommWithHsm comm = null;
        if(loadConfigType == 1) 
        {
            comm = new HisuCommWithHsm(resourceBundle);
        }
        else if (loadConfigType == 2)
        {
          comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, 
                            connNum, connType);            
        }
        else if(loadConfigType == 3)
        {
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
                       ipArray.length, connTimeOut, 
                       connNum, connType);
        }
        else
        {
            comm = new HisuCommWithHsm(confFile);
        }
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
                bitPackageBuf.length);

        // On a non-positive code, ARPC stays unset and only errCode and errMsg are filled.
        if (ret.getRetCode()>0) 
        {
            String retdata = fldPack
                    .readFldFromStr(ret.getRetStr(),
                            ret.getRetCode(),
                            HisuServiceFldTagDef.conPackFldTagARPC);
            result.setARPC(retdata);
        }
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
        return result;        
    }

	/**
	 * PIN转加密：把老密钥下加密的PIN密文转换为新密钥加密的PIN密文。
	 * 
	 * @param designID : 对应老密钥的LMKID.
	 * @param nodeID : 对应老密钥的所属节点Id.
	 * @param keyModelID : 对应老密钥Id.
	 * @param designID01 : 对应新密钥的LMKID.
	 * @param nodeID01 : 对应新密钥的所属节点Id.
	 * @param keyModelID01 : 对应新密钥Id.
	 * @param accNo : 卡号.
	 * @param cipherText : 老密钥的PIN密文。
	 * @return ciperPin : 新密钥的PIN密文.
	 * @throws Exception
	 */

	public HisuTSSCAPIResult transSZBANKCharsPinFromPKToZPK(String designID,
	      String nodeID, String keyModelID, 
        String designID01, String nodeID01, String keyModelID01,
	        String accNo, String cipherText) throws Exception
    {
        /*return errCode,ciperPin*/
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String();
        int offset = 0;
        packageBuf += appID;
        offset += appID.length();
        // This method and transSZBANKPinFromPKToZPK build the same body and differ only in this
        // service code: 000080221 here, 000080231 there.
        packageBuf += "000080221";
        offset += 9;
        // Always 8 fields: three for the old key, three for the new key, then accNo and
        // cipherText.
        packageBuf += fldPack.printCStyle(3, 8);
        offset += 3;        
        
        String tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagDesignID, designID,
                designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
                nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
                keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        
        // The 01 tags carry the new key's identifiers, while the unsuffixed tags above carry the
        // old key's. Swapping them reverses the direction of the translation.
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
                designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
                nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
                keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        

        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagAccNo, accNo,
                accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagCipherText, cipherText,
                cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
                packageBuf.getBytes("GBK").length);

        // 执行报文发送
        HisuCommWithHsm comm = null;
        if(loadConfigType == 1) 
        {
            comm = new HisuCommWithHsm(resourceBundle);
        }
        else if (loadConfigType == 2)
        {
          comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, 
                            connNum, connType);            
        }
        else if(loadConfigType == 3)
        {
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
                       ipArray.length, connTimeOut, 
                       connNum, connType);
        }
        else
        {
            comm = new HisuCommWithHsm(confFile);
        }
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
                bitPackageBuf.length);

        if (ret.getRetCode()>0) 
        {
            String data = fldPack
                    .readFldFromStr(ret.getRetStr(),
                            ret.getRetCode(),
                            HisuServiceFldTagDef.conPackFldTagCiperPin);
            // Stored as a named property instead of through a setter, so callers must read it back
            // under exactly the key "ciperPin".
            result.setProperties("ciperPin", data);
        }
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
        return result;        
    }
	
    /**
     * PIN转加密：把老密钥下加密的PIN密文转换为新密钥加密的PIN密文。
     *  
     * @param designID : 对应老密钥的LMKID.
     * @param nodeID : 对应老密钥的所属节点Id.
     * @param keyModelID : 对应老密钥Id.
     * @param designID01 : 对应新密钥的LMKID.
     * @param nodeID01 : 对应新密钥的所属节点Id.
     * @param keyModelID01 : 对应新密钥Id.
     * @param accNo : 卡号.
     * @param cipherText : 老密钥的PIN密文。
     * @return 新密钥的PIN密文
     * @throws Exception
     */

    public HisuTSSCAPIResult transSZBANKPinFromPKToZPK(String designID,
            String nodeID, String keyModelID, 
            String designID01, String nodeID01, String keyModelID01,
            String accNo, String cipherText) throws Exception
    {
        /*return errCode,ciperPin*/
        HisuTSSCAPIResult result = new HisuTSSCAPIResult();
        HisuServiceFldPack fldPack = new HisuServiceFldPack();
        String packageBuf = new String();
        int offset = 0;
        packageBuf += appID;
        offset += appID.length();
        // Same 8-field body as transSZBANKCharsPinFromPKToZPK; only this service code differs.
        packageBuf += "000080231";
        offset += 9;
        packageBuf += fldPack.printCStyle(3, 8);
        offset += 3;        
        
        String tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagDesignID, designID,
                designID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.confPackFldTagNodeID, nodeID,
                nodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTabKeyModelID, keyModelID,
                keyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagDesignID01, designID01,
                designID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.confPackFldTagNodeID01, nodeID01,
                nodeID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTabKeyModelID01, keyModelID01,
                keyModelID01.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        

        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagAccNo, accNo,
                accNo.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        tmpBuf = fldPack.putFldIntoStr(
                HisuServiceFldTagDef.conPackFldTagCipherText, cipherText,
                cipherText.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;
        
        byte[] bitPackageBuf = new byte[packageBuf.getBytes("GBK").length];
        System.arraycopy(packageBuf.getBytes("GBK"), 0, bitPackageBuf, 0,
                packageBuf.getBytes("GBK").length);

        // 执行报文发送
        HisuCommWithHsm comm = null;
        if(loadConfigType == 1) 
        {
            comm = new HisuCommWithHsm(resourceBundle);
        }
        else if (loadConfigType == 2)
        {
          comm = new HisuCommWithHsm(ip, port, hsmMsgLen, connTimeOut, 
                            connNum, connType);            
        }
        else if(loadConfigType == 3)
        {
            comm = new HisuCommWithHsm(ipArray, portArray, hsmMsgLenArray,
                       ipArray.length, connTimeOut, 
                       connNum, connType);
        }
        else
        {
            comm = new HisuCommWithHsm(confFile);
        }
        MyTcpIPResult ret = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf,
                bitPackageBuf.length);

        // A non-positive code leaves "ciperPin" unset; the caller must check errCode before
        // reading the property.
        if (ret.getRetCode()>0) 
        {
            String data = fldPack
                    .readFldFromStr(ret.getRetStr(),
                            ret.getRetCode(),
                            HisuServiceFldTagDef.conPackFldTagCiperPin);
            // Same property key as in transSZBANKCharsPinFromPKToZPK, so callers can read either
            // result the same way.
            result.setProperties("ciperPin", data);
        }
        result.setErrCode(ret.getRetCode());
        result.setErrMsg(ret.getRetErrMsg());
        return result;        
    }
}
