package com.ixtafen.analytics.event;

public final class R {
    private R() {
    }

    public static final class layout {
        public static int debugger_conifg_edit_dialog = 2131623996;

        private layout() {
        }
    }
}
