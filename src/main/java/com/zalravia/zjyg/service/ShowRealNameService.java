/*
 * Looks up a member's name from a remote web service and returns it in a ShowRealNameMess.
 * getWebServiceResult saves the callback and sends the member identifier under "HuiYuan".
 * praseResule fills the message and its ShowRealNameData from the JSON reply, and callbackMethod
 * casts its argument and passes it to the saved callback.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.ShowRealNameData;
import com.zalravia.zjyg.models.ShowRealNameMess;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 获取信息
 */
public class ShowRealNameService extends BaseService{
    private String methodName = "ShowRealName";
    private String web_server_url = "http://203.0.113.10:8800/Common/Username.asmx?op=ShowRealName";

    public interface OnShowNameCallBack{
        public void callback(ShowRealNameMess showRealNameMess);
    }

    private OnShowNameCallBack onShowNameCallBack;

    public void getWebServiceResult(String HuiYuan, OnShowNameCallBack onShowNameCallBack) {
        this.onShowNameCallBack = onShowNameCallBack;
        HashMap<String,Object> hashMap = new HashMap<String,Object>();
        hashMap.put("HuiYuan", HuiYuan);
        callWebService(web_server_url, methodName, hashMap);
    }

    @Override
    protected Object praseResule(JSONObject jsonObject) {
        ShowRealNameMess showRealNameMess = null;
        if( jsonObject != null ){
            try {
                showRealNameMess = new ShowRealNameMess();
                showRealNameMess.setStatus(jsonObject.getInt("status"));
                showRealNameMess.setMessage(jsonObject.getString("message"));
                // "data" is one object, and its "Zyuer" value is read as a string and stored
                // through setConvert. The data object is attached only after both fields parse, so
                // a failure leaves the message with status and message but no data.
                if( jsonObject.has("data")){
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    ShowRealNameData showRealNameData = new ShowRealNameData();
                    showRealNameData.setHuiyuanName(jsonObject1.getString("HuiyuanName"));
                    showRealNameData.setConvert(jsonObject1.getString("Zyuer"));
                    showRealNameMess.setShowRealNameData(showRealNameData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return showRealNameMess;
    }

    @Override
    protected void callbackMethod(Object object) {
        ShowRealNameMess showRealNameMess = (ShowRealNameMess)object;
        onShowNameCallBack.callback(showRealNameMess);
    }
}
