/*
 * Stand-in for the maker's log library (com.jalvivia.log), which can't be had: it logs through slf4j.
 */
package com.jalvivia.log.factory;

import com.jalvivia.log.interfaces.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        final Logger logger = LoggerFactory.getLogger(clazz);
        return new Log() {
            public void info(String message, String topic) {
                logger.info("[{}] {}", topic, message);
            }

            public void info(String format, Object... args) {
                logger.info(format, args);
            }

            public void warn(String message, String topic, Throwable t) {
                logger.warn("[" + topic + "] " + message, t);
            }

            public void error(String message, Throwable t) {
                logger.error(message, t);
            }
        };
    }
}
