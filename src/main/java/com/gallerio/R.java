package com.gallerio;

public final class R {
    public static final class array {
        public static final int fileEndingAudio=0x7f050000;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;

        public static final int primaryTextColor=0x7f010001;

        public static final int secondaryTextColor=0x7f010002;

        public static final int keywords=0x7f010003;

        public static final int refreshInterval=0x7f010004;
    }
    public static final class color {
        public static final int translucent_red=0x7f040000;

        public static final int c_white=0x7f040001;
    }
    public static final class drawable {
        public static final int audio=0x7f020000;

        public static final int audioicon=0x7f020001;

        public static final int audioicon_sm=0x7f020002;

        public static final int audioicon_st=0x7f020003;

        public static final int folder=0x7f020004;

        public static final int quit=0x7f020005;

        public static final int uponelevel=0x7f020006;
    }
    public static final class id {
        public static final int subactivity_edit_returnvalue=0x7f080000;

        public static final int subactivity_cmd_return=0x7f080001;

        public static final int LinearLayout01=0x7f080002;

        public static final int ad=0x7f080003;

        public static final int play=0x7f080004;

        public static final int play2=0x7f080005;

        public static final int play3=0x7f080006;

        public static final int play4=0x7f080007;

        public static final int play5=0x7f080008;

        public static final int play6=0x7f080009;

        public static final int play7=0x7f08000a;
    }
    public static final class layout {
        public static final int blah=0x7f030000;

        public static final int file_row=0x7f030001;

        public static final int filenameinput=0x7f030002;

        public static final int main=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f060001;

        public static final int play_label=0x7f060002;

        public static final int play_label2=0x7f060003;

        public static final int play_label3=0x7f060004;

        public static final int play_label4=0x7f060005;

        public static final int play_label5=0x7f060006;

        public static final int stop_label=0x7f060007;

        public static final int menu_new_folder=0x7f060008;

        public static final int dirnameinput_cmd_return=0x7f060009;

        public static final int dirnameinput_hint=0x7f06000a;

        public static final int up_one_level=0x7f06000b;

        public static final int current_dir=0x7f06000c;

        public static final int hello=0x7f060000;
    }
    public static final class style {
        public static final int MyTheme=0x7f070000;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor=0;

        public static final int com_admob_android_ads_AdView_primaryTextColor=1;

        public static final int com_admob_android_ads_AdView_secondaryTextColor=2;

        public static final int com_admob_android_ads_AdView_keywords=3;

        public static final int com_admob_android_ads_AdView_refreshInterval=4;
    }
}
