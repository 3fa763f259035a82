package com.teltefen.org;

import android.support.v4.app.Fragment;

/**
 * Base class for the app's fragments.
 */
public abstract class BaseFragment extends Fragment {

}
