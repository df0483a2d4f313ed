/*
 * Fetches a user's payment request records from a remote web service as a BaoZhengJinMess.
 * getHuoKuanServiceResult saves the listener and sends the user id through callWebService.
 * praseResule builds the model from the JSON reply, and callbackMethod casts its argument and
 * passes it to the saved listener. Each new request on an instance replaces the listener.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.BaoZhengJinMess;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 请款
 */
public class MyHuokuanService extends BaseService{
    private String methodName = "HuokuanList";
    private String web_server_url = "http://203.0.113.10:8800/Wealth/MyHuokuan.asmx?op=HuokuanList";

    public interface OnHuoKuanListener{
        public void BaoZhengJinCallBack(BaoZhengJinMess baoZhengJinMess);
    }
    private OnHuoKuanListener onHuoKuanListener;

    public void getHuoKuanServiceResult(int UserId,OnHuoKuanListener onHuoKuanListener){
        this.onHuoKuanListener = onHuoKuanListener;
        HashMap<String,Object> hashMap = new HashMap<String,Object>();
        hashMap.put("UserId", UserId);
        callWebService(web_server_url, methodName, hashMap);
    }

    /**
     * A null reply gives null. Fields are read in order, so after a JSONException the model keeps
     * whatever was set before it. The list is attached only after every row parses, and an absent
     * "data" key leaves it unset.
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
                    // Rows keep the server's key names. Status is read as a string, OptType as an
                    // int and Count as a double, so readers of the map must cast to match.
                    for( int i =0 ; i< jsonArray.length(); i++ ){
                        HashMap<String,Object> hashMap = new HashMap<String,Object>();
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        hashMap.put("OrderNumber",jsonObj.getString("OrderNumber"));
                        hashMap.put("UserId",jsonObj.getInt("UserId"));
                        hashMap.put("Count",jsonObj.getDouble("Count"));
                        hashMap.put("OptDate",jsonObj.getString("OptDate"));
                        hashMap.put("OptType",jsonObj.getInt("OptType"));
                        hashMap.put("Status",jsonObj.getString("Status"));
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
        onHuoKuanListener.BaoZhengJinCallBack(baoZhengJinMess);
    }
}
