/*
 * Asks the server for a code tied to a phone number and passes the reply to a callback as a
 * BaseMessage. getWebServiceResult keeps the callback and sends the phone through callWebService.
 * praseResule reads status, message and, when present, the data object's Code string, and
 * callbackMethod casts the result back for the callback.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.BaseMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCodeService extends BaseService {
    private String methodName = "getcode";
    private String web_server_url = "http://203.0.113.10:8800/Common/Code.asmx?op=getcode";
    private CodeCallBack codeCallBack;

    public void getWebServiceResult(String phone, CodeCallBack codeCallBack) {
        this.codeCallBack = codeCallBack;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        callWebService(web_server_url, methodName, params);
    }

    @Override
    protected Object praseResule(JSONObject result) {
        // A null reply gives null for the callback.
        BaseMessage baseMessage = null;
        if (result != null) {
            try {
                baseMessage = new BaseMessage();
                baseMessage.setStatus(result.getInt("status"));
                baseMessage.setMessage(result.getString("message"));
                // Here "data" is a single object rather than an array, and only its "Code" string
                // is kept through setObject, so the stored value is a String.
                if (result.has("data")) {
                    JSONObject jsonObject = result.getJSONObject("data");
                    baseMessage.setObject(jsonObject.getString("Code"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // a reply that lacks a field is no answer, not a half-filled one
                baseMessage = null;
            }
        }
        return baseMessage;
    }

    @Override
    protected void callbackMethod(Object result) {
        codeCallBack.callback((BaseMessage) result);
    }

    public static interface CodeCallBack {
        void callback(BaseMessage baseMessage);
    }
}
