/*
 * Resets a user's password through a remote web service by sending the user name, the verification
 * code and the new password. Status and message come back as a BaseMessage to the callback saved
 * by getWebServiceResult. callbackMethod casts the object it receives and hands it on, and
 * praseResule reads no data block.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.BaseMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReFindPwdService extends BaseService{
    private String methodName = "UserPwd ";
    private String web_server_url = "http://203.0.113.10:8800/user/FindPwd.asmx?op=UserPwd";

    public interface ReFindPwdCallBack{
        public void callBack(BaseMessage baseMessage);
    }
    private ReFindPwdCallBack reFindPwdCallBack;

    public void getWebServiceResult(String UserName,String Code,String new_password,ReFindPwdCallBack reFindPwdCallBack){
        this.reFindPwdCallBack = reFindPwdCallBack;
        HashMap<String,Object> hashMap = new HashMap<String,Object>();
        hashMap.put("UserName", UserName);
        hashMap.put("Code", Code);
        hashMap.put("new_password", new_password);
        callWebService(web_server_url, methodName, hashMap);
    }

    /**
     * Returns null for a null reply. A JSONException leaves a model with only the fields read
     * before it, so status can be set while message is not.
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
        reFindPwdCallBack.callBack(baseMessage);
    }
}
