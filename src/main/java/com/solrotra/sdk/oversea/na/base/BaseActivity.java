/*
 * Manages the SDK's own page stack instead of the fragment manager. Each change is a Runnable
 * passed through run(), which queues it and drains the queue in order. Pushing hides the old top
 * and shows the new one; popping destroys the removed pages and rebuilds the view of the page now
 * on top. The subclass's container id is looked up on every show, and window cutout insets are
 * forwarded to OnWindowSafeInsetsUpdate.
 */
package com.solrotra.sdk.oversea.na.base;

import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of the SDK's pages. Pages are kept on a back stack; only the top page has a view, shown in
 * the container of getContainerId(). A page opened while another page is being built (e.g. from its
 * onCreate) is shown once that one is done.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The last element is the top page; at most that one holds a view in the container.
     */
    private final List<Fragment> backStack = new ArrayList<>();
    /**
     * Transactions queued while another is running, drained first in, first out.
     */
    private final List<Runnable> pending = new ArrayList<>();
    private boolean transacting = false;

    protected abstract int getContainerId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // getDisplayCutout is null when there is no cutout, and then no update is sent.
                DisplayCutout cutout = insets.getDisplayCutout();
                if (null != cutout) {
                    OnWindowSafeInsetsUpdate(cutout.getSafeInsetTop(), cutout.getSafeInsetLeft(),
                            cutout.getSafeInsetBottom(), cutout.getSafeInsetRight());
                }
                // Insets are passed on to the default handling so the decor view still applies
                // them.
                return v.onApplyWindowInsets(insets);
            }
        });
    }

    /**
     * Called when the window's safe area (display cutout) changes.
     */
    protected void OnWindowSafeInsetsUpdate(int top, int left, int bottom, int right) {
    }

    @Override
    public void onClick(View v) {
    }

    public void exit() {
        finish();
    }

    /**
     * Puts the page on top of the back stack and shows it.
     */
    public void addFragmentToStackWithoutAnimation(final Fragment fragment) {
        run(new Runnable() {
            @Override
            public void run() {
                if (!backStack.isEmpty()) {
                    hide(backStack.get(backStack.size() - 1));
                }
                backStack.add(fragment);
                // A page pushed during performCreate is queued by run() and shown after this page,
                // so it ends up on top.
                fragment.performCreate(BaseActivity.this);
                show(fragment);
            }
        });
    }

    /**
     * Removes the top pages (at least one); the page below is shown again with a new view. With no
     * page left the activity exits.
     */
    public void popFragments(final int levels) {
        run(new Runnable() {
            @Override
            public void run() {
                // levels below 1 still remove one page, and a count above the stack size stops at
                // empty: popFragments(3) on two pages removes both and exits.
                int count = Math.max(1, levels);
                for (int i = 0; i < count && !backStack.isEmpty(); i++) {
                    Fragment top = backStack.remove(backStack.size() - 1);
                    hide(top);
                    top.performDestroy();
                }
                if (backStack.isEmpty()) {
                    exit();
                } else {
                    show(backStack.get(backStack.size() - 1));
                }
            }
        });
    }

    /**
     * Removes every page.
     */
    public void clearBackStack() {
        run(new Runnable() {
            @Override
            public void run() {
                // Unlike popFragments this neither shows a page nor exits, leaving the container
                // empty.
                while (!backStack.isEmpty()) {
                    Fragment top = backStack.remove(backStack.size() - 1);
                    hide(top);
                    top.performDestroy();
                }
            }
        });
    }

    public int getBackStackCount() {
        return backStack.size();
    }

    @Override
    public void onBackPressed() {
        // The last page is never popped here; pressing back on it closes the activity.
        if (backStack.size() > 1) {
            popFragments(1);
        } else {
            exit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pages are destroyed without hide(), so performDestroyView is not called for the top page
        // here.
        while (!backStack.isEmpty()) {
            backStack.remove(backStack.size() - 1).performDestroy();
        }
    }

    private void show(Fragment fragment) {
        ViewGroup container = findViewById(getContainerId());
        View view = fragment.performCreateView(container);
        // With no view or no container, the page stays on the stack but shows nothing.
        if (null != view && null != container) {
            container.addView(view);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).bindTitleBars(view);
            }
        }
    }

    private void hide(Fragment fragment) {
        View view = fragment.getView();
        if (null != view && null != view.getParent()) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        fragment.performDestroyView();
    }

    private void run(Runnable transaction) {
        pending.add(transaction);
        // A nested call only queues its transaction; the outer loop runs it after the current
        // transaction finishes.
        if (transacting) {
            return;
        }
        transacting = true;
        try {
            while (!pending.isEmpty()) {
                pending.remove(0).run();
            }
        } finally {
            transacting = false;
        }
    }
}
