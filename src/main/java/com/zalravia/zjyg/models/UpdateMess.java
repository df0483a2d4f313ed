/*
 * Version update record: the check's return code and text, plus the published version, its notes,
 * the package address, whether the update is forced and when it was released. resultCode,
 * resultMessage, updateId and addTime have setters only, so toString is the one place they can be
 * read back.
 */
package com.zalravia.zjyg.models;

/*
* 版本更新信息
*
* */
public class UpdateMess {

    private int resultCode;            //返回码
    private String resultMessage;      //描述
    private int updateId;              //更新id
    /**
     * The note allows only 1 or 2, but the setter accepts any int.
     */
    private int appType;               //应用类型，1或2
    private String appVersion;         //版本号
    private String appUpdateExplain;   //更新说明
    private String appUpdateUrl;       //安装包地址
    private boolean isUpdateNow;       //是否强制更新
    /**
     * toString prints the raw millisecond count, not a date.
     */
    private long addTime;              //发布时间（毫秒）

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setUpdateId(int updateId) {
        this.updateId = updateId;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppUpdateExplain() {
        return appUpdateExplain;
    }

    public void setAppUpdateExplain(String appUpdateExplain) {
        this.appUpdateExplain = appUpdateExplain;
    }

    public String getAppUpdateUrl() {
        return appUpdateUrl;
    }

    public void setAppUpdateUrl(String appUpdateUrl) {
        this.appUpdateUrl = appUpdateUrl;
    }

    public boolean isUpdateNow() {
        return isUpdateNow;
    }

    public void setIsUpdateNow(boolean isUpdateNow) {
        this.isUpdateNow = isUpdateNow;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    @Override
    public String toString() {
        // Prints all nine fields in declaration order; a null string shows as the text null.
        return "UpdateMess{resultCode=" + resultCode + ", resultMessage=" + resultMessage
                + ", updateId=" + updateId + ", appType=" + appType + ", appVersion=" + appVersion
                + ", appUpdateExplain=" + appUpdateExplain + ", appUpdateUrl=" + appUpdateUrl
                + ", isUpdateNow=" + isUpdateNow + ", addTime=" + addTime + "}";
    }
}
