/*
 * Fetches a user's current balances from a remote web service into a ReflshMess. getReflshService
 * saves the listener in a public field and sends the user id. praseResule fills the model from the
 * JSON reply, and callbackMethod casts its argument and passes it to that listener. Because the
 * field is public, other code can also replace the listener between request and callback.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.ReflshMess;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 更新
 */
public class ReflshService extends BaseService{
    private String methodName = "Showyuer";
    private String web_server_url = "http://203.0.113.10:8800/Common/Zyuer.asmx?op=Showyuer";

    public interface OnReflshListener{
        public void callback(ReflshMess reflshMess);
    }
    public OnReflshListener onReflshListener;

    public void getReflshService(int UserId,OnReflshListener onReflshListener){
        this.onReflshListener = onReflshListener;
        HashMap<String,Object> hashMap = new HashMap<String,Object>();
        hashMap.put("UserId", UserId);
        callWebService(web_server_url, methodName, hashMap);
    }

    @Override
    protected Object praseResule(JSONObject jsonObject) {
        ReflshMess reflshMess = null;
        if( jsonObject != null ){
            try {
                reflshMess = new ReflshMess();
                reflshMess.setStatus(jsonObject.getInt("status"));
                reflshMess.setMessage(jsonObject.getString("message"));
                // Unlike the list services, "data" here is a single object. Its six fields are
                // read in order as one int and five doubles. A JSONException part way through
                // leaves the earlier fields set and the rest unset.
                if( jsonObject.has("data") ){
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    reflshMess.setUserId(jsonObject1.getInt("UserId"));
                    reflshMess.setWealth(jsonObject1.getDouble("Wealth"));
                    reflshMess.setWealths(jsonObject1.getDouble("Wealths"));
                    reflshMess.setWangWealth(jsonObject1.getDouble("WangWealth"));
                    reflshMess.setJifenWealth(jsonObject1.getDouble("JifenWealth"));
                    reflshMess.setZyuer(jsonObject1.getDouble("Zyuer"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return reflshMess;
    }

    @Override
    protected void callbackMethod(Object object) {
        ReflshMess reflshMess = (ReflshMess)object;
        onReflshListener.callback(reflshMess);
    }
}
