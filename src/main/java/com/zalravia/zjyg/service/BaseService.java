/*
 * Base class for the SOAP services: a subclass calls callWebService with a URL, method name and
 * parameters, and the shorter overloads fill in the default namespace and the 20000 ms timeout.
 * The request runs on a pool of five threads shared by every service. Whatever the outcome, the
 * SOAP body is cut down to JSON and passed to the subclass's praseResule on the worker thread. The
 * result is then posted to a Handler that calls callbackMethod on the thread that started the
 * call. Because the Handler is created with the no-argument Android constructor, callWebService
 * must be called from a thread that has a Looper, such as the main thread.
 */
package com.zalravia.zjyg.service;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 服务基类
 */
public abstract class BaseService {

    protected String NAMESPACE = "http://w.shop.example/";
    /**
     * Passed to HttpTransportSE as its timeout in milliseconds, that is 20 seconds.
     */
    private int TIMEOUT = 20000;

    /**
     * Static, so every service instance shares it: at most five calls run at once and the rest
     * wait in its queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(5);

    protected void callWebService(String url, String methodName, HashMap<String, Object> properties) {

        callWebService(url, NAMESPACE, methodName, TIMEOUT, properties);

    }

    protected void callWebService(String url, String methodName, int timeOut, HashMap<String, Object> properties) {

        callWebService(url, NAMESPACE, methodName, timeOut, properties);

    }

    protected void callWebService(String url, String namespace, String methodName, HashMap<String, Object> properties) {

        callWebService(url, namespace, methodName, TIMEOUT, properties);

    }

    protected void callWebService(String url, String namespace, String methodName, int timeOut, HashMap<String, Object> properties) {
        SoapObject soapObject = new SoapObject(namespace, methodName);
        if (properties != null) {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                // HashMap order is unspecified, so the SOAP properties are added in no fixed
                // order.
                soapObject.addProperty(entry.getKey(), entry.getValue());
            }
        }
        callWebService(url, soapObject, timeOut);
    }

    protected void callWebService(String url, SoapObject soapObject, int timeOut) {
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet使用
        envelope.dotNet = true;
        envelope.setOutputSoapObject(soapObject);
        final HttpTransportSE httpTransportSE = new HttpTransportSE(url, timeOut);
        httpTransportSE.debug = true;
        // Created here on the calling thread, so replies are delivered on that thread's Looper.
        final MyHandler mHandler = new MyHandler(this);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                SoapObject temSoapObj = null;
                try {
                    httpTransportSE.call(soapObject.getNamespace() + soapObject.getName(), envelope);
                    // If there is no response object, temSoapObj stays null and the subclass later
                    // parses null.
                    if (envelope.getResponse() != null) {
                        temSoapObj = (SoapObject) envelope.bodyIn;
                    }
                } catch (HttpResponseException lEx) {
                    lEx.printStackTrace();
                } catch (IOException lEx) {
                    lEx.printStackTrace();
                } catch (XmlPullParserException lEx) {
                    lEx.printStackTrace();
                } finally {
                    Message msg = mHandler.obtainMessage(0, praseResule(soapObjectToJsonObiect(temSoapObj)));
                    mHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * 将获取到的SoapObject对象转成JSONObject
     *
     * @param soapObject SoapObject对象
     * @return JSONObject对象
     */
    protected JSONObject soapObjectToJsonObiect(SoapObject soapObject) {
        if (soapObject == null) {
            return null;
        }
        JSONObject temJsonObj = null;
        String temStr = soapObject.toString();
        // Keeps the text from the second '{' to the second-to-last '}', which drops one outer
        // wrapper: for A{B={"status":1}; } the result is {"status":1}.
        int ts = temStr.indexOf("{");
        ts = temStr.indexOf("{", ts + 1);
        int te = temStr.lastIndexOf("}");
        te = temStr.lastIndexOf("}", te - 1);


        temStr = temStr.substring(ts, te + 1);
        try {
            temJsonObj = new JSONObject(temStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temJsonObj;
    }


    /**
     * Runs on a pool thread, not the Handler thread, and must accept a null argument.
     */
    protected abstract Object praseResule(JSONObject temObj);

    /**
     * Holds its service until the reply is handled: the callers keep no reference to the service,
     * so a weak one let the garbage collector drop replies still on their way.
     */
    private static class MyHandler extends Handler {
        private final BaseService baseService;

        /**
         * The no-argument Handler constructor binds to the Looper of the thread that creates it.
         */
        public MyHandler(BaseService baseService) {
            this.baseService = baseService;
        }

        @Override
        public void handleMessage(Message msg) {

            // msg.obj is whatever praseResule returned, possibly null.
            baseService.callbackMethod(msg.obj);

        }
    }

    /**
     * Subclasses cast response to their own result type and hand it to the listener they stored
     * before the call.
     */
    protected abstract void callbackMethod(Object response);

}
