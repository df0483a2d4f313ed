/*
 * Common reply holder: a return code, its description and one untyped attachment. Subclasses add
 * typed payloads, and callers cast object to whatever their request returns.
 */
package com.zalravia.zjyg.models;

/*
* 服务返回结果的基类
*
* */
public class BaseMessage {

    private int status;      //返回码，0为成功
    private String message;  //描述
    private Object object;   //附带的数据

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
