package hisu.ConnPool.TSSCAPI;

/**
 * Builds request packages for the HSM service and returns its reply code, message and, for the
 * calculate calls, the MAC. Every request starts with the application ID, a nine-character service
 * code and a three-character field count, followed by tagged fields. Every String parameter must
 * be non-null, since getBytes on null throws NullPointerException.
 */
@Deprecated
public class HisuTSSCAPI 
{
    /**
     * Computes a MAC over raw bytes. The text fields are built as one string, and the binary data
     * field is appended after them as bytes.
     */
    public HisuTSSCAPIResult calculateDataMACBySpecKeyBytes(String v_DesignID,
                                                            String v_NodeID,
                                                            String v_KeyModelID, int v_KeyTypeFlag,
                                                            byte[] v_DataToMAC, int v_LenOfDataToMAC) throws Exception
    {
        HisuTSSCAPIResult   ret             = new HisuTSSCAPIResult();
        HisuServiceFldPack  fldPack         = new HisuServiceFldPack();
        MyTcpIPResult       commRslt        ;
        String              packageBuf      = new String();
        String              tmpBuf          ;
        byte[]              tmpBitBuf       ;
        byte[]              bitPackageBuf   ;
        // offset is the request length passed to the send call, so every piece appended to the
        // package must add its own length here.
        int                 offset          = 0;

        packageBuf += this.appID;
        offset += this.appID.length();

        packageBuf += "000013011";
        offset += 9;

        // Field count: five fields follow (design ID, node ID, key model ID, key type flag, MAC
        // data). Adding or removing a field means changing this number too, and offset assumes it
        // renders as three characters.
        packageBuf += fldPack.printCStyle(3, 5);
        offset += 3;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, v_DesignID, v_DesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        // Field lengths are counted in bytes of the configured charset, not in characters, so
        // multi-byte characters are not undercounted. Example: an appID of "AB" gives 2 + 9 + 3 =
        // 14 before the first field.
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, v_NodeID, v_NodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, v_KeyModelID, v_KeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        String strKeyTypeFlag = fldPack.printCStyle(1, v_KeyTypeFlag);
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, strKeyTypeFlag, strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        // The binary field never enters packageBuf; its byte length is added to offset directly.
        tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, v_DataToMAC, v_LenOfDataToMAC);
        offset += tmpBitBuf.length;

        // Text part first, binary field after it. The second copy starts where the text part ends,
        // so the binary field must stay last.
        bitPackageBuf = new byte[packageBuf.getBytes().length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes(), 0, bitPackageBuf, 0, packageBuf.getBytes().length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes().length, tmpBitBuf.length);

        HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
        commRslt = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);

        // A positive return code is used as the reply length when parsing, and the MAC is read
        // only then. A zero or negative code leaves the MAC unset.
        if (commRslt.getRetCode() > 0) {
            String mac = fldPack.readFldFromStr(commRslt.getRetStr(), commRslt.getRetCode(), HisuServiceFldTagDef.conPackFldTagMac);
            ret.setMAC(mac);
        }
        // errCode takes the same code in every case, so on success it holds that positive value
        // rather than zero.
        ret.setErrCode(commRslt.getRetCode());
        ret.setErrMsg(commRslt.getRetErrMsg());

        return ret;
    }
    /**
     * Verifies a MAC over text data. The request has six fields, the five of the calculate call
     * plus the MAC to check. Only the code and message come back, and the reply body is not
     * parsed.
     */
    public HisuTSSCAPIResult verifyDataMACBySpecKey(String v_DesignID,
                                                    String v_NodeID,
                                                    String v_KeyModelID, int v_KeyTypeFlag,
                                                    String v_DataToMAC, String v_MAC) throws Exception
    {
        HisuTSSCAPIResult   ret             = new HisuTSSCAPIResult();
        HisuServiceFldPack  fldPack         = new HisuServiceFldPack();
        MyTcpIPResult       commRslt        ;
        String              packageBuf      = new String();
        String              tmpBuf          ;
        int                 offset          = 0;

        packageBuf += this.appID;
        offset += this.appID.length();

        packageBuf += "000013021";
        offset += 9;

        // Six fields, including the MAC to check.
        packageBuf += fldPack.printCStyle(3, 6);
        offset += 3;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, v_DesignID, v_DesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, v_NodeID, v_NodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, v_KeyModelID, v_KeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        String strKeyTypeFlag = fldPack.printCStyle(1, v_KeyTypeFlag);
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, strKeyTypeFlag, strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, v_DataToMAC, v_DataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMac, v_MAC, v_MAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
        commRslt = comm.commWithHsmIn2BytesLen(packageBuf);

        ret.setErrCode(commRslt.getRetCode());
        ret.setErrMsg(commRslt.getRetErrMsg());

        return ret;
    }
    /**
     * Byte variant of verifyDataMACBySpecKey, with the same service code and field count.
     */
    public HisuTSSCAPIResult verifyDataMACBySpecKeyBytes(String v_DesignID,
                                                    String v_NodeID,
                                                    String v_KeyModelID, int v_KeyTypeFlag,
                                                    byte[] v_DataToMAC, int v_LenOfDataToMAC,
                                                    String v_MAC) throws Exception
    {
        HisuTSSCAPIResult   ret             = new HisuTSSCAPIResult();
        HisuServiceFldPack  fldPack         = new HisuServiceFldPack();
        MyTcpIPResult       commRslt        ;
        String              packageBuf      = new String();
        byte[]              tmpBitBuf       ;
        byte[]              bitPackageBuf   ;
        String              tmpBuf          ;
        int                 offset          = 0;

        packageBuf += this.appID;
        offset += this.appID.length();

        packageBuf += "000013021";
        offset += 9;

        packageBuf += fldPack.printCStyle(3, 6);
        offset += 3;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, v_DesignID, v_DesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, v_NodeID, v_NodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, v_KeyModelID, v_KeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        String strKeyTypeFlag = fldPack.printCStyle(1, v_KeyTypeFlag);
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, strKeyTypeFlag, strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;


        // The MAC field goes before the binary data field, unlike the String variant, so that
        // every text field precedes the one binary field appended at the end.
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMac, v_MAC, v_MAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, v_DataToMAC, v_LenOfDataToMAC);
        offset += tmpBitBuf.length;

        bitPackageBuf = new byte[packageBuf.getBytes().length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes(), 0, bitPackageBuf, 0, packageBuf.getBytes().length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes().length, tmpBitBuf.length);

        HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
        commRslt = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);

        // As in the String variant, only the code and message are returned.
        ret.setErrCode(commRslt.getRetCode());
        ret.setErrMsg(commRslt.getRetErrMsg());

        return ret;
    }
    /**
     * Text variant of the UPay MAC calculation, with five fields and its own service code.
     */
    public HisuTSSCAPIResult calculateDataMACOfUPayBySpecKey(
        String v_DesignID,
        String v_NodeID,
        String v_KeyModelID,
        int v_KeyTypeFlag,
        String v_DataToMAC
    ) throws Exception {
        HisuTSSCAPIResult   ret             = new HisuTSSCAPIResult();
        HisuServiceFldPack  fldPack         = new HisuServiceFldPack();
        MyTcpIPResult       commRslt        ;
        String              packageBuf      = new String();
        String              tmpBuf          ;
        int                 offset          = 0;

        packageBuf += this.appID;
        offset += this.appID.length();

        packageBuf += "000013031";
        offset += 9;

        packageBuf += fldPack.printCStyle(3, 5);
        offset += 3;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, v_DesignID, v_DesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, v_NodeID, v_NodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, v_KeyModelID, v_KeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        String strKeyTypeFlag = fldPack.printCStyle(1, v_KeyTypeFlag);
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, strKeyTypeFlag, strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, v_DataToMAC, v_DataToMAC.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
        commRslt = comm.commWithHsmIn2BytesLen(packageBuf);

        // Same rule as the other calculate calls: the MAC is parsed only for a positive code,
        // which also serves as the reply length.
        if (commRslt.getRetCode() > 0) {
            String mac = fldPack.readFldFromStr(commRslt.getRetStr(), commRslt.getRetCode(), HisuServiceFldTagDef.conPackFldTagMac);
            ret.setMAC(mac);
        }
        ret.setErrCode(commRslt.getRetCode());
        ret.setErrMsg(commRslt.getRetErrMsg());

        return ret;
    }

    /**
     * Byte variant of calculateDataMACOfUPayBySpecKey. It uses the same layout as
     * calculateDataMACBySpecKeyBytes with a different service code.
     */
    public HisuTSSCAPIResult calculateDataMACOfUPayBySpecKeyBytes(
        String v_DesignID,
        String v_NodeID,
        String v_KeyModelID,
        int v_KeyTypeFlag,
        byte[] v_DataToMAC, int v_LenOfDataToMAC
    ) throws Exception {
        HisuTSSCAPIResult   ret             = new HisuTSSCAPIResult();
        HisuServiceFldPack  fldPack         = new HisuServiceFldPack();
        MyTcpIPResult       commRslt        ;
        String              packageBuf      = new String();
        String              tmpBuf          ;
        byte[]              tmpBitBuf       ;
        byte[]              bitPackageBuf   ;
        int                 offset          = 0;

        packageBuf += this.appID;
        offset += this.appID.length();

        packageBuf += "000013031";
        offset += 9;

        packageBuf += fldPack.printCStyle(3, 5);
        offset += 3;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagDesignID, v_DesignID, v_DesignID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.confPackFldTagNodeID, v_NodeID, v_NodeID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTabKeyModelID, v_KeyModelID, v_KeyModelID.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        String strKeyTypeFlag = fldPack.printCStyle(1, v_KeyTypeFlag);
        tmpBuf = fldPack.putFldIntoStr(HisuServiceFldTagDef.conPackFldTagKeyTypeFlag, strKeyTypeFlag, strKeyTypeFlag.getBytes(HisuDataCharacterSet.getCharSetName()).length);
        packageBuf += tmpBuf;
        offset += tmpBuf.getBytes(HisuDataCharacterSet.getCharSetName()).length;

        tmpBitBuf = fldPack.putBitFldIntoStr(HisuServiceFldTagDef.conPackFldTagMacData, v_DataToMAC, v_LenOfDataToMAC);
        offset += tmpBitBuf.length;

        bitPackageBuf = new byte[packageBuf.getBytes().length + tmpBitBuf.length];
        System.arraycopy(packageBuf.getBytes(), 0, bitPackageBuf, 0, packageBuf.getBytes().length);
        System.arraycopy(tmpBitBuf, 0, bitPackageBuf, packageBuf.getBytes().length, tmpBitBuf.length);

        HisuCommWithHsm comm = new HisuCommWithHsm(this.confFile);
        commRslt = comm.commWithHsmIn2BytesLenBytes(bitPackageBuf, offset);

        if (commRslt.getRetCode() > 0) {
            String mac = fldPack.readFldFromStr(commRslt.getRetStr(), commRslt.getRetCode(), HisuServiceFldTagDef.conPackFldTagMac);
            ret.setMAC(mac);
        }
        ret.setErrCode(commRslt.getRetCode());
        ret.setErrMsg(commRslt.getRetErrMsg());

        return ret;
    }

/**
 * Each call builds a new HisuCommWithHsm from this file, so nothing of the connection is kept
 * between calls.
 */
private String confFile;
/**
 * Sent as the first part of every request. It must be non-null, because its length() is read.
 */
private String appID;
}
