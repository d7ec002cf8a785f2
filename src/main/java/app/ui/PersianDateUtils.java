/*
 * Gives today's date in the Persian calendar as year/MM/DD. currentDate creates a PersianDate,
 * whose constructor converts the current Gregorian date into its year, month and day fields, then
 * joins them with month and day zero-padded.
 */
package app.ui;

import java.util.Date;
import java.util.Locale;

public final class PersianDateUtils {
    public static String currentDate() {
        PersianDate pDate = new PersianDateUtils().new PersianDate();
        // A fixed locale keeps the padded digits ASCII whatever the device's default locale is.
        Locale locale = new Locale("en_US");
        return String.valueOf(pDate.year) + "/" + String.format(locale, "%02d", Integer.valueOf(pDate.month)) + "/" + String.format(locale, "%02d", Integer.valueOf(pDate.day));
    }

    public final class PersianDate {
        public int day;
        public int month;
        public int year;

        // Converts today's Gregorian date to the Persian calendar.
        public PersianDate() {
            // Date's getYear counts from 1900 and getMonth from zero, hence the adjustments below.
            Date date = new Date();
            int gregorianYear = date.getYear() + 1900;
            int gregorianMonth = date.getMonth() + 1;
            int gregorianDay = date.getDate();
            date.getDay();
            // Days before each month in a common year; the leap table is one larger from March on.
            int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
            int[] leapDaysBeforeMonth = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};
            int yearMod4 = gregorianYear % 4;
            int monthIndex = gregorianMonth - 1;
            int nowruzDay = 79;
            if (yearMod4 != 0) {
                day = daysBeforeMonth[monthIndex] + gregorianDay;
                // On or before day 79 the date is still in the previous Persian year's final
                // months. Example: 15 February is day 46, plus 10 gives 56, so month 56/30+10=11
                // and day 56%30=26.
                if (day <= 79) {
                    day = day + (gregorianYear > 1996 && yearMod4 == 1 ? 11 : 10);
                    // A multiple of 30 ends the prior month, e.g. 60 gives month 11, day 30, not
                    // day 0.
                    if (day % 30 != 0) {
                        month = day / 30 + 10;
                        day = day % 30;
                    } else {
                        month = day / 30 + 9;
                        day = 30;
                    }
                    gregorianYear -= 622;
                } else {
                    // Counts days from the new year. Example: 1 May is day 121, minus 79 gives 42,
                    // so month 42/31+1=2 and day 42%31=11.
                    day = day - 79;
                    // The first six months total 186 days (6 times 31); later months are counted
                    // in 30s.
                    if (day > 186) {
                        day = day - 186;
                        if (day % 30 != 0) {
                            month = day / 30 + 7;
                            day = day % 30;
                        } else {
                            month = day / 30 + 6;
                            day = 30;
                        }
                    } else if (day % 31 == 0) {
                        month = day / 31;
                        day = 31;
                    } else {
                        month = day / 31 + 1;
                        day = day % 31;
                    }
                    gregorianYear -= 621;
                }
            } else {
                day = leapDaysBeforeMonth[monthIndex] + gregorianDay;
                if (gregorianYear < 1996) {
                    // For leap years before 1996 the new-year threshold moves one day later.
                    nowruzDay = 80;
                }
                if (day <= nowruzDay) {
                    day = day + 10;
                    if (day % 30 != 0) {
                        month = day / 30 + 10;
                        day = day % 30;
                    } else {
                        month = day / 30 + 9;
                        day = 30;
                    }
                    gregorianYear -= 622;
                } else {
                    day = day - nowruzDay;
                    if (day > 186) {
                        day = day - 186;
                        if (day % 30 != 0) {
                            month = day / 30 + 7;
                            day = day % 30;
                        } else {
                            month = day / 30 + 6;
                            day = 30;
                        }
                    } else if (day % 31 == 0) {
                        month = day / 31;
                        day = 31;
                    } else {
                        month = day / 31 + 1;
                        day = day % 31;
                    }
                    gregorianYear -= 621;
                }
            }
            year = gregorianYear;
        }
    }
}
