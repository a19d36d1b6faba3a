package com.fenterel.track.service;

public interface TrackService {
	
	/**
	 * 追踪应用打开
	 */
	public void trackAppOpen();

	/**
	 * 追踪应用安装
	 */
	public void trackAppInstall();
	
	/**
	 * 检查安装激活
	 */
	public void checkInstall();

	/**
	 * 追踪应用事件
	 * 
	 * @param eventType
	 *            事件类型（整型）
	 * @param eventName
	 *            事件名称
	 */
	public void trackAppEvents(int eventType, String eventName);

	/**
	 * 追踪应用事件
	 * 
	 * @param eventType
	 *            事件类型（整型）
	 * @param eventName
	 *            事件名称
	 * @param params
	 *            扩展参数
	 */
	public void trackAppEvents(int eventType, String eventName, String params);

	/**
	 * 追踪应用的内购支付
	 * 
	 * @param orderId
	 *            订单号
	 * @param orderAmount
	 *            订单金额
	 * @param orderCurrency
	 *            订单货币单位
	 * @param appstoreOrderId
	 *            应用商店生成的订单号
	 */
	public void trackAppPurchase(String orderId, String orderAmount,
			String orderCurrency, String appstoreOrderId);

}
