package com.evsanex.mir2;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int heiping1=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int tiaoguo=0x7f020002;
    }
    public static final class string {
        public static final int app_name=0x7f030000;
        public static final int quit_no=0x7f030003;
        public static final int quit_ok=0x7f030002;
        public static final int quit_title=0x7f030001;
    }
}
