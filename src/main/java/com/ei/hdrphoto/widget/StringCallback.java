/*
 * Callback that receives a new string value each time one is reported.
 */
package com.ei.hdrphoto.widget;

public interface StringCallback {

    public void onValueChanged(String str);
}
