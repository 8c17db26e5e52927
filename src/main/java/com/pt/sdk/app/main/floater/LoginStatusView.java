/*
 * Floating view that shows a fixed logging-in message, centered horizontally near the top of the
 * screen.
 */
package com.pt.sdk.app.main.floater;

import android.widget.TextView;

import com.pt.sdk.app.main.R;
import com.pt.sdk.lib.Logger;
import com.pt.sdk.lib.utils.AppContextHelper;
import com.pt.sdk.lib.utils.Utils;
import com.pt.sdk.lib.utils.widget.FloatView;

public class LoginStatusView extends FloatView {

	private static final String TAG = "LoginStatusView";

	private TextView el_userinfo;

	@Override
	public void onCreate() {
		Logger.d(TAG, "init login status view");

		setContentView(R.layout.sdk_login_status);

		el_userinfo = (TextView) findViewById(R.id.el_userinfo);

		el_userinfo.setText("正在登录账号：xoxoxxoo，请稍后...");

		// Centering uses the sdk_float_view_width dimension: screen 1080 and width 600 give x 240,
		// and y sits 24dp from the top.
		int x = (Utils.SCREEN_WIDTH - AppContextHelper.getDimensionPixelSize("sdk_float_view_width")) / 2;
		int y = Utils.dp2px(24);

		setPos(x, y);
	}

	@Override
	public void init() {
		// 自定义初始化
	}

	@Override
	public void repaint() {
		// 重绘
	}
}
