/*
 * Keeps saved user accounts in one ordered map loaded from the shared QLGAME/userInfo/user file,
 * and rewrites that file after every update or removal. The single instance loads the file once on
 * creation, and a missing or empty file gives an empty map. Lookups, the user list and the last
 * user all read that map. Insertion order survives a reload, so the last entry is the account most
 * recently updated. The current user is held only in memory and is never written to the file.
 */
package com.obmemex.sdklibrary.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.obmemex.sdklibrary.QLApplicationManager;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserDataNewManager {
    private Context mContext;
    private static volatile UserDataNewManager udm;
    private String mainSavePath = QLApplicationManager.getApplication().getFilesDir().getAbsolutePath() + "/QLGAME/userInfo/";
    private String mainFilePath = mainSavePath + "user";

    private LinkedHashMap<String, UserData> mMainUser;

    private UserData mCurrentUser;
    FeedReaderDbHelper dbHelper = new FeedReaderDbHelper(mContext);


    /**
     * Double-checked locking on the volatile field; only the first caller's context is kept.
     */
    public static UserDataNewManager instance(Context context) {
        if (udm == null) {
            synchronized (UserDataNewManager.class) {
                if (udm == null) {
                    udm = new UserDataNewManager(context);
                }
            }
        }
        return udm;
    }

    private UserDataNewManager(Context context) {
        this.mContext = context;
        mMainUser = getUserMap(mainSavePath, mainFilePath);
        if (mMainUser == null) {
            mMainUser = new LinkedHashMap<>();
        }
    }

    /**
     * Removing before put moves an existing uid to the end, since put on a key already present
     * keeps its old position. Example: with order A,B, updating A gives B,A.
     */
    public void updateUserData(UserData userData) {
        if (mMainUser.containsKey(userData.getUid())) {
            mMainUser.remove(userData.getUid());
        }
        mMainUser.put(userData.getUid(), userData);
        saveUserMap(mMainUser, mainSavePath, mainFilePath);
    }

    /**
     * An unknown id leaves the map unchanged, but the file is still rewritten.
     */
    public void removeUserData(String userId) {
        mMainUser.remove(userId);
        saveUserMap(mMainUser, mainSavePath, mainFilePath);
    }

    /**
     * Returns a new map of the mMainUser field's entries that have a non-empty user name, in the
     * same order and holding the same objects.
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


    /**
     * Returns null when the map is empty or has no entry for the id.
     */
    public UserData getUserData(String userId) {
        if (mMainUser != null && 0 != mMainUser.size()) {
            return mMainUser.get(userId);
        }
        return null;
    }


    public UserData getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser(UserData user) {
        mCurrentUser = user;
    }

    public List<UserData> getUserList() {
        List<UserData> mList = new ArrayList<>();
        if (mMainUser != null && 0 != mMainUser.size()) {
            for (Map.Entry<String, UserData> entry : mMainUser.entrySet()) {
                mList.add(entry.getValue());
            }
        }
        return mList;
    }


    /**
     * Returns the entry inserted or moved last by updateUserData, or null when there are no
     * accounts.
     */
    public UserData getLastUserData() {
        List<UserData> mList = getUserList();
        if (mList != null && mList.size() > 0) {
            return mList.get(mList.size() - 1);
        } else {
            return null;
        }
    }


    /**
     * Creates the folder and file if they are missing, prints any IOException, and still writes
     * the fastjson text of the whole map.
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
     * A missing file is created empty, so the first run reads an empty string and returns null,
     * which the constructor turns into an empty map.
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
            // OrderedField keeps file order, so the rebuilt map keeps the saved insertion order.
            // Each value is re-read from its JSON text into a UserData.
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
