/*
 * Loads a list of categories from a remote web service into an AreaMessage. getServiceResult saves
 * the callback and uses the four-argument callWebService, which also takes a namespace.
 * praseResule turns the JSON reply into the model, and callbackMethod casts its argument and hands
 * it to the saved callback.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.AreaMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 人流类别
 */
public class RllbResultService extends BaseService{
    private String NAMESPACE= "http://tempuri.org/";
    private String methodName = "Rllb";
    private String web_server_url = "http://203.0.113.10:8800/Common/JifenType.asmx?op=Rllb";

    public interface  OnRllbResultCallBack{
        public void callback(AreaMessage areaMessage);
    }
    private OnRllbResultCallBack onRllbResultCallBack;

    public void getServiceResult(OnRllbResultCallBack onRllbResultCallBack){
        this.onRllbResultCallBack = onRllbResultCallBack;
        HashMap<String,Object> hashMap = new HashMap<String,Object>();
        // An empty map is passed, so the request carries no parameters. NAMESPACE is used only
        // here.
        callWebService(web_server_url,NAMESPACE,methodName,hashMap);
    }

    /**
     * A null reply gives null. On a JSONException the model keeps the fields set so far and gets
     * no list, since setArrayList runs only after the loop.
     */
    @Override
    protected Object praseResule(JSONObject jsonObject) {
        AreaMessage areaMessage = null;
        if( jsonObject != null ){
            try {
                areaMessage = new AreaMessage();
                areaMessage.setStatus(jsonObject.getInt("status"));
                areaMessage.setMessage(jsonObject.getString("message"));
                if( jsonObject.has("data")){
                    ArrayList<HashMap<String,Object>> arrayList = new ArrayList<HashMap<String,Object>>();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Each row keeps the server's key names, RllbId as an int and RllbName as a
                    // string. ProvinceService, by contrast, renames its name field to "text".
                    for( int i =0; i < jsonArray.length(); i++ ){
                        HashMap<String,Object> hashMap = new HashMap<String,Object>();
                        JSONObject jsonObject1= jsonArray.getJSONObject(i);
                        hashMap.put("RllbId",jsonObject1.getInt("RllbId"));
                        hashMap.put("RllbName",jsonObject1.getString("RllbName"));
                        arrayList.add(hashMap);
                    }
                    areaMessage.setArrayList(arrayList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return areaMessage;
    }

    @Override
    protected void callbackMethod(Object object) {
        AreaMessage areaMessage = (AreaMessage)object;
        onRllbResultCallBack.callback(areaMessage);
    }
}
