/*
 * Assigns integer IDs to the app's color resources. Code hands one of these to a resource lookup
 * to get a color, because the constant is an ID and not a color value.
 */
package com.ei.hdrphoto.en;

public final class R$color {
    /**
     * The 25 IDs fill 0x7f060000 to 0x7f060018 without a gap. The lines are sorted by name, not by
     * ID, so white, declared last, holds the lowest ID, 0x7f060000.
     */
    public static final int black=0x7f060001;
    public static final int blog_item_count_info=0x7f06000c;
    public static final int blog_item_nick_name=0x7f06000b;
    public static final int blue=0x7f060009;
    public static final int crop_line_color=0x7f06000d;
    public static final int dark_blue=0x7f060007;
    public static final int dark_orange=0x7f060003;
    public static final int default_bg=0x7f06000a;
    public static final int dialog_bordor_color=0x7f060016;
    public static final int dialog_content_color=0x7f060015;
    public static final int dialog_title_color=0x7f060014;
    public static final int export_backtotop_n=0x7f060018;
    public static final int export_backtotop_p=0x7f060017;
    public static final int gray=0x7f060006;
    public static final int green=0x7f060008;
    public static final int half_transparent=0x7f06000e;
    public static final int light_orange=0x7f060004;
    public static final int percent_20_transparent=0x7f060011;
    public static final int percent_70_transparent=0x7f06000f;
    public static final int percent_90_transparent=0x7f060010;
    public static final int share_nocolor=0x7f060013;
    public static final int share_text_color=0x7f060012;
    public static final int title_blue=0x7f060002;
    public static final int transparent=0x7f060005;
    public static final int white=0x7f060000;
}
