package com.netease.nimlib.fusionstorage;

public final class R {

    private R() {
    }

    public static final class string {
        public static int app_name = 2131951763;

        private string() {
        }
    }
}
