/*
 * Gives SDK pages their navigation and shared UI helpers. Navigation calls go to the hosting
 * BaseActivity's page stack and do nothing when the page has no such host. The tip, toast and
 * progress helpers check getActivity first, so calling them after the page is detached does
 * nothing. The progress dialog is created once per page and dismissed whenever the view is
 * destroyed.
 */
package com.solrotra.sdk.oversea.na.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.module.widget.RSTitleBar;

/**
 * Base of the SDK's pages. Title-bar buttons, and the views a page hands `this` to, reach onClick.
 * "param_back_level" (default 1) is how many pages back() removes.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays 1 when there are no arguments; it is set in onCreate, so it has its final value before
     * any click reaches back().
     */
    protected int mBackLevel = 1;

    private Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            mBackLevel = args.getInt("param_back_level", 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed here so the dialog does not outlive the view that showed it.
        dismissProgress();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Routes the title bars' back and close buttons to this page's onClick.
     */
    void bindTitleBars(View view) {
        // A title bar is bound and not searched further; other ViewGroups are walked depth-first,
        // so every title bar in the tree gets bound.
        if (view instanceof RSTitleBar) {
            ((RSTitleBar) view).setOnButtonClickListener(this);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindTitleBars(group.getChildAt(i));
            }
        }
    }

    private BaseActivity host() {
        Activity activity = getActivity();
        // null when the page is detached or hosted by another activity type.
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    public void openNewFragmentWithoutAnimation(BaseFragment fragment) {
        BaseActivity host = host();
        if (null != host) {
            host.addFragmentToStackWithoutAnimation(fragment);
        }
    }

    public boolean canGoBack() {
        BaseActivity host = host();
        // True only with at least two pages, matching BaseActivity.onBackPressed, which pops only
        // then.
        return null != host && host.getBackStackCount() > 1;
    }

    public void back() {
        back(mBackLevel);
    }

    public void back(int levels) {
        BaseActivity host = host();
        if (null != host) {
            host.popFragments(levels);
        }
    }

    public void exit() {
        BaseActivity host = host();
        if (null != host) {
            host.exit();
        } else if (null != getActivity()) {
            getActivity().finish();
        }
    }

    public void setResult(int resultCode) {
        if (null != getActivity()) {
            getActivity().setResult(resultCode);
        }
    }

    public void showSnackbarTips(View anchor, int resId) {
        if (null != getActivity()) {
            showSnackbarTips(anchor, getString(resId));
        }
    }

    /**
     * A short tip near the bottom of the screen.
     */
    public void showSnackbarTips(View anchor, String msg) {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        TextView tv = new TextView(activity);
        tv.setPadding(25, 25, 25, 25);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundResource(R.drawable.rastar_sdk_tips_bg);
        tv.setText(msg);
        toast.setView(tv);
        // The y offset is the anchor's height in pixels: a 120 px anchor lifts the tip 120 px from
        // the bottom, while a null anchor or one not yet laid out gives 0.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, null == anchor ? 0 : anchor.getHeight());
        toast.show();
    }

    public void showShortToastTips(String msg) {
        if (null != getActivity()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rejects Chinese, Japanese and Korean characters.
     */
    public void forbidCNInput(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Any one such character rejects the whole inserted text: pasting "ab中" inserts
                // nothing, while returning null keeps the input unchanged.
                for (int i = start; i < end; i++) {
                    Character.UnicodeScript script = Character.UnicodeScript.of(source.charAt(i));
                    if (script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                            || script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL) {
                        return "";
                    }
                }
                return null;
            }
        };
        // setFilters replaces every filter already on the field, such as a length limit.
        editText.setFilters(new InputFilter[]{filter});
    }

    public void showProgress() {
        Activity activity = getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        // Built on first use and reused, so repeated calls never stack dialogs; the user cannot
        // cancel it, only dismissProgress can.
        if (null == progressDialog) {
            progressDialog = new Dialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(new ProgressBar(activity));
            if (null != progressDialog.getWindow()) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
