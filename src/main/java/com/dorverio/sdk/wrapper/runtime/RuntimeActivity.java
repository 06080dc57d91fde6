/*
 * Hosts a game page in a web view, using an SDK for login and lifecycle hooks. onCreate sets up
 * logging, device watching, the SDK, the loading screen and the download, cache, preload and
 * brightness helpers. The game opens only when three flags are all true: isLogin (set by
 * loginFinish), isLoadGameUrl (set when the server returns a URL) and isUnzip (set by
 * unZipLocalResFinish). openGameUrl and openGame check these flags, so the three events can finish
 * in any order. Lifecycle callbacks go to SDKProxy and the web view, and the class also runs
 * version checks, the update dialog and file-chooser results.
 */
package com.dorverio.sdk.wrapper.runtime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverio.sdk.wrapper.runtime.download.DownLoadControl;
import com.dorverio.sdk.wrapper.runtime.gameFileLogger.GameFileLogger;
import com.dorverio.sdk.wrapper.runtime.gameWatcher.GameDeviceWatcher;
import com.dorverio.sdk.wrapper.sdk.SDKProxy;
import com.dorverio.sdk.wrapper.sdk.SkuProxy;
import com.dorverio.sdk.wrapper.utils.LogUtils;
import com.dorverio.sdk.wrapper.utils.NetUtils;
import com.dorverio.sdk.wrapper.utils.SysWebView;
import com.dorrezo.maplestory.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONObject;

public class RuntimeActivity extends Activity {

    /**
     * Marks file-chooser results in onActivityResult, so they can be told apart from results that
     * only the SDK handles.
     */
    private static final int FILE_CHOOSE_REQUEST_CODE = 1132;

    public FrameLayout contentLayout;
    public RelativeLayout networkErrorContentLayout;
    public Button refreshBtn;
    /**
     * Created lazily by readySysWebView on the first openGame run, so it stays null until the game
     * has been loaded once; every use checks for null.
     */
    private SysWebView mSysWebView;
    public ProgressBar mPageLoadingProgressBar;

    /**
     * Static handle to the most recent instance, assigned first in onCreate; code that has no
     * activity reference, such as the delayed push setup in initSDK, reads it.
     */
    public static RuntimeActivity mActivity = null;
    private static final String TAG = "RuntimeActivity";
    public static final String APP_CACAHE_DIRNAME = "/webCache";
    /**
     * Pending upload callbacks, assigned outside this class; onActivityResult delivers a result to
     * each one and then clears it, so each receives a single value.
     */
    public ValueCallback<Uri> uploadFile;
    public ValueCallback<Uri[]> uploadFiles;
    private boolean allowAutoLogin = false;
    /**
     * Set true in onPause, onStop and onDestroy and false in onResume; the delayed resume script
     * in delayResumeWebview runs only while this is false.
     */
    private boolean isPause = false;
    private String accessToken = "";
    /**
     * Built with the looper of the thread that constructs the activity, which is the main thread,
     * so runnables posted here can touch views.
     */
    public Handler mHandler = new Handler(Looper.myLooper());

    /**
     * Game base URL as returned by the server; constructUrl appends query parameters to it, and
     * openGame takes the host and path for _mainWebLocation from it.
     */
    public String h5LoadUrl = "";

    public String _gameURL = "";
    public String _mainWebLocation = "";

    /**
     * Caches the package version code as text; getVersionCode fills it on first use.
     */
    public String version = "";

    private SDKEventHandler sdkEventHandler = null;

    public static void sendLog(String message) {
        LogUtils.log("RuntimeActivity --> " + message);
    }

    /**
     * TimerHandler and myTimerRun hold the current loading-text animation so that
     * closeTimerHandler can cancel it before a new one starts or when the activity is destroyed.
     */
    public Handler TimerHandler = null;
    public Runnable myTimerRun = null;

