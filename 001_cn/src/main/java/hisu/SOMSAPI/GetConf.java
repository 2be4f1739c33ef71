/*
 * Loads key/value pairs from a properties file into one shared Properties table, answers lookups
 * from it, lets callers add or clear entries, and writes the table back out to a file. The path
 * constructor and the two-argument getValue both load into that same table, so entries build up
 * across loads and a later file replaces the values of keys it repeats. setValue and clear change
 * only the in-memory table, and saveFile must be called to persist them. Load and save failures
 * are logged and swallowed, leaving the table as it was.
 */
package hisu.SOMSAPI;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 从配置文件获取配置参数
 */
public class GetConf {
	/**
	 * The table shared by every method; each load merges into it rather than replacing it.
	 */
	private Properties propertie = new Properties();
	/**
	 * Reused by every load; the finally blocks close it again after the explicit close, and a
	 * second close of a closed stream has no effect.
	 */
	private FileInputStream fis;
	private FileOutputStream fos;
	private static Log logger = LogFactory.getLog( GetConf.class );

	/**
	 * Leaves the table empty until setValue or getValue(fileName, key) fills it.
	 */
	public GetConf() {
	}

	/** 读取properties文件中的属性
	 *
	 * @param filePath
	 * 			properties文件的路径
	 */
	public GetConf(String filePath) {
		// A missing or unreadable file leaves the table empty, but the instance can still be used.
		try {
			fis = new FileInputStream(filePath);
			// 从输入流中读取属性列表（键和元素对）
			propertie.load(fis);
			// 关闭资源
			fis.close();
		} catch (FileNotFoundException ex) {
			logger.error("\u951f\u65a4\u62f7\u53d6\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u4fa5\u7877\u62f7--->\u5931\u951f\u6770\uff4f\u62f7- \u539f\u951f\u65a4\u62f7\u951f\u4fa5\u7877\u62f7\u8def\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u52df\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd");
			logger.error("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u606f\u951f\u65a4\u62f7"+ex.getMessage());
		} catch (IOException ex) {
			logger.error("\u88c5\u951f\u65a4\u62f7\u951f\u4fa5\u7877\u62f7--->\u5931\u951f\u65a4\u62f7!");
			logger.error("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u606f\u951f\u65a4\u62f7"+ex.getMessage());
		} finally {
			closeQuietly(fis);
		}
	}

	/** 重载函数，得到key的值
	 *
	 * @param key
	 *            取得其值的键
	 * @return key的值
	 */
	public String getValue(String key) {
		// An absent key yields "" rather than null, so callers cannot tell a missing key from one
		// stored with an empty value.
		if (propertie.containsKey(key)) {
			String value = propertie.getProperty(key);
			logger.debug("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u503c\u4e3a\u951f\u65a4\u62f7["+ value +"]");
			return value;

		} else
			return "";
	}

	/** 重载函数，得到key的值
	 *
	 * @param fileName
	 *            properties文件的路径
	 * @param key
	 *            取得其值的键
	 * @return key的值
	 */
	public String getValue(String fileName, String key) {
		// Loads fileName into the shared table before the lookup, so keys from earlier loads stay
		// visible and this file's value wins for a repeated key; any failure returns "".
		try {
			String value = "";
			fis = new FileInputStream(fileName);
			// 从输入流中读取属性列表（键和元素对）
			propertie.load(fis);
			// 关闭资源
			fis.close();
			if (propertie.containsKey(key)) {
				value = propertie.getProperty(key);
				return value;
			} else
				return value;
		} catch (FileNotFoundException e) {
			logger.error("\u672a\u951f\u63ed\u7889\u62f7\u951f\u4fa5\u7877\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u4fa5\u7877\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u8282\uff4f\u62f7");
			return "";
		} catch (IOException e) {
			logger.error( "\u951f\u4fa5\u7877\u62f7\u951f\u5c4a\u5e38\u951f\u65a4\u62f7" );
			return "";
		} catch (Exception ex) {
			logger.error( "\u951f\u4fa5\u7877\u62f7\u951f\u5c4a\u5e38\u951f\u65a4\u62f7" );
			return "";
		} finally {
			closeQuietly(fis);
		}
	}

	/**
	 * 清除properties文件中所有的key和其值
	 */
	public void clear() {
		// Empties only the in-memory table; the file on disk changes only if saveFile is called
		// afterwards.
		propertie.clear();
	}

	/**
	 * 改变或添加一个key的值，当key存在于properties文件中时该key的值被value所代替， 当key不存在时，该key的值是value
	 *
	 * @param key
	 *            要存入的键
	 * @param value
	 *            要存入的值
	 */
	public void setValue(String key, String value) {
		propertie.setProperty(key, value);
	}

	/**
	 * 将更改后的文件数据存入指定的文件中，该文件可以事先不存在。
	 *
	 * @param fileName
	 *            文件路径
	 * @param description
	 *            对该文件的描述
	 */
	public void saveFile(String fileName, String description) {
		try {
			// FileOutputStream creates or truncates the file, so it ends up holding exactly the
			// current table, which store writes after a comment header made from description and a
			// timestamp line.
			fos = new FileOutputStream(fileName);
			propertie.store(fos, description);
			fos.close();
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage());
		} catch (IOException ioe) {
			logger.error(ioe.getMessage());
		} finally {
			closeQuietly(fos);
		}
	}

	/**
	 * Null-tolerant close used by the finally blocks; a close error is only logged, so it never
	 * replaces the method's own result.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
	}

}
