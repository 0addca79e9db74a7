/*
 * Names the app's dimension resources by integer ID. A caller passes one of these to a resource
 * lookup to get a size, so each constant is an ID and not a measurement in pixels. The 34 IDs
 * share the upper half 0x7f07 and fill the lower range 0x0000 to 0x0021, with no gap and no
 * repeat.
 */
package com.ei.hdrphoto.en;

public final class R$dimen {
    /**
     * These first two lines break the name order of the rest: home_btn_padding holds 0x7f070020
     * and main_bottom_btn_padding holds 0x7f07001f, the two IDs just below the highest. From
     * camera_album_thumbnail_height on, the lines are in name order.
     */
    public static final int home_btn_padding=0x7f070020;
    public static final int main_bottom_btn_padding=0x7f07001f;
    public static final int camera_album_thumbnail_height=0x7f07001c;
    public static final int camera_album_thumbnail_width=0x7f07001b;
    public static final int fx_preview_names_text_size=0x7f07001d;
    public static final int progress_dialog_text_size=0x7f07001e;
    public static final int share_album_name_text_size=0x7f070019;
    public static final int share_album_panel_item_imagesize=0x7f070015;
    public static final int share_description_height=0x7f070011;
    public static final int share_description_top_margin=0x7f070012;
    public static final int share_description_top_margin_small=0x7f070013;
    public static final int share_layout_margin_top=0x7f07001a;
    public static final int share_preview_bottompadding=0x7f070005;
    public static final int share_preview_image_height=0x7f070000;
    public static final int share_preview_image_leftpadding=0x7f070006;
    public static final int share_preview_image_padding=0x7f070007;
    public static final int share_preview_image_width=0x7f070001;
    public static final int share_preview_inf_left_margin=0x7f07000d;
    public static final int share_preview_inf_top_margin=0x7f07000c;
    public static final int share_preview_inf_top_margin_flickr=0x7f07000b;
    public static final int share_preview_inner_padding=0x7f070008;
    public static final int share_preview_label_left_margin=0x7f07000a;
    public static final int share_preview_leftpadding=0x7f070003;
    public static final int share_preview_rightpadding=0x7f070004;
    public static final int share_preview_text_size=0x7f070009;
    public static final int share_preview_toppadding=0x7f070002;
    public static final int share_public_item_margin=0x7f070014;
    public static final int share_setting_loge_left_padding=0x7f070018;
    public static final int share_setting_signin_right_padding=0x7f070017;
    public static final int share_spinner_left_margin=0x7f07000e;
    public static final int share_spinner_right_margin=0x7f07000f;
    public static final int share_spinner_text_drawable_padding=0x7f070016;
    public static final int share_spinner_top_margin=0x7f070010;
    /**
     * slider_thumb_offset, at 0x7f070021, has the highest ID in the class.
     */
    public static final int slider_thumb_offset=0x7f070021;
}
