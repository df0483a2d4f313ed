/*
 * Uploads an image string for a user id through BaseService.callWebService and turns the JSON
 * reply into a BaseMessage for a caller-supplied callback. praseResule and callbackMethod are the
 * BaseService hooks overridden here; the callback reached is whichever one the latest
 * getWebServiceResult call stored.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.BaseMessage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传头像WebService
 */
public class UploadHeadService extends BaseService {
    private UploadHeadCallBack uploadHeadCallBack;
    private String methodName = "UploadImgs";
    private String web_server_url = "http://203.0.113.10:8800/User/UploadImg.asmx?op=UploadImgs";

    public void getWebServiceResult(int UserId, String Img, UploadHeadCallBack uploadHeadCallBack) {
        // Overwritten on every call, so one instance reports only to its latest caller.
        this.uploadHeadCallBack = uploadHeadCallBack;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", UserId);
        params.put("Img", Img);
        callWebService(web_server_url, methodName, params);
    }

    /**
     * 解析结果
     */
    @Override
    protected Object praseResule(JSONObject json) {
        BaseMessage baseMessage = null;
        if (json != null) {
            try {
                baseMessage = new BaseMessage();
                baseMessage.setStatus(json.getInt("status"));
                baseMessage.setMessage(json.getString("message"));
                // Without "data", only status and message are set; with it, the returned image
                // string becomes the message's object.
                if (json.has("data")) {
                    JSONObject jsonObject = json.getJSONObject("data");
                    baseMessage.setObject(jsonObject.getString("Img"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return baseMessage;
    }

    /**
     * 回调结果
     */
    @Override
    protected void callbackMethod(Object object) {
        uploadHeadCallBack.callBack((BaseMessage) object);
    }

    public interface UploadHeadCallBack {
        void callBack(BaseMessage baseMessage);

    }
}
