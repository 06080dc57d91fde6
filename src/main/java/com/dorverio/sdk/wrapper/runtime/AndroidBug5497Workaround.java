/*
 * Sizes the first child of the activity's content frame to the part of the window the soft
 * keyboard leaves visible. assistActivity hangs a global-layout listener on that child. Each
 * layout pass then re-reads the visible frame and, only when its bottom has moved, sets the
 * child's height and requests a new layout.
 */
package com.dorverio.sdk.wrapper.runtime;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does not shrink the content for the soft keyboard. This
 * listens to layout changes and gives the content view the height left above the keyboard, and
 * its full height back when the keyboard goes.
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    /**
     * Frame bottom seen at the last resize. The pass triggered by requestLayout finds no change
     * here and returns, which keeps the listener from resizing in a loop.
     */
    private int usableHeightPrevious = 0;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeightNow;
        int fullHeight = mChildOfContent.getRootView().getHeight();
        ViewGroup.LayoutParams lp = mChildOfContent.getLayoutParams();
        // More than a quarter of the screen hidden means the keyboard is up.
        if (fullHeight - usableHeightNow > fullHeight / 4) {
            // Example: root height 2000 px and frame bottom 1200 leave 800 px hidden, which is
            // over 500, so the child gets a height of 1200 px.
            lp.height = usableHeightNow;
        } else {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mChildOfContent.requestLayout();
    }
}
