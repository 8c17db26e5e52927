/*
 * Splash page that only supplies its layout; init binds no views.
 */
package com.pt.sdk.app.main.page;

import com.pt.sdk.app.main.R;
import com.pt.sdk.lib.core.page.IPage;

public class SplashPage extends IPage {

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_page_splash;
    }

    @Override
    protected void init() {

    }

}
