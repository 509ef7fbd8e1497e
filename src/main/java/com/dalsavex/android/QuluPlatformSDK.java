/*
 * Bridges a Cocos2d-x game engine to the QLGameSDK login and payment SDK, MiPushClient push
 * registration and the Tracking and ByteDanceAppLog analytics by implementing IQdSDKAbstract.
 * Engine calls are re-posted to the Android UI thread with runOnUiThread, and results go back to
 * the engine through PlatformHelper on the GL thread via MyGameMainActivity.runOnGLThread.
 * Volatile fields shared between those threads track init state (0 idle, 2 pending, 1 ok, -1
 * failed) and login state. A login that arrives before init finishes is stashed and replayed by
 * the first _QdopenLogin. _QdinitSDK hands the shared _sdk_callback to the SDK, and every login,
 * pay and logout result handled here comes back through it.
 */
package com.dalsavex.android;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.callback.SDKCallback;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.entity.userData.SubmitServerData;
import com.obmemex.sdklibrary.param.SDKParams;
import com.reyun.tracking.sdk.Tracking;
import com.xiaomi.mipush.sdk.MiPushClient;

import cz.msebera.android.httpclient.Header;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxHelper2;
import org.cocos2dx.lib.IQdSDKAbstract;
import org.cocos2dx.lib.IQdSDKQueryExitCallback;
import org.cocos2dx.lib.PlatformHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuluPlatformSDK implements IQdSDKAbstract {
	/**
	 * Requested by the "app.ReqPermissions" invoke and checked by the "app.needReqPermissions"
	 * setting; both paths cast mContext to MyGameMainActivity.
	 */
	public static final String[] mNeedPermissionList = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE
	};
	private static final String TAG="[GameSDK]";
	private Activity mContext=null;
	private String mErrorMsg="";

	//xxgame.properties 中读取的参数
	private HashMap<String,String> mSdkParamMap=new HashMap<String,String>();

	/**
	 * Sub-distribution id from the app meta-data, forced to "0" when that value is empty; returned
	 * for "sdk.distId".
	 */
	private String mSdkDistId="0";
	/**
	 * Numeric form of channelId: "1005" gives 1005, while a missing, empty or non-numeric value
	 * such as "abc" gives 0.
	 */
	private int mSdkSubChannelId=0;
	private String mSdkSubChannelName="";
	/**
	 * Init progress: 0 not started, 2 set by _QdinitSDK while waiting for the SDK, 1 after a
	 * successful onInit, -1 after a failed one. It is volatile because it is written and read from
	 * different threads.
	 */
	private volatile int mSdkInitState = 0;
	/**
	 * Set when onLogin succeeds while init is still 0 or 2; the mSdkInitLogin* fields then keep
	 * that result until the first _QdopenLogin replays it.
	 */
	private volatile boolean mSdkInitLogined =false;
	private volatile String mSdkInitLoginUid = "";
	private volatile String mSdkInitLoginUName = "";
	private volatile String mSdkInitLoginToken = "";

	/**
	 * mIsFirstLogin lets the stashed pre-init login be replayed at most once; mHaveLoginSucced
	 * records that some SDK login has succeeded.
	 */
	private volatile boolean mIsFirstLogin = true;
	private volatile boolean mHaveLoginSucced = false;
	/**
	 * Login progress passed to the engine in loginCallback: 0 at openLogin start or after logout,
	 * 2 while the SDK login runs, 1 on success, -1 on failure.
	 */
	private volatile int mLoginState = 0;
	private volatile String mLoginUid = "";
	private volatile String mLoginPlatName = "";
	private volatile String mLoginToken = "";

	/**
	 * Details of the latest _QdopenPay, kept because onPay receives only a success flag. Only one
	 * order is remembered, so a second pay before the first result overwrites them.
	 */
	private String mLastPayGoodsBid="";
	private String mLastPayGoodsName="";
	private float mLastPayTotalPrice=0.0f;
	private String mLastPayCpOrderId="";

	/**
	 * Anti-addiction and real-name values exposed through _QdgetPlatformSetting; the first three
	 * are read inside synchronized(this).
	 */
	private volatile String mSdkAntiJson= "";
	private volatile int mSdkAntiStatus=0;
	private volatile int mSdkRealNameRegStatus=0;
	private volatile int mSdkRealNameAge=0;

	IQdSDKQueryExitCallback mExitViewCallback = null;

	/**
	 * OAID set by the engine through _QdsetPlatformSetting("app.oaid"); while it is empty, the
	 * "app.oaid" setting returns SDKParams.SDK_OAID instead.
	 */
	public String mOAID="";

    public void print(String msg) {
        Log.i(TAG, msg);
    }
    public void printE(String msg) {
        Log.e(TAG, msg);
    }

	/**
	 * SDK 回调
	 */
	SDKCallback _sdk_callback = new SDKCallback() {

		/**
		 * 当初始化的时候回调
		 * @param success 执行结果
		 */
		@Override
		public void onInit(boolean success, InitInfo initInfo) {
			// Both branches record the outcome first and then post it to the GL thread. The
			// runnable rereads mSdkInitState when it runs and reports it twice: through
			// initSDKCallback and as a "sdk.sdkInitBack" common callback with JSON such as
			// {"status" : "1"}. A stashed pre-init login is not delivered here; it waits for
			// _QdopenLogin.
			if (success) {
				// 初始化成功
				print("sdk do init success");
				mSdkInitState = 1;
				((MyGameMainActivity) mContext).runOnGLThread(new Runnable() {
					@Override
					public void run() {
						final int nstate=mSdkInitState;
						PlatformHelper.initSDKCallback(nstate);
						PlatformHelper.commonCallback("sdk.sdkInitBack",nstate,"{\"status\" : \""+Integer.toString(nstate)+"\"}");
					}
				});

			}else {
				// 初始化失败
				print("sdk do init fail");
				// Storing -1 lets a later _QdinitSDK retry, since that method starts init only
				// from 0 or -1.
				mSdkInitState = -1;
				((MyGameMainActivity) mContext).runOnGLThread(new Runnable() {
					@Override
					public void run() {
						final int nstate=mSdkInitState;
						PlatformHelper.initSDKCallback(nstate);
						PlatformHelper.commonCallback("sdk.sdkInitBack",nstate,"{\"status\" : \""+Integer.toString(nstate)+"\"}");
					}
				});

			}
		}

		/**
		 * 支付结果回调
		 */
		@Override
		public void onPay(boolean success) {
			// onPay gets only a flag, so the goods id, name, price and order id all come from the
			// mLastPay* fields set by the latest _QdopenPay.
			if (success) {
				// 支付成功
				final String strGoodsBid=mLastPayGoodsBid;
				print("sdk do pay success"+strGoodsBid);
				String cpOrderId = mLastPayCpOrderId;
				float totalPrice = mLastPayTotalPrice;
				// Tracking receives the price in yuan as a float, for example 6.0, whereas the SDK
				// order in _QdopenPay carries total_fee in cents.
				Tracking.setOrder(cpOrderId, "RMB", totalPrice);
				Tracking.setPayment(cpOrderId, "", "CNY", totalPrice);
				ByteDanceAppLog.onEventPurchase("gift",mLastPayGoodsName, mLastPayGoodsBid,1,"","¥",true,mLastPayTotalPrice);
				// The engine is told only about success; the failure branch below records the
				// analytics event and sends no payCallback.
				try{
					((MyGameMainActivity) mContext).runOnGLThread(new Runnable() {
						@Override
						public void run() {
							// The engine gets code 1 and JSON such as
							// {"payState":1,"goodsBid":"g01","data":""}; if building the JSON
							// throws, strVal stays empty and the callback still fires.
							String strVal = new String();
							try {
								JSONObject mJsonObj = new JSONObject();
								mJsonObj.put("payState", 1);
								mJsonObj.put("goodsBid", strGoodsBid);
								mJsonObj.put("data", "");
								strVal = mJsonObj.toString();
							}
							catch (JSONException e) {   }
							PlatformHelper.payCallback(1,strVal);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ByteDanceAppLog.onEventPurchase("gift",mLastPayGoodsName, mLastPayGoodsBid,1,"unknown","¥",false,mLastPayTotalPrice);
			}
		}


		@Override
		public void onLogin(boolean success, String verifyUrl, String code, String sign) {
			try {
				// The register analytics event is sent once, guarded by the flag stored under
				// BDAppLog.regSended, which becomes 1 after the first login callback whether or
				// not that login succeeded.
				if(Cocos2dxHelper2.getIntegerForKey("BDAppLog.regSended",0)==0) {
					ByteDanceAppLog.onEventRegister("default",true);
					Cocos2dxHelper2.setIntegerForKey("BDAppLog.regSended",1);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			if (success){
				// 登录成功
				print("sdk do login success");
				// The SDK gives no uid or name here. The token passed on is a JSON object holding
				// verify_url, code and sign, and the uid and name are cleared so that only
				// _QdsetPlatformSetting fills them.
				String strToken="";
				try {
					JSONObject mJsonObj = new JSONObject();
					mJsonObj.put("verify_url",verifyUrl);
					mJsonObj.put("code",code);
					mJsonObj.put("sign",sign);

					strToken =mJsonObj.toString();
				} catch (JSONException e) {
				}
				mLoginUid ="";
				mLoginPlatName ="";
				mLoginToken =strToken;
				mHaveLoginSucced= true;

				print("platformuid is:"+mLoginUid );
				print("platformuname is:"+mLoginPlatName );
				// Logs only whether a token exists and masks its content.
				print("platformtoken is:"+(mLoginToken.isEmpty() ? "" : "***") );
				mLoginState=1;

				// Init is unfinished while the state is 0 or 2, so the result is stashed for the
				// first _QdopenLogin; with state 1 or -1 it goes straight to the engine.
				if (mSdkInitState!=0 && mSdkInitState!=2 ) {
					loginResultSuccess(mLoginUid ,mLoginPlatName ,mLoginToken );
				}
				else {
					print("sdk_login_callback but NOT init!");
					mSdkInitLogined = true;
					mSdkInitLoginUid = mLoginUid;
					mSdkInitLoginUName = mLoginPlatName;
					mSdkInitLoginToken = mLoginToken;
				}

				ByteDanceAppLog.onEventLogin("default",true);
			}else {
				// 登录失败
				print("sdk do login fail");
				// The -1 reaches the engine as the loginCallback state, together with empty
				// strings.
				mLoginState=-1;
				loginResultFail();
				ByteDanceAppLog.onEventLogin("default",false);
			}
		}

		/**
		 * 退出登录
		 */
		@Override
		public void onLogout(boolean success) {
			// Only a successful logout is handled: the float view is hidden, the login state is
			// reset to 0 and the engine gets logoutCallback(0) on the GL thread. A failed logout
			// changes nothing.
			if (success) {
				print("sdk do logout success");
				showFloat(false);
				mLoginState=0;
				QuluPlatformSDK.this.onLogout(0);
				// 退出登录成功
			}
		}

		/**
		 * 失败的回调
		 */
		@Override
		public void onFailed(ErrorEntity.ERROR_TYPE errorType, String msg) {
			// Failures show a toast only when QuluSDKConfig.isDebug is set; they are always
			// logged.
			if (QuluSDKConfig.isDebug){
                Toast.makeText(mContext, "onFailed: type=" + errorType + ",reason=" + msg, Toast.LENGTH_SHORT).show();
            }
            printE("onFailed: type=" + errorType + ",reason=" + msg);
		}
	};

	/**
	 * Construction runs _Qdinit, so the channel parameters are loaded before any other method is
	 * called.
	 */
	public QuluPlatformSDK(Activity context) {
		_Qdinit(context);
	}

	@Override
	public void _Qdinit(Activity context){
        mContext = context;
        mSdkDistId = Cocos2dxHelper2.getAppMetaValue("app.jq.subDistId");
        // An empty meta value becomes "0", so "sdk.distId" never returns an empty string.
        if(mSdkDistId.equals("")){
            mSdkDistId = "0";
        }
        // Any failure from here on, such as a missing xxgame.properties asset, is printed. It
        // leaves the channel fields at their defaults and skips ByteDanceAppLog.setChannel.
        try{
            String fileName = "xxgame.properties";
            Properties properties=new Properties();
            InputStream inputStream = mContext.getAssets().open(fileName);
            properties.load(inputStream);
            inputStream.close();

            String channelid=properties.getProperty("channelId", "");
            if(channelid!=null && !channelid.equals("")){
                mSdkParamMap.put("channelId",channelid);
            }

            // The name keeps the raw string even when it is empty; _QdgetPlatformSetting
            // substitutes "qulu" for an empty name.
            mSdkSubChannelName=channelid;
            // Integer.valueOf throws on an empty string or non-digits, and both cases map to 0.
            try{
                mSdkSubChannelId=Integer.valueOf(channelid);
            }
            catch(Exception e){
                mSdkSubChannelId=0;
            }

            String appKey=properties.getProperty("appkey", "");
            if(appKey!=null && !appKey.equals("")){
                mSdkParamMap.put("appkey",appKey);
            }

            print("ParamMap:"+mSdkParamMap.toString());

            ByteDanceAppLog.setChannel(mSdkSubChannelName);
        }
        catch(Exception e){
            e.printStackTrace();
		}
    }

	@Override
	public void _Qdexit() {
		QLGameSDK.defaultSDK().onDestroyed(mContext);
		Tracking.exitSdk();
	}

	/**
	 * Shows no native dialog itself: it asks the engine to show its own exit view through
	 * "sdk.queryExitView" and returns false at once.
	 */
	@Override
	public boolean _QdqueryExit(IQdSDKQueryExitCallback callback){
        ((MyGameMainActivity) mContext).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PlatformHelper.commonCallback("sdk.queryExitView", 1, new String("{}"));
            }
        });
		return false;
	}

	/**
	 * Dispatches engine commands by name. All work runs later on the UI thread, so the method
	 * returns "" immediately. Unknown names do nothing, and an exception from any branch is caught
	 * and printed by the outer try.
	 */
	@Override
	public String _QdInvoke(final String what, final String jsonInvokeArgs){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(what.equals("app.ReqPermissions")){
                        ((MyGameMainActivity) mContext).reqPermissions(mNeedPermissionList);
                    }
                    else if(what.equals("sdk.regPushTopic")){

                        // The prefix is the topic up to and including its first underscore. For
                        // "srv_12" the prefix is "srv_", every other subscribed topic starting
                        // with "srv_" is dropped, and "srv_12" is then subscribed. A topic with no
                        // underscore, or one at index 0, is ignored, and "srv_" alone only clears
                        // its siblings.
                        JSONObject jsonArgs = new JSONObject(jsonInvokeArgs);
                        final String reg_topic = jsonArgs.optString("topic");
                        int app_topic_pos=reg_topic.indexOf("_");
                        if(app_topic_pos>0){
                            String app_topic_prefix=reg_topic.substring(0,app_topic_pos+1);
                            List<String> topics =MiPushClient.getAllTopic(mContext.getApplicationContext());
                            for (String topic:topics) {
                                if (topic.indexOf(app_topic_prefix)==0 && !topic.equals(reg_topic)) {
                                    MiPushClient.unsubscribe(mContext.getApplicationContext(), topic, null);
                                }
                            }
                            if(app_topic_pos<reg_topic.length()-1) {
                                Log.e(TAG, "Reg dtdgPush topic:" + reg_topic);
                                MiPushClient.subscribe(mContext.getApplicationContext(), reg_topic, null);
                            }
                        }

                    }
                    else if(what.equals("sdk.clearPush")){
                        MiPushClient.clearNotification(mContext.getApplicationContext());
                    }
                    else if(what.equals("sdk.disablePush")) {
                        MiPushClient.disablePush(mContext.getApplicationContext());
                    }
                    else if(what.equals("sdk.enablePush")) {
                        MiPushClient.enablePush(mContext.getApplicationContext());
                    }
                    else if(what.equals("sdk.appExit")){
                        // finish() is followed by System.exit(0), which ends the process without
                        // waiting for the activity to wind down.
                        mContext.finish();
                        System.exit(0);
                    }
                    else if(what.equals("sdk.qqActivity")){
                        // The Intent carries only the parsed URL as its data; if no activity
                        // accepts it, startActivity throws and the error is only logged.
                        JSONObject jsonArgs = new JSONObject(jsonInvokeArgs);
                        final String url = jsonArgs.optString("url");
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(url));
                        try {
                            mContext.startActivity(intent);
                        }
                        catch (Exception e) {
                            Log.e(TAG, what+" exception:"+e.toString());
                        }
                    }
                    else if(what.equals("sdk.copyToClipboard")){
                        // Both copy variants copy the raw argument string, not a JSON field; only
                        // this one shows a toast echoing the text.
                        copyToClipboard(jsonInvokeArgs);
                        Toast.makeText(mContext, "复制成功("+jsonInvokeArgs+")", 1000).show();
                    }
                    else if(what.equals("sdk.copyToClipboard2")) {
                        copyToClipboard(jsonInvokeArgs);
                    }
                    else if(what.equals("sdk.queryExit")){
                        // 启动退出SDK
                        QLGameSDK.defaultSDK().exit(mContext,false);
                    }
                    else if(what.equals("sdk.submitExt")){
                        try {
                            JSONObject jsonArgs = new JSONObject(jsonInvokeArgs);

                            // sub_type selects the report: 1 createRole, 2 enterGame, 3 levelUp.
                            // Any other value, including the default 0 for a missing key, is sent
                            // as logout.
                            int subtype = jsonArgs.optInt("sub_type", 0);
                            boolean isNewRole = jsonArgs.optBoolean("isNewRole");
                            boolean isFirstSubmitExt = jsonArgs.optBoolean("isFirst");
                            String userPname = jsonArgs.optString("userpname");

                            String roleId = jsonArgs.optString("roleId");
                            String roleName = jsonArgs.optString("roleName");
                            String roleSid = jsonArgs.optString("roleSid");
                            int roleLev = jsonArgs.optInt("roleLev");
                            int gold = jsonArgs.optInt("gold");

                            String serverId = jsonArgs.optString("serverId");
                            String serverName = jsonArgs.optString("serverName");
                            String roleCTime = jsonArgs.optString("roleCTime");
                            int action = jsonArgs.optInt("action");

                            SubmitRoleData submitRoleData = new SubmitRoleData();
                            // The uid comes from mLoginUid, which only _QdsetPlatformSetting
                            // fills. server_id is taken from roleSid, while server_name comes from
                            // serverName.
                            submitRoleData.setUid(mLoginUid);
                            submitRoleData.setServer_id(roleSid);
                            submitRoleData.setServer_name(serverName);
                            submitRoleData.setRole_id(roleId);
                            submitRoleData.setRole_name(roleName);
                            submitRoleData.setRole_level(String.valueOf(roleLev));
                            String dataType = (subtype == 1) ? "createRole" :
                                    (subtype == 2) ? "enterGame" :
                                            (subtype == 3) ? "levelUp" : "logout";
                            submitRoleData.setDataType(dataType);
                            // The update time is the first 10 digits of the millisecond clock,
                            // which is whole seconds while that count has 13 digits: 1234567890123
                            // gives 1234567890.
                            submitRoleData.setUpdate_time((System.currentTimeMillis() + "").substring(0,10));
                            QLGameSDK.defaultSDK().submitRoleData(mContext, submitRoleData);

                            // On the first submit the push identity is rebuilt. The account is
                            // demo_<serverId>_<roleId> when userpname is empty, else
                            // demo_<userpname>. The aliases are <roleSid>_<roleName> and
                            // <roleSid>_Role<roleId>, and the topics are channel_demo and
                            // server_<roleSid>. For example, roleSid s3, roleId 77 and roleName
                            // hero give the aliases s3_hero and s3_Role77.
                            if(isFirstSubmitExt ) {
                                List<String> accounts =new ArrayList<>();
                                if(userPname.equals("")) {
                                    accounts.add("demo_" + serverId + "_" + roleId);
                                }
                                else {
                                    accounts.add("demo_" +userPname );
                                }

                                List<String> aliases =new ArrayList<>();
                                aliases.add(roleSid+"_"+roleName);
                                aliases.add(roleSid+"_Role"+roleId);
                                List<String> topics =new ArrayList<>();
                                topics.add("channel_demo");
                                topics.add("server_"+roleSid);

                                RegisterPush(accounts,aliases,topics);
                            }

                            // Also only on the first submit, Tracking separates a new role from
                            // choosing a server with an existing role.
                            if(isFirstSubmitExt ) {
                                if(isNewRole) {
                                    Tracking.setEvent("CREATE_ROLEINFO");
                                }
                                else {
                                    Tracking.setEvent("SELECT_LOGIN_SERVER");
                                }
                            }

                            if (subtype == 1)//角色创建
                            {
                                ByteDanceAppLog.onEventCreateGameRole(roleSid+"_"+roleId);
                            }
                            else if (subtype == 2)//进入游戏
                            {
                                // Reports the level and the gold balance under the currency name
                                // "gold", with an empty map of extra properties.
                                ByteDanceAppLog.gameInitInfo(roleLev,"gold",gold, new HashMap<String, String>());
                            }
                            else if (subtype == 3)//等级提升
                            {
                                ByteDanceAppLog.onEventUpdateLevel(roleLev);
                            }
                        }
                        catch (Exception e) {
                            Log.e(TAG, what+" exception:"+e.toString());
                        }
                    }
                    else if(what.equals("sdk.sendHDLog")){
                        // params must be a JSON array whose elements are read with getString; a
                        // missing array throws, which is logged, and nothing is sent.
                        try{
                            JSONObject jsonargs = new JSONObject(jsonInvokeArgs);
                            JSONArray jsonParams=jsonargs.getJSONArray("params");
                            String[] params=new String[jsonParams.length()];
                            for(int i = 0; i < jsonParams.length(); i++) {
                                params[i] = jsonParams.getString(i);
                            }
                            sendHardTimeLog(params);
                        }
                        catch (Exception e) {
                            Log.e(TAG, what+" exception:"+e.toString());
                        }
                    }
                    else if(what.equals("sdk.sendBDAppLog")){
                        try{
                            // Parsed the same way as sendHDLog, but the strings go to
                            // ByteDanceAppLog.sendAppLog unchanged, with no placeholder
                            // substitution.
                            JSONObject jsonargs = new JSONObject(jsonInvokeArgs);
                            JSONArray jsonParams=jsonargs.getJSONArray("params");
                            String[] params=new String[jsonParams.length()];
                            for(int i = 0; i < jsonParams.length(); i++) {
                                params[i] = jsonParams.getString(i);
                            }
                            ByteDanceAppLog.sendAppLog(params);
                        }
                        catch (Exception e) {
                            Log.e(TAG, what+" exception:"+e.toString());
                        }
                    }
                    else if (what.equals("sdk.showFloat")) {
                        showFloat(true);
                    }
                    else if (what.equals("sdk.hideFloat")) {
                        showFloat(false);
                    }
                    else if (what.equals("BDAppLog.dump")) {
                        ByteDanceAppLog.dumpInfo();
                    }
					else if (what.equals("sdk.submitSrv")) {
						// Reports the chosen server to the SDK with mLoginUid and a seconds
						// timestamp cut from the millisecond clock, as in submitExt.
						try{
							JSONObject jsonargs = new JSONObject(jsonInvokeArgs);
							String serverId = jsonargs.optString("serverId");
							String serverName = jsonargs.optString("serverName");
							SubmitServerData serverData = new SubmitServerData();
							serverData.setUid(mLoginUid);
							serverData.setServer_id(serverId);
							serverData.setServer_name(serverName);
							serverData.setTimestamp((System.currentTimeMillis() + "").substring(0,10));
							QLGameSDK.defaultSDK().submitServerData(mContext, serverData);
						}
						catch (Exception e) {
							Log.e(TAG, what+" exception:"+e.toString());
						}
					}
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
		return "";
	}

    /**
     * Builds one comma-separated line and posts it as form field "log" to HTTP_LOGS. The line
     * holds the local time as yyyy-MM-dd HH:mm:ss, the app key, the game version and then each
     * value. Empty fields become a single space so no column collapses. $$CH$$, $$IP$$, $$UID$$,
     * $$DEVICE$$ and $$OS$$ become the channel id, mOutIp, mLoginUid, brand_device(model) and
     * "android" plus the release. Values {"login","$$UID$$",""} with an empty uid end the line
     * with ",login, , ".
     */
    public void sendHardTimeLog(String[] values) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = simpleDateFormat.format(new Date(System.currentTimeMillis()));

            // Falls back to a built-in default key when the properties supplied no "appkey".
            String appKey = "yqxx";
            if (mSdkParamMap.containsKey("appkey")) appKey = mSdkParamMap.get("appkey");
            if (appKey.equals("")) appKey = " ";

            String version = Cocos2dxHelper.getVersion();
            if (version.equals("")) version = " ";

            StringBuffer sb = new StringBuffer();

            sb.append(time);
            sb.append(",");
            sb.append(appKey);
            sb.append(",");
            sb.append(version);

            String value = " ";
            for (int i = 0; i < values.length; i++) {
                sb.append(",");
                if (values[i].equals("")) {
                    sb.append(" ");
                } else if (values[i].equals("$$CH$$")) {
                    value = " ";
                    if (mSdkParamMap.containsKey("channelId")) value = mSdkParamMap.get("channelId");
                    if (value.equals("")) value = " ";
                    sb.append(value);
                } else if (values[i].equals("$$IP$$")) {
                    value = QuluPlatformSDK.mOutIp;
                    if (value.equals("")) value = " ";
                    sb.append(value);
                } else if (values[i].equals("$$UID$$")) {
                    value = mLoginUid;
                    if (value.equals("")) value = " ";
                    sb.append(value);
                } else if (values[i].equals("$$DEVICE$$")) {

                    // Commas in the device string become dots so they cannot split the CSV fields.
                    value = (Build.BRAND + "_" + Build.DEVICE + "(" + Build.MODEL + ")").replace(",", ".");

                    if (value.equals("")) value = " ";
                    sb.append(value);
                } else if (values[i].equals("$$OS$$")) {
                    value = "android " + Build.VERSION.RELEASE;
                    if (value.equals("")) value = " ";
                    sb.append(value);
                } else sb.append(values[i]);
            }
            String logLine = sb.toString();

            // The post is asynchronous; both success and failure only log, and nothing is retried.
            RequestParams params = new RequestParams();
            params.put("log", logLine);
            print("sendHardTimeLog ..." + logLine);
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(HTTP_LOGS, params, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {
                    print("sendHardTimeLog OK:"+logLine);
                }

                @Override
                public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error) {
                    try {
                        print("sendHardTimeLog FAIL:"+logLine+"||statusCode:"+statusCode
                                +"||response:"+(responseBody!=null?new String(responseBody):"")
                                +(error!=null?"||error:"+error.toString():""));
                        if(error!=null) error.printStackTrace();
                    }
                    catch (Exception e) {
                        Log.e(TAG, "sendHardTimeLog onFailure exception:"+e.toString());
                    }
                }
            });
        }
        catch (Exception e) {
            Log.e(TAG, "sendHardTimeLog exception:"+e.toString());
        }
    }
	/**
	 * Does nothing; the sdk.showFloat and sdk.hideFloat invokes and a successful logout all reach
	 * this empty body.
	 */
	public void showFloat(boolean bShow){
	};
	@Override
	public void _QdplayAnimation(){
	};

	@Override
	public void _QdonActivityResult(int requestCode, int resultCode, Intent data){
	};

	@Override
	public void _QdonResume(){
		Tracking.setEvent("onResume");
	};

	@Override
	public void _QdonPause(){
	};

	@Override
	public void _Qdlogin(String args){
	};

	@Override
	public String _QdgetPlatformId(){
		return "qulu";
	};

	@Override
	public String _QdgetError(String arg){
		return mErrorMsg;
	};

	/**
	 * Answers engine queries by key. Most feature flags are fixed strings and the rest read live
	 * fields. Keys with no branch, and "sdk.param.channelid" when no channelId was loaded, fall
	 * through to "".
	 */
	@Override
	public String _QdgetPlatformSetting(String key){
		if(key.equals("sdk.isDebug")) {
			return "false";
		}
		else if(key.equals("sdk.subChannelId")) {
			return String.valueOf(mSdkSubChannelId);
		}
		else if(key.equals("sdk.subChannel")) {
			// An empty sub-channel name falls back to the platform id "qulu".
			return mSdkSubChannelName.equals("") ? "qulu" : mSdkSubChannelName;
		}
		else if(key.equals("sdk.app_id")) {
			return "";
		}
		else if(key.equals("sdk.game_id")) {
			// A game_id in the properties map takes precedence over QuluSDKConfig.game_id.
			if(mSdkParamMap.containsKey("game_id")) return mSdkParamMap.get("game_id");
			return QuluSDKConfig.game_id;
		}
		else if(key.equals("sdk.param.channelid")){
			if(mSdkParamMap.containsKey("channelId")) return mSdkParamMap.get("channelId");
		}
		else if (key.equals("sdk.sdkInitState")) {
			return String.valueOf(mSdkInitState);
		}
		else if(key.equals("sdk.distId")) {
			return mSdkDistId;
		}
		else if (key.equals("sdk.needInit") || key.equals("sdk.needSubmitExt") || key.equals("sdk.submitExtOnLev") ) {
			return "true";
		}
		else if (key.equals("sdk.selfPlatLogin")) {
			return "false";
		}
		else if (key.equals("sdk.login_uid")) {
			return mLoginUid;
		}
		else if(key.equals("sdk.login_uname")){
			return mLoginPlatName;
		}
		else if(key.equals("sdk.regedPushTopic")){
			// Joins the subscribed push topics, each followed by a semicolon, for example "a;b;";
			// with no topics the result is "".
			List<String> topics =MiPushClient.getAllTopic(mContext.getApplicationContext());
			String ret="";
			for (String topic:topics) {
				ret+=topic+";";
			}
			return ret;
		}
		else if (key.equals("sdk.package")) {
			try {
				// Finds this process's name by matching its pid among the running processes;
				// returns "" if none matches or the lookup throws.
				int pid = android.os.Process.myPid();
				ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = myManager.getRunningAppProcesses();
				for (int i = 0; i < runningAppProcessInfo.size(); i++) {
					if (runningAppProcessInfo.get(i).pid == pid) {
						return runningAppProcessInfo.get(i).processName;
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
			return "";
		}
		else if (key.equals("sdk.queryLogout")) {
			return "true";
		}
		else if (key.equals("sdk.needAnti")) {
			return "false";
		}
		else if (key.equals("sdk.antiData")) {
			synchronized (this) {
				return "" + mSdkAntiJson;
			}
		}
		else if (key.equals("sdk.antiStatus")) {
			synchronized (this) {
				return "" + mSdkAntiStatus;
			}
		}
		else if(key.equals("sdk.realNameRegStatus")){
			synchronized (this) {
				return "" + mSdkRealNameRegStatus;
			}
		}
		else if(key.equals("sdk.isSupportRealName")) {
			return "false";
		}
		else if(key.equals("sdk.isRealName")) {
			// Any positive real-name status counts as registered.
			return mSdkRealNameRegStatus>0 ? "true" : "false";
		}
		else if(key.equals("sdk.getUserAge")) {
			return String.valueOf(mSdkRealNameAge);
		}
		else if(key.equals("sdk.showSplash")) {
			return "true";
		}
		else if(key.equals("sdk.queryExit")){
			return "true";
		}
		else if(key.equals("sdk.canDelayInit")){
			return "true";
		}
		else if(key.equals("app.needReqPermissions")){
			return ((MyGameMainActivity) mContext).isNeedReqPermissions(mNeedPermissionList)?"true":"false";
		}
        else if(key.equals("app.oaid")){
            if(mOAID.equals("")) return SDKParams.SDK_OAID;
            return mOAID;
        }
		return "";
	}

	/**
	 * Probes a display feature by reflection: it loads android.util.FtFeature and calls its static
	 * isFeatureSupport(int) with VIVO_NOTCH. A missing class or method, or any other Throwable,
	 * yields false instead of propagating.
	 */
	public static boolean hasNotchAtVivo(Context context) {
		try {
			Class<?> ftFeature = context.getClassLoader().loadClass("android.util.FtFeature");
			Method get = ftFeature.getMethod("isFeatureSupport", int.class);
			return (boolean) get.invoke(ftFeature, VIVO_NOTCH);
		} catch (ClassNotFoundException e) {
			Log.e("cocos2dx", "hasNotchAtVivo ClassNotFoundException");
		} catch (NoSuchMethodException e) {
			Log.e("cocos2dx", "hasNotchAtVivo NoSuchMethodException");
		} catch (Exception e) {
			Log.e("cocos2dx", "hasNotchAtVivo Exception");
		} catch (Throwable e) {
		}
		return false;
	}
	public static final int VIVO_FILLET = 0x00000008;
	public static final int VIVO_NOTCH = 0x00000020;

	/**
	 * Settings are applied later on the UI thread, so a _QdgetPlatformSetting right after this
	 * call may still return the old value. Setting sdk.login_uid also tags Tracking and
	 * ByteDanceAppLog with that uid; other keys are ignored.
	 */
	@Override
	public void _QdsetPlatformSetting(final String key,final String value){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (key.equals("app.oaid")) {
                        mOAID = value;
                    }
                    else if (key.equals("sdk.login_uid")) {
                        mLoginUid = value;
                        Tracking.setLoginSuccessBusiness(mLoginUid);
                        ByteDanceAppLog.setUserUniqueID(mLoginUid);
                    } else if (key.equals("sdk.login_uname")) {
                        mLoginPlatName = value;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}


	/**
	 * mLoginState is reset to 0 on the caller's thread and set to 2 on the UI thread before the
	 * decision. The first call replays a login stashed by onLogin before init finished and reports
	 * state 1 without asking the SDK. Every other call opens the SDK login, whose result returns
	 * through onLogin. mIsFirstLogin is cleared either way, so a stash made after the first call
	 * is never replayed.
	 */
	@Override
	public void _QdopenLogin(String args) {
		mLoginState = 0;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mLoginState = 2;
                    if (mIsFirstLogin && mSdkInitLogined) {
                        mIsFirstLogin = false;
                        mLoginState = 1;
                        loginResultSuccess(mSdkInitLoginUName, mSdkInitLoginUid, mSdkInitLoginToken);
                    } else if (mHaveLoginSucced) {
                        QLGameSDK.defaultSDK().login(mContext);
                    } else {
                        QLGameSDK.defaultSDK().login(mContext);
                    }
                    mIsFirstLogin = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}

	/**
	 * Posts to the engine on the GL thread with the current mLoginState and a JSON copy of the
	 * three strings; a JSON error leaves that copy empty.
	 */
	private void loginResultSuccess(final String userName, final String userId, final String token) {
		((MyGameMainActivity) mContext).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "loginResultSuccess :");
				String strPlatInfo="";
				try {
					JSONObject mJsonObj = new JSONObject();
					mJsonObj.put("userName", userName);
					mJsonObj.put("userId", userId);
					mJsonObj.put("token", token);
					strPlatInfo = mJsonObj.toString();
				} catch (JSONException e) {
				}
				PlatformHelper.loginCallback(mLoginState,userName,userId,token,strPlatInfo);
			}
		});
	}

	/**
	 * Reports failure with the current mLoginState and empty strings in every field.
	 */
	private void loginResultFail(){
		((MyGameMainActivity) mContext).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				PlatformHelper.loginCallback(mLoginState,"","","","");
			}
		});
	}

	@Override
	public void _QdopenUserPanel(){};

	@Override
	public int _QdgetLoginState(String arg){
		return mLoginState;
	};

	@Override
	public void _QdSendExtendInfo(String key,String value){};

	@Override
	public void _QdSendStatistic(String value){};

	/**
	 * Only asks the SDK to log out; the engine hears back when the callback's onLogout calls
	 * onLogout(0) below.
	 */
	@Override
	public void _Qdlogout(String args){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    QLGameSDK.defaultSDK().logout(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	};

	/**
	 * Relays a logout code to the engine on the GL thread; the SDK callback passes 0.
	 */
	public void onLogout(final int ret) {
		Log.d(TAG, "onLogout "+ret);
		((MyGameMainActivity) mContext).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				PlatformHelper.logoutCallback(ret);
			}
		});
	}

	/**
	 * Parses the order JSON on the UI thread and stores the last-pay fields before calling the
	 * SDK, because onPay reads them later. Missing keys default to "" or 0. Malformed JSON throws,
	 * is printed, and no payment starts.
	 */
	@Override
	public void _QdopenPay(final String args){
		Log.d(TAG, "_QdopenPay: "+args);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonargs = new JSONObject(args);
                    String cpOrderId = jsonargs.optString("cpOrderId");
                    String cpUserInfo = jsonargs.optString("cpUserInfo");
                    float totalPrice = (float) jsonargs.optDouble("totalPrice");
                    String goodsBid = jsonargs.optString("goodsBid");
                    String productName = jsonargs.optString("productName");
                    String productDesc = jsonargs.optString("productDesc");
                    int goodsRealCount = jsonargs.optInt("goodsRealCount");
                    String callbackUrl = jsonargs.optString("callbackUrl");
                    String gameUserRoleId = jsonargs.optString("gameUserRoleId");
                    String gameUserRoleSid = jsonargs.optString("gameUserRoleSid");
                    String gameUserRoleName = jsonargs.optString("gameUserRoleName");
                    String gameUserRoleLev = jsonargs.optString("gameUserRoleLev");
                    String gameUserServerName = jsonargs.optString("gameUserServerName");

                    // ext joins the role server id, role id and order id with "|", for example
                    // "s3|77|A100".
                    String mExt = gameUserRoleSid + "|" + gameUserRoleId + "|" + cpOrderId;
                    mLastPayGoodsBid = goodsBid;
                    mLastPayGoodsName = productName;
                    mLastPayTotalPrice = totalPrice;
                    mLastPayCpOrderId = cpOrderId;
                    PayInfo payInfo = new PayInfo();
                    payInfo.setUid(mLoginUid);
                    payInfo.setServer_id(gameUserRoleSid);   // rolesid
                    payInfo.setRole_id(gameUserRoleId);//角色id
                    payInfo.setRole_name(gameUserRoleName);//角色名字
                    payInfo.setRole_level(gameUserRoleLev);
                    // total_fee is in cents and rounded: a totalPrice of 6.48 gives "648".
                    payInfo.setTotal_fee("" + Math.round(totalPrice * 100));//金额
                    payInfo.setExt(mExt);

                    payInfo.setCp_order_num(cpOrderId);
                    payInfo.setAppstore_id("");

                    QLGameSDK.defaultSDK().pay(mContext, payInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}

	/**
	 * Reconciles push registrations with the desired accounts, aliases and topics. Each registered
	 * entry missing from its desired list is removed, then each desired entry not yet registered
	 * is added. Entries present in both are left alone, so repeating the same lists sends no set
	 * or unset calls. Topics subscribed through sdk.regPushTopic are removed too if aryTopic lacks
	 * them.
	 */
	public void RegisterPush(List<String> aryUserAccount,List<String> aryAlias,List<String> aryTopic) {
		List<String> userAccounts =MiPushClient.getAllUserAccount(mContext.getApplicationContext());
		List<String> aliasArr =MiPushClient.getAllAlias(mContext.getApplicationContext());
		List<String> topicArr =MiPushClient.getAllTopic(mContext.getApplicationContext());
		for (String userAccount : userAccounts) {
			if(!aryUserAccount.contains(userAccount)) {
				MiPushClient.unsetUserAccount(mContext.getApplicationContext(), userAccount, null);
			}
		}
		for (String userAccount : aryUserAccount) {
			if(!userAccounts.contains(userAccount)){
				Log.e(TAG, "Reg dtdgPush account:"+userAccount);
				MiPushClient.setUserAccount(mContext.getApplicationContext(), userAccount, null);
			}
		}

		for (String Alias : aliasArr) {
			if(!aryAlias.contains(Alias)) {
				MiPushClient.unsetAlias(mContext.getApplicationContext(), Alias, null);
			}
		}
		for (String Alias : aryAlias) {
			if(!aliasArr.contains(Alias)){
				Log.e(TAG, "Reg dtdgPush alias:"+Alias);
				MiPushClient.setAlias(mContext.getApplicationContext(), Alias, null);
			}
		}

		for (String Topic : topicArr) {
			if(!aryTopic.contains(Topic)) {
				MiPushClient.unsubscribe(mContext.getApplicationContext(), Topic, null);
			}
		}
		for (String Topic : aryTopic) {
			if(!topicArr.contains(Topic)){
				Log.e(TAG, "Reg dtdgPush topic:"+Topic);
				MiPushClient.subscribe(mContext.getApplicationContext(), Topic, null);
			}
		}
	}

	/**
	 * Log collection endpoint used by sendHardTimeLog.
	 */
	public static final String HTTP_LOGS = "http://logs.gamestats.example/StatsHttpLog/write.jsp?";
	/**
	 * Outside IP, filled asynchronously by doInitSdk; until then it is empty, so $$IP$$ logs a
	 * space.
	 */
	public static String mOutIp = "";

	/**
	 * Returns 0 once the copy is posted to the UI thread, not when it finishes, and -1 only if
	 * posting throws. The clipboard service comes from Cocos2dxActivity.getContext().
	 */
	public int copyToClipboard(final String text) {
		int result = -1;
		try {
			Log.d("cocos2dx", "copyToClipboard " + text);
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					ClipboardManager cmb = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setPrimaryClip(ClipData.newPlainText("Copied Text", text));
				}
			});
			result = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Tells the engine through "app.ReqPermissionsFinish" that the permission request ended; no
	 * grant results are passed.
	 */
	@Override
	public void _QdonReqPermFinish() {
		((MyGameMainActivity) mContext).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				PlatformHelper.commonCallback("app.ReqPermissionsFinish",1,new String("{}"));
			}
		});
	}

    /**
     * Runs on the UI thread. ByteDanceAppLog.init is called on every invocation, but SDK init
     * starts only from state 0 or -1. A call while init is pending (2) or done (1) is therefore
     * ignored, and a failed init can be retried.
     */
    @Override
    public void _QdinitSDK() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ByteDanceAppLog.init(mContext);
                if(mSdkInitState==0 || mSdkInitState==-1) {
                    mSdkInitState = 2;
                    doInitSdk();
                }
            }
        });
    }

    /**
     * Hands the shared callback to the SDK, fetches the outside IP on a worker thread and stores
     * it on the UI thread, then schedules ByteDanceAppLog.dumpInfo 30 ms later. The Handler is
     * created here on the UI thread, so the dump runs there.
     */
    private void doInitSdk(){
        QLGameSDK.defaultSDK().init(mContext,_sdk_callback);
        new Thread(){
            @Override
            public void run() {
                final String strRet = Cocos2dxHelper2.getOutIpAddress();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mOutIp = strRet;
                    }
                });
            }
        }.start();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ByteDanceAppLog.dumpInfo();
            }
        }, 30);
    }

    @Override
	public int _QdgetSDKInitState(){
		return mSdkInitState;
	};
}
