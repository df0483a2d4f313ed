/*
 * Sends a new user's registration details to the UserInsert web method through
 * BaseService.callWebService and converts the JSON reply into a LoginMessage for the callback
 * stored by getWebServiceResult. praseResule returns either null or a message with status and
 * text, optionally carrying a fully read LoginUserData. callbackMethod casts that result and hands
 * it to the callback, null included.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.LoginMessage;
import com.zalravia.zjyg.models.LoginUserData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserInsert注册WebService
 */
public class UserInsertService extends BaseService {
    private UserInsertCallBack userInsertCallBack;
    private String methodName = "UserInsert";
    private String web_server_url = "http://203.0.113.10:8800/user/Reg.asmx?op=UserInsert";

    /**
     * Each argument goes into the parameter map under its own name, with the ints boxed as
     * Integer; the callback field is replaced on every call.
     */
    public void getWebServiceResult(String UserName, String RealName, int ProvinceId, int CityId, int CountyId, String Code, String Pwd,
                                    String SubPwd, String InviteUserName, UserInsertCallBack userInsertCallBack) {
        this.userInsertCallBack = userInsertCallBack;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserName", UserName);
        params.put("Code", Code);
        params.put("ProvinceId", ProvinceId);
        params.put("CityId", CityId);
        params.put("CountyId", CountyId);
        params.put("RealName", RealName);
        params.put("Pwd", Pwd);
        params.put("SubPwd", SubPwd);
        params.put("InviteUserName", InviteUserName);
        callWebService(web_server_url, methodName, params);
    }

    /**
     * 解析结果
     */
    @Override
    protected Object praseResule(JSONObject json) {
        // Stays null, so the callback receives null, when there is no JSON reply.
        LoginMessage loginMessage = null;
        if (json != null) {
            try {
                loginMessage = new LoginMessage();
                loginMessage.setStatus(json.getInt("status"));
                loginMessage.setMessage(json.getString("message"));
                // A reply with status and message but no "data" yields a LoginMessage whose user
                // data is never set.
                if (json.has("data")) {
                    JSONObject jsonObject = json.getJSONObject("data");
                    // All 21 fields are read with required getters, so any one missing throws
                    // JSONException and the whole result becomes null. org.json's getInt and
                    // getDouble also accept numeric strings, and getBoolean accepts "true" or
                    // "false" strings.
                    LoginUserData loginUserData = new LoginUserData();
                    loginUserData.setUserId(jsonObject.getInt("UserId"));
                    loginUserData.setUserLevel(jsonObject.getInt("UserLevel"));
                    loginUserData.setUserName(jsonObject.getString("UserName"));
                    loginUserData.setWealth(jsonObject.getDouble("Wealth"));
                    loginUserData.setJifenWealth(jsonObject.getDouble("JifenWealth"));
                    loginUserData.setWealths(jsonObject.getDouble("Wealths"));
                    loginUserData.setWangWealth(jsonObject.getDouble("WangWealth"));
                    loginUserData.setImg(jsonObject.getString("Img"));
                    loginUserData.setRealName(jsonObject.getString("RealName"));
                    loginUserData.setIdNumber(jsonObject.getString("IdNumber"));
                    loginUserData.setInviteUserName(jsonObject.getString("InviteUserName"));
                    loginUserData.setAddress(jsonObject.getString("Address"));
                    loginUserData.setProvinceId(jsonObject.getInt("ProvinceId"));
                    loginUserData.setCityId(jsonObject.getInt("CityId"));
                    loginUserData.setCountyId(jsonObject.getInt("CountyId"));
                    loginUserData.setPhone(jsonObject.getString("Phone"));
                    loginUserData.setBankId(jsonObject.getInt("BankId"));
                    loginUserData.setBankAddr(jsonObject.getString("BankAddr"));
                    loginUserData.setBankAccount(jsonObject.getString("BankAccount"));
                    loginUserData.setLastLoginDate(jsonObject.getString("LastLoginDate"));
                    loginUserData.setIsFrozen(jsonObject.getBoolean("IsFrozen"));
                    // Attached only after every field has been read.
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

    /**
     * 回调结果
     */
    @Override
    protected void callbackMethod(Object object) {
        // A null parse result is passed on as null.
        userInsertCallBack.callBack((LoginMessage) object);
    }

    /**
     * 注册结果回调接口
     */
    public interface UserInsertCallBack {
        /**
         * Implemented by the caller; it receives the parsed reply or null.
         */
        void callBack(LoginMessage loginMessage);
    }
}
