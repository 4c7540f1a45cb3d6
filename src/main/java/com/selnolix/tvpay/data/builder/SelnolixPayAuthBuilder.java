/*
 * Fills a Request for the authentication call. Chained setters record the CP, app, goods and
 * app-user ids, and validate runs five checks on the Request. It returns true whenever every check
 * returns normally.
 */
package com.selnolix.tvpay.data.builder;

public class SelnolixPayAuthBuilder extends RequestBuilder{

	/**
	 * 验证必填参数是否已经设置完全
	 */
	@Override
	public boolean validate() {
		request.validateCpId();
		request.validateAppId();
		request.validateGoodsId();
		request.validateUseSelnolixUserSys();
		request.validateAppUserId();
		return true;
	}
	
	/**
	 * set为空属性
	 */
	public SelnolixPayAuthBuilder setCpId(String cpId) {
		request.setCpId(cpId);
		return this;
	}

	public SelnolixPayAuthBuilder setAppId(String appId) {
		request.setAppId(appId);
		return this;
	}

	public SelnolixPayAuthBuilder setGoodsId(String goodsId) {
		request.setGoodsId(goodsId);
		return this;
	}
	

	public SelnolixPayAuthBuilder setAppUserId(String appUserId) {
		request.setAppUserId(appUserId);
		return this;
	}

}
