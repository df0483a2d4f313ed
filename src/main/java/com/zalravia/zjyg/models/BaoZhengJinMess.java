/*
 * Server reply for record lists. It keeps its own return code and description instead of extending
 * BaseMessage, and adds one map per record. The keys and value types inside each map are not
 * checked here.
 */
package com.zalravia.zjyg.models;

import java.util.ArrayList;
import java.util.HashMap;

/*
* 记录列表返回结果（订单、兑换、保证金、货款、充值）
*
* */
public class BaoZhengJinMess {

    private int baostatus;      //返回码
    private String baoMess;     //描述
    private ArrayList<HashMap<String, Object>> arrayList;   //每条记录一个HashMap

    public int getBaostatus() {
        return baostatus;
    }

    public void setBaostatus(int baostatus) {
        this.baostatus = baostatus;
    }

    public String getBaoMess() {
        return baoMess;
    }

    public void setBaoMess(String baoMess) {
        this.baoMess = baoMess;
    }

    public ArrayList<HashMap<String, Object>> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<HashMap<String, Object>> arrayList) {
        this.arrayList = arrayList;
    }
}
