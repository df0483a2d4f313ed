/*
 * Server reply for list requests: BaseMessage's status and text plus one map of key to value for
 * each row.
 */
package com.zalravia.zjyg.models;

import java.util.ArrayList;
import java.util.HashMap;

/*
* 列表类返回结果（地区、类型、店铺）
*
* */
public class AreaMessage extends BaseMessage {

    private ArrayList<HashMap<String, Object>> arrayList;   //每行一个HashMap

    public ArrayList<HashMap<String, Object>> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<HashMap<String, Object>> arrayList) {
        this.arrayList = arrayList;
    }
}
