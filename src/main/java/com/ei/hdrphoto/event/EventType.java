package com.ei.hdrphoto.event;

/** 
 * @ClassName: EventType
 * @Description: 事件类型
 */
public enum EventType {

    /**
     * 提交输入字符事件
     */
    EN_COMMIT_TEXT,
    
    /**
     * 发送键盘事件
     */
    EN_SEND_KEY_EVENT,
    
    /**
     * 显示输入法事件
     */
    EN_SHOW_IUPUT,
    
    /**
     * 隐藏输入法事件
     */
    EN_HIDE_INPUT;
}
