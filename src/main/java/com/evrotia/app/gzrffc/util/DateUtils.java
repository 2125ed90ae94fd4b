/*
 * Date helpers for the fixture calendar and for comparing server times with the present.
 * getAllDays builds a fixed 42-cell month grid from date4j DateTime values. The millisecond and
 * now-string helpers use SimpleDateFormat with the China locale in the device's default time zone.
 */
package com.evrotia.app.gzrffc.util;

import com.evrotia.app.gzrffc.bean.CellBean;

import hirondelle.date4j.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtils {

    // 日历固定显示6周，每周从星期日开始
    private static final int CELL_COUNT = 6 * 7;

    /**
     * 赛程日历中date所在月份的格子：从该月1日所在周的星期日起共6周，上月和下月的日期
     * currentMonth为false
     */
    public static ArrayList<CellBean> getAllDays(DateTime date) {
        ArrayList<CellBean> cells = new ArrayList<CellBean>();
        DateTime first = date.getStartOfMonth();
        // date4j的星期：1为星期日，7为星期六
        DateTime day = first.minusDays(first.getWeekDay() - 1);
        for (int i = 0; i < CELL_COUNT; i++) {
            CellBean cell = new CellBean();
            cell.day = String.valueOf(day.getDay());
            cell.date = day.format("YYYY-MM-DD");
            // Comparing only the month number is enough, because 42 consecutive days never reach
            // the same month of another year.
            cell.currentMonth = day.getMonth().equals(date.getMonth());
            cells.add(cell);
            day = day.plusDays(1);
        }
        return cells;
    }

    /**
     * 日历标题，如 2014-05
     */
    public static String getCurrentMonth(DateTime date) {
        return date.format("YYYY-MM");
    }

    /**
     * 从现在到time（按pattern解析，默认时区）的毫秒数，已过去则为负；无法解析时为0
     */
    public static long getMillisFromNow(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime()
                    - System.currentTimeMillis();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 当前时间，格式与服务器返回的时间相同：yyyy-MM-dd HH:mm:ss
     */
    public static String getNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
