/*
 * Logs a user in with a name and password and hands back a LoginMessage that, when the reply has
 * "data", holds a LoginUserData profile. The two getWebServiceResult overloads build the same
 * two-key request, and only the second passes a caller-chosen timeout. Both store the callback in
 * a field before sending. praseResule maps the reply, and callbackMethod casts it back to
 * LoginMessage. Callers must handle a null LoginMessage, which comes both from a null reply and
 * from one with a missing or unconvertible field.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.LoginMessage;
import com.zalravia.zjyg.models.LoginUserData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService extends BaseService {
    private String methodName = "UserLogin";
    private String web_server_url = "http://203.0.113.10:8800/user/Login.asmx?op=UserLogin";
    private OnLoginCallBack onLoginCallBack;

    public void getWebServiceResult(String name, String password, OnLoginCallBack onLoginCallBack) {
        this.onLoginCallBack = onLoginCallBack;
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserName", name);
        params.put("Pwd", password);
        callWebService(web_server_url, methodName, params);
    }

    /**
     * This matches the overload above except that timeout is forwarded to the callWebService
     * variant that accepts it.
     */
    public void getWebServiceResult(String name, String password, int timeout, OnLoginCallBack onLoginCallBack) {
        this.onLoginCallBack = onLoginCallBack;
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserName", name);
        params.put("Pwd", password);
        callWebService(web_server_url, methodName, timeout, params);
    }

    @Override
    protected Object praseResule(JSONObject result) {
        LoginMessage loginMessage = null;
        if (result != null) {
            try {
                loginMessage = new LoginMessage();
                loginMessage.setStatus(result.getInt("status"));
                loginMessage.setMessage(result.getString("message"));
                // Without a "data" key, status and message are set and no LoginUserData is
                // attached.
                if (result.has("data")) {
                    JSONObject jsonObject = result.getJSONObject("data");
                    // Twenty-three fields are read here, and each get call throws if its key is
                    // absent or cannot be converted. Adding a line here therefore makes that field
                    // required in every reply that has "data".
                    LoginUserData loginUserData = new LoginUserData();
                    loginUserData.setUserId(jsonObject.getInt("UserId"));
                    loginUserData.setUserLevel(jsonObject.getInt("UserLevel"));
                    loginUserData.setUserName(jsonObject.getString("UserName"));
                    // These balance-like values, and Zyuer below, are read with getDouble, so
                    // integer JSON values are accepted and widened.
                    loginUserData.setWealth(jsonObject.getDouble("Wealth"));
                    loginUserData.setJifenWealth(jsonObject.getDouble("JifenWealth"));
                    loginUserData.setWealths(jsonObject.getDouble("Wealths"));
                    loginUserData.setWangWealth(jsonObject.getDouble("WangWealth"));
                    loginUserData.setImg(jsonObject.getString("Img"));
                    loginUserData.setZyuer(jsonObject.getDouble("Zyuer"));
                    loginUserData.setRealName(jsonObject.getString("RealName"));
                    loginUserData.setIdNumber(jsonObject.getString("IdNumber"));
                    loginUserData.setInviteUserName(jsonObject.getString("InviteUserName"));
                    loginUserData.setAddress(jsonObject.getString("Address"));
                    // getInt throws when a value is not numeric, which turns the whole reply into
                    // null through the catch below.
                    loginUserData.setProvinceId(jsonObject.getInt("ProvinceId"));
                    loginUserData.setCityId(jsonObject.getInt("CityId"));
                    loginUserData.setCountyId(jsonObject.getInt("CountyId"));
                    loginUserData.setPhone(jsonObject.getString("Phone"));
                    loginUserData.setBankId(jsonObject.getInt("BankId"));
                    loginUserData.setBankAddr(jsonObject.getString("BankAddr"));
                    loginUserData.setBankAccount(jsonObject.getString("BankAccount"));
                    loginUserData.setLastLoginDate(jsonObject.getString("LastLoginDate"));
                    // getBoolean accepts a JSON boolean or the strings "true"/"false" in any
                    // letter case, and anything else throws.
                    loginUserData.setIsFrozen(jsonObject.getBoolean("IsFrozen"));
                    loginUserData.setArea(jsonObject.getString("Area"));
                    loginMessage.setLoginUserData(loginUserData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // a reply that lacks a field is no answer, not a half-filled one
                loginMessage = null;
            }
        }
        return loginMessage;
    }

    @Override
    protected void callbackMethod(Object result) {
        onLoginCallBack.callBack((LoginMessage) result);
    }

    public static interface OnLoginCallBack {
        void callBack(LoginMessage loginMessage);
    }
}
