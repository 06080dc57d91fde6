/*
 * Builds a panel over the activity's content whose single entry hides the panel and asks
 * FloatManager to open the float window. setVisible(true) attaches the panel to the content frame
 * the first time and places it with refresh. setVisible(false) only hides it, so it stays attached
 * and later shows keep its place.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solrotra.sdk.library.utils.ScreenUtils;
import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.module.floatwindow.FloatManager;

/**
 * Small panel beside the float ball, laid over the activity's content and hidden until asked for.
 * Its entry opens the float window.
 */
public class FloatMenuView extends LinearLayout {

    private final Activity activity;

    public FloatMenuView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundResource(R.drawable.rastar_sdk_float_panel_bg);
        LayoutInflater.from(activity).inflate(R.layout.rastar_sdk_float_menu, this, true);
        findViewById(R.id.rs_tv_float_menu_account).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                FloatManager.getInstance().openFlowWindow(null);
            }
        });
        setVisibility(GONE);
    }

    public void setVisible(boolean visible) {
        if (visible && null == getParent()) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (null == content) {
                return;
            }
            // refresh runs only on this attach path; while the panel stays attached, showing it
            // again does not move it.
            content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            refresh();
        }
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The panel's area on screen; empty while hidden.
     */
    public Rect getBounds() {
        Rect bounds = new Rect();
        // isShown also requires every ancestor to be visible and the view to be attached, so a
        // detached panel also gives an empty rect.
        if (isShown()) {
            getGlobalVisibleRect(bounds);
        }
        return bounds;
    }

    public void hide() {
        setVisible(false);
    }

    /**
     * Places the panel where the ball rests after a rotation: beside the left edge, half way down.
     */
    public void refresh() {
        // Offset from the left edge by the platform's app icon size, at half the screen height,
        // which is the height the ball first takes in FloatBallView.show.
        setX(getResources().getDimensionPixelSize(android.R.dimen.app_icon_size));
        setY(ScreenUtils.getScreenHeight(activity) / 2f);
    }
}
