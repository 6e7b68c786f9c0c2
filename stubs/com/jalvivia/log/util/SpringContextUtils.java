/*
 * Stand-in for the maker's log library (com.jalvivia.log), which can't be had: only the members this project calls.
 */
package com.jalvivia.log.util;

public class SpringContextUtils {

    /** the log topic used when a caller names none */
    public static String defaultTopic() {
        return "default";
    }
}
