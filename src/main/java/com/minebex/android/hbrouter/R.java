package com.minebex.android.hbrouter;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {}

        public static final int hold=0x7f01002c;

        public static final int push_left_in=0x7f010034;

        public static final int push_right_in=0x7f010035;

        public static final int push_top_in=0x7f010036;

        public static final int push_top_out=0x7f010037;
    }

    public static final class string {
        private string() {}

        public static final int app_name=0x7f110065;

        public static final int no_login=0x7f1101b3;
    }

}
