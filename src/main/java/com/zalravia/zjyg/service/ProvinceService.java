/*
 * Loads the list of provinces from a remote web service into an AreaMessage. getWebServiceResult
 * saves the callback and calls callWebService with no parameter map. praseResule builds the model
 * from the JSON reply, and callbackMethod casts its argument and passes it to the saved callback.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.AreaMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 获取省份
 */
public class ProvinceService extends BaseService{
    private String methodName = "ProvinceList";
    private String web_server_url = "http://203.0.113.10:8800/Common/Province.asmx?op=ProvinceList";

    public interface ProvinceCallback{
        public void callback(AreaMessage areaMessage);
    }

    private ProvinceCallback provinceCallback;

    public void getWebServiceResult(ProvinceCallback provinceCallback){
        this.provinceCallback = provinceCallback;
        callWebService(web_server_url, methodName, null);
    }

    /**
     * A null reply gives null. A JSONException returns the model with whatever fields were set
     * before it, and the list is attached only after all rows parse.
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
                    // The province name is stored under "text" rather than under its own name,
                    // while the id keeps "ProvinceId". Code that reads these maps must use those
                    // two keys.
                    for( int i =0; i < jsonArray.length(); i++ ){
                        HashMap<String,Object> hashMap = new HashMap<String,Object>();
                        JSONObject jsonObject1= jsonArray.getJSONObject(i);
                        hashMap.put("ProvinceId",jsonObject1.getInt("ProvinceId"));
                        hashMap.put("text",jsonObject1.getString("ProvinceName"));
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
        provinceCallback.callback(areaMessage);
    }
}
