/*
 * Loads CCBConfig.properties from the classpath root once, when the class initializes, into one
 * shared Properties object, and getConfigItem looks up keys in it. If loading throws IOException,
 * the error is logged and the properties stay empty.
 */
package cn.landaria.connPool.api.hsm;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 加载自定义的配置文件
 */
public class HisuConfigOfCCB {
	private static Log logger = LogFactory.getLog(HisuConfigOfCCB.class);
	private static final HisuConfigOfCCB instance = new HisuConfigOfCCB();
	private final Properties pt;
	
	private HisuConfigOfCCB(){
		InputStream is = this.getClass().getResourceAsStream("/CCBConfig.properties");
		pt = new Properties();
		try {
			pt.load(is);
		} catch (IOException e) {
			logger.error("无法加载示例银行配置文件！");
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 获取实例化单态类
	 */
	public static HisuConfigOfCCB getInstance(){
		return instance;
	}
	
	/**
	 * 获取配置文件条目
	 * @param title 属性名
	 * @return 属性值
	 */
	public final String getConfigItem(String title){
		// Reads through the shared instance, so an absent key returns null.
		return instance.pt.getProperty(title);
	}

}
