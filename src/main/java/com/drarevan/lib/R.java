package com.drarevan.lib;

public final class R {
    public static final class attr {
        public static final int cb_typeface=0x7f010033;
        public static final int depressedBackground=0x7f010032;
        public static final int depressedImageState=0x7f010034;
        public static final int typeface=0x7f010035;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a000e;
        public static final int activity_vertical_margin=0x7f0a000f;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02005a;
    }
    public static final class id {
        public static final int action_settings=0x7f070065;
    }
    public static final class layout {
        public static final int activity_image_picker=0x7f030002;
    }
    public static final class menu {
        public static final int image_picker=0x7f0b0000;
    }
    public static final class string {
        public static final int action_settings=0x7f05003c;
        public static final int app_name=0x7f05003a;
        public static final int hello_world=0x7f05003d;
        public static final int title_activity_image_picker=0x7f05003b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090007;
        public static final int AppTheme=0x7f090008;
        public static final int Theme_Transparent=0x7f090009;
    }
    public static final class styleable {
        public static final int[] CustomButton={
							0x7f010032, 0x7f010033
						};
        public static final int CustomButton_cb_typeface = 1;
        public static final int CustomButton_depressedBackground = 0;
        public static final int[] CustomImageButton={
							0x7f010034
						};
        public static final int CustomImageButton_depressedImageState = 0;
        public static final int[] CustomTextView={
							0x7f010035
						};
        public static final int CustomTextView_typeface = 0;
    };
}
