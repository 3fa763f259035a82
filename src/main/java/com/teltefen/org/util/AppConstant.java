package com.teltefen.org.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.teltefen.org.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers that every screen shares: status bar colour, network state, dialogs, toasts, dates and
 * the intents that open the browser, the dialler and the mail app.
 */
public class AppConstant {

    /**
     * Set once the attendance sync has run for this start of MainActivity.
     */
    public static boolean isWallNotificationCalled = false;

    public static void setToolBarColor(Activity activity) {
        setStatusBarColor(activity, R.color.primary_dark);
    }

    /**
     * For the login screen, which has no toolbar.
     */
    public static void setAloneToolBarColor(Activity activity) {
        setStatusBarColor(activity, R.color.login_background);
    }

    @SuppressLint("NewApi")
    private static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21)
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(color));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void singleButtonAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    public static void showLongToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * A toast shows only from the main thread, so a call from another thread is posted there.
     */
    private static void showToast(final Context context, final String text, final int duration) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            show.run();
        else
            new Handler(Looper.getMainLooper()).post(show);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Epoch milliseconds of the backend's dates, ISO 8601 in UTC (2026-12-20T10:00:00.000Z); 0 for
     * a text that is not such a date.
     */
    public static long getTimeStamp(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Month and year ("Dec 2026") into the first view, the day of the month ("20") into the second.
     */
    public static void setTimeArticle(Context context, long time, TextView txtMonthYear, TextView txtDate) {
        Date date = new Date(time);
        txtMonthYear.setText(new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(date));
        txtDate.setText(new SimpleDateFormat("dd", Locale.getDefault()).format(date));
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void makeCall(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    public static void sendEmail(String address, Context context) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }
}
