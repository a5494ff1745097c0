/*
 * Wraps a Date built from a Date, from epoch milliseconds, from the current time or from parsed
 * text, and offers formatting plus whole-unit differences to another Date.
 */
package ru.belribex.smart.alarmbutton.AppData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class DateTime {
    /**
     * Default pattern for parse and toString. It is a mutable static, so reassigning it changes
     * both for every caller.
     */
    public static String formatStandart = "dd.MM.yyyy HH:mm:ss";
    private Date currentTime;

    public DateTime(Date currentTime) {
        this.currentTime = currentTime;
    }

    public DateTime(long milliseconds) {
        currentTime = new Date(milliseconds);
    }

    public static DateTime Now(){
        return new DateTime(Calendar.getInstance().getTime());
    }

    public static DateTime parse(String time){
        return parse(time, formatStandart);
    }

    /**
     * Uses the default locale and time zone. Text that does not match the pattern returns null
     * instead of throwing.
     */
    public static DateTime parse(String time, String formatDate){
        SimpleDateFormat format = new SimpleDateFormat(formatDate);
        Date date;
        try {
            date = format.parse(time);
            return new DateTime(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Positive when t is later than this time. TimeUnit truncates toward zero, so 90 s apart gives
     * 1 minute and -90 s gives -1.
     */
    public long seconds(Date t) {
        //milliseconds
        long different = t.getTime() - currentTime.getTime();
        return TimeUnit.MILLISECONDS.toSeconds(different);
    }

    public long minutes(Date t) {
        //milliseconds
        long different = t.getTime() - currentTime.getTime();
        return TimeUnit.MILLISECONDS.toMinutes(different);
    }

    public long hours(Date t) {
        //milliseconds
        long different = t.getTime() - currentTime.getTime();
        return TimeUnit.MILLISECONDS.toHours(different);
    }

    public String toString(String fDate){
        SimpleDateFormat sdf = new SimpleDateFormat(fDate);
        return sdf.format(currentTime);
    }

    @Override
    public String toString() {
        return toString(formatStandart);
    }
}
