package jp.belsatec.android.kottorin;

/**
 * 自動生成クラス
 *
 */
public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131034145;
        public static int purple_200 = 2131034842;
        public static int purple_500 = 2131034843;
        public static int purple_700 = 2131034844;
        public static int teal_200 = 2131034857;
        public static int teal_700 = 2131034858;
        public static int white = 2131034861;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
        public static int button_back_size = 2131099732;
        public static int menu_font_size = 2131100226;
        public static int menu_margin = 2131100227;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int andromeda = 2131165304;
        public static int backimage = 2131165307;
        public static int bgm_back = 2131165308;
        public static int black_angry = 2131165309;
        public static int black_kiri = 2131165310;
        public static int black_normal = 2131165311;
        public static int black_smile = 2131165312;
        public static int black_surprise = 2131165313;
        public static int black_wait = 2131165314;
        public static int border = 2131165315;
        public static int borderblue = 2131165316;
        public static int borderorange = 2131165317;
        public static int brick = 2131165318;
        public static int brown_angry = 2131165319;
        public static int brown_kiri = 2131165320;
        public static int brown_normal = 2131165321;
        public static int brown_smile = 2131165322;
        public static int brown_surprise = 2131165323;
        public static int brown_wait = 2131165324;
        public static int btn_indicator = 2131165329;
        public static int button_normal = 2131165334;
        public static int button_pressed = 2131165335;
        public static int green_angry = 2131165341;
        public static int green_kiri = 2131165342;
        public static int green_normal = 2131165343;
        public static int green_smile = 2131165344;
        public static int green_surprise = 2131165345;
        public static int green_wait = 2131165346;
        public static int ic_dashboard_black_24dp = 2131165356;
        public static int ic_home_black_24dp = 2131165357;
        public static int ic_launcher = 2131165359;
        public static int ic_launcher_background = 2131165360;
        public static int ic_launcher_foreground = 2131165361;
        public static int ic_notifications_black_24dp = 2131165369;
        public static int kurisaka_konabe = 2131165371;
        public static int maita_glad_0 = 2131165384;
        public static int maita_glad_1 = 2131165385;
        public static int maita_knock = 2131165386;
        public static int maita_sleep_0 = 2131165387;
        public static int maita_sleep_1 = 2131165388;
        public static int maita_walk_0 = 2131165389;
        public static int maita_walk_1 = 2131165390;
        public static int menu_back = 2131165401;
        public static int orange_angry = 2131165453;
        public static int orange_kiri = 2131165454;
        public static int orange_normal = 2131165455;
        public static int orange_smile = 2131165456;
        public static int orange_surprise = 2131165457;
        public static int orange_wait = 2131165458;
        public static int purple_angry = 2131165459;
        public static int purple_kiri = 2131165460;
        public static int purple_normal = 2131165461;
        public static int purple_smile = 2131165462;
        public static int purple_surprise = 2131165463;
        public static int purple_wait = 2131165464;
        public static int red_angry = 2131165465;
        public static int red_kiri = 2131165466;
        public static int red_normal = 2131165467;
        public static int red_smile = 2131165468;
        public static int red_surprise = 2131165469;
        public static int red_wait = 2131165470;
        public static int splash_anime = 2131165471;
        public static int title_back = 2131165473;
        public static int white_angry = 2131165476;
        public static int white_kiri = 2131165477;
        public static int white_normal = 2131165478;
        public static int white_smile = 2131165479;
        public static int white_surprise = 2131165480;
        public static int white_wait = 2131165481;
        public static int yellow_angry = 2131165482;
        public static int yellow_kiri = 2131165483;
        public static int yellow_normal = 2131165484;
        public static int yellow_smile = 2131165485;
        public static int yellow_surprise = 2131165486;
        public static int yellow_wait = 2131165487;
    }

    public static final class id {
        private id() {
        }

        public static int MainFrame = 2131230726;
        public static int MainLayout = 2131230727;
        public static int appname = 2131230803;
        public static int btnAbout = 2131230822;
        public static int btnBack = 2131230823;
        public static int btnGameStart = 2131230824;
        public static int btnReset = 2131230825;
        public static int btnSettings = 2131230826;
        public static int gameView = 2131230928;
        public static int ivSplashImage = 2131230958;
        public static int konabeFrame = 2131230961;
        public static int konabetext = 2131230962;
        public static int layoutBgm = 2131230965;
        public static int llSettings = 2131230974;
        public static int textBgm = 2131231185;
        public static int tglBgmOn = 2131231200;
        public static int tvKonabe = 2131231217;
        public static int tvTitle = 2131231218;
        public static int version = 2131231224;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 2131427356;
        public static int activity_splash = 2131427357;
        public static int fragment_about = 2131427374;
        public static int fragment_main_menu = 2131427375;
        public static int fragment_settings = 2131427376;
    }

    public static final class raw {
        private raw() {
        }

        public static int chain = 2131623936;
        public static int dontmove = 2131623937;
        public static int game = 2131623938;
        public static int gameover = 2131623939;
        public static int gethiscore = 2131623940;
        public static int kottorin = 2131623941;
        public static int multiple = 2131623942;
        public static int nextstage = 2131623943;
        public static int nyan = 2131623944;
        public static int nyannyannyan = 2131623945;
        public static int nyaunyau = 2131623946;
        public static int pippi = 2131623947;
        public static int stageclear = 2131623948;
        public static int start = 2131623949;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131689500;
        public static int elapsed_time = 2131689520;
        public static int gethiscore = 2131689526;
        public static int lbl_about = 2131689530;
        public static int lbl_about_title = 2131689531;
        public static int lbl_back = 2131689532;
        public static int lbl_bgm = 2131689533;
        public static int lbl_chara_design = 2131689534;
        public static int lbl_confirm = 2131689535;
        public static int lbl_data_reset = 2131689536;
        public static int lbl_game_no = 2131689537;
        public static int lbl_game_start = 2131689538;
        public static int lbl_konabe_name = 2131689539;
        public static int lbl_menu = 2131689540;
        public static int lbl_nowloading = 2131689541;
        public static int lbl_ranking = 2131689542;
        public static int lbl_settings = 2131689543;
        public static int lbl_settings_title = 2131689544;
        public static int mes_konabe_summary = 2131689583;
        public static int mes_score_reset = 2131689584;
        public static int share = 2131689658;
        public static int title = 2131689662;
        public static int title_gethiscore = 2131689663;
        public static int tweetmes = 2131689664;
    }

    public static final class style {
        private style() {
        }

        public static int AppBaseTheme = 2131755019;
        public static int AppTheme = 2131755020;
        public static int Theme_Kottorin = 2131755561;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
    }
}
