/*
 * Submits a new member record taken from an UploadMessage and reports the server's status and
 * message to a callback. Unlike the services that use a parameter map, getWebServiceResult builds
 * the SOAP request itself, adding thirteen properties to a SoapObject under the inherited
 * NAMESPACE and the method name. praseResule reads only status and message into a BaseMessage, and
 * callbackMethod casts that back for the callback.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.BaseMessage;
import com.zalravia.zjyg.models.UploadMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CompleteService extends BaseService {
    private String methodName = "AddMembers";
    private String web_server_url = "http://203.0.113.10:8800/member/addmember.asmx?op=AddMembers";
    private CompleteCallback completeCallback;

    public void getWebServiceResult(UploadMessage uploadMessage, CompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
        // ksoap2 keeps properties in the order they are added, so reordering these lines changes
        // the order of fields in the request body.
        SoapObject soapObject = new SoapObject(NAMESPACE, methodName);
        soapObject.addProperty("UserId", uploadMessage.getUserId());//登录人Id
        soapObject.addProperty("MemberName", uploadMessage.getMemberName());//会员名称
        soapObject.addProperty("UserName", uploadMessage.getUserName());//负责人
        soapObject.addProperty("Tel", uploadMessage.getTel());//电话号码
        soapObject.addProperty("ProvinceId", uploadMessage.getProvinceId());//省Id
        soapObject.addProperty("CityId", uploadMessage.getCityId());//市Id
        soapObject.addProperty("CountyId", uploadMessage.getCountyId());//县Id
        soapObject.addProperty("Address", uploadMessage.getAddress());//详细地址
        soapObject.addProperty("Ctype", uploadMessage.getCtype());//会员类型Id
        soapObject.addProperty("Type", uploadMessage.getType());//业务类型
        soapObject.addProperty("Images", uploadMessage.getImages());//图片地址
        soapObject.addProperty("Lng", uploadMessage.getLng());//经度
        soapObject.addProperty("Lat", uploadMessage.getLat());//纬度
        // Here the prebuilt request object takes the place of the parameter map used elsewhere,
        // with 20000 passed as the third argument.
        callWebService(web_server_url, soapObject, 20000);
    }

    @Override
    protected Object praseResule(JSONObject result) {
        // A null reply yields null for the callback.
        BaseMessage baseMessage = null;
        if (result != null) {
            try {
                baseMessage = new BaseMessage();
                baseMessage.setStatus(result.getInt("status"));
                baseMessage.setMessage(result.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return baseMessage;
    }

    @Override
    protected void callbackMethod(Object result) {
        completeCallback.callback((BaseMessage) result);
    }

    public interface CompleteCallback {
        void callback(BaseMessage baseMessage);
    }
}
