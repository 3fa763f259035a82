/*
 * Hosts the app's main screen. It has a toolbar, a left navigation drawer with a profile header
 * and six section items, and one content frame that shows one section fragment at a time. A tap on
 * a drawer item goes through onClick, which records the section's index in selectedPosition, swaps
 * the fragment through makeFragmentVisible, moves the highlight and sets the toolbar title. The
 * index and the title are saved in the instance state and restored when the activity is recreated.
 * The profile header opens a profile editor, and the greeting and picture are refreshed when it
 * returns. Back closes an open drawer first; on the Events section it needs two presses within two
 * seconds to leave.
 */
package com.teltefen.org.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltefen.org.BaseFragment;
import com.teltefen.org.R;
import com.teltefen.org.util.AppConstant;
import com.teltefen.org.util.UserDataPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout profilLayout, leftDrawer;
    private DrawerLayout drawerLayout;
    /**
     * The fragment last put into the content frame; every drawer selection and every reset to
     * Events assigns a new instance here.
     */
    private BaseFragment currentFrag;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Public toolbar icons whose visibility is switched per section in onClick, in popBackStack
     * and through setViewVisiblity.
     */
    public ImageView imgSearch, imgEventRefersh;
    TextView txtDrawerExecutive, txtAboutUs, txtDrawerArticles, txtDrawerContactUs, txtDrawerAllEvents,
            txtDrawerMembers, txtNavDrawerUserName;
    ImageView imgNavDrawerProfile;
    /**
     * Saved with the title in onSaveInstanceState; the onClick guards compare against it, and the
     * restore path in onCreate uses it as an array index.
     */
    int selectedPosition = 0;
    public TextView txtTitle;
    public SearchView searchView;
    /**
     * Set by the first back press on Events and cleared by a delayed task 2000 ms later; appExit
     * finishes the activity only while it is true.
     */
    boolean doubleBackToExitPressedOnce = false;
    public Toolbar toolbar;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The title is saved only once the toolbar views have been looked up; otherwise the
        // restore path in onCreate uses its default text.
        if (txtTitle != null)
            outState.putString("strTitle", txtTitle.getText().toString());
        outState.putInt("selectedPosition", selectedPosition);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Toolbar colouring is best effort: any exception is printed and the layout is still
            // inflated.
            AppConstant.setToolBarColor(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.mainToolbar);
        setSupportActionBar(toolbar);
        // The home button must be enabled for the drawer toggle created below to show its
        // indicator in the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The drawer's header shows the profile picture through ImageLoader, so it is set up first.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        initializeDrawer();

        AppConstant.isWallNotificationCalled = false;
        imgEventRefersh = (ImageView) toolbar.findViewById(R.id.imgEventRefersh);
        imgSearch = (ImageView) toolbar.findViewById(R.id.imgSearch);
        txtTitle = (TextView) toolbar.findViewById(R.id.txtTitle);
        searchView = (SearchView) toolbar.findViewById(R.id.searchView);

        // NAVIGATION DRAWER SETTINGS
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Both callbacks rebuild the options menu. Opening the drawer also hides the soft keyboard
        // and the search field.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name,
                R.string.app_name) {

            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
                AppConstant.hideKeyboard(MainActivity.this, drawerView);
                searchView.setVisibility(View.GONE);
                setVisible(true);
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        // On recreation the fragment manager restores the shown fragment itself, so only the title,
        // the selected item and its highlight are restored here. "AIJAA" is used when no title was
        // saved.
        if (savedInstanceState == null) {
            currentFrag = new HomeFragment();
            makeFragmentVisible(currentFrag, "Events");
            txtTitle.setText("Events");
        } else if (savedInstanceState != null) {
            txtTitle.setText(savedInstanceState.getString("strTitle", "AIJAA"));
            selectedPosition = savedInstanceState.getInt("selectedPosition", 0);
            setTextViewTransparentBg();
            // The array order must match the indexes assigned in onClick, or the wrong item is
            // highlighted. Any value outside 0 to 5 would throw here.
            setTextViewBackground(new TextView[]{txtDrawerAllEvents, txtDrawerExecutive, txtDrawerArticles,
                    txtDrawerContactUs, txtAboutUs, txtDrawerMembers}[selectedPosition]);
        }

    }

    @SuppressLint("NewApi")
    public void makeFragmentVisible(BaseFragment fragmentToShow, String strName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The pop is queued before the new transaction, so switching sections replaces the
        // previous back-stack entry instead of adding to it.
        fragmentManager.popBackStack();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The same string serves as the fragment tag and the back-stack name; onBackPressed looks
        // up the tag Events to decide whether back should exit.
        transaction.replace(R.id.frame_container, fragmentToShow, strName);
        transaction.addToBackStack(strName);
        transaction.commit();
        currentFrag = fragmentToShow;
        // Closing the drawer here means every caller, including a restore to Events, lands on the
        // new content with the drawer shut.
        drawerLayout.closeDrawer(leftDrawer);
    }

    private void initializeDrawer() {
        leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        profilLayout = (LinearLayout) findViewById(R.id.profilLayout);
        imgNavDrawerProfile = (ImageView) findViewById(R.id.imgNavDrawerProfile);
        txtNavDrawerUserName = (TextView) findViewById(R.id.txtNavDrawerUserName);
        // This runs before the item views are looked up because it needs only the header views
        // found just above.
        setProfileImage();
        txtDrawerExecutive = (TextView) findViewById(R.id.txtDrawerExecutive);
        txtAboutUs = (TextView) findViewById(R.id.txtAboutUs);
        txtDrawerArticles = (TextView) findViewById(R.id.txtDrawerArticles);
        txtDrawerContactUs = (TextView) findViewById(R.id.txtDrawerContactUs);
        txtDrawerAllEvents = (TextView) findViewById(R.id.txtDrawerAllEvents);
        txtDrawerMembers = (TextView) findViewById(R.id.txtDrawerMembers);

        txtDrawerExecutive.setOnClickListener(this);
        txtDrawerArticles.setOnClickListener(this);
        txtDrawerContactUs.setOnClickListener(this);
        txtDrawerAllEvents.setOnClickListener(this);
        txtAboutUs.setOnClickListener(this);
        txtDrawerMembers.setOnClickListener(this);
        profilLayout.setOnClickListener(this);

        // Events is highlighted on creation, matching selectedPosition's starting value of 0.
        setTextViewBackground(txtDrawerAllEvents);
    }

    private void setProfileImage() {
        txtNavDrawerUserName.setText("Hello " + UserDataPreferences.getUserName(this));
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.app_icon)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The picture is requested only when the stored path is not the literal text null.
        // Otherwise the view keeps whatever image it already shows.
        if (!UserDataPreferences.getImageUrl(this).equals("null")) {
            ImageLoader.getInstance().displayImage("http://app.example:1345/" + UserDataPreferences.getImageUrl(this)
                    , imgNavDrawerProfile, options);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap first hides the search and refresh controls. Only the Events, Committee and
        // Articles branches show the refresh icon again, so the other three sections leave it
        // hidden.
        imgSearch.setVisibility(View.GONE);
        imgEventRefersh.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.profilLayout:
                Intent registerActivity = new Intent(this, UpdateProfileActivity.class);
                // Request code 11 is matched in onActivityResult, which then reloads the header.
                startActivityForResult(registerActivity, 11);
                break;
            case R.id.txtDrawerAllEvents:
                // selectedPosition runs from 0 to 5 in drawer order. Tapping the item that is
                // already selected does nothing, so no new fragment is created.
                if (selectedPosition != 0) {
                    imgEventRefersh.setVisibility(View.VISIBLE);
                    setTextViewTransparentBg();
                    selectedPosition = 0;
                    currentFrag = new HomeFragment();
                    makeFragmentVisible(currentFrag, "Events");
                    setTextViewBackground(txtDrawerAllEvents);
                    setActionBarTitle("Events");
                }
                break;
            case R.id.txtDrawerExecutive:
                if (selectedPosition != 1) {
                    imgEventRefersh.setVisibility(View.VISIBLE);
                    setTextViewTransparentBg();
                    selectedPosition = 1;
                    currentFrag = new ComitteeFragment();
                    makeFragmentVisible(currentFrag, "Committee");
                    setTextViewBackground(txtDrawerExecutive);
                    setActionBarTitle("Committee");
                }
                break;
            case R.id.txtDrawerArticles:
                if (selectedPosition != 2) {
                    imgEventRefersh.setVisibility(View.VISIBLE);
                    setTextViewTransparentBg();
                    selectedPosition = 2;
                    currentFrag = new ArticlesFragment();
                    makeFragmentVisible(currentFrag, "Articles");
                    setTextViewBackground(txtDrawerArticles);
                    setActionBarTitle("Articles");
                }
                break;
            case R.id.txtDrawerContactUs:
                if (selectedPosition != 3) {
                    setTextViewTransparentBg();
                    selectedPosition = 3;
                    currentFrag = new ContactUsFragment();
                    makeFragmentVisible(currentFrag, "Suggestion");
                    setTextViewBackground(txtDrawerContactUs);
                    setActionBarTitle("Suggestion");
                }
                break;
            case R.id.txtAboutUs:
                if (selectedPosition != 4) {
                    setTextViewTransparentBg();
                    selectedPosition = 4;
                    currentFrag = new AboutUsFragment();
                    makeFragmentVisible(currentFrag, "About Us");
                    setTextViewBackground(txtAboutUs);
                    setActionBarTitle("About Us");
                }
                break;
            case R.id.txtDrawerMembers:
                if (selectedPosition != 5) {
                    setTextViewTransparentBg();
                    selectedPosition = 5;
                    currentFrag = new MembersAreaFragment();
                    makeFragmentVisible(currentFrag, "E-Directory");
                    setTextViewBackground(txtDrawerMembers);
                    setActionBarTitle("E-Directory");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the search icon, the refresh icon and the title together. The search field
     * itself is not touched here.
     */
    public void setViewVisiblity(boolean shouldVisible) {
        if (shouldVisible) {
            imgSearch.setVisibility(View.VISIBLE);
            imgEventRefersh.setVisibility(View.VISIBLE);
            txtTitle.setVisibility(View.VISIBLE);
        } else {
            imgSearch.setVisibility(View.GONE);
            imgEventRefersh.setVisibility(View.GONE);
            txtTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Writes to the custom title TextView inside the toolbar, not to the action bar's own title.
     */
    private void setActionBarTitle(String tag) {
        txtTitle.setText(tag);
    }

    /**
     * This clears the highlight from all six items before the caller highlights exactly one of
     * them.
     */
    private void setTextViewTransparentBg() {
        txtDrawerContactUs.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        txtAboutUs.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        txtDrawerArticles.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        txtDrawerExecutive.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        txtDrawerAllEvents.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        txtDrawerMembers.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    private void setTextViewBackground(TextView textView) {
        // Only sets the highlight colour; callers clear the other items first with
        // setTextViewTransparentBg.
        textView.setBackgroundColor(getResources().getColor(R.color.drawer_selector));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the activity's state is restored, so the drawer indicator matches whether the
        // drawer is open.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can refresh its indicator after a configuration change.
        actionBarDrawerToggle.onConfigurationChanged(newConfig);
    }
    boolean isBackPressed = false;
    @Override
    public void onBackPressed() {
        // The flag is cleared at the start of every press, so the check inside the try block
        // passes on each press.
        isBackPressed = false;
        if (drawerLayout.isDrawerOpen(leftDrawer))
            drawerLayout.closeDrawer(leftDrawer);
        else {
            FragmentManager fragMgr = getSupportFragmentManager();
            try {
                if(!isBackPressed){
                    // When the Events fragment is visible, back goes to appExit. If no fragment
                    // has that tag, the lookup returns null, the call throws, and the catch resets
                    // the screen to Events.
                    if (fragMgr.findFragmentByTag("Events").isVisible())
                        appExit();
                    isBackPressed = true;
                }
            } catch (Exception e) {
                popBackStack(fragMgr);
                Log.e("Home",e.toString());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The header is reloaded whatever the result code, so a cancelled edit also re-reads the
        // stored name and image path.
        if (requestCode == 11)
            setProfileImage();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void appExit() {
        // Example: the first press sets the flag and shows a toast. A second press within 2000 ms
        // finishes the activity; after 2000 ms the posted task clears the flag and the next press
        // counts as a first press again.
        if (doubleBackToExitPressedOnce) {
            finish();
        }
        else {
            this.doubleBackToExitPressedOnce = true;
            Toast toast = Toast.makeText(this, "Press once again to exit!", Toast.LENGTH_SHORT);
            toast.show();
            // The Handler is created on the UI thread, so the reset runs there as well.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    private void popBackStack(FragmentManager fragMgr) {
        // popBackStack is asynchronous, so the count does not drop during the loop; one pop is
        // queued for each existing entry.
        for (int i = 0; i < fragMgr.getBackStackEntryCount(); i++)
            fragMgr.popBackStack();
        setTextViewTransparentBg();
        imgSearch.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        // Puts the toolbar into the Events state: the refresh icon and title are shown, and the
        // search icon and field are hidden.
        imgEventRefersh.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.VISIBLE);
        // Then repeats the steps of the Events branch in onClick, ending with index 0, the Events
        // highlight and the Events title.
        currentFrag = new HomeFragment();
        makeFragmentVisible(currentFrag, "Events");
        selectedPosition = 0;
        setTextViewBackground(txtDrawerAllEvents);
        setActionBarTitle("Events");
    }
}
