/*
 * Holds one Request that subclasses fill through setters, check with validate and sign with a key,
 * and that getRequest then hands out. The setters here return nothing, unlike the chaining setters
 * in subclasses, so a chain must call them separately.
 */
package com.selnolix.tvpay.data.builder;

import com.selnolix.tvpay.data.Request;
import com.selnolix.tvpay.utils.Signature;

/**
 * 请求参数模型
 * 该类是Request类的实际代理，在该类中值确保业务数据的正确性。
 * 如果想增加请求接口，通过再重新创建一个子Model类来完成。
 *
 */

public abstract class RequestBuilder {
	/**
	 * Every setter and sign write into this one object, and getRequest returns it directly.
	 */
	protected Request request = new Request();

	/**
	 * 设置授权Token
	 * 
	 * @param accessToken
	 */
	public void setAccessToken(String accessToken) {
		request.setAccessToken(accessToken);
	}

	/**
	 * 设置openId参数
	 * 
	 * @param openId
	 */
	public void setOpenId(String openId) {
		request.setOpenId(openId);
	}

	/**
	 * 设置deviceId参数
	 * 
	 * @param deviceId
	 */
	public void setDeviceId(String deviceId) {
		request.setDeviceId(deviceId);
	}

	/**
	 * 设置randomNum参数
	 * 
	 * @param randomNum
	 */
	public void setRandomNum(String randomNum) {
		request.setRandomNum(randomNum);
	}
	

	/**
	 * 检查所有必填项是否已填写，可能抛出验证异常
	 * 
	 * @return
	 */
	public abstract boolean validate();

	/**
	 * Signs whatever getRequestData returns at the moment of the call, so call it after every
	 * setter; changes made later leave the stored sign out of date.
	 */
	public void sign(String key) {
		String sign = Signature.doSign(request.getRequestData(), key, "UTF-8");
		request.setSign(sign);
	}
	
	/**
	 * 返回Request模型参数
	 * 
	 * @return
	 */
	public Request getRequest() {
		return request;
	}

}
