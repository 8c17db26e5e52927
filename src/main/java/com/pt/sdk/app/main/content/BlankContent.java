/*
 * Supplies an empty page: the layout is a blank page resource and init has nothing to set up.
 */
package com.pt.sdk.app.main.content;

import com.pt.sdk.app.main.R;
import com.pt.sdk.lib.core.content.IContent;

public class BlankContent extends IContent {

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_page_blank;
    }

    @Override
    protected void init() {
    }
}
