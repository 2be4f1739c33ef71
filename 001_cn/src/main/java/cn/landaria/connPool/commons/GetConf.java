/*
 * Keeps a java.util.Properties table that is loaded from and saved to property files. Both
 * constructors create the table, and the path-taking one also loads it. getValue(fileName, key)
 * loads another file into the same table, so its keys merge over those already held. setValue and
 * clear change only the in-memory table, and saveFile writes the whole table out. Missing files
 * and I/O errors are logged, not thrown, and the table keeps whatever it held before the failed
 * load.
 */
package cn.landaria.connPool.commons;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class GetConf {
    private Properties propertie;
    private FileInputStream fis;
    private FileOutputStream fos;
    private static HisuLog logger = new HisuLog(GetConf.class);

    public GetConf() {
        propertie = new Properties();
    }

    /**
     * A failed load is only logged, so the object is still built, with an empty table. The finally
     * block closes the stream again, which also covers a failure after the file was opened.
     */
    public GetConf(String filePath) {
        propertie = new Properties();
        try {
            fis = new FileInputStream(filePath);
            propertie.load(fis);
            fis.close();
        } catch (FileNotFoundException ex) {
            logger.error("文件[" + filePath + "]不存在异常[" + ex.getMessage() + "]");
        } catch (IOException ex) {
            logger.error("文件[" + filePath + "]IO操作异常[" + ex.getMessage() + "]");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 读取属性文件中相应键的值
     *
     * @param key String 主键
     * @return String
     */
    public String getValue(String key) {
        // A missing key yields an empty string rather than null, so callers cannot tell an absent
        // key from one set to an empty value.
        if (propertie.containsKey(key)) {
            String value = propertie.getProperty(key);
            return value;
        } else {
            return "";
        }
    }


    /**
     * 读取属性文件中相应键的值
     *
     * @param fileName java.lang.String 文件
     * @param key      String 主键
     * @return String
     */
    public String getValue(String fileName, String key) {
        try {
            String value = "";
            // Properties.load adds to the current table and replaces duplicate keys, so a key that
            // is not in this file may still be found from an earlier load.
            fis = new FileInputStream(fileName);
            propertie.load(fis);
            fis.close();
            if (propertie.containsKey(key)) {
                value = propertie.getProperty(key);
                return value;
            } else
                return value;
        } catch (FileNotFoundException e) {
            logger.error("文件[" + fileName + "]不存在异常[" + e.getMessage() + "]");
            return "";
        } catch (IOException e) {
            logger.error("文件[" + fileName + "]IO操作异常[" + e.getMessage() + "]");
            return "";
        } catch (Exception ex) {
            logger.error("文件[" + fileName + "]操作异常[" + ex.getMessage() + "]");
            return "";
        }
    }


    /**
     * 清除属性文件中所有的键/值
     */
    public void clear() {
        propertie.clear();
    }

    /**
     * 设置属性文件中的键/值
     *
     * @param key   String 主键
     * @param value String 被设置的值
     */
    public void setValue(String key, String value) {
        propertie.setProperty(key, value);
    }

    /**
     * 保存属性文件
     *
     * @param fileName    java.lang.String
     * @param description java.lang.String
     */
    public void saveFile(String fileName, String description) {
        try {
            // FileOutputStream truncates an existing file, and store writes description as a
            // comment header followed by every entry in the table.
            fos = new FileOutputStream(fileName);
            propertie.store(fos, description);
            fos.close();
        } catch (FileNotFoundException e) {
            logger.error("文件[" + fileName + "]不存在异常[" + e.getMessage() + "]");
        } catch (IOException ioe) {
            logger.error("文件[" + fileName + "]IO操作异常[" + ioe.getMessage() + "]");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
