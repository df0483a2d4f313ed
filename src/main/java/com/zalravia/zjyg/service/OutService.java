/*
 * Sends a logout request for a user id to a remote web service and ignores the answer: praseResule
 * only logs the reply and returns null, and callbackMethod does nothing, so callers get no result.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.utils.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class OutService extends BaseService{
    private String methodName = "LoginOut";
    private String web_server_url = "http://203.0.113.10:8800/user/Logout.asmx?op=LoginOut";

    public void getWebServiceResult(int UserId) {
        HashMap<String,Object> hashMap = new HashMap<String,Object>();
        hashMap.put("UserId", UserId);
        callWebService(web_server_url, methodName, hashMap);
    }

    @Override
    protected Object praseResule(JSONObject jsonObject) {
        Log.d("devlog",jsonObject.toString());
        return null;
    }

    @Override
    protected void callbackMethod(Object object) {
    }
}
