package com.obmemex.sdklibrary.manager;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.obmemex.sdklibrary.entity.pay.LocalOrderInfo;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.FileUtil;
import com.obmemex.sdklibrary.util.SelfLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderDataManager {

    private Context mContext;
    private LinkedHashMap<String, LocalOrderInfo> mOrderMap;
    private LocalOrderInfo mCurrentOrder;
    private static volatile OrderDataManager mOrderManager;
    private String savePath = DevicesUtil.getSDCardPath() + "/QLGAME/" + GameParams.GAME_ID +
            "/" + SDKParams.GAME_PLATFORM + "/";
    private String filePath = savePath + "order";

    private OrderDataManager(Context context) {
        mContext = context;
        mOrderMap = getOrderMap();
        if (mOrderMap == null) {
            mOrderMap = new LinkedHashMap<>();
        }
        SelfLog.e("订单大小 == "+mOrderMap.size());
    }

    public static OrderDataManager instance(Context context) {
        if (mOrderManager == null) {
            synchronized (OrderDataManager.class) {
                if (mOrderManager == null) {
                    mOrderManager = new OrderDataManager(context);
                }
            }
        }
        return mOrderManager;
    }

    /**
     * 更新订单数据
     *
     * @param data
     */
    public void updateOrderData(LocalOrderInfo data) {
        if (mOrderMap.containsKey(data.getOrder_id())) {
            mOrderMap.remove(data.getOrder_id());
        }
        mOrderMap.put(data.getOrder_id(), data);

        saveOrderMap(mOrderMap);
    }

    public void updateOrderMap(LinkedHashMap<String, LocalOrderInfo> orderlists) {
        if (orderlists != null && orderlists.size()>0) {
            mOrderMap = orderlists;
            saveOrderMap(orderlists);
        }
    }

    public void removeOrderData(String orderid) {
        mOrderMap.remove(orderid);
        saveOrderMap(mOrderMap);
    }

    public LocalOrderInfo getOrderData(String orderid) {
        return mOrderMap.get(orderid);
    }

    public LocalOrderInfo getCurrentOrder() {
        return mCurrentOrder;
    }

    public void setCurrentOrder(LocalOrderInfo currentOrder) {
        mCurrentOrder = currentOrder;
    }

    public List<LocalOrderInfo> getOrderList() {
        List<LocalOrderInfo> list = new ArrayList<>();
        if (mOrderMap == null || mOrderMap.size() == 0) {
            return list;
        }
        for (Map.Entry<String, LocalOrderInfo> entry : mOrderMap.entrySet()) {
            list.add(entry.getValue());
        }
        return list;
    }

    public List<LocalOrderInfo> getUserOrderList(String userID) {
        List<LocalOrderInfo> list = new ArrayList<>();
        if (mOrderMap == null || mOrderMap.size() == 0) {
            return list;
        }

        for (Map.Entry<String, LocalOrderInfo> entry : mOrderMap.entrySet()) {
            if(entry.getValue().getUid().equals(userID)
                    && entry.getValue().getStatus().equals("-1")) {
                long currentTime = System.currentTimeMillis();
                long orderTime = Long.valueOf(entry.getValue().getUpdateTime());
                if((currentTime - orderTime)/DateUtils.DAY_IN_MILLIS <= 3){
                    list.add(entry.getValue());
                }
            }
        }
        return list;
    }

    /**
     * 获取最后一条订单信息
     *
     * @return
     */
    public LocalOrderInfo getLastOrderInfo() {
        List<LocalOrderInfo> orderInfos = getOrderList();
        if (orderInfos == null || orderInfos.size() <= 0) {
            return null;
        } else {
            return orderInfos.get(orderInfos.size() - 1);
        }
    }


    /**
     * 存储本地订单信息
     *
     * @param orderMap
     */
    private void saveOrderMap(LinkedHashMap orderMap) {
        String jsonString = JSON.toJSONString(orderMap);//get json from map
        File dir = new File(savePath);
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
        FileUtil.writeString(filePath, jsonString, "utf-8");

    }

    /**
     * 获取本地订单 并清空一月前的订单信息
     *
     * @return
     */
    private LinkedHashMap<String, LocalOrderInfo> getOrderMap() {
        LinkedHashMap<String, LocalOrderInfo> map = new LinkedHashMap<>();
        File dir = new File(savePath);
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

        String parseString = FileUtil.readString(filePath, "utf-8");
        if (TextUtils.isEmpty(parseString)) {
            return null;
        } else {
            JSONObject object = JSON.parseObject(parseString, Feature.OrderedField);
            Map defaultOrderMap = JSON.toJavaObject(object, Map.class);
            for (Object key : defaultOrderMap.keySet()) {
                JSONObject orderJson = JSON.parseObject(defaultOrderMap.get(key).toString());
                LocalOrderInfo orderInfo = JSON.toJavaObject(orderJson, LocalOrderInfo.class);

                long currentTime = System.currentTimeMillis();
                long orderTime = Long.valueOf(orderInfo.getUpdateTime());
                if((currentTime - orderTime)/DateUtils.DAY_IN_MILLIS <= 30){
                    map.put((String) key,orderInfo);
                }
            }
            saveOrderMap(map);
        }

        return map;
    }
}
