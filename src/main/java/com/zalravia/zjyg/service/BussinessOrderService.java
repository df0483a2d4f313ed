/*
 * Submits an AddOrders SOAP request with ten parameters, including Rllb and Img, and passes the
 * listener an AddDhBylmMess. Only status and message are parsed, so that object's user id stays 0
 * here. The listener is stored in a public field before the call and is read when BaseService
 * delivers the reply. A second call on the same instance replaces the listener, so a reply still
 * pending reaches the newer one.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.AddDhBylmMess;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BussinessOrderService extends BaseService {

    public OnBussinessOrderListener onBussinessOrderListener;

    private String methodName = "AddOrders";
    private String web_server_url = "http://203.0.113.1:8800/bylm/AddBylm.asmx?op=AddOrders";


    public interface OnBussinessOrderListener {


        void Callback(AddDhBylmMess addDhBylmMess);

    }

    public void getBussinessOrderServiceResult(int UserId, String HuiYuan, String HuiyuanName, int ShopName, String TotalPrice,
                                               String PayPrice, int Rllb, String ProductName, String Pwd, String Img,
                                               OnBussinessOrderListener onBussinessOrderListener) {

        this.onBussinessOrderListener = onBussinessOrderListener;

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("UserId", UserId);
        properties.put("HuiYuan", HuiYuan);
        properties.put("HuiyuanName", HuiyuanName);
        properties.put("ShopName", ShopName);
        properties.put("TotalPrice", TotalPrice);
        properties.put("PayPrice", PayPrice);
        properties.put("Rllb", Rllb);
        // Img is sent as a string exactly as given; nothing here encodes or checks it.
        properties.put("Img", Img);
        properties.put("ProductName", ProductName);
        properties.put("Pwd", Pwd);

        callWebService(web_server_url, methodName, properties);


    }

    @Override
    protected Object praseResule(JSONObject temObj) {
        AddDhBylmMess addMess = null;
        if (temObj != null) {
            try {
                // Unlike AddDhBylmService, any data in the reply is ignored.
                addMess = new AddDhBylmMess();
                addMess.setaddstatus(temObj.getInt("status"));
                addMess.setaddMessage(temObj.getString("message"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return addMess;
    }

    @Override
    protected void callbackMethod(Object response) {
        // Receives null when the call failed or the reply could not be turned into JSON.
        onBussinessOrderListener.Callback((AddDhBylmMess) response);
    }
}
