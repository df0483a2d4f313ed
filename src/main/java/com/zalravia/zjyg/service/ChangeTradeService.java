/*
 * Sends old and new passwords to the spwd endpoint and reports status and message in a
 * BaseMessage, with the same call order as ChangePawService. The callback is stored first, the
 * request then runs in BaseService, and the parsed result, or null, comes back through
 * callbackMethod.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.BaseMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTradeService extends BaseService {

    private ChangeTradeCallback changeTradeCallback;
    /**
     * Same method name as ChangePawService, so the SOAP action is also namespace plus UserPwd;
     * only the URL differs.
     */
    private String methodName = "UserPwd";
    /**
     * This URL has no ?op= query, unlike the other services.
     */
    private String web_server_url = "http://203.0.113.1:8800/user/spwd.asmx";

    //********************************修改交易密码自定义接口********************************************

    public interface ChangeTradeCallback {

        void callback(BaseMessage message);
    }


    public void getWebServiceResult(int UserId, String old_password, String new_password, ChangeTradeCallback changeTradeCallback) {

        this.changeTradeCallback = changeTradeCallback;

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("UserId", UserId);
        properties.put("old_password", old_password);
        properties.put("new_password", new_password);

        callWebService(web_server_url, methodName, properties);

    }

    @Override
    protected Object praseResule(JSONObject jsonObject) {

        BaseMessage message = null;

        // A null jsonObject, from a failed call or a reply that could not be turned into JSON,
        // makes the callback receive null.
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

        // The callback must accept null.
        changeTradeCallback.callback((BaseMessage) response);

    }

}
