/*
 * Keeps the host application and a layout inflater in static fields for code that has no Context
 * at hand. init must run first, and SDKProxy.init does it. Until then, context returns null and
 * the resource lookups throw. Resources are found by name in the com.pt.sdk.lib package through
 * the application's resources.
 */
package com.pt.sdk.lib.utils;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;

/** The application that hosts the SDK, and the lib bundle's resources looked up by name. */
public class AppContextHelper {

    private static final String LIB_PACKAGE = "com.pt.sdk.lib";

    private static Application application;
    private static LayoutInflater layoutInflater;

    public static void init(Application app) {
        application = app;
    }

    public static Context context() {
        return application;
    }

    public static Application application() {
        return application;
    }

    /**
     * The inflater is whatever a caller set, and it is null until then.
     */
    public static void setLayoutInflater(LayoutInflater inflater) {
        layoutInflater = inflater;
    }

    public static LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    /**
     * getIdentifier returns 0 when no such resource exists. getDimensionPixelSize and getString
     * then throw Resources.NotFoundException.
     */
    public static int getContextIdentifier(String name, String type) {
        return application.getResources().getIdentifier(name, type, LIB_PACKAGE);
    }

    public static int getDimensionPixelSize(String name) {
        return application.getResources().getDimensionPixelSize(getContextIdentifier(name, "dimen"));
    }

    public static int getDrawableId(String name) {
        return getContextIdentifier(name, "drawable");
    }

    public static String getString(String name) {
        return application.getString(getContextIdentifier(name, "string"));
    }
}
