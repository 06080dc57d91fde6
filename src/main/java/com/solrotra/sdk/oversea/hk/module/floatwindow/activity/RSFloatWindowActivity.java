/*
 * A side-drawer activity shows a menu list beside a fragment container and is opened by
 * FloatManager.openFlowWindow. onCreate reads the optional view-type extra and sizes the window:
 * full width in portrait, 55% width pinned left in landscape. It then fills the menu from account,
 * outside-menu and inside-menu data and opens the fragment that matches the view type. A menu tap
 * clears the back stack and shows the account, web or "more" fragment; tapping "more" twice within
 * 500 ms goes through the Handler to reset that fragment. The floating ball is hidden while the
 * activity is started and may be shown again on stop. Observers keep the menu badge current and
 * close the activity when the user becomes invalid.
 */
package com.solrotra.sdk.oversea.hk.module.floatwindow.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.solrotra.sdk.oversea.hk.R;
import com.solrotra.sdk.oversea.hk.module.floatwindow.FloatManager;
import com.solrotra.sdk.oversea.hk.module.floatwindow.fragment.AccountManagerFragment;
import com.solrotra.sdk.oversea.hk.module.floatwindow.fragment.MoreFragment;
import com.solrotra.sdk.oversea.hk.module.floatwindow.fragment.WebFragment;
import com.solrotra.sdk.oversea.hk.module.floatwindow.view.adapter.FloatMenuAdapter;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;
import com.solrotra.sdk.oversea.na.base.BaseActivity;
import com.solrotra.sdk.oversea.na.core.RSProperties;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.utils.SDKScreenUtils;
import com.solrotra.sdk.oversea.na.framework.utils.SDKWebUtils;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.FloatMenuItemData;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;
import com.solrotra.sdk.oversea.na.user.observer.CSNoticeObserver;
import com.solrotra.sdk.oversea.na.user.observer.UserObserver;

import java.util.List;

public class RSFloatWindowActivity extends BaseActivity implements Handler.Callback {

    /**
     * Key for the RSFunctionViewType in both the launching intent and the fragment bundle; when
     * the extra is absent, viewType stays null.
     */
    public static final String EXTRA_FLOW_VIEW_TYPE = "extra_flow_view_type";

    /**
     * 抽屉式导航栏宽度占屏幕宽度比例
     */
    private static final float drawerWidthRatio = 0.55F;

    private FrameLayout flowContainer;
    private ListView menuList;
    private View divider;
    private FloatMenuAdapter menuAdapter;
    /**
     * A main-looper handler with this activity as its callback, so click messages reach
     * handleMessage. Its pending delayed message doubles as the 500 ms timer for detecting a
     * second tap on "more".
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private RSFunctionViewType viewType;
    private int orientation;
    /**
     * Menu row whose page is currently shown; the click listener compares against it to detect a
     * repeat tap on the same row.
     */
    private int checkedPosition = 0;

