package cn.landaria.connPool.SM2;

import cn.landaria.connPool.commons.HisuStrFunGrp;

/**
 * Hex helpers for the SM2 demo.
 */
public class SM2Util {

    public static byte[] hexStringToBytes(String hexString) {
        return HisuStrFunGrp.aschex_to_bcdhex(hexString);
    }

    /**
     * Two hex digits per byte, upper case when upperCase is true, else lower case.
     */
    public static String bytesToHexString(byte[] bytes, boolean upperCase) {
        String hex = HisuStrFunGrp.bcdhex_to_aschex(bytes);
        return upperCase ? hex : hex.toLowerCase();
    }
}
