/*
 * Stand-in for androidx.fragment's FragmentActivity: here only the base class of the SDK's screen
 * hosts. It is a plain android.app.Activity; the pages it shows (the Fragment stand-in) are driven
 * by na.base.BaseActivity.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