    @Override
    protected int getContainerId() {
        return R.id.rs_fl_fw_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //根据设置确定是否需要全屏显示
        Window window = getWindow();
        if (null != window) {
            // Follows the fullscreen state of the SDK core's activity, so the drawer matches it.
            if (SDKScreenUtils.isFullScreen(RastarSdkCore.getInstance().getActivity())) {  //SDK isFullScreen
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        // 解析导航跳转参数
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra(EXTRA_FLOW_VIEW_TYPE)) {
                viewType = (RSFunctionViewType) intent.getSerializableExtra(EXTRA_FLOW_VIEW_TYPE);
            }
        }

        // 初始化Layout
        setContentView(R.layout.rastar_sdk_activity_float_window);

        orientation = getResources().getConfiguration().orientation;

        // Must run after orientation is read above, because the width and locked orientation both
        // depend on it.
        applyWindowLayout();

        initViews();

        // Runs after initViews because it fills menuAdapter, which initViews creates.
        populateMenu();

        // 展示导航栏界面
        int resultPosition = 0;
        Bundle fragBundle = new Bundle();
        // Account and bind-phone both open the account fragment with the type passed on and check
        // the type-1 row. "More" checks the type-4 row. Any other or null type opens the account
        // fragment with no arguments.
        if (RSFunctionViewType.RSFunctionTypeAccount == viewType || RSFunctionViewType.RSFunctionTypeBindPhone == viewType) {
            fragBundle.putSerializable(EXTRA_FLOW_VIEW_TYPE, viewType);
            showFragment(AccountManagerFragment.newInstance(fragBundle));
            resultPosition = menuAdapter.getPositionByType(1);
        } else if (RSFunctionViewType.RSFunctionTypeMore == viewType) {
            showFragment(MoreFragment.newInstance(null));
            resultPosition = menuAdapter.getPositionByType(4);
        } else {
            showFragment(AccountManagerFragment.newInstance(null));
            resultPosition = menuAdapter.getPositionByType(1);
        }

        // Highlights the item for the opened page. The click listener's checkedPosition follows
        // it.
        menuList.setItemChecked(resultPosition, true);
        checkedPosition = resultPosition;

        //注册消息接受广播
        RastarSdkUser.getInstance().registerCSNoticeObserver(noticeObserver);
        //注册登录监听类
        RastarSdkUser.getInstance().registerObserver(userObserver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the shared callback manager, so results of activities started
        // from this window reach SDK callbacks.
        RSCallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void OnWindowSafeInsetsUpdate(int top, int left, int bottom, int right) {
        super.OnWindowSafeInsetsUpdate(top, left, bottom, right);

        View container = findViewById(R.id.rs_ll_fw_root);
        if (null != container) {
            // The callback delivers insets as top, left, bottom, right, while setPadding takes
            // left, top, right, bottom; the root is padded so content stays clear of the unsafe
            // areas.
            container.setPadding(left, top, right, bottom);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //反注册消息接受监听类
        RastarSdkUser.getInstance().unregisterCSNoticeObserver(noticeObserver);
        //反注册登录监听类
        RastarSdkUser.getInstance().unregisterObserver(userObserver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the ball while this drawer covers the game screen.
        FloatManager.getInstance().hideFloatBall();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The property defaults to true, so on stop the ball is shown again unless it is turned
        // off. showFloatBall still applies its own channel-config, login and icon-setting checks.
        if (RSProperties.getInstance().getBoolean("autoShowFlowBall", true)) {
            FloatManager.getInstance().showFloatBall();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-lays the window only when the orientation really changes; other configuration changes
        // keep the current size.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            applyWindowLayout();
        }
    }

    //---------------------------------------------------------------

    @Override
    public boolean handleMessage(Message msg) {
        // Only what 4 with arg1 1, sent by a second tap, resets "more" to a fresh MoreFragment.
        // The delayed arg1 0 message from a first tap falls through and returns false.
        if (msg.what == 4 && msg.arg1 == 1) {
            //重置更多目录fragment
            clearBackStack();
            showFragment(MoreFragment.newInstance(null));
            return true;
        }
        return false;
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Every close path, including exit and the user observer, passes through here, so the
        // drawer always slides out to the left.
        overridePendingTransition(0, com.solrotra.sdk.oversea.na.R.anim.rastar_sdk_anim_out_to_left);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    //---------------------------------------------------------------

    private void populateMenu() {
        // Menu order is fixed: account (type 1) first, then the outside items in list order, then
        // "more" (type 4) last.
        menuAdapter.addItem(new FloatMenuItemData(1, new MenuItemData(getString(R.string.rastar_sdk_text_account))), false);

        List<MenuItemData> moreList = RastarSdkUser.getInstance().getOutsideMenuDataList();
        //将moreList的内容传入Adapter
        for (MenuItemData more : moreList) {
            // The tag chooses the row type: kefu_display becomes 3 (customer service),
            // gift_display becomes 2 (gift), and any other tag becomes 5 (embedded web page).
            if ("kefu_display".equals(more.getTag())) {
                menuAdapter.addItem(new FloatMenuItemData(3, more), false);
            } else if ("gift_display".equals(more.getTag())) {
                menuAdapter.addItem(new FloatMenuItemData(2, more), false);
            } else {
                menuAdapter.addItem(new FloatMenuItemData(5, more), false);
            }
        }

        // The "more" row is added only when the inside menu list has entries.
        if (RastarSdkUser.getInstance().getInsideMenuDataList().size() != 0) {
            menuAdapter.addItem(new FloatMenuItemData(4, new MenuItemData(getString(R.string.rastar_sdk_more))), false);
        }

        // Each addItem above passes false, and the list is redrawn once here after all rows are
        // in.
        menuAdapter.notifyDataSetChanged();
    }

    //---------------------------------------------------------------

    private void applyWindowLayout() {

        Window  window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {

            DisplayMetrics dm = new DisplayMetrics();
            // Height always fills the screen; only the width depends on orientation.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // In portrait, gravity is left unset and the window spans the full width.
            if (Configuration.ORIENTATION_PORTRAIT  == orientation) {
                // 竖屏占满整个屏幕宽度
                params.width = dm.widthPixels;
            } else {
                // 横屏占55%宽度
                params.gravity = Gravity.LEFT | Gravity.START;
                // For example, a landscape screen 2400 pixels wide gives (int)(2400 * 0.55) = 1320
                // pixels.
                params.width   = (int)(dm.widthPixels * drawerWidthRatio);
            }

            params.windowAnimations = R.style.rastar_sdk_flow_window_activity_animation_from_left;
            // Locks the window to the orientation it was just laid out for.
            params.screenOrientation = Configuration.ORIENTATION_PORTRAIT == orientation ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

            window.setAttributes(params);
        }
    }

    private void showFragment(Fragment fragment) {
        addFragmentToStackWithoutAnimation(fragment);
    }

    private void initViews() {

        // 内容显示区域
        flowContainer = findViewById(R.id.rs_fl_fw_container);

        //分割线
        divider = findViewById(R.id.rs_view_fw_divider);

        // 菜单ListView
        menuList = findViewById(R.id.rs_lv_fw_menu);
        // Single choice makes getCheckedItemPosition report the tapped row, which the repeat-tap
        // check relies on.
        menuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // 菜单适配器
        menuAdapter = new FloatMenuAdapter(this, menuList);
        menuAdapter.setHasNewMsg(RastarSdkUser.getInstance().hasCSNewMsg());
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FloatMenuItemData item = menuAdapter.getItem(position);
                if (null == item) {
                    return;
                }

                // When onItemClick runs, the ListView has already checked the tapped row. If that
                // equals checkedPosition, the same row was tapped again, and a repeat tap on any
                // row other than "more" is ignored.
                if (menuList.getCheckedItemPosition() == checkedPosition) {
                    //重复点击的类型
                    if (4 == item.getType()) {
                        // The first tap queues an arg1 0 message 500 ms ahead. A second tap inside
                        // that window finds it pending, removes it and sends an immediate arg1 1
                        // message, which resets "more". If no second tap comes, the delayed
                        // message arrives, is ignored, and the next tap starts over.
                        if (handler.hasMessages(4)) {
                            handler.removeMessages(4);
                            handler.sendMessage(handler.obtainMessage(4, 1, 0));
                        } else {
                            handler.sendMessageDelayed(handler.obtainMessage(4, 0, 0), 500);
                        }
                    }

                    return;
                }

                // Set before the switch, so the new row counts as shown even when a web item has
                // no data and nothing opens.
                checkedPosition = position;
                // Redraws every row so the highlight follows the new selection.
                menuAdapter.notifyDataSetInvalidated();
                switch (item.getType()) {
                    case 1: { // 账号
                        clearBackStack();
                        showFragment(AccountManagerFragment.newInstance(null));
                        break;
                    }

                    case 2: { // 礼包
                        if (null != item.getItemData()) {
                            // The account-parameterized URL gets "&theme=light" appended before it
                            // is handed to the web fragment.
                            String webUrl = SDKWebUtils.buildWebUrlWithParams(RSFloatWindowActivity.this, item.getItemData().getUrl(), RastarSdkUser.getInstance().getAccountInfo()) + "&theme=light";
                            Bundle bundle = new Bundle();
                            bundle.putString("url", webUrl);
                            clearBackStack();
                            showFragment(WebFragment.newInstance(bundle));
                        }
                        break;
                    }

                    case 4: { // 更多
                        clearBackStack();
                        showFragment(MoreFragment.newInstance(null));
                        break;
                    }

                    case 3: { // 客服
                        if (null != item.getItemData()) {
                            String webUrl = SDKWebUtils.buildWebUrlWithParams(RSFloatWindowActivity.this, item.getItemData().getUrl(), RastarSdkUser.getInstance().getAccountInfo()) + "&theme=light";
                            Bundle bundle = new Bundle();
                            bundle.putString("url", webUrl);
                            clearBackStack();
                            showFragment(WebFragment.newInstance(bundle));
                            // Clears the unread customer-service flag once its page has been
                            // opened.
                            RastarSdkUser.getInstance().clearCSMsgFlag();
                        }
                        break;
                    }

                    case 5: { // 内嵌网页
                        MenuItemData itemData = item.getItemData();
                        if (itemData != null) {
                            Bundle bundle = new Bundle();
                            // Unlike gift and customer service, an embedded page gets its raw URL,
                            // with no account parameters and no theme.
                            bundle.putString("url", itemData.getUrl());
                            clearBackStack();
                            showFragment(WebFragment.newInstance(bundle));
                        }
                        break;
                    }
                }
            }
        });
    }

    //---------------------------------------------------------------

    private CSNoticeObserver noticeObserver = new CSNoticeObserver() {
        @Override
        public void onNoticeStateUpdate(boolean hasUnread) {
            if (menuAdapter != null) {
                // The menu badge follows the unread flag directly; the ball's dot in FloatManager
                // also counts an unbound account.
                menuAdapter.setHasNewMsg(hasUnread);
            }
        }
    };

    private final UserObserver userObserver = new UserObserver(){
        @Override
        public void onUserInvalid(){
            // Closes the drawer when the user becomes invalid, using the same slide-out as any
            // other finish.
            finish();
        }
    };
}
