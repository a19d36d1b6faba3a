/*
 * Event task whose extra request fields come from parsing the params string with
 * TrackServiceImpl.parseKeyAndValueToMap.
 */
package com.fenterel.track.service.impl;

import java.util.Map;

/**
 * 带扩展参数(JSON)的事件追踪
 */
class ParamsEventTask extends EventTask {
	private String params;

	ParamsEventTask(TrackServiceImpl tracksdk, String params, int eventType, String eventName) {
		super(tracksdk, eventType, eventName);
		this.params = params;
	}

	@Override
	Map extraParams() {
		return TrackServiceImpl.parseKeyAndValueToMap(params);
	}
}
