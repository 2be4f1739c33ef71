/*
 * Thin wrapper that sends info, debug and error messages to a commons-logging log named
 * "HisuSocket"; the constructor ignores fileName, so every instance shares that log.
 */
package hisu.SOMSAPI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 日志类
 * 
 */
public class HisuLog {
	private Log logger = null;
	/**
	 * 初始化一个名为HisuSocket的日志
	 * 
	 * @param fileName -未使用
	 */
	public HisuLog( String fileName ) {
		logger = LogFactory.getLog( "HisuSocket" );
	}

	/**
	 * 输出info级别日志
	 * 
	 * @param message
	 * 			  输入信息
	 */
	void info(String message) {
		logger.info(message);
	}

	/**
	 * debug and error mirror info at their own levels, and all three are package-private.
	 */
	void debug(String message) {
		logger.debug( message );		
	}

	void error( String message ) {
		logger.error(message);
	}

}
