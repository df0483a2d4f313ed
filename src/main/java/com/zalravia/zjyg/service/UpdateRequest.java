/*
 * Asks a remote web service for update information for a given app type and returns it as an
 * UpdateMess. getUpdateService saves the listener in a public field and sends appType. praseResule
 * fills the model from the JSON reply and logs it, and callbackMethod casts its argument and
 * passes it to that listener.
 */
package com.zalravia.zjyg.service;

import android.util.Log;

import com.zalravia.zjyg.models.UpdateMess;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 更新请求
 */
public class UpdateRequest extends BaseService{
    private String methodName = "AppUpdates";
    private String web_server_url = "http://203.0.113.10:8800/Common/AppUPdate.asmx?op=AppUpdates";

    public interface OnUpdateLstener{
        public void callback(UpdateMess updateMess);
    }
    public OnUpdateLstener onUpdateLstener;

    public void getUpdateService(int appType,OnUpdateLstener onUpdateLstener){
        this.onUpdateLstener = onUpdateLstener;
        HashMap<String,Object> hashMap = new HashMap<String,Object>();
        hashMap.put("appType",appType);
        callWebService(web_server_url,methodName,hashMap);
    }

    @Override
    protected Object praseResule(JSONObject jsonObject) {
        UpdateMess updateMess = null;
        if( jsonObject != null ){
            try {
                updateMess = new UpdateMess();
                updateMess.setResultCode(jsonObject.getInt("resultCode"));
                updateMess.setResultMessage(jsonObject.getString("resultMessage"));
                // "data" is read without a has check, so a reply without it throws here. The
                // returned model then carries only resultCode and resultMessage.
                JSONObject datajsonobj=jsonObject.getJSONObject("data");
                Log.i("datajsonobj",datajsonobj.toString());
                Log.i("appv",datajsonobj.getString("AppVersion"));
                updateMess.setUpdateId(datajsonobj.getInt("UpdateId"));
                int   appType1=datajsonobj.getInt("AppType");
                // Any AppType other than 1 becomes 2: 1 stays 1, while 0 or 3 both give 2.
                updateMess.setAppType(appType1==1? 1:2);
                updateMess.setAppVersion(datajsonobj.getString("AppVersion"));
                updateMess.setAppUpdateExplain(datajsonobj.getString("AppUpdateExplain"));
                updateMess.setAppUpdateUrl(datajsonobj.getString("AppUpdateUrl"));
                // A nonzero IsUpdateNow, such as 1 or 2, gives true and 0 gives false. AddTime is
                // read as a long.
                updateMess.setIsUpdateNow(datajsonobj.getInt("IsUpdateNow") != 0);
                updateMess.setAddTime(datajsonobj.getLong("AddTime"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if( updateMess != null ){
                Log.i("updateMess",updateMess.toString());
        }
        return updateMess;
    }

    @Override
    protected void callbackMethod(Object object) {
        UpdateMess updateMess = (UpdateMess)object;
        onUpdateLstener.callback(updateMess);
    }
}
