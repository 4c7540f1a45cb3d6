/*
 * Fills a Request for creating an order, joining the goods fields with the app-user fields and
 * with values only orders carry, such as the CP order id, private info and notify address. Each
 * setter writes straight into the shared Request and returns this for chaining. validate then
 * checks nine required fields. The signature comes either from the inherited sign(key) or from a
 * value passed to setSign.
 */
package com.selnolix.tvpay.data.builder;

public class SelnolixPayOrderBuilder extends RequestBuilder{
	/**
	 * 验证必填参数是否已经设置完全
	 */
	@Override
	public boolean validate() {
		// The checks run in this order and none is skipped; the CP order id, private info, notify
		// address, device id and Wi-Fi MAC are not required here.
		request.validateCpId();
		request.validateAppId();
		request.validateGoodsId();
		request.validateGoodsName();
		request.validatePrice();
		request.validatePayAmount();
		request.validateUseSelnolixUserSys();
		request.validateAppUserId();
		request.validateDistributionChannels();
		return true;
	}
	
	public SelnolixPayOrderBuilder setAndroidId(String androidId) {
		request.setAndroidId(androidId);
		return this;
	}
	
	public String getAndroidId() {
		return request.getAndroidId();
	}
	
	public SelnolixPayOrderBuilder setWifi_mac(String wifi_mac) {
		request.setWifi_mac(wifi_mac);
		return this;
	}
	
	public String getWifi_mac() {
		return request.getWifi_mac();
	}
	
    /**
	 * set为空属性
	 */
	public SelnolixPayOrderBuilder setCpId(String cpId) {
		request.setCpId(cpId);
		return this;
	}

	public SelnolixPayOrderBuilder setAppId(String appId) {
		request.setAppId(appId);
		return this;
	}
	
	public SelnolixPayOrderBuilder setGoodsId(String goodsId) {
		request.setGoodsId(goodsId);
		return this;
	}
	
	public SelnolixPayOrderBuilder setGoodsName(String goodsName) {
		request.setGoodsName(goodsName);
		return this;
	}
	
	public SelnolixPayOrderBuilder setCpOrderId(String cpOrderId) {
		request.setCpOrderId(cpOrderId);
		return this;
	}
	
	public SelnolixPayOrderBuilder setPrice(float price) {
		request.setPrice(price);
		return this;
	}
	
	public SelnolixPayOrderBuilder setPayAmount(int payAmount) {
		request.setPayAmount(payAmount);
		return this;
	}
	
	public int getPayAmount() {
		return request.getPayAmount();
	}

	public boolean isUseSelnolixUserSys() {
		return request.isUseSelnolixUserSys();
	}

	public SelnolixPayOrderBuilder setAppUserId(String appUserId) {
		request.setAppUserId(appUserId);
		return this;
	}

	public SelnolixPayOrderBuilder setDistributionChannels(
			String distributionChannels) {
		request.setDistributionChannels(distributionChannels);
		return this;
	}

	public SelnolixPayOrderBuilder setCpPrivateInfo(
			String cpPrivateInfo) {
		request.setCpPrivateInfo(cpPrivateInfo);
		return this;
	}

	public SelnolixPayOrderBuilder setNotifyUrl(String notifyUrl) {
		request.setNotifyUrl(notifyUrl);
		return this;
	}
	
	/**
	 * Stores a signature made by the caller as it is; a later sign(key) call replaces it with one
	 * computed from the request data.
	 */
	public SelnolixPayOrderBuilder setSign(String sign) {
		request.setSign(sign);
		return this;
	}
	
}
