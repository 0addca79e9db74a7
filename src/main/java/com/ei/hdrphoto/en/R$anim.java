/*
 * Holds integer IDs for the app's animation resources, one public static final int per animation,
 * which other code passes to Android calls that load an animation by ID. All 26 values share the
 * upper half 0x7f04, and their lower halves run without a gap from 0x0000 for alpha_in to 0x0019
 * for zoom_exit, so no two animations share an ID.
 */
package com.ei.hdrphoto.en;

public final class R$anim {
    /**
     * These are compile-time constants, so Java copies their values into each calling class when
     * it compiles; a changed ID only reaches callers that are recompiled.
     */
    public static final int alpha_in=0x7f040000;
    public static final int alpha_out=0x7f040001;
    public static final int bottom_push_down_in=0x7f040002;
    public static final int bottom_push_down_out=0x7f040003;
    public static final int bottom_push_up_in=0x7f040004;
    public static final int bottom_push_up_out=0x7f040005;
    public static final int camera_focus_anim=0x7f040006;
    public static final int push_down_in=0x7f040007;
    public static final int push_down_out=0x7f040008;
    public static final int push_left_in=0x7f040009;
    public static final int push_left_out=0x7f04000a;
    public static final int push_right_in=0x7f04000b;
    public static final int push_right_out=0x7f04000c;
    public static final int push_up_in=0x7f04000d;
    public static final int push_up_out=0x7f04000e;
    public static final int share_alpha_enter_anim=0x7f04000f;
    public static final int share_content_enter_anim=0x7f040010;
    public static final int share_content_exit_anim=0x7f040011;
    public static final int share_oauth_anim_enter=0x7f040012;
    public static final int share_oauth_anim_exit=0x7f040013;
    public static final int share_platform_selector_anim_c=0x7f040014;
    public static final int share_platform_selector_anim_r=0x7f040015;
    public static final int trans_left_in=0x7f040016;
    public static final int trans_left_out=0x7f040017;
    public static final int zoom_enter=0x7f040018;
    public static final int zoom_exit=0x7f040019;
}
