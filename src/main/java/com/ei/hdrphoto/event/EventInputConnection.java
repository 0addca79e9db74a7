/*
 * An input connection that forwards committed text and key events to the target view when that
 * view implements EventListener, packing each into a HashMap under "sChar" or "keyEvent".
 */
package com.ei.hdrphoto.event;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import java.util.HashMap;

/** 
 * @ClassName: EventInputConnection
 * @Description: 事件输入连接类
 */
public final class EventInputConnection extends BaseInputConnection {
    
    /**
     * 事件监听器句柄
     */
    private EventListener listener;
    
    public EventInputConnection(View targetView) {
        // false selects the non-full-editor mode of BaseInputConnection.
        super(targetView, false);
        
        // For any other view the listener stays null and events are dropped, apart from the
        // default key dispatch.
        if (targetView instanceof EventListener) {
            listener = (EventListener) targetView;
        }
    }

    @Override
    public final boolean commitText(CharSequence text, int newCursorPosition) {
        
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("sChar", text != null ? text.toString() : null);
        
        if (null != listener) {
            listener.onEvent(EventType.EN_COMMIT_TEXT, data);
        }

        // Reports success without inserting the text anywhere itself.
        return true;
    }

    @Override
    public final boolean sendKeyEvent(KeyEvent event) {

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("keyEvent", event);
        
        if (null != listener) {
            listener.onEvent(EventType.EN_SEND_KEY_EVENT, data);
        }

        // The key event is still sent to the view by the base class after the listener sees it.
        return super.sendKeyEvent(event);
    }
}
