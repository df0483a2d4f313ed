/*
 * Requests BaozhengjinList for one user and parses the reply into a BaoZhengJinMess. That object
 * holds status, message and a list of rows, each row a map keyed by the reply's field names. The
 * listener is stored before the call and is invoked through BaseService once the reply has been
 * parsed.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.BaoZhengJinMess;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaoZhengJinService extends BaseService {

    private OnBaoZhengJinListener onBaoZhengJinListener;

    private String methodName = "BaozhengjinList";
    private String web_server_url = "http://203.0.113.1:8800/Wealth/MyBaozhengjin.asmx?op=BaozhengjinList";

    public interface OnBaoZhengJinListener {

        void BaoZhengJinCallBack(BaoZhengJinMess baoZhengJinMess);
    }

    public void getBaoZhengJinServiceResult(int UserId, OnBaoZhengJinListener onBaoZhengJinListener) {

        this.onBaoZhengJinListener = onBaoZhengJinListener;

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("UserId", UserId);

        callWebService(web_server_url, methodName, properties);

    }

    @Override
    protected Object praseResule(JSONObject temObj) {

        BaoZhengJinMess baoZhengJinMess = null;

        if (temObj != null) {
            try {

                baoZhengJinMess = new BaoZhengJinMess();

                baoZhengJinMess.setBaostatus(temObj.getInt("status"));
                baoZhengJinMess.setBaoMess(temObj.getString("message"));


                // Without data, setArrayList is never called, so the list is never set.
                if (temObj.has("data")) {
                    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
                    JSONArray array = temObj.getJSONArray("data");
                    HashMap<String, Object> hashMap;
                    JSONObject data;
                    // Each element of data becomes one map with six keys; Count is read as a
                    // double and UserId and OptType as ints.
                    for (int i = 0; i < array.length(); i++) {
                        hashMap = new HashMap<>();
                        data = array.getJSONObject(i);
                        hashMap.put("OrderNumber", data.getString("OrderNumber"));
                        hashMap.put("UserId", data.getInt("UserId"));
                        hashMap.put("Count", data.getDouble("Count"));
                        hashMap.put("OptDate", data.getString("OptDate"));
                        hashMap.put("OptType", data.getInt("OptType"));
                        // Status is read as a string here, unlike the int status at the top level.
                        hashMap.put("Status", data.getString("Status"));

                        arrayList.add(hashMap);
                    }

                    // Reached only if every element had all six keys; any missing key throws
                    // first, so the rows already built are discarded and the list is not set.
                    baoZhengJinMess.setArrayList(arrayList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return baoZhengJinMess;
    }

    @Override
    protected void callbackMethod(Object response) {
        // Receives null when the call failed or temObj was null.
        onBaoZhengJinListener.BaoZhengJinCallBack((BaoZhengJinMess) response);
    }
}
