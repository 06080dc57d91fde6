/*
 * Polls the server for new notices every ten minutes while the user is logged in and checks are
 * not paused, and broadcasts the new-message flag to CSNoticeObservers on the UI thread. refresh
 * unpauses and starts a check, and each finished check schedules the next through a main-looper
 * Handler message, so one check runs at a time and at most one stays queued. Checks stay off until
 * the first refresh because paused starts true.
 */
package com.solrotra.sdk.oversea.na.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.framework.observer.BaseObservable;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.user.observer.CSNoticeObserver;
import com.solrotra.sdk.oversea.na.user.utils.UserApiUtils;

import java.util.HashMap;
import java.util.Map;

public class NoticeManager extends BaseObservable<CSNoticeObserver> implements Handler.Callback{

    private static final int MSG_CHECK_NOTICE = 0x01;

    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Set while a check is in flight, so refresh and scheduled messages cannot start a second
     * overlapping request.
     */
    private boolean requesting = false;
    private boolean hasNewMsg = false;
    private boolean paused = true;
    private final Map<String, Boolean> noticeStates = new HashMap<>();

    public NoticeManager() {
    }

    public boolean hasNewMessage() {
        return hasNewMsg;
    }

    /**
     * Leaves any queued message in place; when it fires, requestNotice returns early because of
     * this flag and schedules nothing, so the polling chain stops there.
     */
    public void pauseChecks() {
        this.paused = true;
    }

    /**
     * Clears the flag without notifying observers, unlike clearNewMessage.
     */
    public void cancelPendingCheck() {
        if (handler.hasMessages(MSG_CHECK_NOTICE))
            handler.removeMessages(MSG_CHECK_NOTICE);
        hasNewMsg = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_CHECK_NOTICE) {
            requestNotice();
            return true;
        }
        return false;
    }

    public void setHasNewMsg() {
        this.hasNewMsg = true;
        InternalAPI.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                notifyObservers(true);
            }
        });
        InternalAPI.globalCallback(9001, "Has new message.", null);
    }

    /**
     * Resume checking for new notices.
     *
     * @param force check now even if a check is already scheduled
     */
    public void refresh(boolean force) {
        // Does nothing before SDK init succeeds, so paused also stays unchanged.
        if (!RastarSdkCore.getInstance().isInitSuccess())
            return;
        this.paused = false;
        if (force) {
            requestNotice();
        } else if (!handler.hasMessages(MSG_CHECK_NOTICE)) {
            requestNotice();
        }
    }

    private void notifyObservers(boolean newNotice) {
        synchronized (observers) {
            // Walking from the end lets an observer remove itself during its callback without
            // shifting the entries still to be visited.
            for (int i = observers.size() - 1; i >= 0; i--) {
                observers.get(i).onNoticeStateUpdate(newNotice);
            }
        }
    }

    private void requestNotice() {
        // A paused or logged-out state ends the chain here, because only a finished request
        // schedules the next check.
        if (paused || !RastarSdkUser.getInstance().hadLogin() || requesting) return;
        requesting = true;
        
        UserApiUtils.checkNewMessage(new RastarCallback() {
            @Override
            public void onResult(RastarResult rastarResult) {
                requesting = false;
                if (200 == rastarResult.code) {
                    setHasNewMsg();
                }
                // Runs after every reply, successful or not, so a failed check also repeats after
                // 10 * 60 * 1000 = 600000 ms; removing first keeps at most one message queued.
                if (handler.hasMessages(MSG_CHECK_NOTICE))
                    handler.removeMessages(MSG_CHECK_NOTICE);
                // Check again in ten minutes
                handler.sendEmptyMessageDelayed(MSG_CHECK_NOTICE, 10 * 60 * 1000);
            }
        });
    }

    public void clearNewMessage() {
        this.hasNewMsg = false;
        InternalAPI.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                notifyObservers(false);
            }
        });
    }
}
