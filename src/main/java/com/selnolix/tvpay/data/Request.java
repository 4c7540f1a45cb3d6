/*
 * Collects every field of a pay order as strings, checks them with a set of validate methods, and
 * renders them either as a map or as an ampersand-joined key=value string. Numeric inputs such as
 * price and amount are turned into text when set and parsed back when read or validated. Most
 * validate methods throw on a missing or malformed required field. validateUseSelnolixUserSys and
 * validateDistributionChannels fill in defaults instead, so calling them before getRequestData or
 * toString changes the output. The map and the string do not carry the same set of fields.
 */
package com.selnolix.tvpay.data;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class Request {
    /** 访问令牌 */
    private String accessToken;
    /** 用户ID */
    private String openId;
    /** 设备ID */
    private String deviceId;
    /** 随机码 */
    private String randomNum;
    /** 签名*/
    private String sign;
    /** 应用服务商ID */
    private String cpId;
    /** 应用ID */
    private String appId;
    /** 应用商品唯一标识*/
    private String goodsId;
    /** 应用商品名称 */
    private String goodsName;
    /** cp订单号 */
    private String cpOrderId;
    /** 商品总价*/
    private String price;
    /** 应用商品个数 */
    private String payAmount;
    /** 是否使用通用账号*/
    private String useSelnolixUserSys;
    /** 商家用户ID*/
    private String appUserId;
    /**分发渠道*/
    private String distributionChannels;
    /** CP 私有信息，透传字段 */
    private String cpPrivateInfo;
    /** 支付结果通知地址 */
    private String notifyUrl;
    /** 安卓ID **/
    private String androidId;
    /** wifi地址*/
    private String wifi_mac;

    public String getAccessToken() {
        return accessToken;
    }

    public String getWifi_mac() {
        return wifi_mac;
    }

    public void setWifi_mac(String wifi_mac) {
        this.wifi_mac = wifi_mac;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRandomNum(String randomNum) {
        this.randomNum = randomNum;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsName(){
        return this.goodsName;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    /**
     * Stores the float as text, so 9.9f is kept as "9.9"; the String overload further down stores
     * any text without checking it.
     */
    public void setPrice(float price){
        this.price = String.valueOf(price);
    }

    public String getPrice(){
        return this.price;
    }

    public void setPayAmount(int amount) {
        this.payAmount = String.valueOf(amount);
    }

    /**
     * Parses the stored text on every call; a null or non-numeric value makes Integer.valueOf
     * throw NumberFormatException, which is why validatePayAmount checks for empty first.
     */
    public int getPayAmount(){
        return Integer.valueOf(payAmount);
    }

    /**
     * Setting an app user id also sets the shared-account flag to false ("1"), so a
     * setUseSelnolixUserSys(true) call must come after this one to take effect.
     */
    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
        this.setUseSelnolixUserSys(false);
    }

    public void setUseSelnolixUserSys(boolean useSelnolixUserSys) {
        // Inverted coding: true is stored as "0" and false as "1", and isUseSelnolixUserSys reads it
        // back the same way.
        this.useSelnolixUserSys = useSelnolixUserSys?"0":"1";
    }

    public boolean isUseSelnolixUserSys(){
        // Returns false when the flag was never set, since neither null nor "1" equals "0".
        return TextUtils.equals(useSelnolixUserSys, "0");
    }

    public void setDistributionChannels(String distributionChannels) {
        this.distributionChannels = distributionChannels;
    }

    public String getDistributionChannels() {
        return this.distributionChannels;
    }

    public void setCpPrivateInfo(String cpPrivateInfo) {
        this.cpPrivateInfo = cpPrivateInfo;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public String getCpId() {
        return cpId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpPrivateInfo() {
        return cpPrivateInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * Stores the text as given; a non-numeric value is only caught later, when getPayAmount or
     * validatePayAmount parses it.
     */
    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getRandomNum() {
        return randomNum;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Returns the raw stored text: "0" or "1" from the boolean setter, whatever text the String
     * setter stored, or null.
     */
    public String getUseSelnolixUserSys() {
        return useSelnolixUserSys;
    }

    public void setUseSelnolixUserSys(String useSelnolixUserSys) {
        this.useSelnolixUserSys = useSelnolixUserSys;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * An empty or null value throws NullPointerException and any non-digit character throws
     * IllegalStateException, so "1024" passes while "10a" or "-5" fails. The method only ever
     * returns true; callers learn of a failure through the exception.
     */
    public boolean validateCpId(){
        if(TextUtils.isEmpty(cpId)){
            throw new NullPointerException("cp_id should not be NULL!");
        }
        if(!TextUtils.isDigitsOnly(cpId)){
            throw new IllegalStateException("invalid cp_id!");
        }
        return true;
    }

    /**
     * Same rules as validateCpId: "77" passes, while an empty value or "7b" throws.
     */
    public boolean validateAppId(){
        if(TextUtils.isEmpty(appId)){
            throw new NullPointerException("app_id should not be NULL!");
            }
        if(!TextUtils.isDigitsOnly(appId)){
            throw new IllegalStateException("invalid app_id!");
        }
        return true;
    }

    /**
     * Checks presence only, not format.
     */
    public boolean validateGoodsId(){
        if(TextUtils.isEmpty(goodsId)){
            throw new NullPointerException("goods_id should not be NULL!");
        }
        return true;
    }

    public boolean validateGoodsName(){
        if(TextUtils.isEmpty(goodsName)){
            throw new NullPointerException("goods_name should not be NULL!");
        }
        return true;
    }

    /**
     * Float.valueOf throws NumberFormatException for text that is not a number; zero passes, and
     * only a negative value such as "-1" is rejected.
     */
    public boolean validatePrice(){
        if(TextUtils.isEmpty(price)){
            throw new NullPointerException("price should not be EMPTY!");
        }
        if(Float.valueOf(price) < 0){
            throw new IllegalStateException("invalid price!");
        }
        return true;
    }

    /**
     * Zero passes this check; a negative count such as -2 throws IllegalStateException.
     */
    public boolean validatePayAmount(){
        if(TextUtils.isEmpty(payAmount)){
            throw new NullPointerException("pay_amount should not be EMPTY!");
        }
        if(getPayAmount() < 0){
            throw new IllegalStateException("invalid pay_amount!");
        }
        return true;
    }

    /**
     * Defaults a missing flag to false, stored as "1", and never throws.
     */
    public boolean validateUseSelnolixUserSys(){
        if(TextUtils.isEmpty(useSelnolixUserSys)){
            this.setUseSelnolixUserSys(false);
        }
        return true;
    }

    /**
     * Depends on the shared-account flag. When the flag is not "0", including when it was never
     * set, an empty app user id throws, so an order without one needs setUseSelnolixUserSys(true).
     */
    public boolean validateAppUserId(){
        if(!this.isUseSelnolixUserSys() && TextUtils.isEmpty(appUserId)){
            throw new NullPointerException("app_user_id should not be EMPTY!");
        }
        return true;
    }

    /**
     * An empty channel is replaced with "1" rather than rejected.
     */
    public boolean validateDistributionChannels(){
        if(TextUtils.isEmpty(distributionChannels)){
            this.setDistributionChannels("1");
        }
        return true;
    }

    /**
     * Puts every key even when its value is null. It leaves out randomnum, sign, android_id and
     * wifi_mac, which only toString writes.
     */
    public Map<String, String> getRequestData(){
        Map<String, String> rawData  = new HashMap<>();
        rawData.put("access_token", accessToken);
        rawData.put("openid", openId);
        rawData.put("device_id", deviceId);
        rawData.put("cp_id", cpId);
        rawData.put("app_id", appId);
        rawData.put("goods_id", goodsId);
        rawData.put("goods_name", goodsName);
        rawData.put("cp_order_id", cpOrderId);
        rawData.put("price", price);
        rawData.put("pay_amount", payAmount);
        rawData.put("use_selnolix_user_sys", useSelnolixUserSys);
        rawData.put("app_user_id", appUserId);
        rawData.put("distribution_channels", distributionChannels);
        rawData.put("cp_private_info", cpPrivateInfo);
        rawData.put("notify_url", notifyUrl);
        return rawData;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if(!TextUtils.isEmpty(accessToken)){
            builder.append("&access_token=").append(accessToken);
        }
        if(!TextUtils.isEmpty(openId)){
            builder.append("&openid=").append(openId);
        }
        if(!TextUtils.isEmpty(deviceId)){
            builder.append("&device_id=").append(deviceId);
        }
        if(!TextUtils.isEmpty(randomNum)) {
            builder.append("&randomnum=").append(randomNum);
        }
        builder.append("&sign=").append(sign);
        if(!TextUtils.isEmpty(cpId)){
            builder.append("&cp_id=").append(cpId);
        }
        if(!TextUtils.isEmpty(appId)){
            builder.append("&app_id=").append(appId);
        }
        if(!TextUtils.isEmpty(goodsId)){
            builder.append("&goods_id=").append(goodsId);
        }
        if(!TextUtils.isEmpty(goodsName)){
            builder.append("&goods_name=").append(goodsName);
        }
        if(!TextUtils.isEmpty(cpOrderId)){
            builder.append("&cp_order_id=").append(cpOrderId);
        }
        if(!TextUtils.isEmpty(price)){
            builder.append("&price=").append(price);
        }
        if(!TextUtils.isEmpty(payAmount)){
            builder.append("&pay_amount=").append(payAmount);
        }
        if(!TextUtils.isEmpty(useSelnolixUserSys)){
            builder.append("&use_selnolix_user_sys=").append(useSelnolixUserSys);
        }
        if(!TextUtils.isEmpty(appUserId)){
            builder.append("&app_user_id=").append(appUserId);
        }
        if(!TextUtils.isEmpty(distributionChannels)){
            builder.append("&distribution_channels=").append(distributionChannels);
        }
        if(!TextUtils.isEmpty(cpPrivateInfo)){
            builder.append("&cp_private_info=").append(cpPrivateInfo);
        }
        if(!TextUtils.isEmpty(notifyUrl)){
            builder.append("&notify_url=").append(notifyUrl);
        }
    		if(!TextUtils.isEmpty(wifi_mac)){
            builder.append("&wifi_mac=").append(wifi_mac);
        }
        if(!TextUtils.isEmpty(androidId)){
            builder.append("&android_id=").append(androidId);
        }
        return builder.toString().substring(1);
    }
}
