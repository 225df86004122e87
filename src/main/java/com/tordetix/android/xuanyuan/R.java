package com.tordetix.android.xuanyuan;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int icon=0x7f010000;

        private drawable() {}
    }
    public static final class id {
        public static final int main_layout=0x7f020000;

        private id() {}
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int textviewcontent=0x7f030001;

        private layout() {}
    }
    public static final class raw {
        public static final int raw=0x7f040000;

        private raw() {}
    }
    public static final class string {
        public static final int app_name=0x7f050000;

        private string() {}
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int Theme_UPPay=0x7f060002;

        private style() {}
    }
    public static final class xml {
        public static final int network_security_config=0x7f070000;

        private xml() {}
    }
}
