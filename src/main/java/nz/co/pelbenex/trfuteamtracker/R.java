package nz.co.pelbenex.trfuteamtracker;

public final class R {
	public static final class attr {
	}
	public static final class color {
		public static final int offblack = 0x7f040000;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f050000;
		public static final int activity_vertical_margin = 0x7f050001;
	}
	public static final class drawable {
		public static final int add = 0x7f020000;
		public static final int app_logo = 0x7f020001;
		public static final int arrowgrey = 0x7f020002;
		public static final int arrowwhite = 0x7f020003;
		public static final int banner_placeholder = 0x7f020004;
		public static final int bkgd = 0x7f020005;
		public static final int home = 0x7f020006;
		public static final int ic_launcher = 0x7f020007;
		public static final int logo1 = 0x7f020008;
		public static final int logo2 = 0x7f020009;
		public static final int logout = 0x7f02000a;
		public static final int manage = 0x7f02000b;
		public static final int selected = 0x7f02000c;
		public static final int settings_cog = 0x7f02000d;
		public static final int sign_up = 0x7f02000e;
	}
	public static final class id {
		public static final int action_show_about = 0x7f09002d;
		public static final int addTeamsImageViewLink = 0x7f090013;
		public static final int addTeamsTextViewLink = 0x7f090014;
		public static final int button_login = 0x7f090004;
		public static final int fixturestextDate = 0x7f09001a;
		public static final int fixturestextMatch = 0x7f09001b;
		public static final int fixturestextTime = 0x7f09001c;
		public static final int haveAccountTextView = 0x7f090011;
		public static final int homeButtonImageFixtures = 0x7f090015;
		public static final int homeButtonTeamSelector = 0x7f090008;
		public static final int imageView1 = 0x7f090000;
		public static final int imageView2 = 0x7f090009;
		public static final int imageViewLogout = 0x7f090012;
		public static final int linearLayout1 = 0x7f090006;
		public static final int linearLayout2 = 0x7f090007;
		public static final int linearLayout3 = 0x7f090003;
		public static final int listView1 = 0x7f09000b;
		public static final int registerButton = 0x7f090010;
		public static final int registerTextView = 0x7f090005;
		public static final int resultstextDate = 0x7f09001d;
		public static final int resultstextScore = 0x7f09001f;
		public static final int resultstextTeam1 = 0x7f09001e;
		public static final int resultstextTeam2 = 0x7f090020;
		public static final int tabFixtures = 0x7f090018;
		public static final int tabResults = 0x7f090017;
		public static final int tabTable = 0x7f090019;
		public static final int table_D = 0x7f090027;
		public static final int table_L = 0x7f090028;
		public static final int table_P = 0x7f090025;
		public static final int table_Pts = 0x7f09002b;
		public static final int table_Title = 0x7f090024;
		public static final int table_W = 0x7f090026;
		public static final int table_bp1 = 0x7f090029;
		public static final int table_bp2 = 0x7f09002a;
		public static final int teamsListImageView = 0x7f090023;
		public static final int teamsListLogo = 0x7f090021;
		public static final int teamsListTextView = 0x7f090022;
		public static final int teamsListtextView = 0x7f09002c;
		public static final int textTeamName = 0x7f090016;
		public static final int textViewListTitle = 0x7f09000a;
		public static final int text_emailAddress = 0x7f090001;
		public static final int text_firstName = 0x7f09000c;
		public static final int text_lastName = 0x7f09000d;
		public static final int text_password = 0x7f090002;
		public static final int text_password1 = 0x7f09000e;
		public static final int text_password2 = 0x7f09000f;
	}
	public static final class layout {
		public static final int activity_main = 0x7f030000;
		public static final int activity_manage_teams = 0x7f030001;
		public static final int activity_my_teams = 0x7f030002;
		public static final int activity_register = 0x7f030003;
		public static final int activity_team_screen = 0x7f030004;
		public static final int activity_team_selector = 0x7f030005;
		public static final int activity_teams = 0x7f030006;
		public static final int activity_tracker_fixtures = 0x7f030007;
		public static final int activity_tracker_results = 0x7f030008;
		public static final int activity_tracker_table = 0x7f030009;
		public static final int fixtures_list_view = 0x7f03000a;
		public static final int results_list_view = 0x7f03000b;
		public static final int selector_list_view = 0x7f03000c;
		public static final int tables_list_view = 0x7f03000d;
		public static final int team_list_view = 0x7f03000e;
	}
	public static final class menu {
		public static final int main = 0x7f080000;
		public static final int manage_teams = 0x7f080001;
		public static final int my_teams = 0x7f080002;
		public static final int register = 0x7f080003;
		public static final int team_screen = 0x7f080004;
		public static final int teams = 0x7f080005;
		public static final int tracker_fixtures = 0x7f080006;
		public static final int tracker_results = 0x7f080007;
	}
	public static final class string {
		public static final int action_settings = 0x7f060000;
		public static final int app_name = 0x7f060001;
		public static final int hello_world = 0x7f060002;
		public static final int splash = 0x7f060003;
		public static final int title_activity_manage_teams = 0x7f060004;
		public static final int title_activity_my_teams = 0x7f060005;
		public static final int title_activity_register = 0x7f060006;
		public static final int title_activity_team_screen = 0x7f060007;
		public static final int title_activity_team_selector = 0x7f060008;
		public static final int title_activity_teams = 0x7f060009;
		public static final int title_activity_tracker_fixtures = 0x7f06000a;
		public static final int title_activity_tracker_results = 0x7f06000b;
		public static final int title_activity_tracker_tables = 0x7f06000c;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f070000;
		public static final int AppTheme = 0x7f070001;
	}
}
