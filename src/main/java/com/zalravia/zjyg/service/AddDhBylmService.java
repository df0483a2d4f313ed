/*
 * Sends an AddDhOrders SOAP request through BaseService and turns the JSON reply into an
 * AddDhBylmMess. getAddDhOrderWebServiceResult stores the listener, packs eight parameters into a
 * map and starts the call. BaseService later runs praseResule on a worker thread and
 * callbackMethod through its Handler. The listener field holds only the most recent listener, so
 * if a second request starts before the first reply arrives, both replies reach the second
 * listener.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.AddDhBylmMess;
import com.zalravia.zjyg.utils.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDhBylmService extends BaseService {

    private OnAddDhOrdersListener onAddDhOrdersListener;

    private String methodName = "AddDhOrders";
    private String web_server_url = "http://203.0.113.1:8800/bylm/AddDhBylm.asmx?op=AddDhOrders";

    public interface OnAddDhOrdersListener {

        void callBack(AddDhBylmMess addDhBylmMess);
    }

    public void getAddDhOrderWebServiceResult(int UserId, String HuiYuan, String HuiyuanName, int ShopName, String TotalPrice,
                                              String PayPrice, String ProductName, String Pwd,
                                              OnAddDhOrdersListener onAddDhOrdersListener) {

        this.onAddDhOrdersListener = onAddDhOrdersListener;

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("UserId", UserId);
        properties.put("HuiYuan", HuiYuan);
        properties.put("HuiyuanName", HuiyuanName);
        properties.put("ShopName", ShopName);
        properties.put("TotalPrice", TotalPrice);
        properties.put("PayPrice", PayPrice);
        properties.put("ProductName", ProductName);
        properties.put("Pwd", Pwd);

        // Returns at once; the listener is called later, after the reply is parsed.
        callWebService(web_server_url, methodName, properties);

    }

    @Override
    protected Object praseResule(JSONObject temObj) {

        Log.i("JSONObject", temObj == null ? "null" : "notnull");
        AddDhBylmMess addMess = null;
        // A null temObj, from a failed call or a reply that could not be turned into JSON, makes
        // the listener receive null.
        if (temObj != null) {
            try {
                addMess = new AddDhBylmMess();
                addMess.setaddstatus(temObj.getInt("status"));
                addMess.setaddMessage(temObj.getString("message"));
                // data is optional; without it the user id stays 0.
                if (temObj.has("data")) {
                    JSONObject data = temObj.getJSONObject("data");
                    addMess.setaddUserId(data.getInt("UserId"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return addMess;

    }

    @Override
    protected void callbackMethod(Object response) {

        // response can be null, so the listener must handle null.
        onAddDhOrdersListener.callBack((AddDhBylmMess) response);

    }
}
