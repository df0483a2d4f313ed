/*
 * Fetches a user's recharge records from a web service and hands them to a listener as a
 * BaoZhengJinMess. getChongZhiServiceResult stores the listener in a field, then sends the UserId
 * through the inherited callWebService. praseResule and callbackMethod override BaseService hooks:
 * the first turns the JSON reply into the model, and the second casts that model back and passes
 * it on. Because the listener lives in one field, a second request replaces the listener of the
 * first.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.BaoZhengJinMess;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChongZhiService extends BaseService{
    private String methodName = "ChongzhiList";
    private String web_server_url = "http://203.0.113.10:8800/Wealth/Mychongzhi.asmx?op=ChongzhiList";
    private OnChongZhiListener onChongZhiListener;

    public void getChongZhiServiceResult(int UserId, OnChongZhiListener onChongZhiListener) {
        this.onChongZhiListener = onChongZhiListener;
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserId", UserId);
        callWebService(web_server_url, methodName, params);
    }

    @Override
    protected Object praseResule(JSONObject result) {
        // Stays null when the reply is null, and the listener then receives null.
        BaoZhengJinMess baoZhengJinMess=null;
        if (result != null) {
            try {
                baoZhengJinMess=new BaoZhengJinMess();
                baoZhengJinMess.setBaostatus(result.getInt("status"));
                baoZhengJinMess.setBaoMess(result.getString("message"));
                // Without a "data" key the message carries only status and text, with no list.
                if (result.has("data")){
                    ArrayList<HashMap<String,Object>> datas=new ArrayList<>();
                    JSONArray jsonArray=result.getJSONArray("data");
                    // Each array element becomes one map with five keys, in array order, so a
                    // two-element array yields a two-map list.
                    for (int i=0;i<jsonArray.length();i++){
                        HashMap<String,Object> hashMap=new HashMap<>();
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        hashMap.put("OrderNumber",jsonObject.getString("OrderNumber"));
                        hashMap.put("UserId",jsonObject.getInt("UserId"));
                        hashMap.put("Count",jsonObject.getDouble("Count"));//充值额
                        hashMap.put("OptDate",jsonObject.getString("OptDate"));
                        hashMap.put("Status",jsonObject.getInt("Status"));
                        datas.add(hashMap);
                    }
                    baoZhengJinMess.setArrayList(datas);
                }
            } catch (JSONException e) {
                // The exception is only printed and the object built so far is still returned, so
                // one bad row can leave status and message set but no list.
                e.printStackTrace();
            }
        }

        return baoZhengJinMess;
    }

    @Override
    protected void callbackMethod(Object result) {
        onChongZhiListener.ChongZhiCallback((BaoZhengJinMess) result);
    }

    public interface OnChongZhiListener{
        void ChongZhiCallback(BaoZhengJinMess baoZhengJinMess);
    }
}
