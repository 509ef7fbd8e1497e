/*
 * Polls a payment order for a limited time after an intent hands over a LocalOrderInfo.
 * onHandleIntent stores the order, registers a listener that stops polling on logout events,
 * stamps sendTime and starts an InitThread. Each InitThread posts mHeartRunnable 5 s later and
 * runs one polling pass. The runnable either counts another round and starts a new InitThread, or
 * calls stopPolling, which clears the handler and runnable. Threads share sendTime, loopTime and
 * mOrderInfo, and the handler is read and cleared under the service's monitor.
 */
package com.obmemex.sdklibrary.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.entity.pay.LocalOrderInfo;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.SelfLog;

import java.util.HashMap;

public class OrderPollingService extends IntentService {
    private String TAG = "OrderPollingTag";
    private long sendTime = 0;
    private int loopTime = 0;
    private LocalOrderInfo mOrderInfo;
    private SDKEventManager mEventManager = SDKEventManager.instance();
    /**
     * Created when the service is constructed, so mHeartRunnable runs on that thread's looper.
     */
    private Handler mHeartHandler = new Handler();
    private Runnable mHeartRunnable = new Runnable() {
        public void run() {
            // Round n needs at least 5·(n+1) s since sendTime, and polling ends after one hour.
            // Example: rounds are checked at about 5 s, 10 s, 15 s, …; the check at 3600 s or
            // later fails and polling stops.
            if (System.currentTimeMillis() - sendTime >= (5 * (loopTime + 1)) * 1000
                    && System.currentTimeMillis() - sendTime < 3600*1000) {
                loopTime++;
                SelfLog.e("loopTime = " + loopTime);
                InitThread mInitTh = new InitThread();
                mInitTh.start();
            }else{
                stopPolling();
            }
        }
    };

    /**
     * IntentService requires a constructor that passes a name for the worker thread.
     */
    public OrderPollingService() {
        super("orderService");
    }

    private class InitThread extends Thread {
        @Override
        public void run() {
            super.run();
            Looper.prepare();
            // Synchronized with stopPolling, which nulls the handler, so a stop between rounds
            // prevents any further post.
            synchronized (OrderPollingService.this) {
                if (mHeartHandler != null) {
                    mHeartHandler.postDelayed(mHeartRunnable, 5000);
                }
            }
            if (mOrderInfo != null) {
                startPolling();
            }
            // nothing is posted to this thread's looper: let loop() return so the thread ends
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }

    @Override
    public void onDestroy() {
        SelfLog.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // The order arrives as a Serializable extra under "orderInfo". If the extra is absent,
            // mOrderInfo becomes null and InitThread skips the polling pass.
            mOrderInfo = (LocalOrderInfo) intent.getSerializableExtra("orderInfo");
            SelfLog.e("OrderPollingService LocalOrderInfo == " + mOrderInfo);
            mEventManager.addEventListener(getClass().getSimpleName(), new SDKEventCallBack() {
                @Override
                public void distribute(SDKEvent event) {
                    String type = event.getmEventType();
                    switch (type) {
                        case "logout event"://退出登录
                            stopPolling();
                            break;
                        case "combine logout event":
                            stopPolling();
                            break;
                    }
                }
            });
            // The one-hour window and every round deadline are measured from this moment.
            sendTime = System.currentTimeMillis();
            InitThread mInitTh = new InitThread();
            mInitTh.start();
        }
    }

    private synchronized void stopPolling() {
        SelfLog.e("stopPolling");
        if (mHeartHandler != null) {
            mHeartHandler.removeCallbacks(mHeartRunnable);
            // Clearing both fields makes the null check in InitThread end the cycle, even if a
            // thread is already running.
            mHeartHandler = null;
            mHeartRunnable = null;
        }
    }

    private void startPolling() {
        SelfLog.e(TAG, "startPolling");
        pollingHttpPost(mOrderInfo);
    }

    //轮询访问接口
    public void pollingHttpPost(final LocalOrderInfo info) {
        // Continues only when the passed order has status "1". It then switches to the platform's
        // current order and reads its id and ext only when that order also has status "1".
        if (info.getStatus().equals("1")) {
            mOrderInfo = QLGamePlatform.mOrderInfo;
            if (mOrderInfo != null) {
                if (mOrderInfo.getStatus().equals("1")) {
                    String order_id = mOrderInfo.getOrder_id();
                    String ext = mOrderInfo.getExt();
                    SelfLog.e("Data == " + mOrderInfo.getData());
                    HashMap<String, String> infoMap = new HashMap<>();
                }
            }
        }
    }
}
