/*
 * Keeps saved user accounts in two ordered maps: one from a shared file under QLGAME/userInfo, and
 * one from a file under folders named by GameParams.GAME_ID and SDKParams.GAME_PLATFORM. Creating
 * the single instance loads both files and turns a missing or empty file into an empty map. It
 * then runs compareAndUpdatePlatform to seed or patch the platform map from the shared one.
 * Updates and removals change both maps and rewrite both files, while lookups, the user list and
 * the last user read only the platform map. Insertion order survives a reload, so the last entry
 * is the account most recently updated.
 */
package com.obmemex.sdklibrary.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.obmemex.sdklibrary.QLApplicationManager;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.FileUtil;
import com.obmemex.sdklibrary.util.SelfLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserDataManager {
    private Context mContext;
    private static volatile UserDataManager udm;
    /**
     * These paths are built when the instance is created, so GAME_ID and GAME_PLATFORM must
     * already hold their final values by then; with GAME_PLATFORM "default" the platform file is
     * .../QLGAME/<GAME_ID>/default/user.
     */
    private String mainSavePath = QLApplicationManager.getApplication().getFilesDir().getAbsolutePath() + "/QLGAME/userInfo/";
    private String mainFilePath = mainSavePath + "user";
    private String platformSavePath = QLApplicationManager.getApplication().getFilesDir().getAbsolutePath() + "/QLGAME/" + GameParams.GAME_ID + "/" + SDKParams.GAME_PLATFORM + "/";
    private String platformFilePath = platformSavePath + "user";
    private LinkedHashMap<String, UserData> mMainUser;
    private LinkedHashMap<String, UserData> mPlatformUser;
    private UserData mCurrentUser;

    /**
     * Double-checked locking on the volatile field; only the context from the first call is kept.
     */
    public static UserDataManager instance(Context context) {
        if (udm == null) {
            synchronized (UserDataManager.class) {
                if (udm == null) {
                    udm = new UserDataManager(context);
                }
            }
        }
        return udm;
    }

    private UserDataManager(Context context) {
        this.mContext = context;
        SelfLog.e("platformFilePath == " + platformFilePath);
        mMainUser = getUserMap(mainSavePath, mainFilePath);
        mPlatformUser = getUserMap(platformSavePath, platformFilePath);
        if (mMainUser == null) {
            mMainUser = new LinkedHashMap<>();
        }
        if (mPlatformUser == null) {
            mPlatformUser = new LinkedHashMap<>();
        }
        compareAndUpdatePlatform();
    }

    /**
     * Removing first is what moves an existing uid to the end, because put on a key already in a
     * LinkedHashMap keeps its old position. Example: with order A,B, updating A gives B,A, so
     * getLastUserData returns A. The same object goes into both maps.
     */
    public void updateUserData(UserData userData) {
        if (mMainUser.containsKey(userData.getUid())) {
            mMainUser.remove(userData.getUid());
        }
        mMainUser.put(userData.getUid(), userData);
        if (mPlatformUser.containsKey(userData.getUid())) {
            mPlatformUser.remove(userData.getUid());
        }
        mPlatformUser.put(userData.getUid(), userData);
        saveUserMap(mMainUser, mainSavePath, mainFilePath);
        saveUserMap(mPlatformUser, platformSavePath, platformFilePath);
    }

    /**
     * An unknown id leaves both maps unchanged, but both files are still rewritten.
     */
    public void removeUserData(String userId) {
        mMainUser.remove(userId);
        mPlatformUser.remove(userId);
        saveUserMap(mMainUser, mainSavePath, mainFilePath);
        saveUserMap(mPlatformUser, platformSavePath, platformFilePath);
    }

    /**
     * Builds a new map, in the same order, of the mMainUser field's entries whose user name is
     * non-empty; the values are the same objects, not copies.
     */
    private LinkedHashMap<String, UserData> removeNoneUserName(LinkedHashMap<String, UserData> mPlatformUser) {
        LinkedHashMap<String, UserData> map = new LinkedHashMap();
        for (Map.Entry<String, UserData> entry : mMainUser.entrySet()) {
            UserData value = entry.getValue();
            if (!TextUtils.isEmpty(value.getUserName())) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    public void compareAndUpdatePlatform() {
        // An empty platform map is seeded only for the "default" and "jrtt" platforms, and the
        // file is written only when at least one named account was copied.
        if (mPlatformUser.size() == 0) {
            if (SDKParams.GAME_PLATFORM.equals("default") || SDKParams.GAME_PLATFORM.equals("jrtt")) {
                mPlatformUser = removeNoneUserName(mMainUser);
                if (mPlatformUser.size() > 0) {
                    saveUserMap(mPlatformUser, platformSavePath, platformFilePath);
                }
            }
        } else {
            boolean needSave = false;
            // Otherwise, each platform entry with a blank user name takes the name and password of
            // the shared entry under the same key, if that entry has a name. A put on an existing
            // key is not a structural change, so the loop's iterator stays valid.
            for (Map.Entry<String, UserData> entry : mPlatformUser.entrySet()) {
                String key = entry.getKey();
                UserData value = entry.getValue();
                if (TextUtils.isEmpty(value.getUserName())) {
                    UserData mainUser = mMainUser.get(key);
                    if (mainUser != null && !TextUtils.isEmpty(mainUser.getUserName())) {
                        needSave = true;
                        SelfLog.e("存在分支帐号信息更新>> " + key);
                        value.setUserName(mainUser.getUserName());
                        value.setPwd(mainUser.getPwd());
                        mPlatformUser.put(key, value);
                    }
                }

            }
            if (needSave) {
                SelfLog.e("更新分支帐号信息>> ");
                saveUserMap(mPlatformUser, platformSavePath, platformFilePath);
            }
        }

    }

    /**
     * Returns null when the platform map is empty or has no entry for the id.
     */
    public UserData getUserData(String userId) {
        if (mPlatformUser != null && 0 != mPlatformUser.size()) {
            return mPlatformUser.get(userId);
        }
        return null;
    }


    public UserData getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser(UserData user) {
        mCurrentUser = user;
    }

    /**
     * Returns a new list in map order, oldest first; it is empty rather than null when there are
     * no accounts.
     */
    public List<UserData> getUserList() {
        List<UserData> mList = new ArrayList<>();
        if (mPlatformUser != null && 0 != mPlatformUser.size()) {
            for (Map.Entry<String, UserData> entry : mPlatformUser.entrySet()) {
                mList.add(entry.getValue());
            }
        }
        return mList;
    }


    public UserData getLastUserData() {
        List<UserData> mList = getUserList();
        if (mList != null && mList.size() > 0) {
            return mList.get(mList.size() - 1);
        } else {
            return null;
        }
    }


    /**
     * Creates the folder and file if they are missing, and only prints an IOException; the
     * fastjson text of the whole map is still written.
     */
    private void saveUserMap(LinkedHashMap<String, UserData> map, String dirPath, String filePath) {
        String jsonStr = JSON.toJSONString(map);
        File dir = new File(dirPath);
        File file = new File(filePath);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileUtil.writeString(filePath, jsonStr, "utf-8");
    }


    /**
     * A missing file is created empty, so a first run reads an empty string and returns null,
     * which the constructor replaces with an empty map.
     */
    private LinkedHashMap<String, UserData> getUserMap(String dirPath, String filePath) {
        LinkedHashMap<String, UserData> map = new LinkedHashMap<>();
        File dir = new File(dirPath);
        File file = new File(filePath);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String jsonStr = FileUtil.readString(filePath, "utf-8");
        if (TextUtils.isEmpty(jsonStr)) {
            map = null;
        } else {
            // OrderedField keeps keys in file order, so the rebuilt map matches the saved
            // insertion order that getLastUserData relies on. Each value is turned back into JSON
            // text and bound to UserData; parse errors are not caught here.
            JSONObject jsonObject = JSON.parseObject(jsonStr, Feature.OrderedField);
            Map<String, Object> jsonMap = JSON.toJavaObject(jsonObject, Map.class);
            Set<String> keySet = jsonMap.keySet();
            jsonMap.entrySet();
            for (String key : keySet) {
                JSONObject object = JSON.parseObject(jsonMap.get(key).toString());
                UserData userData = JSON.toJavaObject(object, UserData.class);
                map.put(key, userData);
            }
        }
        return map;
    }


}
