package com.ixtafen.dialog.rate;

public final class R {
    private R() {}

    public static final class dimen {
        public static int ixtafen_lib_rate_dp_16 = 0x7f0700e3;
        public static int ixtafen_lib_rate_dp_8 = 0x7f0700e4;
        public static int ixtafen_lib_rate_sp_12 = 0x7f0700e5;
        public static int ixtafen_lib_rate_sp_14 = 0x7f0700e6;
        public static int ixtafen_lib_rate_sp_16 = 0x7f0700e7;
        public static int ixtafen_lib_rate_sp_8 = 0x7f0700e8;

        private dimen() {}
    }

    public static final class drawable {
        public static int ixtafen_lib_rate_bt_bg = 0x7f080144;
        public static int ixtafen_lib_rate_dialog_bg = 0x7f080145;
        public static int ixtafen_lib_rate_ic_close = 0x7f080146;
        public static int ixtafen_lib_rate_ic_rate_off = 0x7f080147;
        public static int ixtafen_lib_rate_ic_rate_on = 0x7f080148;
        public static int ixtafen_lib_rate_img_hand = 0x7f080149;
        public static int ixtafen_lib_rate_img_rate = 0x7f08014a;
        public static int ixtafen_lib_rate_ratingbar_bg = 0x7f08014b;

        private drawable() {}
    }

    public static final class id {
        public static int btRate = 0x7f0b00dd;
        public static int conLayout = 0x7f0b0108;
        public static int ivClose = 0x7f0b0228;
        public static int ivHand = 0x7f0b0229;
        public static int ratingBar = 0x7f0b03c5;
        public static int tvTip = 0x7f0b0484;

        private id() {}
    }

    public static final class layout {
        public static int ixtafen_lib_rate_layout = 0x7f0e0069;

        private layout() {}
    }

    public static final class string {
        public static int ixtafen_lib_rate_bt = 0x7f1300f3;
        public static int ixtafen_lib_rate_tip = 0x7f1300f4;
        public static int ixtafen_lib_rate_title = 0x7f1300f5;

        private string() {}
    }

    public static final class style {
        public static int IxtafenRateDialog = 0x7f14013b;
        public static int IxtafenRateRatingBar = 0x7f14013c;

        private style() {}
    }
}
