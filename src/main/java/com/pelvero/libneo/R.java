package com.pelvero.libneo;

public final class R {

    private R() {

    }

    public static final class xml {
        private xml() {
        }
        public static final int file_paths = 2131689472;
    }

    public static final class style {
        private style() {
        }

        public static final int ActionSheetDialogStyle = 2131558400;
        public static final int EMATransparent = 2131558568;
        public static final int EmaDialog = 2131558569;
        public static final int EmaProgressDialog = 2131558570;
        public static final int newDialog = 2131558775;
    }

    public static final class string {
        private string() {

        }

        public static final int ad_adjust = 2131492903;
        public static final int ad_facebook = 2131492904;
        public static final int ad_firebase = 2131492905;
        public static final int adjustinfo1 = 2131492906;
        public static final int adjustinfo2 = 2131492907;
        public static final int adjustinfo3 = 2131492908;
        public static final int adjustinfo4 = 2131492909;
        public static final int adjustsecretId = 2131492910;
        public static final int adjusttoken = 2131492911;

        public static final int app_name = 2131492912;
        public static final int back = 2131492913;
        public static final int close = 2131492914;
        public static final int com_twitter_sdk_android_CONSUMER_KEY = 2131492915;
        public static final int com_twitter_sdk_android_CONSUMER_SECRET = 2131492916;
        public static final int confirm = 2131492958;
        public static final int confirm_text1 = 2131492959;
        public static final int confirm_text2 = 2131492960;
        public static final int confirm_text3 = 2131492961;
        public static final int confirm_text4 = 2131492962;
        public static final int ema_account_null = 2131492966;
        public static final int ema_activation = 2131492967;
        public static final int ema_bindcode = 2131492968;
        public static final int ema_bindemail = 2131492969;
        public static final int ema_bindemailtext1 = 2131492970;
        public static final int ema_bindemailtext2 = 2131492971;
        public static final int ema_bindemailtext3 = 2131492972;
        public static final int ema_bindemailtext4 = 2131492973;
        public static final int ema_cancel = 2131492974;
        public static final int ema_claimreward = 2131492975;
        public static final int ema_code_null = 2131492976;
        public static final int ema_email_null = 2131492977;
        public static final int ema_errortext = 2131492978;
        public static final int ema_exit = 2131492979;
        public static final int ema_exit_text = 2131492980;
        public static final int ema_getbindcode = 2131492981;
        public static final int ema_gift = 2131492982;
        public static final int ema_has_update = 2131492983;
        public static final int ema_login_Expired = 2131492984;
        public static final int ema_login_success = 2131492985;
        public static final int ema_new_email = 2131492986;
        public static final int ema_new_password = 2131492987;
        public static final int ema_no_gadid = 2131492988;
        public static final int ema_no_login = 2131492989;
        public static final int ema_nocan_share = 2131492990;
        public static final int ema_not_email = 2131492991;
        public static final int ema_ok = 2131492992;
        public static final int ema_password = 2131492993;
        public static final int ema_refreshcode = 2131492994;
        public static final int ema_rewardtext = 2131492995;
        public static final int ema_rewardtext2 = 2131492996;
        public static final int ema_rewardtext3 = 2131492997;
        public static final int ema_rewardtext4 = 2131492998;
        public static final int ema_rewardtext5 = 2131492999;
        public static final int ema_unNetwork = 2131493000;
        public static final int ema_update = 2131493001;
        public static final int ema_update_now = 2131493002;
        public static final int ema_update_success = 2131493003;
        public static final int ema_update_text = 2131493004;
        public static final int ema_update_tie = 2131493005;
        public static final int ema_updateaccount_text = 2131493006;
        public static final int ema_upgrade = 2131493007;
        public static final int ema_verifycode = 2131493008;
        public static final int facebook_app_id = 2131493009;

        public static final int fb_login_protocol_scheme = 2131493010;
        public static final int forgot_ok_text1 = 2131493013;
        public static final int forgot_ok_text2 = 2131493014;
        public static final int forgot_password = 2131493015;
        public static final int forgot_text = 2131493016;
        public static final int forgot_tiltle = 2131493017;
        public static final int log_in = 2131493047;
        public static final int login_guest = 2131493048;
        public static final int login_neo = 2131493049;
        public static final int login_quick = 2131493050;
        public static final int login_welcome = 2131493051;
        public static final int neo_text = 2131493052;
        public static final int ok = 2131493053;
        public static final int send = 2131493074;
        public static final int server_client_id = 2131493075;
        public static final int sign_up = 2131493076;
    }

    public static final class layout {
        private layout() {

        }

        public static final int ema_activity_login = 2131296291;
        public static final int ema_bind_reward = 2131296292;
        public static final int ema_bindemail = 2131296293;
        public static final int ema_dialoglayout = 2131296294;
        public static final int ema_forgot = 2131296295;
        public static final int ema_forgot_ok = 2131296296;
        public static final int ema_item = 2131296297;
        public static final int ema_loginneo = 2131296298;
        public static final int ema_logintext = 2131296299;
        public static final int ema_mylist = 2131296300;
        public static final int ema_share_layout = 2131296301;
        public static final int ema_signup = 2131296302;
        public static final int ema_slogin = 2131296303;
        public static final int ema_support_layout = 2131296304;
        public static final int ema_update = 2131296305;
        public static final int ema_update_signup = 2131296306;
        public static final int neo_notice = 2131296307;
    }

