/*
 * Member name lookup reply: BaseMessage's status and text plus the member data, which is null
 * unless set.
 */
package com.zalravia.zjyg.models;

/*
* 会员姓名查询返回结果
*
* */
public class ShowRealNameMess extends BaseMessage {

    private ShowRealNameData showRealNameData;   //成功时的会员信息

    public ShowRealNameData getShowRealNameData() {
        return showRealNameData;
    }

    public void setShowRealNameData(ShowRealNameData showRealNameData) {
        this.showRealNameData = showRealNameData;
    }
}
