/*
 * Balance refresh reply: BaseMessage's status plus the user id and five balances, each a double.
 * userId has a setter but no getter, so it can be filled in but not read back through this class.
 */
package com.zalravia.zjyg.models;

/*
* 刷新余额返回结果
*
* */
public class ReflshMess extends BaseMessage {

    private int userId;          //用户id
    /**
     * Balances are doubles, so an amount such as 0.1 is not held exactly.
     */
    private double wealth;       //账号币
    private double wealths;      //报单币
    private double wangWealth;   //网体币
    private double jifenWealth;  //积分币
    private double zyuer;        //做营币

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public double getWealth() {
        return wealth;
    }

    public void setWealth(double wealth) {
        this.wealth = wealth;
    }

    public double getWealths() {
        return wealths;
    }

    public void setWealths(double wealths) {
        this.wealths = wealths;
    }

    public double getWangWealth() {
        return wangWealth;
    }

    public void setWangWealth(double wangWealth) {
        this.wangWealth = wangWealth;
    }

    public double getJifenWealth() {
        return jifenWealth;
    }

    public void setJifenWealth(double jifenWealth) {
        this.jifenWealth = jifenWealth;
    }

    public double getZyuer() {
        return zyuer;
    }

    public void setZyuer(double zyuer) {
        this.zyuer = zyuer;
    }
}
