package com.example.textjar1;

public final class R {

	public static final class drawable {
		public static final int checkbox1 = 2130837565;
		public static final int ic_launcher = 2130837589;
		public static final int realtimevideo_play1 = 2130837638;
		public static final int seekbar_black = 2130837652;
		public static final int seekbar_green = 2130837653;
		public static final int seekbar_style = 2130837654;
		public static final int seekbat_enable_false_style = 2130837655;
		public static final int style_selector = 2130837717;
		public static final int thumb = 2130837862;
		public static final int controlbar_bg = 2130837574;
		public static final int wheel_bg = 2130837872;
	}

	public static final class id {
		public static final int ptz = 2131362213;
		public static final int ll = 2131362215;
		public static final int ee = 2131362212;
		public static final int download = 2131362214;
		public static final int action_settings = 2131362229;
		public static final int talk = 2131361826;
		public static final int fg = 2131361825;
		public static final int talk2 = 2131361827;
		public static final int talk3 = 2131361828;
		public static final int fg1 = 2131361829;
		public static final int user = 2131361874;
		public static final int pwd = 2131361875;
	}

	public static final class layout {
		public static final int activity = 2130903041;
		public static final int activity1 = 2130903042;
		public static final int activity_main = 2130903053;
		public static final int sqctoplayer = 2130903131;
		public static final int sssactivity = 2130903132;
	}

	public static final class menu {
		public static final int main = 2131427328;
	}

	public static final class string {
		public static final int action_settings = 2131099649;
		public static final int app_name = 2131099648;
		public static final int cancel = 2131099664;
		public static final int command_error = 2131099657;
		public static final int connect_failed = 2131099660;
		public static final int connection_timeout = 2131099658;
		public static final int device_offline = 2131099651;
		public static final int device_timeout = 2131099659;
		public static final int exit_confirm = 2131099661;
		public static final int hello_world = 2131099650;
		public static final int login_conn_out = 2131099655;
		public static final int login_not_open = 2131099654;
		public static final int login_timeout = 2131099656;
		public static final int ok = 2131099663;
		public static final int other_error = 2131099653;
		public static final int password_error = 2131099652;
		public static final int video_abort = 2131099662;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131165184;
		public static final int AppTheme = 2131165185;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 2131034112;
		public static final int activity_vertical_margin = 2131034113;
	}
}
