/*
 * Fetches the entries for one CityId, each with a CountyId and a CountyName, and delivers them to
 * a callback as an AreaMessage. getWebServiceResult keeps the callback in a field and sends CityId
 * through callWebService. praseResule builds the AreaMessage from the JSON reply, and
 * callbackMethod casts it back. A second request overwrites the stored callback.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.AreaMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryService extends BaseService {
    private String methodName = "CountryList";
    private String web_server_url = "http://203.0.113.10:8800/Common/County.asmx?op=CountryList";
    private CountryCallback countryCallback;

    public void getWebServiceResult(int CityId, CountryCallback countryCallback) {
        this.countryCallback = countryCallback;
        HashMap<String, Object> params = new HashMap<>();
        params.put("CityId", CityId);
        callWebService(web_server_url, methodName, params);
    }

    @Override
    protected Object praseResule(JSONObject result) {
        // A null reply gives null to the callback.
        AreaMessage areaMessage = null;
        if (result != null) {
            try {
                areaMessage = new AreaMessage();
                areaMessage.setStatus(result.getInt("status"));
                areaMessage.setMessage(result.getString("message"));
                // When "data" is absent, only status and message are set.
                if (result.has("data")) {
                    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
                    JSONArray jsonArray = result.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> hashMap = new HashMap<>();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        hashMap.put("CountyId", jsonObject.getInt("CountyId"));
                        // The name goes under "text", the same key CityService uses for its names.
                        // For example, {"CountyId":3,"CountyName":n} becomes {CountyId=3, text=n}.
                        hashMap.put("text", jsonObject.getString("CountyName"));
                        arrayList.add(hashMap);
                    }
                    areaMessage.setArrayList(arrayList);
                }
            } catch (JSONException e) {
                // This is only printed, and the partly filled message is still returned.
                e.printStackTrace();
            }
        }
        return areaMessage;
    }

    @Override
    protected void callbackMethod(Object result) {
        countryCallback.callBack((AreaMessage) result);
    }

    public interface CountryCallback {
        void callBack(AreaMessage areaMessage);
    }
}
