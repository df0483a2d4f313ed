/*
 * Merchant profile read back from the server so that the stored data can be shown. It implements
 * Serializable, so the whole object can be put in a Bundle; every field is an int, a String or an
 * ArrayList of String, and all of these serialize. userId can be set but has no getter, so it
 * cannot be read back through this class.
 */
package com.zalravia.zjyg.models;

import java.io.Serializable;
import java.util.ArrayList;

/*
* 商家资料查看内容，放在Bundle中传递
*
* */
public class DownloadMessage implements Serializable {

    /**
     * status and message repeat BaseMessage's fields because this class does not extend it, so it
     * cannot be passed where a BaseMessage is expected.
     */
    private int status;   //返回码
    private String message;   //描述
    private int userId;   //用户id
    private String memberName;   //商家名称
    private String userName;   //负责人
    private String tel;   //电话号码
    /**
     * The three region ids sit beside area, which holds the region as display text; nothing here
     * keeps the two in step.
     */
    private int provinceId;   //省id
    private int cityId;   //市id
    private int countyId;   //县id
    private String area;   //地区
    private String address;   //详细地址
    /**
     * ctype is an int id, while type, the points mode id, is a String; each one comes with its
     * display name, mctype and mtype.
     */
    private int ctype;   //会员类型id
    private String mctype;   //会员类型名称
    private String type;   //积分模式id
    private String mtype;   //积分模式名称
    /**
     * img, dimg and cimg each hold a single picture address, unlike descn, which holds several.
     */
    private String img;   //门头照地址
    /**
     * null until setDescn is called; getDescn returns the list itself, so changes made through it
     * change this object.
     */
    private ArrayList<String> descn;   //实体照地址
    private String dimg;   //营业执照地址
    private String cimg;   //身份证地址
    /**
     * Coordinates are kept as text, not as numbers, so a caller that needs doubles must parse
     * them.
     */
    private String lng;   //经度
    private String lat;   //纬度

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getCountyId() {
        return countyId;
    }

    public void setCountyId(int countyId) {
        this.countyId = countyId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public String getMctype() {
        return mctype;
    }

    public void setMctype(String mctype) {
        this.mctype = mctype;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public ArrayList<String> getDescn() {
        return descn;
    }

    public void setDescn(ArrayList<String> descn) {
        this.descn = descn;
    }

    public String getDimg() {
        return dimg;
    }

    public void setDimg(String dimg) {
        this.dimg = dimg;
    }

    public String getCimg() {
        return cimg;
    }

    public void setCimg(String cimg) {
        this.cimg = cimg;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
