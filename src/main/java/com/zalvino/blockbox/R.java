package com.zalvino.blockbox;

/** Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int transparent_color=0x7f040000;
    }
    public static final class drawable {
        public static final int bbcamera_background_footer=0x7f020000;
        public static final int bbcamera_button_cancel=0x7f020001;
        public static final int bbcamera_button_cancel_highlighted=0x7f020002;
        public static final int bbcamera_button_cancel_normal=0x7f020003;
        public static final int bbcamera_button_control_zoom_in=0x7f020004;
        public static final int bbcamera_button_control_zoom_in_highlighted=0x7f020005;
        public static final int bbcamera_button_control_zoom_in_normal=0x7f020006;
        public static final int bbcamera_button_control_zoom_out=0x7f020007;
        public static final int bbcamera_button_control_zoom_out_highlighted=0x7f020008;
        public static final int bbcamera_button_control_zoom_out_normal=0x7f020009;
        public static final int bbcamera_button_switch_camera=0x7f02000a;
        public static final int bbcamera_button_switch_camera_highlighted=0x7f02000b;
        public static final int bbcamera_button_switch_camera_normal=0x7f02000c;
        public static final int bbcamera_button_take_picture=0x7f02000d;
        public static final int bbcamera_button_take_picture_highlighted=0x7f02000e;
        public static final int bbcamera_button_take_picture_normal=0x7f02000f;
        public static final int bbmap_button_control_pan_current_position=0x7f020010;
        public static final int bbmap_button_control_pan_current_position_highlighted=0x7f020011;
        public static final int bbmap_button_control_pan_current_position_normal=0x7f020012;
        public static final int bbmap_button_control_zoom_in=0x7f020013;
        public static final int bbmap_button_control_zoom_in_highlighted=0x7f020014;
        public static final int bbmap_button_control_zoom_in_normal=0x7f020015;
        public static final int bbmap_button_control_zoom_out=0x7f020016;
        public static final int bbmap_button_control_zoom_out_highlighted=0x7f020017;
        public static final int bbmap_button_control_zoom_out_normal=0x7f020018;
        public static final int bbmap_button_testwalk=0x7f020019;
        public static final int bbmap_button_testwalk_highlighted=0x7f02001a;
        public static final int ic_launcher=0x7f02001b;
    }
    public static final class id {
        public static final int bbcamera_activity_button_cancel=0x7f070006;
        public static final int bbcamera_activity_button_switch_camera=0x7f070007;
        public static final int bbcamera_activity_button_take_picture=0x7f070005;
        public static final int bbcamera_activity_button_zoom_in=0x7f070003;
        public static final int bbcamera_activity_button_zoom_out=0x7f070004;
        public static final int bbcamera_activity_footer=0x7f070002;
        public static final int bbcamera_activity_layout=0x7f070000;
        public static final int bbcamera_activity_preview=0x7f070001;
        public static final int bbcamera_activity_progress_bar=0x7f070008;
        public static final int bbcamera_overlay_activity_overlay=0x7f070009;
    }
    public static final class layout {
        public static final int bbcamera_activity=0x7f030000;
        public static final int bbcamera_overlay_activity=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int bbuserinterface_see_through_dialog_style=0x7f060002;
    }
}
