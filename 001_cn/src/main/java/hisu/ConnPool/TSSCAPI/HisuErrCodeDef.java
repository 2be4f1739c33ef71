/*
 * Holds two negative network error codes and a lookup that returns one fixed message for every
 * code.
 */
package hisu.ConnPool.TSSCAPI;

public class HisuErrCodeDef {

	// 网络通讯函数接收的参数错误
	public static int hisuErrCodeSOMSAPIParameter = -800000;
	// 网络通讯返回结果为空
	public static int hisuErrCodeSOMSAPIReturnNull = -800001;


	// 根据错误码返回错误消息描述
	public static String getErrMsg(int errCode) {
		String errMsg = "not found error message!";
		

		return errMsg;
	}
}
