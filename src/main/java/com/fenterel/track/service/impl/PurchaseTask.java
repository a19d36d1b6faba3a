/*
 * Reports one in-app purchase in the background: the order id, amount, currency and store order id
 * go into a map that EventTask.request signs and sends to the purchase URL, and the response is
 * logged on the UI thread.
 */
package com.fenterel.track.service.impl;

import android.os.AsyncTask;

import com.fenterel.track.net.Config;
import com.fenterel.track.net.ParameterKey;
import com.fenterel.track.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 内购支付追踪
 */
class PurchaseTask extends AsyncTask {
	private TrackServiceImpl service;
	private String orderId;
	private String orderAmount;
	private String orderCurrency;
	private String appstoreOrderId;

	PurchaseTask(TrackServiceImpl tracksdk, String orderId, String orderAmount, String orderCurrency, String appstoreOrderId) {
		service = tracksdk;
		this.orderId = orderId;
		this.orderAmount = orderAmount;
		this.orderCurrency = orderCurrency;
		this.appstoreOrderId = appstoreOrderId;
	}

	@Override
	protected Object doInBackground(Object args[]) {
		Map params = new HashMap();
		params.put(ParameterKey.OBJECTID, orderId);
		params.put(ParameterKey.AMOUNT, orderAmount);
		params.put(ParameterKey.CURRENCY, orderCurrency);
		// The store order id travels under the VAL key; the amount is sent as the given string,
		// unparsed.
		params.put(ParameterKey.VAL, appstoreOrderId);
		return EventTask.request(service, Config.PURCHASE_URL, params);
	}

	@Override
	protected void onPostExecute(Object result) {
		LogUtil.i("mytest", "purchase response-->" + result);
	}
}
