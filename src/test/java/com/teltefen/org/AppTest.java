package com.teltefen.org;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltefen.org.ui.MainActivity;
import com.teltefen.org.ui.MobileNumberVerification;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in backend, seeded anew for each test, and the steps of a user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String ASHA = "9876543210"; // member, authenticated, with a picture
    static final String RAVI = "9123456780"; // member, not yet authenticated
    static final String MEENA = "9000000001"; // not a member

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds, for at most about 10 s.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("waited in vain", done.call());
    }

    /**
     * From now on each AsyncTask waits in the list that this returns, until runHeld.
     */
    static List<Runnable> holdTasks() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /**
     * Does the held tasks' background work on this thread; their results wait on the main looper.
     */
    static void runHeld(List<Runnable> held) {
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : held)
            task.run();
    }

    /**
     * A list view must be told of each change of its adapter's rows, on the main thread.
     */
    static void assertListInStep(ListView list) {
        assertEquals(list.getCount(), list.getAdapter().getCount());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static final int NO_NETWORK = -1;

    /**
     * A connected network of that type (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE), or NO_NETWORK.
     */
    static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == NO_NETWORK ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static MobileNumberVerification typeLogin(String cell, String password) {
        MobileNumberVerification login = Robolectric.buildActivity(MobileNumberVerification.class).setup().get();
        type(login, R.id.etMobile, cell);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.fab).performClick();
        return login;
    }

    static MainActivity login(String cell, String password) throws Exception {
        final MobileNumberVerification login = typeLogin(cell, password);
        waitFor(login::isFinishing);
        return next(login, MainActivity.class);
    }

    /**
     * The activity that the given one started, created as Android would.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
