package cn.landaria.connPool.commons;

/**
 * Holds two negative error-code constants; getErrMsg returns one fixed text for every code.
 */
public class HisuErrCodeDef {
    public static int hisuErrCodeSOMSAPIParameter = -800000;
    public static int hisuErrCodeSOMSAPIReturnNull = -800001;


    public static String getErrMsg(int errCode) {
        return "not found error message!";
    }
}
