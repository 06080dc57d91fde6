/*
 * Reads from the intent whether this is a login or an account switch, defaulting to login. It
 * passes the same flag to the first LoginFragment under the same key. Activity results go on to
 * RSCallbackManager after the base class has seen them. The back key pops pages while more than
 * one is stacked; on the last page it reports cancellation with the code for the mode and closes.
 */
package com.solrotra.sdk.oversea.hk.user.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.user.fragment.LoginFragment;
import com.solrotra.sdk.oversea.na.base.BaseActivity;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;

/**
 * Host of the login screens. The login page is at the bottom; leaving it with the back key
 * answers 2003 (login) or 2006 (switch) on the global callback.
 */
public class RSLoginActivity extends BaseActivity {

    /**
     * false opens the screens for an account switch.
     */
    public static final String EXTRA_IS_LOGIN = "extra_is_login";

    private boolean isLogin = true;

    @Override
    protected int getContainerId() {
        return R.id.rs_fl_login_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rastar_sdk_activity_login);
        isLogin = getIntent().getBooleanExtra(EXTRA_IS_LOGIN, true);

        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_LOGIN, isLogin);
        addFragmentToStackWithoutAnimation(LoginFragment.newInstance(args));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in pages started from here (Google, Facebook) answer through the callback manager.
        RSCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // With 2 or more pages, back only pops the top one; the cancel callback fires only from
        // the bottom page.
        if (getBackStackCount() > 1) {
            super.onBackPressed();
            return;
        }
        // The callback is sent before exit, so the game hears of the cancellation even though the
        // screens then close.
        InternalAPI.globalCallback(isLogin ? 2003 : 2006, isLogin ? "Login canceled" : "Switch account canceled", null);
        exit();
    }
}
