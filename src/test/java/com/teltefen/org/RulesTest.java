/*
 * Checks small app rules: reading backend timestamps and writing them as two texts, the status
 * strings and availability for three network states, and a toast raised off the main thread.
 */
package com.teltefen.org;

import android.net.ConnectivityManager;
import android.widget.TextView;

import com.teltefen.org.sync.NetworkUtil;
import com.teltefen.org.util.AppConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {

    @Test
    public void backendDatesAndTheirTwoTexts() {
        long time = AppConstant.getTimeStamp("2026-12-20T12:00:00.000Z");
        // The trailing Z marks UTC, giving 1797768000000 ms; text in another form gives 0 instead
        // of throwing.
        assertEquals(1797768000000L, time);
        assertEquals(0, AppConstant.getTimeStamp("20 Dec 2026"));
        TextView monthYear = new TextView(app()), day = new TextView(app());
        AppConstant.setTimeArticle(app(), time, monthYear, day);
        // The first view gets the month and year, the second the day.
        assertEquals("Dec 2026 20", monthYear.getText() + " " + day.getText());
    }

    @Test
    public void theThreeNetworkAnswers() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        assertEquals("Wifi", NetworkUtil.getConnectivityStatusString(app()));
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals("Mobile data", NetworkUtil.getConnectivityStatusString(app()));
        assertTrue(AppConstant.isNetworkAvailable(app()));
        setNetwork(NO_NETWORK);
        assertEquals("Not connected to Internet", NetworkUtil.getConnectivityStatusString(app()));
        assertFalse(AppConstant.isNetworkAvailable(app()));
    }

    @Test
    public void aToastFromABackgroundThreadShows() throws Exception {
        Thread worker = new Thread(() -> AppConstant.showLongToast(app(), "from the background"));
        worker.start();
        // join makes sure the call returned; the toast shows only once the main looper runs, so it
        // is awaited.
        worker.join();
        waitFor(() -> "from the background".equals(ShadowToast.getTextOfLatestToast()));
    }
}
