/*
 * Holds the status code, message and user id that AddDhBylmService and BussinessOrderService fill
 * from a service reply; the accessors carry an add prefix instead of matching the field names.
 */
package com.zalravia.zjyg.models;

public class AddDhBylmMess {

    //描述
    private String message;
    //返回码
    private int status;
    /*
    * 用户itemid
    * */
    private int UserId;

    public int getaddstatus() {
        return status;
    }

    public void setaddstatus(int addstatus) {
        this.status = addstatus;
    }

    public String getaddMessage() {
        return message;
    }

    public void setaddMessage(String addMessage) {
        this.message = addMessage;
    }

    public int getaddUserId() {
        return UserId;
    }

    public void setaddUserId(int addUserId) {
        this.UserId = addUserId;
    }


}
