package cn.landaria.connPool.commons;

import org.apache.log4j.Logger;

/**
 * Forwards each message to the log4j Logger at the matching level. The no-argument constructor
 * logs under the HisuLog category, and the other constructors log under the given name or class.
 * warm forwards to warn.
 */
public class HisuLog {

    private Logger logger = null;

    public HisuLog() {
        logger = Logger.getLogger(HisuLog.class);
    }

    public HisuLog(String name) {
        logger = Logger.getLogger(name);
    }

    public HisuLog(Class name) {
        logger = Logger.getLogger(name);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void debug(String message) {
        logger.debug(message);
    }

    public void warm(String message) {
        logger.warn(message);
    }

    public void error(String message) {
        logger.error(message);
    }

    public void error(String message, Exception e) {
        logger.error(message, e);
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }
}
