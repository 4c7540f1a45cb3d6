/*
 * Checks the inherited request's cp id and app id, then reports valid.
 */
package com.selnolix.tvpay.data.builder;

public class SelnolixPayInfoBuilder extends RequestBuilder{

	/**
	 * 验证必填参数是否已经设置完全
	 */
	@Override
	public boolean validate() {
		request.validateCpId();
		request.validateAppId();
		return true;
	}

}
