package jp.dorrevex.casual.bamboohunting;

/**
 * Wrapper class holding resources ids
 */
public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int bad = 0x7f020000;
		public static final int bamboo0 = 0x7f020001;
		public static final int bamboo0_cut = 0x7f020002;
		public static final int bamboo0_head = 0x7f020003;
		public static final int bamboo1 = 0x7f020004;
		public static final int bamboo1_cut = 0x7f020005;
		public static final int bamboo1_head = 0x7f020006;
		public static final int bamboo2 = 0x7f020007;
		public static final int bamboo2_cut = 0x7f020008;
		public static final int bamboo2_head = 0x7f020009;
		public static final int bamboo3 = 0x7f02000a;
		public static final int bamboo3_cut = 0x7f02000b;
		public static final int bamboo3_head = 0x7f02000c;
		public static final int bamboo4 = 0x7f02000d;
		public static final int bamboo4_cut = 0x7f02000e;
		public static final int bamboo4_head = 0x7f02000f;
		public static final int bamboo_ground = 0x7f020010;
		public static final int bg = 0x7f020011;
		public static final int button_close = 0x7f020012;
		public static final int button_end = 0x7f020013;
		public static final int button_other = 0x7f020014;
		public static final int button_ranking = 0x7f020015;
		public static final int button_retry = 0x7f020016;
		public static final int button_return = 0x7f020017;
		public static final int button_start = 0x7f020018;
		public static final int button_title = 0x7f020019;
		public static final int cut = 0x7f02001a;
		public static final int excellent = 0x7f02001b;
		public static final int fantastic = 0x7f02001c;
		public static final int follow_me = 0x7f02001d;
		public static final int good = 0x7f02001e;
		public static final int great = 0x7f02001f;
		public static final int header = 0x7f020020;
		public static final int help1 = 0x7f020021;
		public static final int help2 = 0x7f020022;
		public static final int help3 = 0x7f020023;
		public static final int help4 = 0x7f020024;
		public static final int help5 = 0x7f020025;
		public static final int icon = 0x7f020026;
		public static final int icon_help = 0x7f020027;
		public static final int icon_sound_off = 0x7f020028;
		public static final int icon_sound_on = 0x7f020029;
		public static final int icon_twitter = 0x7f02002a;
		public static final int icon_vib_off = 0x7f02002b;
		public static final int icon_vib_on = 0x7f02002c;
		public static final int kaguya = 0x7f02002d;
		public static final int kirakira = 0x7f02002e;
		public static final int logo = 0x7f02002f;
		public static final int man = 0x7f020030;
		public static final int nice = 0x7f020031;
		public static final int op = 0x7f020032;
		public static final int op_bottom = 0x7f020033;
		public static final int op_kaguya = 0x7f020034;
		public static final int dorrevex = 0x7f020035;
		public static final int result = 0x7f020036;
		public static final int stage_window = 0x7f020037;
		public static final int start = 0x7f020038;
		public static final int title = 0x7f020039;
		public static final int ufo1 = 0x7f02003a;
		public static final int ufo2 = 0x7f02003b;
		public static final int wonderful = 0x7f02003c;
	}

	public static final class id {
		public static final int AdWebViewFrame = 0x7f06000c;
		public static final int FrameLayout = 0x7f06001c;
		public static final int FrameLayout1 = 0x7f060000;
		public static final int RelativeLayout = 0x7f060006;
		public static final int adFooter = 0x7f060002;
		public static final int adView = 0x7f060013;
		public static final int ad_banner = 0x7f06000d;
		public static final int bigAdLayout = 0x7f060019;
		public static final int bigBanner = 0x7f06001a;
		public static final int body = 0x7f060026;
		public static final int btAdClose = 0x7f06001b;
		public static final int btLine1 = 0x7f06002b;
		public static final int btLine2 = 0x7f06002e;
		public static final int btOther = 0x7f060014;
		public static final int btRetry = 0x7f060018;
		public static final int btTitle = 0x7f060017;
		public static final int btView = 0x7f060016;
		public static final int btnEnd = 0x7f060030;
		public static final int btnHelp = 0x7f060024;
		public static final int btnOther = 0x7f06002f;
		public static final int btnRanking = 0x7f06002d;
		public static final int btnReturn = 0x7f06000b;
		public static final int btnSound = 0x7f060023;
		public static final int btnStart = 0x7f06002c;
		public static final int btnTwitter = 0x7f060025;
		public static final int btnVib = 0x7f060022;
		public static final int buttonLayout = 0x7f06002a;
		public static final int followMe = 0x7f060021;
		public static final int footer = 0x7f060031;
		public static final int gameBanner = 0x7f060004;
		public static final int head1 = 0x7f06000f;
		public static final int head2 = 0x7f060010;
		public static final int head3 = 0x7f060011;
		public static final int header = 0x7f060020;
		public static final int listOwner = 0x7f06000e;
		public static final int logo = 0x7f060027;
		public static final int mainLayout = 0x7f06001e;
		public static final int mainView = 0x7f060001;
		public static final int openingView = 0x7f060005;
		public static final int parentLayout = 0x7f06001d;
		public static final int ranking = 0x7f06000a;
		public static final int rankingLayout = 0x7f060009;
		public static final int scoreList = 0x7f060012;
		public static final int selfApps = 0x7f06001f;
		public static final int spacer = 0x7f060003;
		public static final int txtChallengeCount = 0x7f060028;
		public static final int txtCopyright = 0x7f060032;
		public static final int txtHiScore = 0x7f060029;
		public static final int txtMsg = 0x7f060007;
		public static final int txtSkip = 0x7f060008;
		public static final int viewHomeIconBanners = 0x7f060015;
	}

	public static final class layout {
		public static final int game = 0x7f030000;
		public static final int opening = 0x7f030001;
		public static final int ranking = 0x7f030002;
		public static final int result = 0x7f030003;
		public static final int title = 0x7f030004;
	}

	public static final class raw {
		public static final int bgm = 0x7f040000;
		public static final int button = 0x7f040001;
		public static final int clear = 0x7f040002;
		public static final int cut = 0x7f040003;
		public static final int finish = 0x7f040004;
		public static final int opening = 0x7f040005;
		public static final int result = 0x7f040006;
		public static final int slash = 0x7f040007;
		public static final int start = 0x7f040008;
	}

	public static final class string {
		public static final int app_id = 0x7f050000;
		public static final int app_name = 0x7f050001;
		public static final int bt_no_label = 0x7f050005;
		public static final int bt_ok_label = 0x7f050003;
		public static final int bt_return_label = 0x7f050006;
		public static final int bt_yes_label = 0x7f050004;
		public static final int challenge_title = 0x7f050018;
		public static final int clear_title = 0x7f05000c;
		public static final int hiscore_title = 0x7f050017;
		public static final int level_title = 0x7f05000a;
		public static final int msg_connect_faild = 0x7f050019;
		public static final int msg_connecting = 0x7f05001b;
		public static final int msg_exit = 0x7f05001a;
		public static final int msg_giveup = 0x7f05001d;
		public static final int msg_loading = 0x7f05001e;
		public static final int msg_ranking_faild = 0x7f05001c;
		public static final int norma_title = 0x7f05000d;
		public static final int op1 = 0x7f050026;
		public static final int op10 = 0x7f05002f;
		public static final int op2 = 0x7f050027;
		public static final int op3 = 0x7f050028;
		public static final int op4 = 0x7f050029;
		public static final int op5 = 0x7f05002a;
		public static final int op6 = 0x7f05002b;
		public static final int op7 = 0x7f05002c;
		public static final int op8 = 0x7f05002d;
		public static final int op9 = 0x7f05002e;
		public static final int pause_menu_giveup = 0x7f050024;
		public static final int pause_menu_help = 0x7f050023;
		public static final int pause_menu_otherapp = 0x7f050025;
		public static final int pause_menu_sound_off = 0x7f050020;
		public static final int pause_menu_sound_on = 0x7f05001f;
		public static final int pause_menu_vib_off = 0x7f050022;
		public static final int pause_menu_vib_on = 0x7f050021;
		public static final int rank_title = 0x7f050015;
		public static final int ranking_title = 0x7f050014;
		public static final int result_head_cut = 0x7f050008;
		public static final int result_head_level = 0x7f050007;
		public static final int result_head_score = 0x7f050009;
		public static final int result_hiscore_label = 0x7f050012;
		public static final int result_title = 0x7f050011;
		public static final int score_title = 0x7f050013;
		public static final int setting_url = 0x7f050002;
		public static final int start_title = 0x7f05000b;
		public static final int totalscore_title = 0x7f050016;
		public static final int unit_challenge = 0x7f050010;
		public static final int unit_rank = 0x7f05000f;
		public static final int unit_score = 0x7f05000e;
	}
}
