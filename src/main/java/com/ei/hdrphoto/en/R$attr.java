/*
 * Gives integer IDs to nine attribute resources, each one distinct, from 0x7f010000 for
 * onStateDrawable up to 0x7f010008 for rightDrawable.
 */
package com.ei.hdrphoto.en;

public final class R$attr {
    public static final int btn_src=0x7f010003;
    public static final int checked=0x7f010002;
    public static final int leftDrawable=0x7f010007;
    public static final int max=0x7f010005;
    public static final int offStateDrawable=0x7f010001;
    public static final int onStateDrawable=0x7f010000;
    public static final int progress=0x7f010006;
    public static final int rightDrawable=0x7f010008;
    public static final int txt_src=0x7f010004;
}
