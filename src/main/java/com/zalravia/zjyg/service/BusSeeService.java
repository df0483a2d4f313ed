/*
 * Fetches one member's details with ShowMember and fills a DownloadMessage, for display. Most
 * fields in data are required, and Img, Descn, Dimg and Cimg are read only when present. Descn
 * arrives as a single string and is split into a list of the pieces quoted in single quotes. The
 * callback is stored before the call and is invoked through BaseService with the result, or with
 * null on failure.
 */
package com.zalravia.zjyg.service;

import com.zalravia.zjyg.models.DownloadMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BusSeeService extends BaseService {

    private BusSeeCallBack busSeeCallBack;
    private String methodName = "ShowMember";
    private String web_server_url = "http://203.0.113.1:8800/Member/ShowMembers.asmx?op=ShowMember";

    public interface BusSeeCallBack {
        void callback(DownloadMessage message);
    }

    public void getWebServiceResult(int UserId, BusSeeCallBack busSeeCallBack) {
        this.busSeeCallBack = busSeeCallBack;

        HashMap<String, Object> properties = new HashMap<>();
        properties.put("UserId", UserId);

        callWebService(web_server_url, methodName, properties);
    }

    @Override
    protected Object praseResule(JSONObject jsonObject) {
        DownloadMessage message = null;
        if (jsonObject != null) {
            try {
                message = new DownloadMessage();

                message.setStatus(jsonObject.getInt("status"));
                message.setMessage(jsonObject.getString("message"));
                // Without data, only status and message are filled.
                if (jsonObject.has("data")) {
                    JSONObject data = jsonObject.getJSONObject("data");

                    message.setUserId(data.getInt("UserId"));
                    message.setMemberName(data.getString("MemberName"));
                    message.setUserName(data.getString("UserName"));
                    message.setTel(data.getString("Tel"));
                    message.setProvinceId(data.getInt("ProvinceId"));
                    message.setCityId(data.getInt("CityId"));
                    message.setCountyId(data.getInt("CountyId"));
                    message.setArea(data.getString("Area"));
                    message.setAddress(data.getString("Address"));
                    message.setCtype(data.getInt("Ctype"));
                    message.setMctype(data.getString("Mctype"));
                    message.setType(data.getString("Type"));
                    // A missing required key throws here, and the message is returned with the
                    // fields set up to that point.
                    message.setMtype(data.getString("Mtype"));

                    if (data.has("Img"))
                        message.setImg(data.getString("Img"));

                    if (data.has("Descn")) {
                        String descn = data.getString("Descn");
                        ArrayList<String> array = new ArrayList<>();
                        // 提取单引号之间的每段文字
                        int start, end;
                        // Worked example: for 'a','bc' the first pass gives start 1 and end 2, so
                        // "a"; the next quote after index 3 is at 4, so start 5 and end 7, giving
                        // "bc"; no quote follows, so start becomes 0 and the loop ends.
                        start = descn.indexOf('\'', 0) + 1;
                        end = descn.indexOf('\'', start);
                        // A string with no quote gives start 0 and an empty list; a lone trailing
                        // quote gives end -1 and is ignored.
                        while (start > 0 && end > 0) {
                            System.out.println("start:" + start + " end:" + end);
                            array.add(descn.substring(start, end));
                            start = descn.indexOf('\'', end + 1) + 1;
                            end = descn.indexOf('\'', start);
                        }
                        message.setDescn(array);
                    }

                    if (data.has("Dimg"))
                        message.setDimg(data.getString("Dimg"));

                    if (data.has("Cimg"))
                        message.setCimg(data.getString("Cimg"));

                    // Lng and Lat are required and are read last, so a reply missing them still
                    // leaves all the other fields set.
                    message.setLng(data.getString("Lng"));
                    message.setLat(data.getString("Lat"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return message;
    }

    @Override
    protected void callbackMethod(Object response) {
        // message may be null, or only partly filled, when it reaches the callback.
        busSeeCallBack.callback((DownloadMessage) response);
    }
}
