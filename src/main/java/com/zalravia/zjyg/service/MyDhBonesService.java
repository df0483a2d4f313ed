/*
 * Fetches a user's redemption orders from a remote web service and returns them as a
 * BaoZhengJinMess. getDhOrderServiceResult stores the listener and passes the user id to the
 * inherited callWebService. praseResule turns a JSON reply into the model, and callbackMethod
 * casts the object it receives and forwards it to the stored listener. The listener field is the
 * only state shared between request and callback, so a second request on the same instance
 * replaces the first request's listener.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.BaoZhengJinMess;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 我的兑换记录
 */
public class MyDhBonesService extends BaseService{
    private String methodName = "DhOrdersList";
    private String web_server_url = "http://203.0.113.10:8800/Wealth/MyDhBones.asmx?op=DhOrdersList";

    public interface OnMyDhBonesListener{
        public void MyDhBonesCallback(BaoZhengJinMess baoZhengJinMess);
    }
    private OnMyDhBonesListener onMyDhBonesListener;

    /**
     * The listener is saved before the call is sent so that callbackMethod can find it. The user
     * id is the only request parameter, under key "UserId".
     */
    public void getDhOrderServiceResult(int UserId,OnMyDhBonesListener onMyDhBonesListener){
        this.onMyDhBonesListener = onMyDhBonesListener;
        HashMap<String,Object> hashMap = new HashMap<String,Object>();
        hashMap.put("UserId", UserId);
        callWebService(web_server_url, methodName, hashMap);
    }

    /**
     * Returns null only when the reply is null. On a JSONException the partly filled model is
     * still returned. A missing "message" leaves only the status set. A bad row aborts the loop
     * before setArrayList, so the model carries status and message but no list.
     */
    @Override
    protected Object praseResule(JSONObject jsonObject) {
        BaoZhengJinMess baoZhengJinMess = null;
        if( jsonObject != null ){
            try {
                baoZhengJinMess = new BaoZhengJinMess();
                baoZhengJinMess.setBaostatus(jsonObject.getInt("status"));
                baoZhengJinMess.setBaoMess(jsonObject.getString("message"));
                if( jsonObject.has("data") ){
                    ArrayList<HashMap<String,Object>> arrayList = new ArrayList<HashMap<String,Object>>();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Each row becomes a map with the same seven keys. The two prices are read as
                    // doubles and Status as an int, while OrderStatus stays a string. An empty
                    // "data" array yields an empty list rather than none.
                    for( int i =0 ; i< jsonArray.length(); i++ ){
                        HashMap<String,Object> hashMap = new HashMap<String,Object>();
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        hashMap.put("OrderNumber",jsonObj.getString("OrderNumber"));
                        hashMap.put("MembName",jsonObj.getString("MembName"));
                        hashMap.put("TotalPrice",jsonObj.getDouble("TotalPrice"));
                        hashMap.put("PayPrice",jsonObj.getDouble("PayPrice"));
                        hashMap.put("OrderStatus",jsonObj.getString("OrderStatus"));
                        hashMap.put("StatusChangeDate",jsonObj.getString("StatusChangeDate"));
                        hashMap.put("Status",jsonObj.getInt("Status"));
                        arrayList.add(hashMap);
                    }
                    baoZhengJinMess.setArrayList(arrayList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return baoZhengJinMess;
    }

    @Override
    protected void callbackMethod(Object object) {
        BaoZhengJinMess baoZhengJinMess = (BaoZhengJinMess)object;
        onMyDhBonesListener.MyDhBonesCallback(baoZhengJinMess);
    }
}
