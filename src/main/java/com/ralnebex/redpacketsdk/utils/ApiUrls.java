/*
 * Builds the request URLs and parameter maps for the red-packet server calls, through one lazily
 * created shared instance. Each URL method starts from a fixed https base path, encodes each
 * caller value as UTF-8 with URLEncoder, and appends it as a query parameter or path segment, so
 * callers pass raw ids and names. The two map methods copy TokenData fields under the key names a
 * request expects. No state is kept between calls, so the methods can be called in any order.
 */
package com.ralnebex.redpacketsdk.utils;

import com.ralnebex.redpacketsdk.bean.TokenData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 生成发送和获取红包时请求url和参数的单例类
 */
public class ApiUrls {
    /**
     * Marked volatile so that a thread which reads a non-null value in the unlocked check of
     * getInstance also sees a fully constructed object.
     */
    private static volatile ApiUrls instance = null;

    private ApiUrls() {
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating an instance.
     */
    public static ApiUrls getInstance() {
        if (null == instance) {
            synchronized (ApiUrls.class) {
                if (null == instance) {
                    instance = new ApiUrls();
                }
            }
        }
        return instance;
    }

    //提供获取红包详情的地址url
    public String getDetailUrl(String redPacketId, int offset, int length) {
        // Example: id "a b", offset 0 and length 20 give .../detail?ID=a+b&Offset=0&Length=20,
        // because URLEncoder turns a space into '+'. redPacketId must be non-null, since
        // URLEncoder.encode throws on null.
        StringBuilder builder = new StringBuilder();

        try {
            builder.append("https://rp.service.example/api/hongbao/detail");
            builder.append("?ID=");
            builder.append(URLEncoder.encode(redPacketId, "UTF-8"));
            builder.append("&Offset=");
            // The int becomes a string by concatenation, and its digits and any leading minus sign
            // pass through encoding unchanged.
            builder.append(URLEncoder.encode(offset + "", "UTF-8"));
            builder.append("&Length=");
            builder.append(URLEncoder.encode(length + "", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this catch is not reached for
            // these calls; if it were, the URL built so far would be returned.
            e.printStackTrace();
        }
        return builder.toString();
    }

    //提供获取广告信息的地址url
    public String getAdDetailUrl(String adId) {
        StringBuilder builder = new StringBuilder();

        try {
            builder.append("https://rp.service.example/api/hongbao/ad-detail");
            builder.append("?ID=");
            builder.append(URLEncoder.encode(adId, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * 提供获取卡信息的地址url
     *
     * @param prefix 卡号前缀
     */
    public String getCardBinUrl(String prefix) {
        StringBuilder builder = new StringBuilder();

        try {
            builder.append("https://rp.service.example/api/hongbao/payment/card-bin");
            builder.append("?Prefix=");
            builder.append(URLEncoder.encode(prefix, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    //提供获取收到的红包记录的url
    public String getReceivedUrl(int offset, int length) {
        // Builds the same paged layout as getSentUrl, and only the path differs. Offset and Length
        // are passed through without range checks.
        StringBuilder builder = new StringBuilder();

        try {
            builder.append("https://rp.service.example/api/hongbao/received");
            builder.append("?Offset=");
            builder.append(URLEncoder.encode(offset + "", "UTF-8"));
            builder.append("&Length=");
            builder.append(URLEncoder.encode(length + "", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    //提供获取发送的红包记录的url
    public String getSentUrl(int offset, int length) {
        StringBuilder builder = new StringBuilder();

        try {
            builder.append("https://rp.service.example/api/hongbao/sent");
            builder.append("?Offset=");
            builder.append(URLEncoder.encode(offset + "", "UTF-8"));
            builder.append("&Length=");
            builder.append(URLEncoder.encode(length + "", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    //根据回调的参数名设置提交请求token请求的参数
    public HashMap<String, String> getAuthParams(TokenData tokenData) {
        // Only the two authMethod strings below fill the map, so any other value returns an empty
        // map. A null authMethod throws from equals.
        HashMap<String, String> params = new HashMap<>();

        //如果是环信方式响应回调的参数名
        if (tokenData.authMethod.equals("AUTH_METHOD_EASEMOB")) {
            params.put("orgName", tokenData.orgName);
            params.put("appName", tokenData.appName);
            params.put("imUserId", tokenData.imUserId);
            params.put("imToken", tokenData.imToken);
            params.put("userId", tokenData.appUserId);
        } else if (tokenData.authMethod.equals("AUTH_METHOD_YTX")) {
            //如果是YTX方式响应回调的参数名
            params.put("appId", tokenData.appId);
            // In the YTX branch the imUserId key carries userName rather than imUserId, a
            // timestamp is added, and no userId is sent.
            params.put("imUserId", tokenData.userName);
            params.put("imToken", tokenData.imToken);
            params.put("timestamp", tokenData.timestamp);
        }
        return params;
    }

    //设置注册的的参数
    public HashMap<String, String> getRegisterParams(TokenData tokenData) {
        // Puts the five fields under snake_case keys with no checks. HashMap accepts null values,
        // so an unset field goes in as a null entry.
        HashMap<String, String> params = new HashMap<>();

        params.put("partner", tokenData.authPartner);
        params.put("user_id", tokenData.appUserId);
        params.put("timestamp", tokenData.timestamp);
        params.put("reg_hongbao_user", tokenData.autoRegister);
        params.put("sign", tokenData.authSign);

        return params;
    }

    //返回获取银行的省url
    public String getBankProvinceUrl() {
        // The province list needs no parameters.
        return "https://rp.service.example/xy/bank/prov";
    }

    //根据选择的省份，返回城市的url
    public String getBankCityUrl(String provinceNo) {
        // provinceNo becomes a path segment, so "11" gives .../xy/bank/prov/11/city. URLEncoder
        // does form encoding, so a space would appear as '+' inside the path.
        StringBuffer url = new StringBuffer();
        url.append("https://rp.service.example/xy/bank/prov/");

        try {
            url.append(URLEncoder.encode(provinceNo, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // This line is outside the try, so "/city" is appended even if encoding had failed.
        url.append("/city");

        return url.toString();
    }

    //获得选择的城市拥有支行信息的url
    public String getSubBankUrl(String cityNo, String bankNo, String bankName) {
        // cityNo, bankNo and bankName must all be non-null. Non-ASCII bank names are sent as UTF-8
        // percent escapes.
        StringBuffer url = new StringBuffer();
        url.append("https://rp.service.example/xy/bank/subbank");

        url.append("?cno=");

        try {
            url.append(URLEncoder.encode(cityNo, "UTF-8"));
            url.append("&bankno=");
            url.append(URLEncoder.encode(bankNo, "UTF-8"));
            url.append("&bankname=");
            url.append(URLEncoder.encode(bankName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return url.toString();
    }
}
