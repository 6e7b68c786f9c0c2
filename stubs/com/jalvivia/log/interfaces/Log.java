/*
 * Stand-in for the maker's log library (com.jalvivia.log), which can't be had: only the members this project calls.
 */
package com.jalvivia.log.interfaces;

public interface Log {

    void info(String message, String topic);

    void info(String format, Object... args);

    void warn(String message, String topic, Throwable t);

    void error(String message, Throwable t);
}
