package com.jaldelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import com.jaldelor.R;
import com.jaldelor.util.RelativeTimeFormatter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RelativeTimeFormatterTest {

    private static String gmt(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    @Test
    public void underAMinuteAndFutureTimesReadLessThanAMinute() throws Exception {
        // a zone far from GMT, so that a time read in the local zone would land hours off
        TimeZone.setDefault(TimeZone.getTimeZone("America/Vancouver"));
        Context ctx = RuntimeEnvironment.getApplication();
        String lessThanMinute = ctx.getString(R.string.date_less_than_minute);
        RelativeTimeFormatter f = RelativeTimeFormatter.getInstance();
        long now = System.currentTimeMillis();

        assertEquals(lessThanMinute, f.formatRelativeTime(ctx, gmt(now - 50_000)));
        assertEquals(lessThanMinute, f.formatRelativeTime(ctx, gmt(now + 3_600_000)));
        // a minute and more gets a minute-resolution span (read in GMT, not the local zone)
        assertEquals("2 minutes ago", f.formatRelativeTime(ctx, gmt(now - 125_000)));
        assertNotEquals(lessThanMinute, f.formatRelativeTime(ctx, gmt(now - 61_000)));
        assertEquals("2 hours ago", f.formatRelativeTime(ctx, gmt(now - 2 * 3_600_000 - 5_000)));
    }
}
