/*
 * Converts between date-time strings and Date values using the SimpleDateFormat patterns kept in
 * its static fields. Each call builds its own formatter, so no formatter is shared between
 * threads. Formatting uses the device's default zone and locale, except that getCurrentUTC writes
 * in UTC and getUTCDate reads in UTC. On bad input the methods return null, an empty string or 0,
 * depending on the method.
 */
package com.talvibex.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

  private static final String TAG = DateUtil.class.getSimpleName();

  /**
   * The patterns are public and not final, so assigning one changes it for every caller. HH is a
   * 24-hour clock, while hh needs the trailing a for AM or PM.
   */
  public static String pattern_yyyy_MM_dd_hh_mm_ss = "yyyy-MM-dd HH:mm:ss";
  public static String pattern_yyyy_MM_dd = "yyyy-MM-dd";
  public static String pattern_E_MM_dd_yyyy = "E, MMM dd, yyyy";
  public static String pattern_E_MM_dd_yyyy_hh_mm_a = "E, MMM dd, yyyy hh:mm a";
  public static String pattern_dd_MM_yyyy_hh_mm = "dd-MM-yyyy HH:mm";
  public static String pattern_hh_mm_a = "hh:mm a";
  public static String pattern_output_utc = "MM-dd-yyyy HH:mm";

  public static String getCurrentDateTime(String pattern) {
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    String current_date_time = sdf.format(new Date());
    Log.e(TAG, "getCurrentDateTime >> " + current_date_time);
    return current_date_time;
  }

  /**
   * Unlike the other helpers this one needs an instance; it returns null when parsing fails.
   */
  public String parseDateFormat(String date_time, String pattern, String pattern_output) {
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    SimpleDateFormat sdfOutputPattern = new SimpleDateFormat(pattern_output);
    String str = null;

    try {
      Date date = sdf.parse(date_time);
      str = sdfOutputPattern.format(date);

    } catch (ParseException e) {
      e.printStackTrace();
    }
    return str;
  }

  /**
   * Null or empty input gives an empty string, but input that fails to parse gives null, so
   * callers may see either.
   */
  public static String parseDate(String date_time, String pattern, String pattern_output) {
    Log.e(TAG, "parseDate >> date_time >>" + date_time + "inputPattern >>" + pattern);
    if (TextUtils.isEmpty(date_time)) {
      Log.d(TAG, "parseDate: date_time is empty");
      return "";
    }

    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    SimpleDateFormat sdfOutputPattern = new SimpleDateFormat(pattern_output);
    String str = null;

    try {
      Date date = sdf.parse(date_time);
      str = sdfOutputPattern.format(date);
      Log.e(TAG, "str >>" + str);
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return str;
  }

  /**
   * The date must not be null, since SimpleDateFormat.format throws on a null date.
   */
  public static String parseDate(Date date, String output_pattern) {

    SimpleDateFormat sdfOutputPattern = new SimpleDateFormat(output_pattern);
    String str = sdfOutputPattern.format(date);
    Log.e(TAG, "parseDate Date >>" + str);
    return str;
  }

  public static String getCurrentUTC() {
    Date currentLocalTime = Calendar.getInstance().getTime();
    DateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    date.setTimeZone(TimeZone.getTimeZone("UTC"));
    String localTime = date.format(currentLocalTime);
    return localTime;
  }

  /**
   * Reads the text as UTC and prints it in the device zone. For example, 10:00 with pattern HH:mm
   * in a fixed zone two hours ahead becomes 12:00. Any exception, including null text, yields an
   * empty string.
   */
  public static String getUTCDate(String dateString, String inPattern, String outPattern) {
    String dateFormate = "";
    try {
      SimpleDateFormat formate_utc = new SimpleDateFormat(inPattern);
      formate_utc.setTimeZone(TimeZone.getTimeZone("UTC"));
      Date convertedDate = formate_utc.parse(dateString);

      SimpleDateFormat outputFormate = new SimpleDateFormat(outPattern);
      outputFormate.setTimeZone(TimeZone.getDefault());
      dateFormate = outputFormate.format(convertedDate);
    } catch (Exception e) {

    }
    return dateFormate;
  }

  public static Date getDateFromString(String dateStr, String pattern) {
    Date string_date = null;
    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    try {
      string_date = sdf.parse(dateStr);
    } catch (ParseException e) {
      e.printStackTrace();
    }

    return string_date;

  }

  /**
   * The long constant promotes the product to long, so large minute counts do not overflow int.
   * For example, 90 minutes adds 5,400,000 ms, and a negative count moves the time back.
   */
  public static Date addMinutesToDate(int minutes, Date beforeTime){
    final long ONE_MINUTE_IN_MILLIS = 60000;//millisecs

    long curTimeInMs = beforeTime.getTime();
    Date afterAddingMins = new Date(curTimeInMs + (minutes * ONE_MINUTE_IN_MILLIS));
    return afterAddingMins;
  }


  public static long convertStringToTimestamp(String str_date, String pattern) {
    DateFormat formatter;
    // Stays 0 when parsing fails, which is the same value as the epoch itself.
    long milliseconds = 0;
    formatter = new SimpleDateFormat(pattern);
    try {
      Date date = formatter.parse(str_date);
      milliseconds = date.getTime();
    } catch (ParseException e) {
      System.out.println("Exception :" + e);
    }

    return milliseconds;
  }


}
