/*
 * Wraps one java.util.Calendar in the default time zone. It can be built from now, from epoch
 * milliseconds, from date and time pickers or from explicit fields, and converts to epoch
 * milliseconds or to a "year-MM-dd HH:mm:ss" string. The setters change that single Calendar in
 * place, so every later getter and conversion sees the change.
 */
package com.obsatra.android.bills.trail.db;

import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateSerializer {
    /**
     * The only state; months in it run from 0 to 11, as in Calendar.
     */
    private Calendar mDate;

    /**
     * The current moment, cut to the whole minute by clearing seconds and milliseconds.
     */
    public DateSerializer(){
        this.mDate= Calendar.getInstance();
        this.mDate.set(Calendar.SECOND, 0);
        this.mDate.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Keeps the given milliseconds exactly, seconds included.
     */
    public DateSerializer(long time){
        this.mDate= Calendar.getInstance();
        this.mDate.setTimeInMillis(time);
    }

    /**
     * The picker's date at midnight; the picker's month is zero-based, matching Calendar.
     */
    public DateSerializer(DatePicker datePicker){
        this.mDate= Calendar.getInstance();
        this.mDate.set(Calendar.YEAR, datePicker.getYear());
        this.mDate.set(Calendar.MONTH, datePicker.getMonth());
        this.mDate.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

        this.mDate.set(Calendar.HOUR_OF_DAY, 0);
        this.mDate.set(Calendar.MINUTE, 0);
        this.mDate.set(Calendar.SECOND, 0);
        this.mDate.set(Calendar.MILLISECOND, 0);
    }

    /**
     * getCurrentHour runs from 0 to 23, so it fits HOUR_OF_DAY directly.
     */
    public DateSerializer(DatePicker datePicker, TimePicker timePicker){
        this.mDate= Calendar.getInstance();
        this.mDate.set(Calendar.YEAR, datePicker.getYear());
        this.mDate.set(Calendar.MONTH, datePicker.getMonth());
        this.mDate.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

        this.mDate.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        this.mDate.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        this.mDate.set(Calendar.SECOND, 0);
        this.mDate.set(Calendar.MILLISECOND, 0);
    }

    /**
     * month is zero-based. The calendar is lenient, so out-of-range values roll over: month 12
     * becomes January of the next year.
     */
    public DateSerializer(int year, int month, int date, int hour, int minute){
        this.mDate= Calendar.getInstance();
    	this.mDate.set(Calendar.YEAR, year);
    	this.mDate.set(Calendar.MONTH, month);
    	this.mDate.set(Calendar.DATE, date);

    	this.mDate.set(Calendar.HOUR_OF_DAY, hour);
    	this.mDate.set(Calendar.MINUTE, minute);
    	this.mDate.set(Calendar.SECOND, 0);
    	this.mDate.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Milliseconds since the epoch for the stored moment.
     */
    public long getSerializedDate(){
        return this.mDate.getTimeInMillis();
    }
    
    /**
     * Pads month, day, hour, minute and second to two digits and leaves the year unpadded. For
     * example, month index 2, day 5 and 9:07:00 give "-03-05 09:07:00" after the year.
     */
    public String getStringDate()
    {
        // Adds 1 because Calendar months run from 0 to 11.
        String month = "" + (getMonth() + 1);
        if (month.length() == 1) month = "0" + month;

        String day = "" + getDay();
        if (day.length() == 1) day = "0" + day;

        String hour = "" + getHours();
        if (hour.length() == 1) hour = "0" + hour;

        String minute = "" + getMinutes();
        if (minute.length() == 1) minute = "0" + minute;

        String second = "" + getSeconds();
        if (second.length() == 1) second = "0" + second;
        
    	return ""+getYear()+"-"+month+"-"+day+" "+hour+":"+minute+":"+second;
    }
    
    
    public int getYear(){
        return this.mDate.get(Calendar.YEAR);
    }

    public void setYear(int year){
        this.mDate.set(Calendar.YEAR, year);
    }

    //month from 0 to 11
    public int getMonth(){
        return this.mDate.get(Calendar.MONTH);
    }

    public void setMonth(int month){
        this.mDate.set(Calendar.MONTH, month);
    }

    public int getDay(){
        return this.mDate.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The calendar is lenient, so day 31 in a 30-day month rolls over to day 1 of the next month.
     */
    public void setDay(int day){
        this.mDate.set(Calendar.DAY_OF_MONTH, day);
    }

    public int getHours(){
        return this.mDate.get(Calendar.HOUR_OF_DAY);
    }

    public void setHours(int hours){
        this.mDate.set(Calendar.HOUR_OF_DAY, hours);
    }

    public int getMinutes(){
        return this.mDate.get(Calendar.MINUTE);
    }

    public void setMinutes(int minutes){
        this.mDate.set(Calendar.MINUTE, minutes);
    }

    public int getSeconds(){
        return this.mDate.get(Calendar.SECOND);
    }
}
