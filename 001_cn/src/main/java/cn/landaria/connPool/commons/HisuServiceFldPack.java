/*
 * Packs and parses a tag-length-value format: a three-digit field count, then for each field a
 * four-digit tag length, the tag, a four-digit value length and the value, with every number
 * zero-padded by printCStyle. The put methods build single fields, which callers join and prefix
 * with a count. The read methods start at offset 3 and skip each non-matching value by its
 * declared length until the tag is found or the count runs out. The variants differ in what
 * offsets count: bytes in the HisuDataCharacterSet charset, GBK bytes, raw bytes, or chars.
 */
package cn.landaria.connPool.commons;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class HisuServiceFldPack {

    /**
     * lenOfValue is written as the prefix as given, so it must equal the value's length in the
     * unit readers use; the 9999 cap keeps it within four digits.
     */
    public String putFldIntoStr(String fldTag, String value, int lenOfValue) throws Exception {
        if (value.length() < 0) {
            throw new Exception("in PutFldIntoStr:: parameter error!\n");
        }

        if (lenOfValue > 9999) {
            throw new Exception("in PutFldIntoStr:: int parameter error!\n");
        }

        String tmpBuf;
        // Example: tag "abc", value "xy" and length 2 give "0003abc0002xy".
        tmpBuf = printCStyle(4, fldTag.length()) + fldTag + printCStyle(4, lenOfValue) + value;
        return tmpBuf;
    }

    /**
     * A negative length or an empty value becomes a field with length 0000 and no value, so blank
     * arguments still give a well-formed field.
     */
    public String putFldIntoStrAllowBlank(String fldTag, String value, int lenOfValue) throws Exception {
        if (lenOfValue < 0 || value.length() == 0) {
            lenOfValue = 0;
            value = "";
        }

        if (lenOfValue > 9999) {
            throw new Exception("in PutFldIntoStr:: int parameter error!\n");
        }

        String tmpBuf;
        tmpBuf = printCStyle(4, fldTag.length()) + fldTag + printCStyle(4, lenOfValue) + value;
        return tmpBuf;

    }

    public byte[] putBitFldIntoStr(String fldTag, byte[] value, int lenOfValue) throws Exception {
        if (lenOfValue < 0) {
            throw new Exception("in PutBitFldIntoStr:: parameter error!\n");
        }

        if (lenOfValue > 9999) {
            throw new Exception("in PutBitFldIntoStr:: int parameter error!\n");
        }

        byte[] tmpBuf;
        // The header is encoded in the platform default charset, and the value bytes are appended
        // unchanged.
        tmpBuf = bytePlusByte((printCStyle(4, fldTag.length()) + fldTag + printCStyle(4, lenOfValue)).getBytes(), value);
        return tmpBuf;

    }


    /**
     * Offsets count bytes of data encoded in the HisuDataCharacterSet charset, and len is meant to
     * be that encoded length. The method throws when the count is not positive, when the next
     * header would reach len, or when no field matches.
     */
    public String readFldFromStr(String data, int len, String fldTag) throws Exception {
        if (data.length() == 0 || len < 3) {
            throw new Exception("in ReadFldFromStr:: parameter error!\n" + data);
        }

        int index;
        int offset;
        int fldLen;
        int fldNum;
        int fldTagLen;
        String tmpFldTag;
        fldNum = getLenOfFld(data, 0, 3);

        if (fldNum <= 0) {
            throw new Exception("in ReadFldFromStr:: lenOfFld error!\n" + data);
        }

        offset = 3;
        index = 0;

        while (index < fldNum) {
            // Checked before each header, so a truncated message, or a count larger than the
            // fields present, ends here.
            if (offset + 4 >= len) {
                throw new Exception("in ReadFldFromStr:: fldTag " + fldTag + " not exists!\n" + data);
            }

            fldTagLen = getLenOfFld(data, offset, 4);
            offset += 4;
            tmpFldTag = new String(data.getBytes(HisuDataCharacterSet.getCharSetName()), offset, fldTagLen, HisuDataCharacterSet.getCharSetName());
            offset += fldTagLen;
            fldLen = getLenOfFld(data, offset, 4);
            offset += 4;
            // For "0010003abc0002xy" and tag "abc": the count is 1, bytes 3-6 give tag length 3,
            // the tag is bytes 7-9, bytes 10-13 give length 2, and the value is bytes 14-15, "xy".
            if (tmpFldTag.equals(fldTag)) {
                String result = "";
                if (fldLen < 0) {
                    throw new Exception("in ReadFldFromStr:: fldLen < 0\n" + data);
                }

                byte[] tmpData = data.getBytes(HisuDataCharacterSet.getCharSetName());
                result = new String(tmpData, offset, fldLen, HisuDataCharacterSet.getCharSetName());
                return result;
            } else {
                // A wrong length here misaligns every following header.
                offset += fldLen;
            }
            index++;
        }

        throw new Exception("in ReadFldFromStr:: fldTag " + fldTag + " does not exists!\n" + data);
    }


    /**
     * Lengths come from encoded bytes, but the tag and value are cut by char index, so offsets
     * agree only when every char up to the field end encodes to one byte.
     */
    public String readBitFldFromStr(String data, int len, String fldTag) throws Exception {
        if (data.length() == 0 || len < 3) {
            throw new Exception("in ReadBitFldFromStr:: parameter error!\n" + data);
        }

        int index;
        int offset;
        int fldLen;
        int fldNum;
        int fldTagLen;
        String tmpFldTag;
        fldNum = getLenOfFld(data, 0, 3);

        if (fldNum <= 0) {
            throw new Exception("in ReadBitFldFromStr:: lenOfFld error!\n" + data);
        }

        offset = 3;
        index = 0;
        while (index < fldNum) {
            if (offset + 4 >= len) {
                throw new Exception("in ReadBitFldFromStr:: fldTag " + fldTag + " not exists!\n" + data);
            }

            fldTagLen = getLenOfFld(data, offset, 4);
            offset += 4;
            tmpFldTag = getSubStr(data, offset, fldTagLen);
            offset += fldTagLen;
            fldLen = getLenOfFld(data, offset, 4);
            offset += 4;
            if (tmpFldTag.equals(fldTag)) {
                String result = "";
                if (fldLen < 0) {
                    throw new Exception("in ReadBitFldFromStr:: fldLen < 0\n" + data);
                }

                result = data.substring(offset, fldLen + offset);
                return result;
            } else {
                offset += fldLen;
            }
            index++;
        }

        throw new Exception("in ReadBitFldFromStr:: fldTag " + fldTag + " does not exists!\n" + data);
    }


    /**
     * Same walk, but GBK is used throughout, and a tag that is not found returns "" instead of
     * throwing; running past len still throws.
     */
    public String readFldFromStrByGBK(String data, int len, String fldTag) throws Exception {
        if (data.length() == 0 || len < 3) {
            throw new Exception("in readFldFromStrByGBK:: parameter error!\n" + data);
        }

        int index;
        int offset;
        int fldLen;
        int fldNum;
        int fldTagLen;
        String tmpFldTag;
        fldNum = getLenOfFldByGBK(data, 0, 3);

        if (fldNum <= 0) {
            throw new Exception("in readFldFromStrByGBK:: lenOfFld error!\n" + data);
        }

        offset = 3;
        index = 0;

        while (index < fldNum) {
            if (offset + 4 >= len) {
                throw new Exception("in readFldFromStrByGBK:: fldTag " + fldTag + " not exists!\n" + data);
            }

            fldTagLen = getLenOfFldByGBK(data, offset, 4);
            offset += 4;
            tmpFldTag = getSubStrByGBK(data, offset, fldTagLen);
            offset += fldTagLen;
            fldLen = getLenOfFldByGBK(data, offset, 4);
            offset += 4;
            if (tmpFldTag.equals(fldTag)) {
                String result = "";
                if (fldLen < 0) {
                    throw new Exception("in readFldFromStrByGBK:: fldLen < 0\n" + data);
                }

                byte[] tmpData = data.getBytes("GBK");
                result = new String(tmpData, offset, fldLen, "GBK");
                return result;
            } else {
                offset += fldLen;
            }
            index++;
        }

        return "";
    }


    /**
     * Returns every field in a map keyed by tag. len is only required to be at least 3, so the
     * loop relies on the count matching the fields present; a short message throws an index or
     * number-format exception. A repeated tag keeps its last value, because put replaces it.
     */
    public HashMap<String, String> readAllFldFromStrByGBK(String data, int len) throws Exception {
        if (data.length() == 0 || len < 3) {
            throw new Exception("in readAllFldFromStrByGBK:: parameter error!\n" + data);
        }

        int index;
        int offset;
        int fldLen;
        int fldNum;
        int fldTagLen;
        String tmpFldTag;
        String fldValue;
        HashMap<String, String> resMap = new HashMap<String, String>();
        fldNum = getLenOfFldByGBK(data, 0, 3);

        if (fldNum <= 0) {
            throw new Exception("in readAllFldFromStrByGBK:: lenOfFld error!\n" + data);
        }

        offset = 3;
        index = 0;

        while (index < fldNum) {

            fldTagLen = getLenOfFldByGBK(data, offset, 4);
            offset += 4;
            tmpFldTag = getSubStrByGBK(data, offset, fldTagLen);
            offset += fldTagLen;
            fldLen = getLenOfFldByGBK(data, offset, 4);
            offset += 4;
            byte[] tmpData = data.getBytes("GBK");
            fldValue = new String(tmpData, offset, fldLen, "GBK");
            resMap.put(tmpFldTag, fldValue);
            offset += fldLen;

            index++;
        }

        return resMap;
    }


    /**
     * Left-pads the decimal form of value with zeros to len chars, so (4, 12) gives "0012". Longer
     * numbers are not shortened, which is why value lengths are capped at 9999 before width 4 is
     * used.
     */
    public String printCStyle(int len, int value) {
        String str = String.valueOf(value);

        while (str.length() < len) {
            str = "0" + str;
        }

        return str;
    }

    private byte[] bytePlusByte(byte[] res, byte[] req) throws Exception {
        byte[] tmpres = new byte[res.length + req.length];
        int i = 0;
        int j = 0;
        for (i = 0; i < res.length; i++) {
            tmpres[i] = res[i];
        }
        for (j = 0; j < req.length; j++) {
            tmpres[i + j] = req[j];
        }
        return tmpres;
    }

    /**
     * Decodes len bytes at byte offset bengin, using the platform default charset, as a decimal
     * number. Non-digits throw NumberFormatException.
     */
    private int getLenOfFld(String s, int bengin, int len) throws UnsupportedEncodingException {
        byte[] result = s.getBytes(HisuDataCharacterSet.getCharSetName());
        String ks = new String(result, bengin, len);
        Integer ts = new Integer(ks);
        return ts.intValue();
    }

    private String getSubStr(String s, int bengin, int len) {
        String ks = s.substring(bengin, bengin + len);
        return ks;
    }

    private int getLenOfFldByGBK(String s, int bengin, int len) throws UnsupportedEncodingException {
        byte[] result = s.getBytes("GBK");
        String ks = new String(result, bengin, len, "GBK");
        Integer ts = new Integer(ks);
        return ts.intValue();
    }

    /**
     * Takes len GBK bytes at byte offset bengin and decodes them as GBK.
     */
    private String getSubStrByGBK(String s, int bengin, int len) throws UnsupportedEncodingException {
        byte[] result = s.getBytes("GBK");
        String ks = new String(result, bengin, len, "GBK");
        return ks;
    }


    /**
     * Works directly on bytes, so binary values come back exact. The count, the lengths and the
     * tags are decoded with the platform default charset, and the match is copied into a new
     * array.
     */
    public byte[] readBitFldFromBytes(byte[] data, int len, String fldTag) throws Exception {

        if (data.length == 0 || len < 3) {
            throw new Exception("in ReadBitFldFromStr:: parameter error!\n" + data);
        }
        int index;
        int offset;
        int fldValueLen;
        int fldNum;
        int filedLen;
        byte[] filedValue;
        String ks = new String(data, 0, 3);
        Integer ts = new Integer(ks);
        fldNum = ts.intValue();
        if (fldNum <= 0) {
            throw new Exception("in readBitFldFromBytes:: lenOfFld error!\n" + data);
        }
        offset = 3;
        index = 0;
        while (index < fldNum) {
            if (offset + 4 >= len) {
                throw new Exception("in ReadBitFldFromStr:: fldTag " + fldTag + " not exists!\n" + data);
            }
            ks = new String(data, offset, 4);
            ts = new Integer(ks);
            filedLen = ts.intValue();
            offset += 4;
            String tmpFldTag = new String(data, offset, filedLen);
            offset += filedLen;
            ks = new String(data, offset, 4);
            ts = new Integer(ks);
            fldValueLen = ts.intValue();
            offset += 4;

            if (tmpFldTag.equals(fldTag)) {
                if (fldValueLen < 0) {
                    throw new Exception("in ReadBitFldFromStr:: fldValueLen < 0\n" + data);
                }
                filedValue = new byte[fldValueLen];
                System.arraycopy(data, offset, filedValue, 0, fldValueLen);
                return filedValue;
            } else {
                offset += fldValueLen;
            }
            index++;
        }

        throw new Exception("in ReadBitFldFromStr:: fldTag " + fldTag + " does not exists!\n" + data);
    }

    /**
     * Drops the first 21 bytes and parses the rest. len is only used to require at least 21; the
     * parse uses the remaining array length instead.
     */
    public byte[] readBitFldFromFullResponseBytes(byte[] data, int len, String fldTag) throws Exception {

        if (data.length == 0 || len < 21) {
            throw new Exception("in ReadBitFldFromStr:: parameter error!\n" + data);
        }

        byte[] realData = new byte[data.length - 21];
        System.arraycopy(data, 21, realData, 0, data.length - 21);

        return readBitFldFromBytes(realData, realData.length, fldTag);
    }


    /**
     * Parses a GBK-encoded sample message by bytes and prints its departmentID value.
     */
    public static void main(String[] args) throws Exception {
        String str = "0140012spiedResType0004硬盘0010alarmLevel000100008objectID0034安全服务子系统-tssc-02-服务器-硬盘0011companyName0004本行0011projectName0004GKMS0012departmentID0006技术部0007arrName0010应用系统组0005srlID0014安全服务子系统0008arrIndex0007tssc-020008compName0006服务器0007resName0004硬盘0011hdPartition0021/dev/mapper/rhel-home0012appDiscUsage0002370017appDiscTotalValue00071083054";
        HisuServiceFldPack hisuServiceFldPack = new HisuServiceFldPack();

        byte[] result = hisuServiceFldPack.readBitFldFromBytes(str.getBytes("GBK"), str.getBytes("GBK").length, "departmentID");

        System.out.println("result=" + new String(result, "GBK"));

    }


}
