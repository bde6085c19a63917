/*
 * Static helpers that format the current time or a given Date, parse strings into Date, Timestamp
 * or LocalDate, shift dates by whole days and name weekdays in Chinese. Pattern-based formatting
 * goes through dateToString. Parsing uses three engines: SimpleDateFormat in parseDate, Hutool
 * DateUtil for flexible or pattern-based input, and java.time LocalDate for the yyyy-MM-dd
 * arithmetic, comparison and weekday methods, which reject any other layout. The only state is the
 * constant patterns and the weekday table.
 */
package com.tormeria.wisdommedical.util;

import cn.hutool.core.date.DateUtil;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * 日期工具类：简单日期 yyyy-MM-dd，完整日期 yyyy-MM-dd HH:mm:ss
 */
public class DateUtils {

    public static final String SIMPLE_PATTERN = "yyyy-MM-dd";

    public static final String FULL_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * The table starts at Sunday because DayOfWeek values run from 1 for Monday to 7 for Sunday,
     * and the % 7 used below maps 7 to index 0.
     */
    private static final String[] WEEK_NUMBERS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * 当前时间
     */
    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * 按格式返回当前时间
     */
    public static String getCurrentDate(String pattern) {
        return dateToString(new Date(), pattern);
    }

    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String getCurrentDateSimpleToString() {
        return dateToSimpleString(new Date());
    }

    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String getCurrentDateToString() {
        return dateToSimpleString(new Date());
    }

    /**
     * 当前日期，无分隔符 yyyyMMdd
     */
    public static String getCurrentDateSimpleNoSpeToString() {
        return dateToString(new Date(), "yyyyMMdd");
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentDateTimeString() {
        return dateToFullString(new Date());
    }

    /**
     * 当前时刻 HH:mm:ss
     */
    public static String getCurrentTime() {
        return dateToString(new Date(), "HH:mm:ss");
    }

    public static String dateToString(Date date, String pattern) {
        // Each call builds a new SimpleDateFormat, so no formatter instance is shared across
        // threads.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String dateToSimpleString(Date date) {
        return dateToString(date, SIMPLE_PATTERN);
    }

    public static String dateToFullString(Date date) {
        return dateToString(date, FULL_PATTERN);
    }

    /**
     * 年月日格式 yyyy年MM月dd日
     */
    public static String dateToYMDString(Date date) {
        return dateToString(date, "yyyy年MM月dd日");
    }

    public static Date parseDate(String date, String pattern) throws ParseException {
        // SimpleDateFormat is lenient by default, so a day past the month's end rolls into the
        // next month instead of failing, while input whose start does not match the pattern throws
        // ParseException.
        return new SimpleDateFormat(pattern).parse(date);
    }

    /**
     * 日期字符串转日期（只取日期部分）
     */
    public static Date stringToSimpleDate(String date) {
        // Hutool detects the layout, then beginOfDay zeroes the time, so an input at 14:30 comes
        // back at 00:00:00.
        return DateUtil.beginOfDay(DateUtil.parse(date)).toJdkDate();
    }

    /**
     * 前端/外部传入的各种日期格式（yyyy-MM-dd、yyyy/MM/dd、yyyyMMdd、ISO 等）转日期
     */
    public static Date stringToSimpleDateJS(String date) {
        // Uses the same format detection as stringToSimpleDate but keeps the time part.
        return DateUtil.parse(date).toJdkDate();
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转日期
     */
    public static Date stringToFullDate(String date) {
        return DateUtil.parse(date, FULL_PATTERN).toJdkDate();
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转时间戳
     */
    public static Timestamp stringToTimestamp(String date) {
        return new Timestamp(stringToFullDate(date).getTime());
    }

    /**
     * 日期字符串统一为 yyyy-MM-dd
     */
    public static String simpleStringToSimpleString(String date) {
        return dateToSimpleString(DateUtil.parse(date));
    }

    /**
     * 日期字符串按指定格式输出
     */
    public static String convertDate(String date, String pattern) {
        return dateToString(DateUtil.parse(date), pattern);
    }

    /**
     * 日期字符串由 fromPattern 转为 toPattern
     */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        return dateToString(DateUtil.parse(date, fromPattern), toPattern);
    }

    /**
     * yyyy-MM-dd 的下一天
     */
    public static String getNextDayToString(String date) {
        // LocalDate.parse accepts only ISO yyyy-MM-dd, and month and year ends roll over, so the
        // last day of a year yields January 1 of the next year.
        return LocalDate.parse(date).plusDays(1).toString();
    }

    public static Date addDays(Date date, int days) {
        return DateUtil.offsetDay(date, days).toJdkDate();
    }

    public static Date getDateAfter(Date date, int days) {
        return addDays(date, days);
    }

    public static Date getDateBefore(Date date, int days) {
        // Negates days, so a negative argument moves the date forward.
        return addDays(date, -days);
    }

    /**
     * 当前时间之后第 days 天
     */
    public static Date getAfterCurrentDay(int days) {
        return addDays(new Date(), days);
    }

    /**
     * 判断日期 a 是否在日期 b 之前（yyyy-MM-dd，相等或为空返回 false）
     */
    public static boolean judgeDate(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        // isBefore is strict, so equal dates return false.
        return LocalDate.parse(a).isBefore(LocalDate.parse(b));
    }

    /**
     * 两个 yyyy-MM-dd 日期相差的天数（end - start）
     */
    public static long getDistanceDays(String start, String end) {
        // The result is negative when end precedes start: a start on the 5th and an end on the 3rd
        // of one month gives -2.
        return ChronoUnit.DAYS.between(LocalDate.parse(start), LocalDate.parse(end));
    }

    /**
     * yyyy-MM-dd 的星期：周一
     */
    public static String getWeekZhou(String date) {
        // Monday has value 1 and gives 周一, while Sunday has value 7, and 7 % 7 = 0 gives 周日.
        return "周" + WEEK_NUMBERS[LocalDate.parse(date).getDayOfWeek().getValue() % 7];
    }

    /**
     * yyyy-MM-dd 的星期（简体中文）：星期一
     */
    public static String getWeekSimpleChinese(String date) {
        return "星期" + WEEK_NUMBERS[LocalDate.parse(date).getDayOfWeek().getValue() % 7];
    }
}
