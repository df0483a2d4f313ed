/*
 * Loads the cities of one province and delivers them to a callback as an AreaMessage.
 * getWebServiceResult keeps the callback in a field and sends ProvinceId through callWebService.
 * The overridden praseResule builds the AreaMessage from the JSON reply, and callbackMethod casts
 * it back for the callback. Each new request overwrites the stored callback.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.AreaMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityService extends BaseService {
    private String methodName = "CityList";
    private String web_server_url = "http://203.0.113.10:8800/Common/City.asmx?op=CityList";
    private CityCallback cityCallback;

    public void getWebServiceResult(int ProvinceId, CityCallback cityCallback) {
        this.cityCallback = cityCallback;
        HashMap<String, Object> params = new HashMap<>();
        params.put("ProvinceId", ProvinceId);
        callWebService(web_server_url, methodName, params);
    }

    @Override
    protected Object praseResule(JSONObject result) {
        // A null reply gives null, which the callback receives as is.
        AreaMessage areaMessage = null;
        if (result != null) {
            try {
                areaMessage = new AreaMessage();
                areaMessage.setStatus(result.getInt("status"));
                areaMessage.setMessage(result.getString("message"));
                // With no "data" key the list is never set, and only status and message are
                // filled.
                if (result.has("data")) {
                    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
                    JSONArray jsonArray = result.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        hashMap.put("CityId", jsonObject.getInt("CityId"));
                        // The name is stored under "text", not "CityName", so code reading these
                        // maps must look up "text". For example, a row {"CityId":7,"CityName":n}
                        // becomes {CityId=7, text=n}.
                        hashMap.put("text", jsonObject.getString("CityName"));
                        arrayList.add(hashMap);
                    }
                    areaMessage.setArrayList(arrayList);
                }
            } catch (JSONException e) {
                // This is only printed, and the partly built message is still returned, possibly
                // without its list.
                e.printStackTrace();
            }
        }
        return areaMessage;
    }

    @Override
    protected void callbackMethod(Object result) {
        cityCallback.callback((AreaMessage) result);
    }

    public interface CityCallback {
        void callback(AreaMessage areaMessage);
    }
}
