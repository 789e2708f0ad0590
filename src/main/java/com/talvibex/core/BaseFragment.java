/*
 * Gives fragments the same session and progress-dialog helpers as BaseActivity, but requests no
 * permissions. onCreate captures the host activity and builds a NetworkUtil and a SessionManager.
 * The progress helpers and the token and owner-flag getters depend on those fields, so subclasses
 * must call super.onCreate before using them.
 */
package com.talvibex.core;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talvibex.common.CustomProgressBar;
import com.talvibex.common.SessionManager;
import com.talvibex.utils.NetworkUtil;

public class BaseFragment extends Fragment {
    private Activity activity;
    protected CustomProgressBar progressBar;
    protected NetworkUtil networkUtil;
    protected SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is captured once here and kept for the fragment's lifetime.
        // getBaseActivity and the dialog code use this stored value.
        activity = getActivity();
        networkUtil = new NetworkUtil();
        // The host activity itself is passed as the context, unlike BaseActivity, which uses the
        // application context.
        sessionManager = new SessionManager(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected Activity getBaseActivity() {
        return activity;
    }

    protected void showProgressBar() {
        try {
            if (progressBar != null) {
                progressBar.show();
            } else if (activity != null && !activity.isFinishing()) {
                progressBar = new CustomProgressBar(activity);
                progressBar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideProgressBar() {
        try {
            try {
                if (progressBar != null) {
                    if (progressBar.isShowing()) {
                        progressBar.dismiss();
                    }
                }
            } catch (Exception e) {
                // Unlike BaseActivity, a dismiss failure here prints its stack trace.
                e.printStackTrace();
            } finally {
                // Clearing in finally forces a new dialog on the next show, even after a failed
                // dismiss.
                progressBar = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getToken() {
        // Returns "" when no token has been stored.
        return sessionManager.getKey(SessionManager.ACCESS_TOKEN, "");
    }

    protected boolean isOwnerLogin() {
       return sessionManager.getKey(SessionManager.OWNER_VIEW, false);
    }
}
