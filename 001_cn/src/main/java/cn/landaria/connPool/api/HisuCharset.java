package cn.landaria.connPool.api;

/**
 *java 平台文本通讯编码类
 */
public class HisuCharset {
	
	private static String charSetName="ISO-8859-1";
	
	public static String getCharSetName() {
		return charSetName;
	}
	public static void setCharSetName(String charSetName) {
		HisuCharset.charSetName = charSetName;
	}


}
