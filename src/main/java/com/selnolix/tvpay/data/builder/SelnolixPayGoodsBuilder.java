/*
 * Fills a Request for the goods price query. Chained setters record the CP, app and goods ids, the
 * goods name, price, pay amount, channels and device details, and a few getters read them back
 * from the same Request. validate checks the seven fields the query needs, and leaves device id
 * and Wi-Fi MAC optional; sign then hashes the finished data.
 */
package com.selnolix.tvpay.data.builder;

import com.selnolix.tvpay.utils.Signature;

public class SelnolixPayGoodsBuilder extends RequestBuilder{
	/**
	 * 验证必填参数是否已经设置完全
	 */
	@Override
	public boolean validate() {
		// Reaching the return means every check came back normally, so a missing field can only
		// come to light from the Request checks and never as false.
		request.validateCpId();
		request.validateAppId();
		request.validateGoodsId();
		request.validateGoodsName();
		request.validatePrice();
		request.validatePayAmount();
		request.validateDistributionChannels();
		return true;
	}
	
    /**
	 * set为空属性
	 */
	public SelnolixPayGoodsBuilder setCpId(String cpId) {
		request.setCpId(cpId);
		return this;
	}

	public SelnolixPayGoodsBuilder setAppId(String appId) {
		request.setAppId(appId);
		return this;
	}
	
	public SelnolixPayGoodsBuilder setGoodsId(String goodsId) {
		request.setGoodsId(goodsId);
		return this;
	}
	
	public SelnolixPayGoodsBuilder setGoodsName(String goodsName) {
		request.setGoodsName(goodsName);
		return this;
	}
	
	public String getGoodsName() {
		return request.getGoodsName();
	}
	
	public SelnolixPayGoodsBuilder setPrice(float price) {
		request.setPrice(price);
		return this;
	}
	
	public SelnolixPayGoodsBuilder setPayAmount(int payAmount) {
		request.setPayAmount(payAmount);
		return this;
	}
	
	public int getPayAmount() {
		return request.getPayAmount();
	}

	public SelnolixPayGoodsBuilder setDistributionChannels(
			String distributionChannels) {
		request.setDistributionChannels(distributionChannels);
		return this;
	}
	
	public String getDistributionChannels() {
		return request.getDistributionChannels();
	}
	
	public String getAndroidId() {
		return request.getAndroidId();
	}

	public SelnolixPayGoodsBuilder setAndroidId(String androidId) {
		request.setAndroidId(androidId);
		return this;

	}
	
	public String getWifi_mac() {
		return request.getWifi_mac();
	}

	public SelnolixPayGoodsBuilder setWifi_mac(String wifi_mac) {
		request.setWifi_mac(wifi_mac);
		return this;
	}
	
	
	/**
	 * 对请求的数据签名
	 * @param key 签名用的key
	 */
	@Override
	public void sign(String key) {
		String sign = Signature.doSign(request.getRequestData(), key, "UTF-8");
		request.setSign(sign);
	}
	

}
