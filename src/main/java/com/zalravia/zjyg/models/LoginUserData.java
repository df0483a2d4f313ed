/*
 * Carries one user's profile as a plain bean: ids, several balances, address ids, bank details,
 * last login text and a frozen flag. Every accessor stores or returns the value unchanged with no
 * checks, so nulls and zeros pass straight through. The balance setters accept double but store
 * float, so a balance read back can differ from the one that was set.
 */
package com.zalravia.zjyg.models;

/*
* 获取用户数据的model
*
* */
public class LoginUserData {

    private int UserId; //用户id
    private int UserLevel;  //用户层级
    private String UserName;  //用户名
    /**
     * The four balance fields here and Zyuer are float, so they keep only about seven significant
     * digits.
     */
    private float Wealth;   //账号币
    private float JifenWealth; //积分币
    private float Wealths;     //报单币
    private float WangWealth;  //网体币
    private String Img;        //头像地址
    private String RealName;   //真实姓名
    private String IdNumber;   //身份证号
    private String InviteUserName; //推荐人账号
    private String Address;       //用户地址
    private float Zyuer;        //做营币
    /**
     * These int ids stay 0 until a setter runs, so 0 cannot be told apart from an id that was
     * never filled in.
     */
    private int ProvinceId;       //省id
    private String Area;      //省地址
    private int CityId;        //城市id
    private int CountyId;      //区县id
    private String Phone;       //用户手机号
    private int BankId;       //银行id
    private String BankAddr;  //银行地址
    private String BankAccount;   //银行账号

    /**
     * Kept as raw text; nothing here parses or checks the date format.
     */
    private String LastLoginDate;   //* 上次登陆时间
    private boolean IsFrozen;     //是否冻结

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public int getUserLevel() {
        return UserLevel;
    }

    public void setUserLevel(int userLevel) {
        UserLevel = userLevel;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public float getWealth() {
        return Wealth;
    }

    /**
     * Narrows to float, so 12345678.9 is stored and later returned as 12345679.0.
     */
    public void setWealth(double wealth) {
        Wealth = (float) wealth;
    }

    public float getJifenWealth() {
        return JifenWealth;
    }

    /**
     * Same double-to-float narrowing as setWealth.
     */
    public void setJifenWealth(double jifenWealth) {
        JifenWealth = (float) jifenWealth;
    }

    public float getWealths() {
        return Wealths;
    }

    /**
     * Same double-to-float narrowing as setWealth.
     */
    public void setWealths(double wealths) {
        Wealths = (float) wealths;
    }

    public float getWangWealth() {
        return WangWealth;
    }

    /**
     * Same double-to-float narrowing as setWealth.
     */
    public void setWangWealth(double wangWealth) {
        WangWealth = (float) wangWealth;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getIdNumber() {
        return IdNumber;
    }

    public void setIdNumber(String idNumber) {
        IdNumber = idNumber;
    }

    public String getInviteUserName() {
        return InviteUserName;
    }

    public void setInviteUserName(String inviteUserName) {
        InviteUserName = inviteUserName;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }


    /**
     * Same double-to-float narrowing as setWealth.
     */
    public void setZyuer(double zyuer){
        Zyuer=(float) zyuer;
    }

    public float getZyuer() {
        return Zyuer;
    }

    public String getArea () {

        return Area;
    }

    public void setArea(String area){

        Area=area;
    }

    public int getProvinceId() {
        return ProvinceId;
    }

    public void setProvinceId(int provinceId) {
        ProvinceId = provinceId;
    }

    public int getCityId() {
        return CityId;
    }

    public void setCityId(int cityId) {
        CityId = cityId;
    }

    public int getCountyId() {
        return CountyId;
    }

    public void setCountyId(int countyId) {
        CountyId = countyId;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public int getBankId() {
        return BankId;
    }

    public void setBankId(int bankId) {
        BankId = bankId;
    }

    public String getBankAddr() {
        return BankAddr;
    }

    public void setBankAddr(String bankAddr) {
        BankAddr = bankAddr;
    }

    public String getBankAccount() {
        return BankAccount;
    }

    public void setBankAccount(String bankAccount) {
        BankAccount = bankAccount;
    }


    public String getLastLoginDate() {
        return LastLoginDate;
    }

    public void setLastLoginDate(String lastLoginDate) {
        LastLoginDate = lastLoginDate;
    }


    /**
     * The boolean getter uses the is prefix, so this pair is isFrozen and setIsFrozen rather than
     * names that match.
     */
    public boolean isFrozen() {
        return IsFrozen;
    }

    public void setIsFrozen(boolean frozen) {
        IsFrozen = frozen;
    }
}
