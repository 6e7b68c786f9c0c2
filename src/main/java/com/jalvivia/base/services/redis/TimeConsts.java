/*
 * Cache expiry constants in seconds; for example, ONE_MONTH is 30*24*60*60 = 2,592,000.
 */
package com.jalvivia.base.services.redis;

/**
 *
 * Redis_expire 超时时间常量
 *
 */

public class TimeConsts {
    /**
     * 1分钟
     */
    public static final Integer ONE_MINUTE = 60;
    /**
     * 2分钟
     */
    public static final Integer TWO_MINUTE = 2*60;

    /**
     * 5分钟
     */
    public static final Integer FIVE_MINUTES = 5*60;
    /**
     * 10分钟
     */
    public static final Integer TEN_MINUTES = 10*60;
    /**
     *  半小时
     */
    public static final Integer HALF_AN_HOUR = 30*60;
    /**
     *  1小时
     */
    public static final Integer AN_HOUR = 60*60;
    /**
     * 一个月
     */
    public static final Integer ONE_MONTH = 30*24*60*60;
    /**
     * Counts days rather than seconds, unlike the other constants here; 30 matches the day count
     * behind ONE_MONTH.
     */
    public static final Integer ONE_MONTH_DAYS = 30;

}
