/*
 * Page that shows only the sdk_page_blank layout, with no views bound and no added behavior.
 */
package com.pt.sdk.app.main.page;

import com.pt.sdk.app.main.R;
import com.pt.sdk.lib.core.page.IPage;

public class BlankPage extends IPage {

	@Override
	protected int getLayoutId() {
		return R.layout.sdk_page_blank;
	}
	
	@Override
	protected void init() {
		// 自定义初始化
	}
}
