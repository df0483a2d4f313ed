/*
 * Merchant profile about to be sent to the server: who submits it, the shop's contact details,
 * region ids, address, the chosen member type and points mode, the pictures as one JSON string,
 * and the coordinates. It is a plain holder with a getter and a setter for each field and no
 * checks; the field notes give the values that mean not yet chosen.
 */
package com.zalravia.zjyg.models;

/*
* 商家资料上传内容
*
* */
public class UploadMessage {

    private int userId;   //登录人id
    private String memberName;   //商家名称
    private String userName;   //负责人
    private String tel;   //电话号码
    /**
     * Region ids start at 0, like every int field here, with no separate marker for not set.
     */
    private int provinceId;   //省id
    private int cityId;   //市id
    private int countyId;   //县id
    private String address;   //详细地址
    /**
     * An int field starts at 0 and a String at null, so a new object already reads as unselected
     * for ctype, type, lng and lat until the matching setter runs.
     */
    private int ctype;   //会员类型id，0为未选
    private String type;   //积分模式id，null为未选
    /**
     * The pictures arrive as one prepared JSON text; this class neither builds nor checks it.
     */
    private String images;   //图片JSON
    private String lng;   //经度，地图定位前为null
    private String lat;   //纬度，地图定位前为null

    public int getUserId() {
        return userId;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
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
