package com.ei.hdrphoto.event;

/** 
 * @ClassName: EventBusHolder
 * @Description: 事件总线持有者
 */
public final class EventBusHolder {
    
    /**
     * 总线句柄
     */
    public static EventBus bus = null;

    /**
     * 初始化总线
     */
    public static void init() {
        // Replaces any existing bus, so listeners registered on the previous instance are dropped.
        bus = new EventBus();
    }
}
