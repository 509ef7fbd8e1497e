// Stand-in for the game's platform-SDK interface (not rebuilt): the methods the game calls on its SDK bridge.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;

public interface IQdSDKAbstract {
    void _Qdinit(Activity context);

    void _QdinitSDK();

    int _QdgetSDKInitState();

    void _Qdexit();

    boolean _QdqueryExit(IQdSDKQueryExitCallback callback);

    String _QdInvoke(String what, String jsonInvokeArgs);

    String _QdgetPlatformId();

    String _QdgetError(String arg);

    String _QdgetPlatformSetting(String key);

    void _QdsetPlatformSetting(String key, String value);

    void _QdopenLogin(String args);

    void _Qdlogin(String args);

    void _Qdlogout(String args);

    int _QdgetLoginState(String arg);

    void _QdopenUserPanel();

    void _QdopenPay(String args);

    void _QdSendExtendInfo(String key, String value);

    void _QdSendStatistic(String value);

    void _QdplayAnimation();

    void _QdonActivityResult(int requestCode, int resultCode, Intent data);

    void _QdonResume();

    void _QdonPause();

    void _QdonReqPermFinish();
}
