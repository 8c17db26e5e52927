package com.pt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pt.sdk.app.main.activity.SplashActivity;
import com.pt.sdk.lib.core.SDKProxy;

import org.junit.Test;

public class InitTest extends SdkTestCase {

    @Test
    public void initReportsReadyAndFillsUrlsAndMenus() throws Exception {
        startServer(null);
        SplashActivity splash = init();
        assertEquals("[1:初始化成功]", reports.toString());
        assertTrue(splash.isFinishing());
        assertTrue(SDKProxy.getInstance().isOK());
        assertEquals(server.url() + "/files/notice.html", SDKProxy.urlMap.get("url_notice"));
        assertEquals(3, SDKProxy.getInstance().getMenuItemList().size());
        assertEquals("action://logout", SDKProxy.getInstance().getMenuItemList().get(2).getProxy());
    }
}
