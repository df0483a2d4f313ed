/*
 * Login or registration reply: BaseMessage's status and text plus the user data, which is null
 * unless set.
 */
package com.zalravia.zjyg.models;

/*
* 登录、注册返回结果
*
* */
public class LoginMessage extends BaseMessage {

    private LoginUserData loginUserData;   //成功时的用户数据

    public LoginUserData getLoginUserData() {
        return loginUserData;
    }

    public void setLoginUserData(LoginUserData loginUserData) {
        this.loginUserData = loginUserData;
    }
}
