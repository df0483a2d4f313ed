/*
 * Requests the VipOrdersList records for one user id through BaseService.callWebService and
 * converts the JSON reply into a BaoZhengJinMess holding status, message and a list of order maps.
 * getVipBonesServiceResult stores the listener and sends the request. callbackMethod casts the
 * parsed result and passes it to that listener, null included.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.BaoZhengJinMess;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VipOrdersList WebService
 */
public class VipBonesService extends BaseService {
    private OnVipBonesListener onVipBonesListener;
    private String methodName = "VipOrdersList";
    private String web_server_url = "http://203.0.113.10:8800/Wealth/VipBones.asmx?op=VipOrdersList";

    public void getVipBonesServiceResult(int UserId, OnVipBonesListener onVipBonesListener) {
        this.onVipBonesListener = onVipBonesListener;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", UserId);
        callWebService(web_server_url, methodName, params);
    }

    /**
     * 解析结果
     */
    @Override
    protected Object praseResule(JSONObject json) {
        // Null when there is no JSON reply, or when any field is missing.
        BaoZhengJinMess baoZhengJinMess = null;
        if (json != null) {
            try {
                baoZhengJinMess = new BaoZhengJinMess();
                baoZhengJinMess.setBaostatus(json.getInt("status"));
                baoZhengJinMess.setBaoMess(json.getString("message"));
                // Without "data" the list is never set; with it, "data" must be an array, or
                // JSONException discards the whole result.
                if (json.has("data")) {
                    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
                    JSONArray jsonArray = json.getJSONArray("data");

                    // Each array element becomes one map, in array order: two orders give a
                    // two-entry list, and an empty array gives an empty list rather than none.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> list = new HashMap<String, Object>();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Seven keys per map: TotalPrice and PayPrice are stored as Double, Status
                        // as Integer and the other four as String, so readers must cast to match.
                        list.put("OrderNumber", jsonObject.getString("OrderNumber"));
                        list.put("MembName", jsonObject.getString("MembName"));
                        list.put("TotalPrice", jsonObject.getDouble("TotalPrice"));
                        list.put("PayPrice", jsonObject.getDouble("PayPrice"));
                        list.put("OrderStatus", jsonObject.getString("OrderStatus"));
                        list.put("StatusChangeDate", jsonObject.getString("StatusChangeDate"));
                        list.put("Status", jsonObject.getInt("Status"));

                        arrayList.add(list);
                    }
                    // Set only after the whole array has been read, so a partial list is never
                    // attached.
                    baoZhengJinMess.setArrayList(arrayList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // a reply that lacks a field is no answer, not a half-filled one
                baoZhengJinMess = null;
            }
        }
        return baoZhengJinMess;
    }

    /**
     * 回调结果
     */
    @Override
    protected void callbackMethod(Object object) {
        // The listener from the latest request gets the result, which may be null.
        onVipBonesListener.VipBonesCallback((BaoZhengJinMess) object);
    }

    public interface OnVipBonesListener {
        void VipBonesCallback(BaoZhengJinMess baoZhengJinMess);
    }
}
