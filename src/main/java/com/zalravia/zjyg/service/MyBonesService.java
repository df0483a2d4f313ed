/*
 * Fetches a user's order list and delivers it to a listener as a BaoZhengJinMess, the same model
 * ChongZhiService fills. getOrderServiceResult stores the listener and sends UserId through
 * callWebService. praseResule builds one map per order, and callbackMethod casts the result back
 * for the listener. Unlike ChongZhiService, a field that fails to parse makes the whole result
 * null.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.BaoZhengJinMess;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBonesService extends BaseService{
    private String methodName = "OrdersList";
    private String web_server_url = "http://203.0.113.10:8800/Wealth/MyBones.asmx?op=OrdersList";
    private OnMyBonesListener onMyBonesListener;

    public void getOrderServiceResult(int UserId, OnMyBonesListener onMyBonesListener) {
        this.onMyBonesListener = onMyBonesListener;
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserId", UserId);
        callWebService(web_server_url, methodName, params);
    }

    @Override
    protected Object praseResule(JSONObject result) {
        // A null reply also yields null for the listener.
        BaoZhengJinMess baoZhengJinMess=null;
        if (result != null) {
            try {
                baoZhengJinMess=new BaoZhengJinMess();
                baoZhengJinMess.setBaostatus(result.getInt("status"));
                baoZhengJinMess.setBaoMess(result.getString("message"));
                // When "data" is absent, only status and message are set.
                if (result.has("data")){
                    ArrayList<HashMap<String,Object>> datas=new ArrayList<>();
                    JSONArray jsonArray=result.getJSONArray("data");
                    // Each element becomes a seven-key map, with both prices as doubles.
                    // OrderStatus is read as a String while Status is read as an int, so they are
                    // separate values of different types, and a row with a non-numeric Status
                    // nulls the whole result.
                    for (int i=0;i<jsonArray.length();i++){
                        HashMap<String,Object> hashMap=new HashMap<>();
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        hashMap.put("OrderNumber",jsonObject.getString("OrderNumber"));
                        hashMap.put("MembName",jsonObject.getString("MembName"));
                        hashMap.put("TotalPrice",jsonObject.getDouble("TotalPrice"));
                        hashMap.put("PayPrice",jsonObject.getDouble("PayPrice"));
                        hashMap.put("OrderStatus",jsonObject.getString("OrderStatus"));
                        hashMap.put("StatusChangeDate",jsonObject.getString("StatusChangeDate"));
                        hashMap.put("Status",jsonObject.getInt("Status"));
                        datas.add(hashMap);
                    }
                    baoZhengJinMess.setArrayList(datas);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // a reply that lacks a field is no answer, not a half-filled one
                baoZhengJinMess = null;
            }
        }

        return baoZhengJinMess;
    }

    @Override
    protected void callbackMethod(Object result) {
        // The cast succeeds for null as well, so the listener may receive null.
        onMyBonesListener.MyBonesCallback((BaoZhengJinMess) result);
    }

    public interface OnMyBonesListener{
        void MyBonesCallback(BaoZhengJinMess baoZhengJinMess);
    }
}
