/*
 * Asks a remote web service to send a password-reset verification code to a phone number and
 * reports the outcome as a BaseMessage. getWebServiceResult saves the callback and sends the
 * phone. praseResule reads only status and message, and callbackMethod forwards the cast result to
 * the saved callback.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.BaseMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 重置密码获取验证码
 */
public class ReFindPwdCodeService extends BaseService{
    private String methodName = "getcode ";
    private String web_server_url = "http://203.0.113.10:8800/Common/PwdCode.asmx?op=getcode";

    public interface RefindCodeCallBack{
        public void callback(BaseMessage baseMessage);
    }
    private RefindCodeCallBack refindCodeCallBack;

    public void getWebServiceResult(String phone,RefindCodeCallBack refindCodeCallBack){
        this.refindCodeCallBack = refindCodeCallBack;
        HashMap<String,Object> hashMap = new HashMap<String,Object>();
        hashMap.put("phone",phone);
        callWebService(web_server_url, methodName, hashMap);
    }

    /**
     * A null reply gives null. If "message" is missing, the returned model has only its status
     * set.
     */
    @Override
    protected Object praseResule(JSONObject jsonObject) {
        BaseMessage baseMessage = null;
        if( jsonObject != null ){
            try {
                baseMessage = new BaseMessage();
                baseMessage.setStatus(jsonObject.getInt("status"));
                baseMessage.setMessage(jsonObject.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return baseMessage;
    }

    @Override
    protected void callbackMethod(Object object) {
        BaseMessage baseMessage = (BaseMessage)object;
        refindCodeCallBack.callback(baseMessage);
    }
}