    /**
     * The three readiness flags: openGameUrl needs isLogin and isLoadGameUrl, and openGame needs
     * all three.
     */
    public boolean isUnzip = false;
    public boolean isLogin = false;
    public boolean isLoadGameUrl = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before anything else, because later steps and callbacks may reach the activity
        // through the static field.
        mActivity = this;
        //游戏日志
        GameFileLogger.getInstance().init(this);
        GameDeviceWatcher.getInstance().init(this);

        // The SDK is set up before the views, so its event handler exists before login can be
        // requested.
        initCKSDK();
        initView();

        SkuProxy.getInstance().init(this);
        //下载初始包
        DownLoadControl.getInstance().setActivity(this);
        DownLoadControl.getInstance().begin();
        //下载缓存资源
        ResCacheControl.getInstance().setActivity(this);
        ResCacheControl.getInstance().begin();
        //下载预加载资源
        PreloadResControl.getInstance().setActivity(this);
        PreloadResControl.getInstance().begin();

        //亮度延时
        BrightnessTimer.getInstance().setActivity(this);
        BrightnessTimer.getInstance().startTimer();
        //解决开启键盘后掩盖输入框问题
        AndroidBug5497Workaround.assistActivity(this);
    }
    /*
     * 全面屏显示
     * */
    public void openFullScreenModel(Window window) {
        // requestWindowFeature has to be called before setContentView, or the framework throws,
        // which is why initView calls this method first. The display-cutout mode needs API 28 (P)
        // and is skipped on older devices.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    private void initView(){
        Window window = getWindow();

        if (window != null) {
            // Keeps the screen on while the activity is visible.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        openFullScreenModel(window);

        setContentView(R.layout.runtime_act_layout);
        //点动画
        playTextAction(new int[]{R.string.loadingTips1, R.string.loadingTips2});

        contentLayout = findViewById(R.id.rs_runtime_content_fl);
        mPageLoadingProgressBar = findViewById(R.id.rs_runtime_probar);
        mPageLoadingProgressBar.setMax(100);
        mPageLoadingProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar));
        mPageLoadingProgressBar.setVisibility(View.GONE);
        networkErrorContentLayout = findViewById(R.id.rs_runtime_network_rl);
        refreshBtn = findViewById(R.id.rs_runtime_refresh_btn);
        // Refresh runs a full reload: it requests the URL again and, because no token is passed,
        // starts a new SDK login.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadGameUrl(null);
                    }
                });

            }
        });

        //loading 背景/logo 切换
        switchLoginBackground();
        switchLogo();
    }

    /**
     * Clears both fields only when both are set; after a cancel, a later playTextAction can start
     * again from a clean state.
     */
    public void closeTimerHandler(){
        if(null != TimerHandler && null != myTimerRun){
            TimerHandler.removeCallbacks(myTimerRun);
            TimerHandler = null;
            myTimerRun = null;
        }
    }

    /*
    动画
     */
    private void playTextAction(final int[] list) {
        // Cancels any animation that is already running, so only one runnable updates the text at
        // a time.
        closeTimerHandler();
        final TextView txt = findViewById(R.id.loadingBarText);
        myTimerRun = new Runnable() {
            int KeyIndex = 0;
            int index = 0;
            @Override
            public void run() {
                // Each string id is shown four times, with zero to three dots, one second apart,
                // before the next one follows. For two tips: tip1, tip1., tip1.., tip1..., then
                // tip2 and so on, after which KeyIndex wraps back to 0.
                if(KeyIndex > list.length-1){
                    KeyIndex = 0;
                }
                String str = getResources().getString(list[KeyIndex]);
                for (int i = 0; i < index; i++) {
                    str += ".";
                }

                txt.setText(str);

                if (++index > 3) {
                    index = 0;
                    KeyIndex++;
                }

                // Posts itself again; the loop stops only when closeTimerHandler removes the
                // callback.
                TimerHandler.postDelayed(this, 1000);
            }
        };
        TimerHandler = new Handler();
        TimerHandler.postDelayed(myTimerRun, 0);
    }

    /*
     *打开硬链接或Facebook链接。
     */
    public void openFacebook(String pageID, String httpUrl) {
        StringBuilder deepLink = new StringBuilder();
        try {
            deepLink.append("fb://");
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
            // If the Facebook app is installed, versions at or above this code get the
            // facewebmodal link that wraps the full http URL; older versions get a page link built
            // from pageID. If the app is missing, getPackageInfo throws NameNotFoundException and
            // the plain http URL is opened instead.
            if (packageInfo.versionCode >= 3002850) {
                deepLink.append("facewebmodal/f?href=");
                deepLink.append(httpUrl);
            } else {
                deepLink.append("page/");
                deepLink.append(pageID);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink.toString()));
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            //打开http链接
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
            startActivity(intent);
        }
    }
    public void openDiscord(String server_id, String httpUrl){
        //打开http链接
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
        startActivity(intent);
    }
    /***
     * 修改登录页背景
     */
    private void switchLoginBackground() {
        // Looks in the downloaded resource folder for a file whose name starts with
        // "02_bg_loading." and ends with ".jpg", for example "02_bg_loading.v2.jpg". If several
        // match, the last one in listFiles order wins, and that order is not guaranteed. If the
        // folder is missing, listFiles returns null and the bundled background is used.
        File dir = new File(getFilesDir().getAbsolutePath() + "/resCahce/res/ui/02_load/");
        File[] files = dir.listFiles();

        File file = null;
        if (files != null) {

            for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                File fileItem = files[i];

                String fileName = fileItem.getName();
                if (fileItem.isFile()
                        && fileName.indexOf("02_bg_loading.") == 0
                        && fileName.lastIndexOf(".jpg") == (fileName.length() - 4)) {

                    file = fileItem;
                }
            }
        }
        ImageView bg = findViewById(R.id.loadingBackground);
        Drawable drawable;
        if (file != null) {
            try (FileInputStream is = new FileInputStream(file)) {
                // Falls back to the bundled game_bg when the stream cannot be decoded (null
                // drawable) or cannot be read (IOException).
                drawable = Drawable.createFromResourceStream(null, null, is, null, null);
                if (drawable != null) {
                    bg.setImageDrawable(drawable);
                }else{
                    bg.setImageResource(R.drawable.game_bg);
                }
            } catch (IOException e) {
                bg.setImageResource(R.drawable.game_bg);
            }
        } else {
            bg.setImageResource(R.drawable.game_bg);
        }
    }

    private void switchLogo() {
        // Same search as the background, but for names starting with "fzg_logo." and ending with
        // ".png". Returns early if the layout has no gameLogo view.
        File dir = new File(getFilesDir().getAbsolutePath() + "/resCahce/res/ui/02_load/");
        File[] files = dir.listFiles();

        File file = null;
        if (files != null) {

            for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                File fileItem = files[i];

                String fileName = fileItem.getName();
                if (fileItem.isFile()
                        && fileName.indexOf("fzg_logo.") == 0
                        && fileName.lastIndexOf(".png") == (fileName.length() - 4)) {
                    file = fileItem;
                }
            }
        }

        ImageView bg = findViewById(R.id.gameLogo);
        if (null == bg)
            return;
        Bitmap bm;
        if (file != null) {
            try {
                bm = BitmapFactory.decodeFile(file.getPath());
                if (bm != null) {
                    bg.setImageBitmap(bm);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)bg.getLayoutParams();
                    try{
                        Resources resources = getResources();
                        // Sizes the logo against a 750x1334 design frame, using the larger of the
                        // two axis ratios. On a 1080x1920 screen the ratios are 1.44 and about
                        // 1.439, so the factor is 1.44 and a 300x100 bitmap is laid out at
                        // 432x144, stretched by FIT_XY.
                        float widthScaleFactor = resources.getDisplayMetrics().widthPixels / 750.0f;
                        float heightScaleFactor = resources.getDisplayMetrics().heightPixels / 1334.0f;
                        float scaleFactor = Math.max(widthScaleFactor, heightScaleFactor);
                        layoutParams.width = (int) (scaleFactor * bm.getWidth());
                        layoutParams.height = (int) (scaleFactor * bm.getHeight());
                        bg.setScaleType(ImageView.ScaleType.FIT_XY);
                    }catch (Exception e){
                        e.printStackTrace();
                        layoutParams.width = bm.getWidth();
                        layoutParams.height = bm.getHeight();
                    }

                }else{
                    bg.setImageResource(R.drawable.game_logo);
                }

            } catch (Exception e) {
                bg.setImageResource(R.drawable.game_logo);
            }
        } else {
            bg.setImageResource(R.drawable.game_logo);
        }
    }

    private void readySysWebView() {
        mSysWebView = new SysWebView(this, null);
        contentLayout.addView(mSysWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
    /*
    *初始化SDK。
    */
    public void initCKSDK() {
        // Reuses the existing event handler when the method runs again, so SDK callbacks keep
        // reaching the same handler instance.
        if(sdkEventHandler == null){
            sdkEventHandler = new SDKEventHandler(this, mHandler);
        }
        SDKProxy.getInstance().initSDK(this, sdkEventHandler);
    }
    /**
     * Switches the loading text to a single tip, requests the URL and starts login. Push setup
     * runs 500 ms later on mHandler, through the static mActivity.
     */
    public void initSDK() {
        playTextAction(new int[]{R.string.loadingTips3});//加载中
        loadGameUrl(null);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PushInterface.getInstance().setMainActiviy(RuntimeActivity.mActivity);
                PushInterface.getInstance().onAppStart(RuntimeActivity.mActivity);
            }
        }, 500);
    }
    /*
    *请求游戏URL并登录
    */
    public void loadGameUrl(String token) {
        reqGameUrl(getVersionType());
        if (token != null){
            loginFinish(token);
        }else {
            sdkLoin();
        }
    }

    /**
     * Stores the chosen version type and the auto-login choice before requesting, and maps the
     * string "undefined" to the default "1". The stored type is what later loadGameUrl calls send.
     */
    public void loadGameUrlByVersion(String versionType, boolean allowAutoLogin) {
        this.allowAutoLogin = allowAutoLogin;
        if (versionType.equals("undefined")) {
            versionType = "1";
        }
        setVersionType(versionType);
        reqGameUrl(versionType);
        sdkLoin();
    }

    public void sdkLoin(){
        isLogin = false;
        SDKProxy.getInstance().userLogin();
    }

    public void reqGameUrl(String versionType){
        String cchid = SDKProxy.getInstance().getCch_id();
        String appid = SDKProxy.getInstance().getApp_id();
        String param = "";
        param += "mdid=" + SDKProxy.getInstance().getMd_id();
        param += "&sdkversion=" + SDKProxy.getInstance().getSdkVersion();
        sendLog("cchid = " + cchid + " appid = " + appid + " param = " + param);

        //请求URL
        final Runnable retriedFunction = new Runnable() {
            public void run() {
                reqGameUrl(versionType);
            }
        };

        // Without channel and app ids the request is skipped, and nothing retries it.
        if ("".equals(cchid) || "".equals(appid)) {
            return;
        }
        // Cleared before the request, so the game cannot open with a URL left over from an earlier
        // request.
        isLoadGameUrl = false;
        NetUtils.JsonCallBack _callBack = new NetUtils.JsonCallBack() {
            @Override
            public void execute(final JSONObject response) {
                try {
                    final int ret = response.getInt("ret");
                    if (ret != 0) {
                        RuntimeActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(mActivity,getString(R.string.ErrCode)+ret, Toast.LENGTH_LONG).show();
                                }
                            });
                        return;
                    }
                    h5LoadUrl = response.getString("type");
                    if(h5LoadUrl== null || h5LoadUrl.length()==0){
                        RuntimeActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(mActivity,getString(R.string.GAME_URL_ERR), Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }
                    // Set before openGameUrl, which checks it together with isLogin.
                    isLoadGameUrl = true;
                    h5LoadUrl = h5LoadUrl.replaceAll("\\/", "/");
                    openGameUrl();

                } catch (Exception e) {
                    mHandler.postDelayed(retriedFunction, 1000);
                    e.printStackTrace();
                }
            }
        };

        NetUtils.getGameUrl(cchid, appid, getVersionCode(),param, _callBack,versionType);

    }

    /**
     * A '?' is added only when the base URL has none. The SDK ids, the token, the current
     * allowAutoLogin value and client_type=sdk are appended in a fixed order.
     */
    public String constructUrl(String access_token) {
        StringBuilder urlStringBuilder = new StringBuilder(h5LoadUrl);
        if (!h5LoadUrl.contains("?")) {
            urlStringBuilder.append("?");
        }
        urlStringBuilder.append("cch_id=").append(SDKProxy.getInstance().getCch_id())
                .append("&app_id=").append(SDKProxy.getInstance().getApp_id())
                .append("&md_id=").append(SDKProxy.getInstance().getMd_id())
                .append("&sdk_ver=").append(SDKProxy.getInstance().getSdkVersion())
                .append("&access_token=").append(access_token);
        urlStringBuilder.append("&allowAutoLogin=").append(allowAutoLogin);
        urlStringBuilder.append("&client_type=sdk");

        return urlStringBuilder.toString();
    }

    /**
     * Stores the token and tries to open the game. The game opens only if the URL has already
     * arrived; otherwise the URL callback opens it later.
     */
    public void loginFinish(String accessToken) {
        isLogin = true;
        this.accessToken = accessToken;
        openGameUrl();
    }
    /**
     * Builds the final URL once login and URL are both ready; openGame then waits for isUnzip as
     * well.
     */
    private void openGameUrl(){

        if(isLogin && isLoadGameUrl){
            _gameURL = constructUrl(accessToken);
            openGame();
        }
    }
    public void openGame(){

        if(isLogin && isUnzip && isLoadGameUrl){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (h5LoadUrl.length() > 0) {
                        int nPathIndex = h5LoadUrl.lastIndexOf('/');
                        int nStartIndex = h5LoadUrl.indexOf("://");
                        nStartIndex += 3;
                        if (nStartIndex >= nPathIndex) {
                            _mainWebLocation = h5LoadUrl.substring(nStartIndex);
                        } else {
                            _mainWebLocation = h5LoadUrl.substring(nStartIndex, nPathIndex);
                        }
                    }
                    if (mSysWebView == null) {
                        readySysWebView();
                    }
                    // Runs on mHandler, so the web view is created and loaded on the main thread.
                    // allowAutoLogin is reset after the load so that later URLs send false unless
                    // loadGameUrlByVersion sets it again.
                    mSysWebView.loadUrl(_gameURL);
                    networkErrorContentLayout.setVisibility(View.GONE);
                    allowAutoLogin = false;
                    hideBottomMenu();
                }
            };
            mHandler.post(runnable);
        }
    }

    /**
     * Runs the given script in the page through a javascript: URL on the UI thread. Empty input,
     * or a web view that has not been created yet, is ignored.
     */
    public void onCallJsFunction(final String function) {
        if (function == null || function.isEmpty()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSysWebView != null) {
                    mSysWebView.loadUrl("javascript:" + function);
                }
            }
        });
    }

    /**
     * Called when the local resources are ready; it goes through openGameUrl so the game URL is
     * rebuilt before openGame checks all three flags.
     */
    public void unZipLocalResFinish(){
        isUnzip = true;
        openGameUrl();
    }

    @Override
    protected void onStart() {
        super.onStart();
        sendLog("call onStart().");
        SDKProxy.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sendLog("call onRestart().");
        SDKProxy.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        sendLog("call onResume(). this.isPause = "+isPause);

        if (null != mSysWebView) {
            mSysWebView.onResume();
        }

        // Lets the web view resume first; 100 ms later the page's game loop is resumed, unless the
        // activity has paused again in the meantime.
        delayResumeWebview();
        hideBottomMenu();
        SDKProxy.getInstance().onResume(this);

        // Tells the brightness timer that the activity is in the foreground; onPause and onStop
        // send false.
        BrightnessTimer.getInstance().updateTimeFlag(true);
    }
    public void openBrowserByUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    private void delayResumeWebview() {

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != mSysWebView && !isPause) {
                    sendLog("call DelayResumeWebview(). ");
                    onCallJsFunction("if(cc.game.isPaused()){cc.game.resume()}");
                }
            }
        }, 100);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideBottomMenu();
        }
        // Reports every focus change to the brightness timer and reapplies immersive mode when
        // focus returns.
        BrightnessTimer.getInstance().updateBrightness(hasFocus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        if (null != mSysWebView) {
            mSysWebView.onPause();
        }
        SDKProxy.getInstance().onPause(this);

        BrightnessTimer.getInstance().updateTimeFlag(false);
        sendLog("call onPause(). this.isPause = "+isPause);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isPause = true;
        sendLog("call onStop(). this.isPause = "+isPause);
        SDKProxy.getInstance().onStop(this);

        BrightnessTimer.getInstance().updateTimeFlag(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPause = true;
        sendLog("call onDestroy(). this.isPause = "+isPause);
        if (null != mSysWebView) {
            mSysWebView.destroy();
        }
        SDKProxy.getInstance().onDestroy(this);

        BrightnessTimer.getInstance().closeTimer();
        closeTimerHandler();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees every result first. The file-chooser branch then handles only OK results
        // that carry this request code.
        super.onActivityResult(requestCode, resultCode, data);
        sendLog("call onActivityResult().");
        SDKProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == FILE_CHOOSE_REQUEST_CODE) {
                if (uploadFile != null) {
                    Uri result = data == null || resultCode != RESULT_OK ? null
                            : data.getData();
                    uploadFile.onReceiveValue(result);
                    uploadFile = null;
                }
                if (uploadFiles != null) {
                    Uri result = data == null || resultCode != RESULT_OK ? null
                            : data.getData();
                    // The multi-file callback always gets a one-element array; its element is null
                    // when the intent carries no data.
                    uploadFiles.onReceiveValue(new Uri[] {result});
                    uploadFiles = null;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(null);
                uploadFiles = null;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sendLog("call onNewIntent().");
        SDKProxy.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sendLog("call onConfigurationChanged().");
        SDKProxy.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sendLog("call onRequestPermissionsResult().");
        SDKProxy.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * super is not called, so Back does not finish the activity by itself; the page's back manager
     * and the SDK decide what happens.
     */
    @Override
    public void onBackPressed() {
        onCallJsFunction("mx.BackManager.getInstance().onBackPressed()");
        SDKProxy.getInstance().onBackPressed(mActivity);
    }

    public void openFileChooseProcess() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // Any openable file type may be picked; the result comes back through onActivityResult
        // with FILE_CHOOSE_REQUEST_CODE.
        startActivityForResult(Intent.createChooser(i,
                "文件"), FILE_CHOOSE_REQUEST_CODE);
    }

    /**
     * Hides the status and navigation bars and lays content out behind them. It runs on resume, on
     * focus gain and after the game loads, so the bars go away again after the system shows them.
     */
    protected void hideBottomMenu() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarColor(Color.TRANSPARENT);
        int _systemUIVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        decorView.setSystemUiVisibility(_systemUIVisibility);
    }

    /**
     * Skips the check when any id or the version code is empty. ret 1 means a forced update, with
     * the URL as the string "type". ret 2 means an optional update, where "type" is an object
     * holding "version" and "url". Other ret values and a null response do nothing.
     */
    public void checkVersion() {
        String cchid = SDKProxy.getInstance().getCch_id();
        String appid = SDKProxy.getInstance().getApp_id();
        String pkgVersion = getVersionCode();
        if ("".equals(cchid) || "".equals(appid) || "".equals(pkgVersion)) {
            return;
        }

        NetUtils.checkNewPkgVersion(
                Integer.parseInt(cchid),
                Integer.parseInt(appid),
                pkgVersion,
                new NetUtils.JsonCallBack() {
                    @Override
                    public void execute(JSONObject response) {
                        if (response == null) return;
                        try {
                            int ret = response.getInt("ret");
                            if (ret == 1) {
                                String msg = getString(R.string.force_update);
                                enforceUpdate(response.getString("type").replaceAll("\\/", "/"), true, msg);
                            } else if (ret == 2) {
                                response = response.getJSONObject("type");
                                String msg = getString(R.string.force_update)+response.getString("version");
                                enforceUpdate(response.getString("url").replaceAll("\\/", "/"), false,msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * A forced dialog cannot be cancelled. Its negative button reads "exit game", and an optional
     * one reads "cancel download", but both finish the activity and kill the process.
     */
    public void enforceUpdate(final String url, final boolean force, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView title = new TextView(RuntimeActivity.this);
                title.setGravity(Gravity.CENTER_HORIZONTAL);
                title.setText(msg);
                title.setTextSize(18);
                title.setPadding(10, 60, 10, 60);

                new AlertDialog.Builder(RuntimeActivity.this).setCustomTitle(title).setCancelable(!force)
                        .setPositiveButton(R.string.goto_download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only http and https URLs are opened; any other value, including
                                // an empty one, leaves the dialog as it is.
                                if (url.equals("") || !(url.startsWith("http://") || url.startsWith("https://"))) {
                                    return;
                                }
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                if (force) {
                                    try {
                                        // For a forced update, the dialog's superclass field
                                        // mShowing is set to false through reflection before
                                        // dismiss() is called; any exception this raises is
                                        // ignored.
                                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        field.set(dialog, false);
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        })
                        .setNegativeButton(force ? R.string.exit_game : R.string.cancel_download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RuntimeActivity.this.finish();

                                //强制退出进程
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                        .create().show();
            }
        });
    }
    
    /**
     * Returns the cached value after the first successful lookup. If the package lookup fails, it
     * returns an empty string, which makes checkVersion skip its request.
     */
    public String getVersionCode() {
        if(version != null && version.length()>0){
            return version;
        }
        PackageManager packageManager = getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = "" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private static final String APP_SET_VERSION = "VERSION";

    /**
     * The version type lives in a private preferences file that uses the same name as its key; it
     * defaults to "1" when nothing has been stored.
     */
    private String getVersionType() {
        SharedPreferences settings = getSharedPreferences(APP_SET_VERSION, Context.MODE_PRIVATE);
        return settings.getString(APP_SET_VERSION,"1");
    }
    private void setVersionType(String versionType) {
        SharedPreferences.Editor settings = getSharedPreferences(APP_SET_VERSION,
                Context.MODE_PRIVATE).edit();
        settings.putString(APP_SET_VERSION, versionType);
        // commit() writes synchronously, so a getVersionType call that follows reads the new
        // value.
        settings.commit();
    }

    /**
     * Returns the connection state of the first Wi-Fi network that getAllNetworks lists. It
     * returns false when the manager is missing, no Wi-Fi network exists or any exception is
     * thrown.
     */
    public static boolean isWifiConnect(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null)
                return false;

            Network[] networks = cm.getAllNetworks();
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo netinfo = cm.getNetworkInfo(networks[i]);
                if (netinfo.getType() == ConnectivityManager.TYPE_WIFI)
                    return netinfo.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch refreshes the brightness timer before normal dispatch; the event is still
        // delivered as usual.
        BrightnessTimer.getInstance().updateBrightness(true);
        return super.dispatchTouchEvent(ev);
    }
}
