/*
 * Gathers string constants in one class so every reader and writer uses the same spelling for each
 * key.
 */
package com.zalravia.zjyg.utils;

public class PreferenceConstants {
    /**
     * Names and values differ in case and spelling, e.g. USER_ACOUNT holds userAccount and
     * REALNAME holds RealName, so match on the value.
     */
    public static final String
            USER_ACOUNT="userAccount",
            USER_PASSWORD="userPassword",
            USERLEVEL= "userlevel",
            USERID = "userid",
            REALNAME = "RealName",
            IDNUMBER="IdNumber",
            LASTLOGINDATE="LastLoginDate",
            IMG="Img",
            PHONE="Phone",
            INVITEUSERNAME="InviteUserName",
            BANKADDR="BankAddr",
            COUNTYID="CountyId",
            ISFROZEN="IsFrozen",
            BANKID="BankId",
            BANKACCOUNT="BankAccount",
            PROVINCEID="ProvinceId",
            ADDRESS="Address",
            CITYID="CityId",
            AREA="Area";
}
