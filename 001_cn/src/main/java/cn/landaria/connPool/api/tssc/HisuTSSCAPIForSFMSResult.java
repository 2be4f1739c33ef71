/*
 * Carries the outcome of the IC card personal data request: the personalData value, an error code
 * that starts at 0, an error message, and a string map for other named values.
 */
package cn.landaria.connPool.api.tssc;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class HisuTSSCAPIForSFMSResult {

	private String personalData;
	private int errCode = 0;
	private String errMsg = null;
	private Map<String, String> properties = new HashMap<String, String>();

	private Logger logger = Logger.getLogger(HisuTSSCAPIForSFMSResult.class);

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getPersonalData() {
		return personalData;
	}

	public void setPersonalData(String personalData) {
		this.personalData = personalData;
	}

	private Map<String, String> getProperties() {
		return properties;
	}

	/**
	 * Returns null when nothing was stored under key.
	 */
	public String getProperties(String key) {
		return (String)properties.get(key);
	}

	private void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}


	/**
	 * A later call with the same key replaces the earlier value.
	 */
	public void setProperties(String key, String value) {
		this.properties.put(key, value);
	}


}
