/*
 * Masks sensitive values in a GBK-encoded, field-packed message string. For each configured field
 * name it reads that field's value from the data and replaces every matching substring with a run
 * of mask characters. Errors are logged, and the data is returned as masked so far.
 */
package cn.landaria.connPool.commons;

import java.util.HashMap;
import java.util.Map;

public class SensitiveInformationConfig {

	private static HisuLog logger = new HisuLog(SensitiveInformationConfig.class);
	/**
	 * Maps a field name to its mask string; a null or empty mask falls back to "*".
	 */
	private HashMap<String, String> sensitiveFieldName = new HashMap<String, String>();

	public SensitiveInformationConfig() {
		// plainPin is the only configured field, and its empty mask selects "*".
		sensitiveFieldName.put("plainPin", "");
	}

	public String replaceSensitiveInfo(String data, int len) {
		try {
			HisuServiceFldPack hisuServiceFldPack = new HisuServiceFldPack();

			for (Map.Entry<String, String> entry : sensitiveFieldName.entrySet()) {
				String value = hisuServiceFldPack.readFldFromStrByGBK(data, len, entry.getKey());
				if (value != null && value.length() > 0) {
					String replaceChar = "*";
					if (entry.getValue() != null && entry.getValue().length() > 0) {
						replaceChar = entry.getValue();
					}
					// The mask length is the value's GBK byte length, not its char count.
					// String.replace also masks any identical text elsewhere in the message.
					data = data.replace(value, HisuStrFunGrp.leftAddSpecChar("", replaceChar, value.getBytes("GBK").length));
				}
			}
			return data;
		} catch (Exception e) {
			// Because data is reassigned inside the loop, fields masked before the exception stay
			// masked in the returned string.
			logger.error("replaceSensitiveInfo error=[" + e.getMessage() + "]");
		}
		return data;
	}

	public static void main(String args[]) throws Exception {
		String message = "0050008designID0003POS0006nodeID0008100100010010keyModelID0004RZAK0011keyTypeFlag000110007macData00328A1E463C4D07625B8CB5F1AF079ACE53";
		SensitiveInformationConfig sensitiveInformationConfig = new SensitiveInformationConfig();
		String result = sensitiveInformationConfig.replaceSensitiveInfo(message, message.getBytes("GBK").length);
		System.out.println("result=" + result);
	}
}
