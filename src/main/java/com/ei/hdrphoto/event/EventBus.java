/*
 * Keeps, for each EventType, a list of listeners in registration order and calls every one of them
 * when that type is fired, passing null data.
 */
package com.ei.hdrphoto.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @ClassName: EventBus
 * @Description: 事件总线
 */
public final class EventBus {

	/**
	 * 监听器容器
	 */
	private Map<EventType, List<EventListener>> listeners = null;

	{
		listeners = new ConcurrentHashMap<EventType, List<EventListener>>();
	}

	/*
	 * 注册监听器
	 */
	public final boolean register(EventType type, EventListener listener) {

		// 如果监听器句柄为空
		if (null == listener) {
			return false;
		}

		// 如果类型已注册过
		if (listeners.containsKey(type)) {
			// Duplicates are kept, so a listener registered twice is called twice per fire.
			listeners.get(type).add(listener);
		} else {
			List<EventListener> chain = new ArrayList<EventListener>();
			chain.add(listener);
			listeners.put(type, chain);
		}

		return true;
	}

	/*
	 * 事件触发
	 */
	public final boolean fire(EventType type) {

		// 如果容器未初始化
		if (null == listeners) {
			return false;
		}

		// 如果监听器存在
		if (listeners.containsKey(type)) {
			for (EventListener l : listeners.get(type)) {
				l.onEvent(type, null);
			}
		}

		// True whether or not any listener was registered for the type.
		return true;
	}
}
