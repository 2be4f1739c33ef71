/*
 * Two negative error codes; GetErrMsg returns one fixed message whatever code is given.
 */
package hisu.SOMSAPI;

/**
 * 错误提示信息 <br>
 * 
 */
public class HisuErrCodeDef {
    public static int hisuErrCodeSOMSAPIParameter = -800000;
    public static int hisuErrCodeSOMSAPIReturnNull = -800001 ;
    
    public static String GetErrMsg( int iErrCode ) {
        return "not found error message!";
    }
}
