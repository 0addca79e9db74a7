package com.ei.hdrphoto.event;

import java.util.HashMap;

/**
 * @ClassName: EventListener
 * @Description: 事件监听器
 */
public interface EventListener {

	/**
	 * @param type
	 * @param data
	 * @Function: onEvent
	 * @Description: 事件触发方法
	 */
	void onEvent(EventType type, HashMap<String, Object> data);
}
