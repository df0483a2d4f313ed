/*
 * Holds three strings from a real-name lookup, each with a plain getter and setter and no
 * validation; setConvert takes a capitalised parameter but writes the lowercase convert field.
 */
package com.zalravia.zjyg.models;

/*
* 获取实名认证详情信息
*
* */
public class ShowRealNameData {

    private String HuiYuan;  //匹配真名
    private String HuiyuanName;   //已注册的真名
    private String convert;    //如果这个人已经在机器注册

    public String getHuiYuan() {
        return HuiYuan;
    }

    public void setHuiYuan(String huiYuan) {
        HuiYuan = huiYuan;
    }

    public String getHuiyuanName() {
        return HuiyuanName;
    }

    public void setHuiyuanName(String huiyuanName) {
        HuiyuanName = huiyuanName;
    }

    public String getConvert() {
        return convert;
    }

    public void setConvert(String Convert) {
        this.convert = Convert;
    }



}
