package com.pt.sdk.app.main;

public final class R {

	public static final class styleable {
		public static final int LoadingIndicatorView_indicatorColor = 5;
		public static final int LoadingIndicatorView_indicatorName = 4;
		public static final int LoadingIndicatorView_maxHeight = 3;
		public static final int LoadingIndicatorView_maxWidth = 1;
		public static final int LoadingIndicatorView_minHeight = 2;
		public static final int LoadingIndicatorView_minWidth = 0;
		public static final int[] LoadingIndicatorView = {
				2130772140, 2130772141, 2130772142,
				2130772143, 2130772144, 2130772145
		};
	}

	public static final class id {
		public static final int el_account_list = 1996881932;
		public static final int el_btn_agreement = 1996881965;
		public static final int el_btn_back = 1996881960;
		public static final int el_btn_cancel = 1996881935;
		public static final int el_btn_change = 1996881945;
		public static final int el_btn_clear_account = 1996881956;
		public static final int el_btn_clear_password = 1996881963;
		public static final int el_btn_clear_username = 1996881961;
		public static final int el_btn_close = 1996881971;
		public static final int el_btn_confirm = 1996881934;
		public static final int el_btn_delete = 1996881924;
		public static final int el_btn_forget = 1996881966;
		public static final int el_btn_login = 1996881959;
		public static final int el_btn_login_fast = 1996881957;
		public static final int el_btn_reg = 1996881958;
		public static final int el_btn_submit = 1996881964;
		public static final int el_center_right_frame = 1996881950;
		public static final int el_channel_aplipay = 1996881969;
		public static final int el_channel_wxpay = 1996881970;
		public static final int el_float_view = 1996881941;
		public static final int el_footer = 1996881925;
		public static final int el_game_center = 1996881946;
		public static final int el_game_center_content = 1996881953;
		public static final int el_game_center_content_top = 1996881952;
		public static final int el_game_center_left = 1996881947;
		public static final int el_game_center_logo = 1996881948;
		public static final int el_game_center_menu = 1996881949;
		public static final int el_game_center_menu_icon = 1996881942;
		public static final int el_game_center_menu_label = 1996881943;
		public static final int el_game_center_right = 1996881951;
		public static final int el_info = 1996881973;
		public static final int el_init_text = 1996881926;
		public static final int el_notice_content = 1996881972;
		public static final int el_password = 1996881962;
		public static final int el_payment_amount = 1996881967;
		public static final int el_payment_subject = 1996881968;
		public static final int el_txt = 1996881933;
		public static final int el_update_desc = 1996881938;
		public static final int el_update_progress = 1996881939;
		public static final int el_update_progress_text = 1996881940;
		public static final int el_update_time = 1996881937;
		public static final int el_update_version = 1996881936;
		public static final int el_userinfo = 1996881921;
		public static final int el_userinfo_selected = 1996881920;
		public static final int el_userinfo_time = 1996881923;
		public static final int el_userinfo_username = 1996881922;
		public static final int el_username = 1996881955;
		public static final int el_view_login_account = 1996881954;
		public static final int el_view_login_status = 1996881944;
		public static final int el_web_back = 1996881928;
		public static final int el_web_content = 1996881930;
		public static final int el_web_header = 1996881927;
		public static final int el_web_progress = 1996881931;
		public static final int el_web_title = 1996881929;
	}

	public static final class color {
		public static final int colorAccent = 1996816384;
		public static final int colorPrimary = 1996816385;
		public static final int colorPrimaryDark = 1996816386;
	}

	public static final class layout {
		public static final int sdk_account_info = 1996750848;
		public static final int sdk_activity_splash = 1996750849;
		public static final int sdk_content_web = 1996750850;
		public static final int sdk_dialog_account_list = 1996750851;
		public static final int sdk_dialog_alert = 1996750852;
		public static final int sdk_dialog_confirm = 1996750853;
		public static final int sdk_dialog_loading = 1996750854;
		public static final int sdk_dialog_update = 1996750855;
		public static final int sdk_dialog_update_process = 1996750856;
		public static final int sdk_float_btn = 1996750857;
		public static final int sdk_game_center_menu = 1996750858;
		public static final int sdk_login_status = 1996750859;
		public static final int sdk_page_blank = 1996750860;
		public static final int sdk_page_exit = 1996750861;
		public static final int sdk_page_game_center = 1996750862;
		public static final int sdk_page_login = 1996750863;
		public static final int sdk_page_loginx = 1996750864;
		public static final int sdk_page_logout = 1996750865;
		public static final int sdk_page_payment = 1996750866;
		public static final int sdk_page_reg = 1996750867;
		public static final int sdk_page_splash = 1996750868;
		public static final int sdk_page_web = 1996750869;
		public static final int sdk_welcome = 1996750870;
	}

	public static final class mipmap {
		public static final int ic_launcher_round = 1996685312;
	}

	public static final class drawable {
		public static final int splash = 1996619776;
	}
}
