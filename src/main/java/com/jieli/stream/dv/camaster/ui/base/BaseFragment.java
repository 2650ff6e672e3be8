/*
 * Gives each fragment subclass a log tag from its runtime class name, plus the shared
 * MainApplication read when the fragment is constructed.
 */
package com.jieli.stream.dv.camaster.ui.base;

import android.app.Fragment;

import com.jieli.stream.dv.camaster.MainApplication;

public class BaseFragment extends Fragment {
    protected String TAG = getClass().getSimpleName();
    protected MainApplication mApplication = MainApplication.getInstance();
}
