package com.pt.sdk.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class Utils {

    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static int STATUS_HEIGHT;

    private static long lastClickTime;

    /** Reads the screen's size, again after each rotation. */
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        SCREEN_WIDTH = metrics.widthPixels;
        SCREEN_HEIGHT = metrics.heightPixels;
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        STATUS_HEIGHT = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(float dp) {
        return (int) (dp * AppContextHelper.context().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** True for a tap that comes within 500 ms of the one before. */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < 500;
        lastClickTime = time;
        return fast;
    }

    public static int getScreenOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /** Sets the view's width and height; 0 keeps that side as it is. */
    public static void setLayoutSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (width > 0) {
            params.width = width;
        }
        if (height > 0) {
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /** Whether the event's point on the screen falls inside the view. */
    public static boolean inRangeOfView(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return event.getRawX() >= location[0] && event.getRawX() < location[0] + view.getWidth()
                && event.getRawY() >= location[1] && event.getRawY() < location[1] + view.getHeight();
    }
}
