package ru.pelraro.android.logger;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class string {
        public static int app_name=0x7f060000;
    }
    public static final class layout {
        public static int main=0x7f03001f;
    }
}
