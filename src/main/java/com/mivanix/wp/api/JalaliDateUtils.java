/*
 * Converts Gregorian dates to the Jalali calendar and formats dates for display. The inner
 * JalaliDate class does the conversion when it is constructed, filling in year, month, day and the
 * Persian month and weekday names. formatJalaliDate prints those numbers, while getTimeAgo
 * compares the Jalali date of an instant with that of now and picks an "ago" phrase from string
 * resources. formatPersianDate does no conversion: it prints the Gregorian calendar fields with
 * Persian names. All methods are static and keep no state between calls.
 */
package com.mivanix.wp.api;

import android.content.Context;

import com.mivanix.wp.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class JalaliDateUtils {

    //return format xxxx/xx/xx
    public static String formatJalaliDate(Date date) {
        // A fixed locale keeps the %02d padding independent of the device's default locale.
        Locale locale = new Locale("en_US");
        // JalaliDate is an inner, non-static class, so it needs an enclosing JalaliDateUtils
        // instance. Year 1402, month 1 and day 5 print as 1402/01/05.
        JalaliDate jalaliDate = new JalaliDateUtils().new JalaliDate(date);
        return jalaliDate.year +
                "/" +
                String.format(locale, "%02d", jalaliDate.month) +
                "/" +
                String.format(locale, "%02d", jalaliDate.day);


    }

    public static String formatPersianDate(Date date) {
        String[] persianMonthName = {
                "ژانویه",
                "فوریه",
                "مارس",
                "آوریل",
                "مِی",
                "ژوئن",
                "جولای",
                "آگوست",
                "سپتامبر",
                "اکتبر",
                "نوامبر",
                "دسامبر"
        };
        String[] persianWeekDayName = {
                "يکشنبه",
                "دوشنبه",
                "سه شنبه",
                "چهارشنبه",
                "پنج شنبه",
                "جمعه",
                "شنبه"
        };

        // Calendar.getInstance reads the date in the default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);

        // Calendar.MONTH is 0-based, hence the +1 before indexing with month - 1. DAY_OF_WEEK runs
        // from 1 for Sunday to 7 for Saturday, which matches the weekday array, since it starts at
        // Sunday.
        return persianWeekDayName[weekDay - 1] + " " + day + "/" + persianMonthName[month - 1] + "/" + year;

    }

    public static String getTimeAgo(Date dateFrom, Context context) {
        //convert dateFrom to Jalali Date
        JalaliDateUtils jalaliDateUtils = new JalaliDateUtils();
        JalaliDate jalaliFrom = jalaliDateUtils.new JalaliDate(dateFrom);
        JalaliDate dateNow = jalaliDateUtils.new JalaliDate(new Date());

        int years;
        int months;
        int days;
        int hours;
        int minutes;
        int totalDays;
        int totalMinutes;

        String valueToReturn = "";

        //convert the current time and dateFrom to GregorianCalendar
        //using for find hours and minutes

        TimeZone timeZoneOfUser = TimeZone.getDefault();
        GregorianCalendar nowCalendar = new GregorianCalendar(timeZoneOfUser);
        nowCalendar.setTime(new Date());
        GregorianCalendar fromCalendar = new GregorianCalendar(timeZoneOfUser);
        fromCalendar.setTime(dateFrom);

        //search years,months,days
        years = dateNow.year - jalaliFrom.year;
        months = dateNow.month - jalaliFrom.month;
        days = dateNow.day - jalaliFrom.day;

        // Folds the field-by-field differences into an approximate day count that uses 365-day
        // years and 30-day months. The differences may be negative: going from Jalali month 11 to
        // month 2 of the next year on the same day gives years 1, months -9 and days 0, so 365 -
        // 270 = 95.
        totalDays = (365 * years) + (days + (30 * months));

        years = totalDays / 365;

        // Years, months and days are recomputed from totalDays alone, dividing by 30 when the raw
        // month difference is positive and by 31 otherwise. In the example, months -9 picks 31, so
        // months = 95 / 31 = 3. Since 3 is not above 6, days = 95 % 31 = 2, and the result reads 3
        // months ago.
        if ((30 * months) > 6) {
            months = totalDays / 30;
        } else
            months = totalDays / 31;

        if (months > 6) {

            days = totalDays % 30;
        } else
            days = totalDays % 31;

        // Minutes since midnight of dateFrom in the default time zone. Only the clock time counts,
        // and the hour and minute results are reported only when years, months and days all came
        // out zero.
        int minutesOfDateFrom = 0;

        if (fromCalendar.get(Calendar.AM_PM) == Calendar.AM) {
            minutesOfDateFrom =
                    (fromCalendar.getTime().getHours() * 60) +
                            fromCalendar.getTime().getMinutes();
        } else if (fromCalendar.get(Calendar.AM_PM) == Calendar.PM) {
            //Calendar.HOUR runs 0 (12 PM) to 11 in the afternoon
            minutesOfDateFrom =
                    ((12 + fromCalendar.get(Calendar.HOUR)) * 60) +
                            fromCalendar.getTime().getMinutes();
        }

        // The clock-time difference in minutes between now and dateFrom, ignoring their dates.
        // From 09:20 (560) to 11:05 (665) it is 105, so hours is 1, minutes is 45, and the result
        // is 1 followed by the hour_ago text.
        totalMinutes =
                ((nowCalendar.getTime().getHours() * 60) +
                        nowCalendar.getTime().getMinutes()
                ) - minutesOfDateFrom;
        hours = (totalMinutes) / 60;
        minutes = (totalMinutes) % 60;

        //search for correct answer
        if (years > 0) {
            valueToReturn =
                    years +
                            " "
                            + context.getString(R.string.year_ago);
        } else if (years == 0 && months > 0) {
            valueToReturn =
                    months +
                            " "
                            + context.getString(R.string.month_ago);

        } else if (years == 0 && months == 0 && days > 0) {
            // days / 7 is integer division, so Math.round already receives a whole number. Days 7
            // to 13 give 1 week, 14 to 20 give 2 and 21 to 27 give 3. Days 1 to 6, and 28 or more,
            // fall through to a plain day count.
            int weekForDay = Math.round(days / 7);
            if (weekForDay == 1) {
                valueToReturn = weekForDay +
                        " "
                        + context.getString(R.string.week_ago);
            } else if (weekForDay == 2) {
                valueToReturn = weekForDay +
                        " "
                        + context.getString(R.string.week_ago);
            } else if (weekForDay == 3) {
                valueToReturn = weekForDay +
                        " "
                        + context.getString(R.string.week_ago);
            } else {

                valueToReturn =
                        days +
                                " "
                                + context.getString(R.string.day_ago);
            }
        } else if (years == 0 && months == 0 && days == 0 && hours > 0) {
            valueToReturn =
                    hours +
                            " "
                            + context.getString(R.string.hour_ago);
        } else if (years == 0 && months == 0 && days == 0 && hours == 0 && minutes > 0) {
            // Differences of 26 to 34 minutes are reported with the half-hour phrase instead of a
            // number.
            if (minutes < 35 && minutes > 25) {
                valueToReturn =
                        context.getString(R.string.half_hour_ago);
            } else
                valueToReturn =
                        minutes +
                                " "
                                + context.getString(R.string.minute_ago);
        } else if (years == 0 && months == 0 && days == 0 && hours == 0 && minutes == 0) {
            valueToReturn =
                    context.getString(R.string.now_ago);
        }
        return valueToReturn;
    }


    /**
     * Holds one Jalali date, computed in the constructor. year, month and day are package-private
     * ints, and the name fields stay empty only if month or weekday fall outside the switches.
     */
    public class JalaliDate {
        int year, month, day;
        public String weekDayName = "";
        public String monthName = "";

        public JalaliDate(Date date) {
            convertFromGregorian(date);
        }

        public void convertFromGregorian(Date date) {
            // The deprecated Date getters read the date in the default time zone. getYear counts
            // from 1900 and getMonth from 0, hence the adjustments, and getDay gives 0 for Sunday
            // through 6 for Saturday.
            int gYear = date.getYear() + 1900;
            int gMonth = date.getMonth() + 1;
            int gDay = date.getDate();
            int gWeekDay = date.getDay();

            // Cumulative day counts before each Gregorian month, one table for common years and
            // one for leap years, so table[gMonth - 1] + gDay is the day of the year. For example,
            // gMonth 3 and gDay 25 give 59 + 25 = 84 in a common year.
            int[] sumOfdayGYear = new int[12];
            int[] sumOfdayInGregorianLeapYear = new int[12];

            sumOfdayGYear[0] = 0;
            sumOfdayGYear[1] = 31;
            sumOfdayGYear[2] = 59;
            sumOfdayGYear[3] = 90;
            sumOfdayGYear[4] = 120;
            sumOfdayGYear[5] = 151;
            sumOfdayGYear[6] = 181;
            sumOfdayGYear[7] = 212;
            sumOfdayGYear[8] = 243;
            sumOfdayGYear[9] = 273;
            sumOfdayGYear[10] = 304;
            sumOfdayGYear[11] = 334;

            sumOfdayInGregorianLeapYear[0] = 0;
            sumOfdayInGregorianLeapYear[1] = 31;
            sumOfdayInGregorianLeapYear[2] = 60;
            sumOfdayInGregorianLeapYear[3] = 91;
            sumOfdayInGregorianLeapYear[4] = 121;
            sumOfdayInGregorianLeapYear[5] = 152;
            sumOfdayInGregorianLeapYear[6] = 182;
            sumOfdayInGregorianLeapYear[7] = 213;
            sumOfdayInGregorianLeapYear[8] = 244;
            sumOfdayInGregorianLeapYear[9] = 274;
            sumOfdayInGregorianLeapYear[10] = 305;
            sumOfdayInGregorianLeapYear[11] = 335;

            int dayOfGYear = 0;
            if (gYear % 4 == 0) {
                //Gregorian Leap Year
                dayOfGYear = sumOfdayInGregorianLeapYear[gMonth - 1] + gDay;
                // Days past the cutoff (79, or 80 for leap years before 1996) belong to Jalali
                // year gYear - 621, counted from its first day. In a leap year from 1996 on,
                // gMonth 3 and gDay 20 give 60 + 20 = 80, and 80 - 79 = 1, so month 1, day 1.
                if (dayOfGYear > ((gYear) >= 1996 ? 79 : 80)) {
                    dayOfGYear -= ((gYear) >= 1996 ? 79 : 80);
                    // The first 186 days fill six 31-day months. A remainder of 0 marks the last
                    // day of a month, so day 31 becomes month 1, day 31 rather than month 2, day
                    // 0.
                    if (dayOfGYear <= 31 * 6) {
                        switch (dayOfGYear % 31) {
                            case 0:
                                month = dayOfGYear / 31;
                                day = 31;
                                break;
                            default:
                                month = (dayOfGYear / 31) + 1;
                                day = (dayOfGYear % 31);
                        }
                        year = gYear - 621;
                    } else {
                        // After day 186 the months have 30 days and numbering continues at month
                        // 7: 195 - 186 = 9 gives month 7, day 9, and 30 gives month 7, day 30.
                        dayOfGYear -= 186;
                        switch (dayOfGYear % 30) {
                            case 0:
                                month = (dayOfGYear / 30) + 6;
                                day = 30;
                                break;
                            default:
                                month = (dayOfGYear / 30) + 7;
                                day = (dayOfGYear % 30);
                        }
                        year = gYear - 621;
                    }
                } else {
                    // Days up to the cutoff belong to the previous Jalali year, gYear - 622.
                    // Adding 10 places them in the 30-day tail that starts at month 10, so day 10
                    // becomes 20, giving month 10, day 20.
                    dayOfGYear += 10;
                    switch (dayOfGYear % 30) {
                        case 0:
                            month = (dayOfGYear / 30) + 9;
                            day = 30;
                            break;
                        default:
                            month = (dayOfGYear / 30) + 10;
                            day = (dayOfGYear % 30);
                    }
                    year = gYear - 622;
                }

            } else {
                //Gregorian Common Year
                dayOfGYear = sumOfdayGYear[gMonth - 1] + gDay;
                // Same split as in the leap branch, with a fixed cutoff of 79. Day 84 minus 79 is
                // 5, giving month 1, day 5 of gYear - 621, and day 274 becomes 195, giving month
                // 7, day 9.
                if (dayOfGYear > 79) {
                    dayOfGYear -= 79;
                    if (dayOfGYear <= 31 * 6) {
                        switch (dayOfGYear % 31) {
                            case 0:
                                month = dayOfGYear / 31;
                                day = 31;
                                break;
                            default:
                                month = (dayOfGYear / 31) + 1;
                                day = (dayOfGYear % 31);
                        }
                        year = gYear - 621;
                    } else {
                        dayOfGYear -= 186;
                        switch (dayOfGYear % 30) {
                            case 0:
                                month = (dayOfGYear / 30) + 6;
                                day = 30;
                                break;
                            default:
                                month = (dayOfGYear / 30) + 7;
                                day = (dayOfGYear % 30);
                        }
                        year = gYear - 621;
                    }
                } else {
                    // Before the cutoff, the offset is 11 instead of 10 when gYear is after 1996
                    // and one more than a multiple of 4. Otherwise day 10 becomes 20, giving month
                    // 10, day 20 of gYear - 622.
                    dayOfGYear += ((gYear) > 1996 && ((gYear) % 4 == 1)) ? 11 : 10;
                    switch (dayOfGYear % 30) {
                        case 0:
                            month = (dayOfGYear / 30) + 9;
                            day = 30;
                            break;
                        default:
                            month = (dayOfGYear / 30) + 10;
                            day = (dayOfGYear % 30);
                    }

                    year = gYear - 622;
                }
            }
            // The month name is chosen by the computed Jalali month; a month outside 1 to 12
            // leaves monthName empty.
            switch (month) {
                case 1:
                    monthName = "فروردين";
                    break;
                case 2:
                    monthName = "ارديبهشت";
                    break;
                case 3:
                    monthName = "خرداد";
                    break;
                case 4:
                    monthName = "تير";
                    break;
                case 5:
                    monthName = "مرداد";
                    break;
                case 6:
                    monthName = "شهريور";
                    break;
                case 7:
                    monthName = "مهر";
                    break;
                case 8:
                    monthName = "آبان";
                    break;
                case 9:
                    monthName = "آذر";
                    break;
                case 10:
                    monthName = "دي";
                    break;
                case 11:
                    monthName = "بهمن";
                    break;
                case 12:
                    monthName = "اسفند";
                    break;
            }

            // Weekday names follow Date.getDay, 0 for Sunday through 6 for Saturday, the same
            // order as the weekday array in formatPersianDate.
            switch (gWeekDay) {
                case 0:
                    weekDayName = "يکشنبه";
                    break;
                case 1:
                    weekDayName = "دوشنبه";
                    break;
                case 2:
                    weekDayName = "سه شنبه";
                    break;
                case 3:
                    weekDayName = "چهارشنبه";
                    break;
                case 4:
                    weekDayName = "پنج شنبه";
                    break;
                case 5:
                    weekDayName = "جمعه";
                    break;
                case 6:
                    weekDayName = "شنبه";
                    break;
            }
        }
    }
}
