/*
 * Checks the navigation drawer of the main activity: each item's screen, title and highlight, a
 * repeated choice, a recreated activity, the back button and the header with its profile link.
 * shown reads the fragment in frame_container, and open clicks a view and then idles the main
 * looper, because fragment transactions committed by a click run later on that looper.
 */
package com.teltefen.org;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.teltefen.org.ui.AboutUsFragment;
import com.teltefen.org.ui.ArticlesFragment;
import com.teltefen.org.ui.ComitteeFragment;
import com.teltefen.org.ui.ContactUsFragment;
import com.teltefen.org.ui.HomeFragment;
import com.teltefen.org.ui.MainActivity;
import com.teltefen.org.ui.MembersAreaFragment;
import com.teltefen.org.ui.UpdateProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    static Fragment shown(MainActivity main) {
        // Null when no fragment is in the container.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    static void open(MainActivity main, int item) {
        main.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachDrawerItemOpensItsScreenWithTitleAndHighlight() throws Exception {
        MainActivity main = login(ASHA, "asha123");
        // The three arrays are read in step by index; the last item, all events, leads back to the
        // home fragment.
        int[] items = {R.id.txtDrawerExecutive, R.id.txtDrawerArticles, R.id.txtDrawerContactUs, R.id.txtAboutUs,
                R.id.txtDrawerMembers, R.id.txtDrawerAllEvents};
        String[] titles = {"Committee", "Articles", "Suggestion", "About Us", "E-Directory", "Events"};
        Class<?>[] screens = {ComitteeFragment.class, ArticlesFragment.class, ContactUsFragment.class,
                AboutUsFragment.class, MembersAreaFragment.class, HomeFragment.class};
        int highlight = main.getResources().getColor(R.color.drawer_selector);
        for (int i = 0; i < items.length; i++) {
            open(main, items[i]);
            assertEquals(titles[i], text(main, R.id.txtTitle));
            assertEquals(screens[i], shown(main).getClass());
            // Only the chosen item may have the highlight color; the cast fails if an item's
            // background isn't a ColorDrawable.
            for (int item : items) {
                int color = ((ColorDrawable) main.findViewById(item).getBackground()).getColor();
                assertEquals(item == items[i], color == highlight);
            }
        }
    }

    @Test
    public void choosingTheCurrentItemAgainDoesNothing() throws Exception {
        MainActivity main = login(ASHA, "asha123");
        open(main, R.id.txtDrawerExecutive);
        Fragment committee = shown(main);
        open(main, R.id.txtDrawerExecutive);
        // The same instance shows that choosing the open item again committed no new fragment.
        assertSame(committee, shown(main));
    }

    @Test
    public void aRecreatedWindowKeepsTheChosenItem() throws Exception {
        login(ASHA, "asha123");
        // A second activity is built through a controller so it can be recreated, which saves and
        // restores its state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        open(controller.get(), R.id.txtDrawerArticles);
        MainActivity main = controller.recreate().get();
        Drawable articles = main.findViewById(R.id.txtDrawerArticles).getBackground();
        // The instanceof check comes first, so a missing highlight fails the assertion rather than
        // the cast.
        assertTrue(articles instanceof ColorDrawable
                && ((ColorDrawable) articles).getColor() == main.getResources().getColor(R.color.drawer_selector));
        // After restoring, choosing events still switches the fragment.
        open(main, R.id.txtDrawerAllEvents);
        assertEquals(HomeFragment.class, shown(main).getClass());
    }

    @Test
    public void backReturnsToEventsThenAsksOnceBeforeLeaving() throws Exception {
        MainActivity main = login(ASHA, "asha123");
        open(main, R.id.txtDrawerArticles);
        main.onBackPressed();
        // Back from Articles returns to the home fragment, which takes a looper turn, hence the
        // wait.
        waitFor(() -> shown(main) instanceof HomeFragment);
        assertEquals("Events", text(main, R.id.txtTitle));
        main.onBackPressed();
        // The second back only shows this toast; the third finishes the activity.
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void headerGreetsWithPictureAndOpensTheProfile() throws Exception {
        MainActivity main = login(ASHA, "asha123");
        assertEquals("Hello Asha Patel", text(main, R.id.txtNavDrawerUserName));
        ImageView picture = (ImageView) main.findViewById(R.id.imgNavDrawerProfile);
        // Waits until the header image holds a bitmap 64 pixels wide, the picture the test expects
        // to be loaded.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);

        open(main, R.id.profilLayout);
        UpdateProfileActivity profile = next(main, UpdateProfileActivity.class);
        assertEquals("asha@example.org", text(profile, R.id.etRegEmail));
        type(profile, R.id.etRegName, "Asha Mehta");
        profile.findViewById(R.id.btnRegister).performClick();
        waitFor(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // Robolectric doesn't deliver results on its own; receiveResult matches the intent the
        // main activity started and passes RESULT_OK back, after which the greeting shows the new
        // name.
        shadowOf(main).receiveResult(profile.getIntent(), Activity.RESULT_OK, null);
        assertEquals("Hello Asha Mehta", text(main, R.id.txtNavDrawerUserName));
    }
}
