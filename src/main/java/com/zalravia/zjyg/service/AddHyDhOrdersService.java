/*
 * Sends an AddHyDhOrders SOAP request with six parameters and hands the listener a BaseMessage
 * holding only status and message. The callback is stored before the call starts and is read when
 * BaseService delivers the parsed reply. A later call on the same instance replaces that callback,
 * so any reply still pending goes to the newer one.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.BaseMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddHyDhOrdersService extends BaseService {

    private AddHyDhOrdersCallback addHyDhOrdersCallback;
    private String methodName = "AddHyDhOrders";
    private String web_server_url = "http://203.0.113.1:8800/bylm/AddHyDhBylm.asmx?op=AddHyDhOrders";

    public interface AddHyDhOrdersCallback {
        void callBack(BaseMessage message);
    }

    public void getWebServiceResult(int UserId, String HuiYuan, int ShopName, String TotalPrice,
                                    String ProductName, String Pwd, AddHyDhOrdersCallback addHyDhOrdersCallback) {
        this.addHyDhOrdersCallback = addHyDhOrdersCallback;

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("UserId", UserId);
        properties.put("HuiYuan", HuiYuan);
        properties.put("ShopName", ShopName);
        properties.put("TotalPrice", TotalPrice);
        properties.put("ProductName", ProductName);
        properties.put("Pwd", Pwd);

        callWebService(web_server_url, methodName, properties);
    }

    @Override
    protected Object praseResule(JSONObject jsonObject) {
        BaseMessage message = null;
        // A null jsonObject means the call failed or its reply could not be turned into JSON; the
        // callback then gets null.
        if (jsonObject != null) {
            try {
                message = new BaseMessage();
                message.setStatus(jsonObject.getInt("status"));
                message.setMessage(jsonObject.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return message;
    }

    @Override
    protected void callbackMethod(Object response) {
        // response may be null and is passed on as is.
        addHyDhOrdersCallback.callBack((BaseMessage) response);
    }
}
