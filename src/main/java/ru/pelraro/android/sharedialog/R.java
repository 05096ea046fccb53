package ru.pelraro.android.sharedialog;

public final class R {

    public static final class style {
        public static int AnimationDialog=0x7f080000;
        public static int CustomRatingBar=0x7f080001;
    }

    public static final class string {
        public static int api_rate_method=0x7f060010;
        public static int application_name=0x7f060009;
        public static int base_uri=0x7f06000e;
        public static int base_uri_for_test=0x7f06000f;
        public static int cancel_rate=0x7f06000d;
        public static int ok=0x7f06000a;
        public static int platform=0x7f060011;
        public static int rate_app=0x7f06000b;
        public static int rate_comment=0x7f060002;
        public static int rate_five=0x7f060008;
        public static int rate_four=0x7f060007;
        public static int rate_one=0x7f060004;
        public static int rate_three=0x7f060006;
        public static int rate_title=0x7f060001;
        public static int rate_two=0x7f060005;
        public static int rate_zero=0x7f060003;
        public static int redirect_to_play_store=0x7f060012;
        public static int send_rate=0x7f06000c;
    }

    public static final class layout {
        public static int enter_message_dialog=0x7f030005;
        public static int layout_rate_dialog=0x7f03001d;
        public static int sharing_list_item_view=0x7f030025;
    }

    public static final class id {
        public static int editTextContainer=0x7f050064;
        public static int messageBox=0x7f050017;
        public static int rateComment=0x7f050066;
        public static int rateTitle=0x7f050065;
        public static int rate_app=0x7f050062;
        public static int ratingBar=0x7f050063;
        public static int socialNetworkIcon=0x7f05006f;
        public static int socialNetworkName=0x7f050070;
    }

    public static final class drawable {
        public static int facebook=0x7f02006d;
        public static int odnoklassniki=0x7f020098;
        public static int rating_bar_bg=0x7f02009c;
        public static int shadow=0x7f0200a9;
        public static int star_background_empty=0x7f0200bd;
        public static int star_background_full=0x7f0200be;
        public static int star_empty=0x7f0200bf;
        public static int star_full=0x7f0200c0;
        public static int twitter=0x7f0200d3;
        public static int vkontakte=0x7f0200d7;
    }

    public static final class color {
        public static int container_bkg_color=0x7f070000;
        public static int gradient_start_color=0x7f070001;
    }
}
