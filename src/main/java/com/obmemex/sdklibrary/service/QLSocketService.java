/*
 * Keeps a line-based JSON TCP connection open to a host:port given in the intent and reacts to
 * server pushes. InitThread opens the socket, starts a ReadThread on it and sends a login with the
 * current user's uid and token. ReadThread reads one JSON object per line and dispatches on its
 * "type". It answers pings, sends device data after a successful login, forwards pay reports, and
 * shows notice, kick and real-name dialogs on the main thread. mHeartRunnable runs every 30 s and
 * reconnects when no ping has been answered in that time. Unexpected read errors also reconnect at
 * once.
 */
package com.obmemex.sdklibrary.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obmemex.sdklibrary.QLApplicationManager;
import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.ROMUtil;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.view.SDKViewManager;
import com.obmemex.sdklibrary.view.base.BaseDialog;
import com.obmemex.sdklibrary.view.dialog.IdentifyVerifyDialog;
import com.obmemex.sdklibrary.view.dialog.VisitorTipsDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QLSocketService extends IntentService {

    private String TAG = "QLSocketService";
    private long sendTime = 0;
    /**
     * Weak reference to the latest socket, used by sendMsg; once it is cleared or the socket is
     * closed, sendMsg returns false.
     */
    private WeakReference<Socket> mSocket;
    private ReadThread mReadThread;
    private String host;
    private int port;
    /**
     * Built during service construction, so heartbeat checks run on that thread's looper rather
     * than on the reader or connect threads.
     */
    private Handler mHeartHandler = new Handler();
    private UserData mCurrentUser;
    private Runnable mHeartRunnable = new Runnable() {
        public void run() {
            // Reposted first so the 30 s cycle continues. ReadThread.release removes it again
            // through releaseLastSocket, and the new InitThread posts a fresh one.
            mHeartHandler.postDelayed(mHeartRunnable, 30 * 1000);
            // sendTime changes only when a server ping is answered, and it starts at 0. The first
            // check therefore always reconnects unless a ping arrived. Example: last reply at T,
            // check at T+30 s gives 30000 ≥ 30000, so it reconnects.
            if (System.currentTimeMillis() - sendTime >= 30 * 1000) {
                if(mReadThread != null){
                    mReadThread.release();
                }
                new InitThread().start();
            }
        }
    };
    private SDKEventManager mEventManager = SDKEventManager.instance();
    private SDKViewManager mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
    /**
     * IntentService requires a constructor that passes a name for the worker thread.
     *
     * 需求：与服务器保持通讯，一直保持连接
     * 心跳包，断开重连
     *
     */
    public QLSocketService() {
        super("htService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null){
            String targetHostAndPort = intent.getStringExtra("targetHostAndPort");
            // Expects "host:port"; for example "abc:9000" gives host "abc" and port 9000. A value
            // with no colon or a non-numeric port throws here.
            String[] splitArray = targetHostAndPort.split(":");
            host = splitArray[0];
            port = Integer.parseInt(splitArray[1]);
            // Captured once for login; kick and real-name handling reload the user before using
            // it.
            mCurrentUser = UserDataManager.instance(this).getCurrentUser();
            mEventManager.addEventListener(getClass().getSimpleName(),new SDKEventCallBack() {
                @Override
                public void distribute(SDKEvent event) {
                    String type = event.getmEventType();
                    switch (type){
                        case "logout event":
                            // Closing the socket also removes the pending heartbeat, and the
                            // resulting "Socket closed" read error returns without reconnecting,
                            // so the connection stays down after logout.
                            if (mReadThread != null){
                                mReadThread.release();
                            }
                            break;
                    }
                }
            });
            new InitThread().start();
        }
    }

    private class ReadThread extends Thread {
        /**
         * Only a weak reference is kept here; run takes a strong local reference before reading.
         */
        private WeakReference<Socket> mWeakSocket;
        private boolean isStart = true;

        public ReadThread(Socket socket) {
            mWeakSocket = new WeakReference<>(socket);
        }

        public void release(){
            // The flag stops the loop at its next check, while closing the socket makes a blocked
            // readLine throw.
            isStart = false;
            releaseLastSocket(mWeakSocket);
        }

        @Override
        public void run() {
            super.run();
            Socket socket = mWeakSocket.get();
            if (null != socket) {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String recStr;
                    // A null readLine means the server closed the stream. The loop then ends
                    // without reconnecting, and the next heartbeat check reconnects because
                    // sendTime is no longer refreshed.
                    while (!socket.isClosed() && !socket.isInputShutdown()&& isStart &&((recStr = reader.readLine()) != null)) {
                        recStr = recStr.trim();
                        if (recStr.length() > 0) {
                            HTLog.e(TAG,recStr);
                            JSONObject resultObj = null;
                            try {
                                resultObj = new JSONObject(recStr);
                                String resultType = resultObj.optString("type");
                                //心跳、登入、数据、回调
                                int resultTypeInt = -1;
                                // Maps the text type to a code. "data" maps to 3 and unknown types
                                // to -1, and the second switch handles neither.
                                switch(resultType){
                                    case "ping"://心跳
                                        resultTypeInt = 0;
                                        break;
                                    case "login"://登入
                                        resultTypeInt = 2;
                                        break;
                                    case "data"://数据
                                        resultTypeInt = 3;
                                        break;
                                    case "pay"://支付回调
                                        resultTypeInt = 4;
                                        break;
                                    case "kick"://踢人
                                        resultTypeInt = 5;
                                        break;
                                    case "real"://实名认证
                                        resultTypeInt = 6;
                                        break;
                                    case "notice":
                                        resultTypeInt = 1;
                                        break;
                                    default:
                                        break;
                                }
                                switch (resultTypeInt){
                                    case 0:
                                        sendHeartBeat();
                                        break;
                                    case 1:
                                        // The notice payload is a JSON string inside "data". If it
                                        // is missing, optString gives "" and parsing it throws
                                        // JSONException, which is logged below.
                                        String noticyResult = resultObj.optString("data");
                                        JSONObject noticyObj = new JSONObject(noticyResult);
                                        //消息通知，已有弹窗展示时不再展示
                                        openNoticyWindow(noticyObj);
                                        break;
                                    case 2:
                                        int loginCode = resultObj.optInt("code");
                                        // Device parameters are sent only after the server
                                        // confirms login with code 1.
                                        if (loginCode == 1){
                                            sendDeviceMsg();
                                        }
                                        break;
                                    case 4:
                                        int adPayCode = resultObj.optInt("code");
                                        adPayCallback(adPayCode,recStr,resultObj);
                                        break;
                                    case 5:
                                        HTLog.e("kick");
                                        kickFunction(resultObj);
                                        break;
                                    case 6:
                                        HTLog.e("real");
                                        realNameNoticy(resultObj);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (JSONException e) {
                                // A malformed line is logged and skipped; the loop keeps reading
                                // the next line.
                                HTLog.e(TAG, e.toString());
                            }
                        }
                    }
                } catch (Exception e) {
                    HTLog.e(TAG, e.toString());
                    // closed by a release: the heartbeat may already belong to a newer connection
                    if (TextUtils.equals(e.getMessage(),"Socket closed")){
                        return;
                    }
                    // For other failures such as a reset connection, this reader's socket is
                    // closed and its heartbeat removed, then a new connection is opened at once.
                    release();
                    new InitThread().start();
                }
            }
        }
    }

    private class InitThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Remove-then-post keeps a single pending heartbeat however many InitThreads run. It
            // is posted before connecting, so a failed connect is retried 30 s later.
            mHeartHandler.removeCallbacks(mHeartRunnable);
            mHeartHandler.postDelayed(mHeartRunnable,30 * 1000);
            // The socket constructor blocks, so connecting runs on this thread and not on the
            // handler's looper.
            startSocket(host, port);
        }
    }

    public void startSocket(String host, int port) {
        // Guards against use before onHandleIntent has parsed the target, when host is still null
        // and port 0.
        if (TextUtils.isEmpty(host) || port == 0){
            return;
        }
        try {
            Socket socket = new Socket(host,port);
            mSocket = new WeakReference<>(socket);
            // The reader starts before login so that it is already consuming lines when the server
            // answers.
            mReadThread = new ReadThread(socket);
            mReadThread.start();
            // Sent after mSocket is assigned because sendMsg writes to the socket held there.
            login();
        } catch (Exception e) {
            HTLog.e(TAG,e.toString());
        }
    }

    private void releaseLastSocket(WeakReference<Socket> socketRef) {
        try {
            if (null != socketRef) {
                Socket sk = socketRef.get();
                // Closes only a socket that is still open. The heartbeat is removed whenever a
                // reference was passed, even if its socket was already closed or cleared.
                if (sk != null && !sk.isClosed()) {
                    sk.close();
                }
                if (mHeartHandler != null){
                    mHeartHandler.removeCallbacks(mHeartRunnable);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendHeartBeat(){
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("type","ping");
            sendMsg(sendData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stamped even when sendMsg returns false; it records the last server ping, which the
        // heartbeat compares against 30 s.
        sendTime = System.currentTimeMillis();
    }

    /**
     * 密钥和用户ID登入
     */
    public void login(){
        JSONObject loginDataJson = new JSONObject();
        JSONObject dataJson = new JSONObject();
        try{
            loginDataJson.put("type","login");
            dataJson.put("uid",mCurrentUser.getUid());
            dataJson.put("token",mCurrentUser.getToken());
            loginDataJson.put("data",dataJson);
            sendMsg(loginDataJson.toString());
        }catch (JSONException e){
            SelfLog.e("QLSocketService login == "+ e.getMessage());
        }
    }

    /**
     * Returns true once the writer thread is started, not once the bytes are written; write errors
     * are only logged. Each message gets its own thread, so two sends made together have no fixed
     * order on the wire.
     */
    public boolean sendMsg(final String msg) {
        if (null == mSocket || mSocket.get() == null) {
            return false;
        }
        final Socket soc = mSocket.get();
        if (soc.isClosed() || soc.isOutputShutdown()) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream os = soc.getOutputStream();
                    // CRLF ends each message as one line, matching the line-based reading done by
                    // both sides. getBytes uses the platform default charset, which is UTF-8 on
                    // Android.
                    String s = msg + "\r\n";
                    os.write(s.getBytes());
                    os.flush();
                } catch (IOException e) {
                    SelfLog.e("Socket sendMsg Exception = "+e.getMessage());
                }
            }
        }).start();
        return true;
    }

    /**
     * 发送设备参数
     */
    private void sendDeviceMsg(){
        JSONObject requestParams = new JSONObject();
        JSONObject dataParams = new JSONObject();
        try {
            dataParams.put("channel_id",GameParams.GAME_CHANNEL_ID);
            dataParams.put("game_id",GameParams.GAME_ID);
            dataParams.put("package_name",GameParams.GAME_PACKAGE_NAME);
            dataParams.put("package_version",GameParams.GAME_PACKAGE_VERSION);
            dataParams.put("sdk_version",GameParams.GAME_SDK_VERSION);
            dataParams.put("uuid",DevicesUtil.getFinalUUID(this));
            dataParams.put("oaid", SDKParams.SDK_OAID);
            dataParams.put("device_id",DevicesUtil.getIMEI(this));
            dataParams.put("device_type", DevicesUtil.getPhoneModel());
            dataParams.put("device_version", DevicesUtil.getSysVersion());
            dataParams.put("os_flag", ROMUtil.getName()+" "+ROMUtil.getVersion());
            dataParams.put("resolution", DevicesUtil.getDisplay(this));
            dataParams.put("producer", Build.MANUFACTURER);
            dataParams.put("isp", DevicesUtil.phoneCarrierName(this));
            dataParams.put("network_type", DevicesUtil.getNetworkType(this));

            requestParams.put("type","data");
            requestParams.put("data",dataParams);
            sendMsg(requestParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *      消息通知
     *      已有弹窗正在展示时直接返回，否则用 title、content 生成弹窗展示。
     */
    private void openNoticyWindow(JSONObject noticyObj){
        // Any showing dialog held by the view manager suppresses the notice; an empty map or only
        // hidden dialogs lets it through.
        Map<String, BaseDialog> dialogMap = mViewManager.getDialogMap();
        if (dialogMap.size()>0){
            for (Map.Entry<String, BaseDialog> entry : dialogMap.entrySet()) {
                HTLog.e("key == "+entry.getKey()+"   ;value == "+entry.getValue());
                if (entry.getValue().isShowing()){//如果有正在展示的dialog
                    return;
                }
            }
        }
        // The dialog is created and shown on the main thread because this method runs on the
        // reader thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VisitorTipsDialog visitorTipsDialog = new VisitorTipsDialog(QLGameSDK.getCurrentContext(),1);
                visitorTipsDialog.setTitle(noticyObj.optString("title"));
                visitorTipsDialog.setContent(noticyObj.optString("content"));
                visitorTipsDialog.show();
            }
        });
    }

    /**
     *     广告支付，用于充值回调
     */
    private void adPayCallback(int code,String recStr,JSONObject resultObj){
        // Pay pushes are acted on only when at least one of the listed ad flags is set. Among
        // those, only code 1 triggers a report with uid, money and order id.
        if(SDKParams.JRTT_FLAG||SDKParams.GDT_FLAG||SDKParams.KS_FLAG||SDKParams.BD_FLAG||SDKParams.UC_FLAG){
            SelfLog.e(TAG, "SocketService Pay = "+ recStr);
            if (code == 1){
                JSONObject dataObj = resultObj.optJSONObject("data");
                String uid = dataObj.optString("uid");
                String money = dataObj.optString("money");
                String orderId = dataObj.optString("order_id");
                QLGamePlatform.instance(getApplicationContext()).sendPayReport(getApplicationContext(),uid,money,orderId);
            }
        }
    }

    /**
     *     踢人接口
     */
    private void kickFunction(JSONObject resultObj){
        Map<String, BaseDialog> dialogMap = mViewManager.getDialogMap();
        if (dialogMap.size()>0){
            for (Map.Entry<String, BaseDialog> entry : dialogMap.entrySet()) {
                HTLog.e("key == "+entry.getKey()+"   ;value == "+entry.getValue());
                if (entry.getValue().isShowing()){//如果有正在展示的dialog
                    return;
                }
            }
        }
        int kickCode = resultObj.optInt("code");
        String kickMsg = resultObj.optString("message");
        // Only code 1 with a user who is not authenticated shows the type-2 notice dialog;
        // authenticated users get no dialog here.
        if (kickCode == 1){//是否踢下线
            // Reloaded so the authentication check uses the user stored now, not the one captured
            // at login.
            mCurrentUser = UserDataManager.instance(this).getCurrentUser();
            if (! mCurrentUser.isAuth()) {//游客
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        VisitorTipsDialog visitorTipsDialog = new VisitorTipsDialog(QLGameSDK.getCurrentContext(),2);
                        visitorTipsDialog.setTitle("提示");
                        visitorTipsDialog.setContent(kickMsg);
                        visitorTipsDialog.show();
                    }
                });
            }
        }
    }

    /**
     *     实名认证，查看这个用户是否是当前用户，是否游客，是的话展示提示十名认证
     *     uid == 自己，游客
     */
    private void realNameNoticy(JSONObject resultObj){
        Map<String, BaseDialog> dialogMap = mViewManager.getDialogMap();
        if (dialogMap.size()>0){
            for (Map.Entry<String, BaseDialog> entry : dialogMap.entrySet()) {
                HTLog.e("key == "+entry.getKey()+"   ;value == "+entry.getValue());
                if (entry.getValue().isShowing()){//如果有正在展示的dialog
                    return;
                }
            }
        }
        // The prompt needs code 1, a "data" uid equal to the current user's uid, and a user who is
        // not yet authenticated; the server message becomes the dialog text.
        int realCode = resultObj.optInt("code");
        String realMsg = resultObj.optString("message");
        HTLog.e("socket 的实名认证弹窗");
        if (realCode == 1){
            JSONObject realDataObj = resultObj.optJSONObject("data");
            String realUid = realDataObj.optString("uid");
            mCurrentUser = UserDataManager.instance(this).getCurrentUser();
            if (realUid.equals(mCurrentUser.getUid())){//是自己
                if (! mCurrentUser.isAuth()) {//是游客
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            IdentifyVerifyDialog identifyVerifyDialog = new IdentifyVerifyDialog(QLGameSDK.getCurrentContext(),realMsg);
                            identifyVerifyDialog.show();
                        }
                    });
                }
            }
        }
    }
}
