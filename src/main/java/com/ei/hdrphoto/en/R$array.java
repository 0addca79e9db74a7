/*
 * Maps names of array resources to integer IDs that all share the upper half 0x7f08, with 18
 * distinct lower halves from 0x0000 to 0x0011.
 */
package com.ei.hdrphoto.en;

public final class R$array {
    public static final int UMageList=0x7f080008;
    public static final int UMgenderList=0x7f080009;
    /**
     * IDs follow their own order, not the order of declaration: the five fx_ids take 0x7f08000d to
     * 0x7f080011, while the five fx_names take 0x7f080000 to 0x7f080004.
     */
    public static final int fx_ids_1=0x7f08000d;
    public static final int fx_ids_2=0x7f08000e;
    public static final int fx_ids_3=0x7f08000f;
    public static final int fx_ids_4=0x7f080010;
    public static final int fx_ids_5=0x7f080011;
    public static final int fx_names_1=0x7f080000;
    public static final int fx_names_2=0x7f080001;
    public static final int fx_names_3=0x7f080002;
    public static final int fx_names_4=0x7f080003;
    public static final int fx_names_5=0x7f080004;
    public static final int share_pic_quality_name=0x7f080005;
    public static final int share_pic_quality_values=0x7f080006;
    public static final int start_options_names=0x7f080007;
    /**
     * text_frames_rects, declared last, holds 0x7f08000b, between text_frames_bm and
     * text_frames_colors.
     */
    public static final int text_frames_bm=0x7f08000a;
    public static final int text_frames_colors=0x7f08000c;
    public static final int text_frames_rects=0x7f08000b;
}
