/*
 * Converts clock times of the form kk:mm:ss into epoch milliseconds for scheduling, using the
 * default time zone. Each time is joined directly onto today's date with no separator and parsed
 * with the combined pattern. The result is then moved forward a day or a week, offset to a
 * weekday, or pushed past a quiet window. Parse failures are printed rather than thrown, leaving 0
 * as the parsed base value.
 */
package com.pelvero.notification;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    public static final String TIME_FORMAT = "kk:mm:ss";
    public static final String DAY_FORMAT = "yyyy-MM-dd";

    public static long getPlantTriggerTime(long time, String start,int length){
        // The window starts at start on the same calendar day as time, so a window crossing
        // midnight is matched only before midnight: with start 22:00:00 and length 8, 23:30
        // returns 06:00 the next day, while 02:00 is returned unchanged.
        long start_milli = TimeUtil.time2milliSecond(new SimpleDateFormat(DAY_FORMAT).format(new Date(time)) + start);
        long end_milli = start_milli + length * 60 * 60 * 1000;
        if(time >= start_milli && time <= end_milli){
            return end_milli;
        }else{
            return time;
        }
    }

    public static long time2milliSecond(String string_time){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DAY_FORMAT+TIME_FORMAT);
        long milli_second_time = 0;
        try {
            milli_second_time = simpleDateFormat.parse(string_time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milli_second_time;
    }
    /*
    * time fromat 为 7:00:00 这样的字符串
    * unix 时间戳与此相距最近的一个时间的值*/
    public static long time2milliSecond(String string_time, NotificationConfig.IntervalTriggerType type){
        long current = System.currentTimeMillis();
        Date date = new Date();
        SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat(DAY_FORMAT);
        SimpleDateFormat simpleDateFormatSecond = new SimpleDateFormat(DAY_FORMAT + TIME_FORMAT);
        long returnValue = 0;
        try {
            returnValue = simpleDateFormatSecond.parse(simpleDateFormatDay.format(date) + string_time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A time equal to now counts as passed. Example: at 08:00, "07:00:00" gives 07:00 tomorrow
        // for kIntervalDay, or 07:00 a week from today otherwise; if parsing failed, the result is
        // one day or one week after the epoch.
        if (current >= returnValue ){
            returnValue+=type == NotificationConfig.IntervalTriggerType.kIntervalDay? DateUtils.DAY_IN_MILLIS:DateUtils.WEEK_IN_MILLIS;
        }
        return returnValue;
    }
    private static long time2milliSecondWeek(String string_time, boolean isNextWeek){
        Date date = new Date();
        SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat(DAY_FORMAT);
        SimpleDateFormat simpleDateFormatSecond = new SimpleDateFormat(DAY_FORMAT+TIME_FORMAT);
        long returnValue = 0;
        try {
            returnValue = simpleDateFormatSecond.parse(simpleDateFormatDay.format(date) + string_time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Nothing here checks against the current time; weekDayToMilliSecond applies the day
        // offset itself.
        if (isNextWeek){
            returnValue += DateUtils.WEEK_IN_MILLIS;
        }
        return returnValue;
    }
    public static String millisecond2TimeString(long milliSecond){
        // This adds a space between date and time, so its output does not parse with the combined
        // pattern used by the methods above.
        SimpleDateFormat strDateFormat = new SimpleDateFormat(DAY_FORMAT + " "+TIME_FORMAT);
        Date date = new Date(milliSecond);
        return strDateFormat.format(date);
    }
    /**
     * weekString is a day number from 0 (Sunday) to 6, spaces around it ignored. For today, the
     * time is used if it is still ahead, else the same time next week. A non-numeric value
     * returns 0.
     */
    public static long weekDayToMilliSecond(String second,String weekString){
        int week = getDayOfWeek();
        long rvalue = 0;
        try {
            int weekDay = Integer.parseInt(weekString.trim());
            // Example: on Wednesday (3), day 5 gives today's time plus two days; day 1 takes the
            // last branch, next week's Wednesday minus two days, which is Monday five days ahead.
            if (week == weekDay) {
                rvalue = TimeUtil.time2milliSecond(second, NotificationConfig.IntervalTriggerType.kIntervalWeek);
            }else if(week<weekDay){
                rvalue = TimeUtil.time2milliSecondWeek(second, false) + 24 * 60 * 60 * 1000 * (weekDay - week);
            }else{
                rvalue = TimeUtil.time2milliSecondWeek(second, true) - 24 * 60 * 60 * 1000 * (week - weekDay);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return rvalue;
    }
    public static int getDayOfWeek(){
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(System.currentTimeMillis());
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the 0 to 6
        // numbering that weekDayToMilliSecond compares against.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return week;
    }
}