    public static final class id {
        private id() {

        }

        public static final int back_bind = 2131165219;
        public static final int back_forgot = 2131165220;
        public static final int back_forgot_ok = 2131165221;
        public static final int back_login = 2131165222;
        public static final int back_login_text = 2131165223;
        public static final int back_loginneo = 2131165224;
        public static final int back_reward = 2131165225;
        public static final int bind_email = 2131165227;
        public static final int bind_ok = 2131165228;
        public static final int bind_tiltle = 2131165229;
        public static final int checkBox = 2131165247;
        public static final int checkBoxneo = 2131165248;
        public static final int close_login = 2131165253;
        public static final int close_update = 2131165254;
        public static final int code_view = 2131165255;
        public static final int confirm = 2131165267;
        public static final int ema_twwitter_login_button = 2131165279;
        public static final int fl_back = 2131165287;
        public static final int forgot = 2131165289;
        public static final int forgot_ok = 2131165290;
        public static final int forgot_send = 2131165291;
        public static final int forgot_text = 2131165292;
        public static final int forgot_tiltle = 2131165293;
        public static final int forgotemail = 2131165294;
        public static final int forgotok_email = 2131165295;
        public static final int forgotok_text1 = 2131165296;
        public static final int forgotok_text2 = 2131165297;
        public static final int forgotok_tiltle = 2131165298;
        public static final int imageView = 2131165310;
        public static final int input_arrow = 2131165313;
        public static final int input_select_list = 2131165314;
        public static final int input_select_listlayout = 2131165315;
        public static final int input_selectitem_account = 2131165316;
        public static final int input_selectitem_delete = 2131165317;
        public static final int input_selectitem_item = 2131165318;
        public static final int ll_dialog = 2131165328;
        public static final int log_in_neo = 2131165330;
        public static final int login_fb = 2131165331;
        public static final int login_gg = 2131165332;
        public static final int login_guest = 2131165333;
        public static final int login_neo = 2131165334;
        public static final int login_neo_tiltle = 2131165335;
        public static final int login_quick = 2131165336;
        public static final int login_textweb = 2131165337;
        public static final int login_tw = 2131165338;
        public static final int neo_close = 2131165345;
        public static final int neo_email = 2131165346;
        public static final int neo_noticeweb = 2131165347;
        public static final int neo_password = 2131165348;
        public static final int neo_progressbar = 2131165349;
        public static final int neo_text = 2131165350;
        public static final int pb_progress_bar = 2131165361;
        public static final int quicktext1 = 2131165365;
        public static final int reward_email = 2131165368;
        public static final int reward_ok = 2131165369;
        public static final int reward_text1 = 2131165370;
        public static final int reward_text2 = 2131165371;
        public static final int reward_tiltle = 2131165372;
        public static final int sign_email = 2131165395;
        public static final int sign_password = 2131165396;
        public static final int sign_up = 2131165397;
        public static final int signcode_view = 2131165398;
        public static final int signverify_code = 2131165399;
        public static final int support_progressBar = 2131165411;
        public static final int support_text = 2131165412;
        public static final int terms_text1 = 2131165417;
        public static final int terms_text2 = 2131165418;
        public static final int terms_text3 = 2131165419;
        public static final int terms_text4 = 2131165420;
        public static final int textView = 2131165425;
        public static final int textView2 = 2131165426;
        public static final int textView4 = 2131165427;
        public static final int textView5 = 2131165428;
        public static final int textView6 = 2131165429;
        public static final int textView7 = 2131165430;
        public static final int tv_close = 2131165437;
        public static final int update_confirm = 2131165477;
        public static final int update_neo_tiltle = 2131165478;
        public static final int update_now = 2131165479;
        public static final int upgrade_text = 2131165480;
        public static final int verify_code = 2131165482;
        public static final int web_layout = 2131165486;
        public static final int wv_login = 2131165491;
        public static final int wv_progressbar = 2131165492;
    }

    public static final class drawable {
        private drawable() {

        }

        public static final int back = 2131099733;
        public static final int backgroud = 2131099734;
        public static final int button_shape_normal = 2131099735;
        public static final int button_shape_pressed = 2131099736;
        public static final int button_styles = 2131099737;
        public static final int checkbox_styles = 2131099738;
        public static final int delet = 2131099781;
        public static final int dropdown = 2131099782;
        public static final int dropup = 2131099783;
        public static final int edittext_round_bg = 2131099784;
        public static final int ema_loading = 2131099785;
        public static final int fb_icon = 2131099786;
        public static final int gg_icon = 2131099787;
        public static final int ic_menu_back = 2131099791;
        public static final int item_backgroud = 2131099792;
        public static final int neo_logo = 2131099796;
        public static final int no_in = 2131099797;
        public static final int on_in = 2131099810;
        public static final int tw_icon = 2131099918;
    }

    public static final class color {
        private color() {

        }

        public static final int colorBlack = 2130968623;
        public static final int colorGreenlight = 2130968624;
        public static final int colorMediumSeaGreen = 2130968625;
        public static final int neo_dark_color = 2130968676;
        public static final int neo_text_color = 2130968677;
        public static final int skyblue = 2130968695;
        public static final int transparent = 2130968704;
        public static final int white = 2130968728;
    }

    public static final class anim {
        private anim() {

        }

        public static final int progressbar = 2130771983;
    }
}
