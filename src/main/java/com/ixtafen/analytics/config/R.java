package com.ixtafen.analytics.config;

public final class R {
    private R() {
    }

    public static final class id {
        public static int content = 2131427597;
        public static int value = 2131428542;

        private id() {
        }
    }

    public static final class layout {
        public static int debugger_conifg_edit_dialog = 2131623996;
        public static int debugger_item_config = 2131623997;

        private layout() {
        }
    }

    public static final class raw {
        public static int ew_default_config = 2131886085;

        private raw() {
        }
    }
}
