/*
 * Shows the about_us string in a TextView built in code, with no layout file.
 */
package com.teltefen.org.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltefen.org.BaseFragment;
import com.teltefen.org.R;

/**
 * About Us: the app's about text.
 */
public class AboutUsFragment extends BaseFragment {

    public static final String TAG = "About Us";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        // setPadding takes pixels, so the margin looks smaller on denser screens.
        view.setPadding(32, 32, 32, 32);
        view.setText(R.string.about_us);
        return view;
    }
}
