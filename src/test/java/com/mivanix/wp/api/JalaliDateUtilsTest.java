/*
 * Checks JalaliDateUtils with fixed dates: the solar-calendar form of a Gregorian day, and the
 * "time ago" text for a gap of days and for a gap of one hour. Config runs the tests with a plain
 * Application instead of the app's own, so only the resources and the utility class are involved.
 */
package com.mivanix.wp.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.mivanix.wp.R;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JalaliDateUtilsTest {

    @Test
    public void formatsSolarDate() {
        // Nowruz 1399 fell on 20 March 2020.
        assertEquals("1399/01/01", JalaliDateUtils.formatJalaliDate(new GregorianCalendar(2020, 2, 20).getTime()));
    }

    @Test
    public void timeAgoCountsDays() {
        Context context = RuntimeEnvironment.getApplication();
        // 2 × 24 × 3600 × 1000 = 172,800,000 ms before now. The long literal keeps the product
        // from overflowing an int.
        Date twoDaysAgo = new Date(System.currentTimeMillis() - 2L * 24 * 3600 * 1000);
        assertEquals("2 " + context.getString(R.string.day_ago), JalaliDateUtils.getTimeAgo(twoDaysAgo, context));
    }

    @Test
    public void timeAgoCountsHoursOfAnAfternoon() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // a device zone in which it is now 18:xx, so an hour ago was 17:xx the same day
        long hour = 3600 * 1000L, offset = Math.floorMod(18 - now / hour % 24 + 12, 24) - 12;
        TimeZone zone = TimeZone.getDefault();
        // setDefault changes the time zone for the whole JVM, so the old zone is put back in
        // finally even when the assertion fails.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset * hour), "UTC" + offset));
        try {
            assertEquals("1 " + context.getString(R.string.hour_ago), JalaliDateUtils.getTimeAgo(new Date(now - hour), context));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
