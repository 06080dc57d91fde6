/*
 * Stand-in for androidx.fragment's Fragment: a plain class whose life the hosting na.base.BaseActivity
 * drives (attach, onCreate, onCreateView into its container, onDestroyView when covered or popped).
 */
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    private Bundle arguments;
    private FragmentActivity activity;
    private View view;
    private boolean created;

    public Fragment() {
    }

    public void setArguments(Bundle args) {
        this.arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public final FragmentActivity requireActivity() {
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }

    public final Context requireContext() {
        return requireActivity();
    }

    public final String getString(int resId) {
        return requireContext().getString(resId);
    }

    public View getView() {
        return view;
    }

    /** True only after an explicit detach, which this host never does; a removed page is no longer added. */
    public final boolean isDetached() {
        return false;
    }

    /** True while the page is attached to its host. */
    public final boolean isAdded() {
        return activity != null;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onDestroyView() {
    }

    // ---- driven by the host ----

    /** Attaches the page to its host and runs onCreate once. */
    public void performCreate(FragmentActivity host) {
        this.activity = host;
        if (!created) {
            created = true;
            // Always passes a null bundle, so unlike androidx a recreated page gets no saved
            // state.
            onCreate(null);
        }
    }

    /** Builds the page's view for the container (not added to it). */
    public View performCreateView(ViewGroup container) {
        view = onCreateView(LayoutInflater.from(activity), container, null);
        return view;
    }

    public void performDestroyView() {
        if (view != null) {
            onDestroyView();
            view = null;
        }
    }

    public void performDestroy() {
        performDestroyView();
        // No onDestroy or onDetach is called, unlike androidx, which calls both when a fragment is
        // destroyed.
        activity = null;
    }
}
