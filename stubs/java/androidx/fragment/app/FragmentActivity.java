/*
 * Stand-in for androidx.fragment's FragmentActivity: a plain android.app.Activity, the base of the
 * SDK's page hosts (na.base.BaseActivity drives the pages).
 */
package androidx.fragment.app;

import android.app.Activity;

/**
 * Has no getSupportFragmentManager, unlike androidx.
 */
public class FragmentActivity extends Activity {
}
