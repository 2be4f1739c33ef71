/*
 * Builds a request byte buffer. Each addArgument appends one tag-length-value field, encoded by
 * HisuServiceFldPack, and counts it; addArgumentHeader then prepends the header and returns the
 * finished buffer. The buffer and the count are instance state, so addArgumentHeader must come
 * last and only once, because a second call would prepend another header.
 */
package cn.landaria.connPool.commons;

public class HisuAPIUtil {
    private static HisuServiceFldPack fldPack = new HisuServiceFldPack();
    private int argumentNum = 0;

    private byte[] b = new byte[0];

    public byte[] getB() {
        return b;
    }

    public int addArgument(String argsumentName, String argumentValue) throws Exception {
        argumentNum += 1;
        // The length prefix is the value's encoded byte count, not its char count.
        b = bytePlusByte(b, fldPack.putFldIntoStrAllowBlank(argsumentName, argumentValue, argumentValue.getBytes(HisuDataCharacterSet.getCharSetName()).length).getBytes(HisuDataCharacterSet.getCharSetName()));
        return b.length;
    }

    public int addArgument(String argsumentName, int argumentValue) throws Exception {
        argumentNum += 1;
        String val = String.valueOf(argumentValue);
        b = bytePlusByte(b, fldPack.putFldIntoStrAllowBlank(argsumentName, val, val.getBytes(HisuDataCharacterSet.getCharSetName()).length).getBytes(HisuDataCharacterSet.getCharSetName()));
        return b.length;
    }

    /**
     * On failure the error is printed, the buffer and count stay unchanged, and the current length
     * is still returned.
     */
    public int addArgument(String argsumentName, byte[] value) {
        try {
            b = bytePlusByte(b, fldPack.putBitFldIntoStr(argsumentName, value, value.length));
            argumentNum += 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b.length;
    }


    /**
     * Each step prepends, so the final layout is appID, operateID padded to eight digits, "1", the
     * count padded to three digits, then the fields. For appID "AB", operateID 12 and two
     * arguments, the prefix is "AB000000121002".
     */
    public byte[] addArgumentHeader(String appID, int operateID) throws Exception {
        b = bytePlusByte(fldPack.printCStyle(3, argumentNum).getBytes(HisuDataCharacterSet.getCharSetName()), b);
        b = bytePlusByte("1".getBytes(HisuDataCharacterSet.getCharSetName()), b);
        b = bytePlusByte(fldPack.printCStyle(8, operateID).getBytes(HisuDataCharacterSet.getCharSetName()), b);
        b = bytePlusByte(appID.getBytes(HisuDataCharacterSet.getCharSetName()), b);
        return b;
    }


    /**
     * Returns a new array holding res followed by req.
     */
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
}
