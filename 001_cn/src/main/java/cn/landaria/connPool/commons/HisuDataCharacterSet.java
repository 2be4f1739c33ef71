/*
 * Holds one JVM-wide character set name. It is "GBK" until setCharSetName changes it for all later
 * reads.
 */
package cn.landaria.connPool.commons;

/**
 *java 平台文本通讯编码类
 */
public class HisuDataCharacterSet {
	
	private static String charSetName="GBK";
	
	public static String getCharSetName() {
		return charSetName;
	}
	public static void setCharSetName(String charSetName) {
		HisuDataCharacterSet.charSetName = charSetName;
	}


}
