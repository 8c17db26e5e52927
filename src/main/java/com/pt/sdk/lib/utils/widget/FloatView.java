/*
 * Manages one WindowManager overlay window. The constructor builds non-focusable, wrap-content
 * layout params, and setContentView inflates the layout. attach and destroy add or remove that
 * view, and the attached flag keeps adds and removals paired. setPos writes into the shared params
 * and pushes them to the window only while it is attached. The show flag is plain bookkeeping that
 * display pairs with attach or destroy. findViewById, setPos and attach need a content view set
 * first, since contentView starts null.
 */
package com.pt.sdk.lib.utils.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.pt.sdk.lib.utils.AppContextHelper;

/**
 * A small window over the game, placed by its top-left corner. Creating one runs onCreate and
 * init; a content view set without attaching waits for display(true) or attach.
 */
public abstract class FloatView {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private View contentView;
    private boolean show;
    private boolean attached;

    public FloatView() {
        Context context = AppContextHelper.context();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows; earlier
        // versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Both hooks run inside this constructor, before the subclass's field initializers, so
        // fields a subclass assigns in their declarations are still unset here.
        onCreate();
        init();
    }

    public abstract void onCreate();

    public abstract void init();

    public abstract void repaint();

    public void setContentView(int layoutId) {
        setContentView(layoutId, true);
    }

    public void setContentView(int layoutId, boolean attach) {
        contentView = LayoutInflater.from(AppContextHelper.context()).inflate(layoutId, null);
        if (attach) {
            setShow(true);
            attach();
        }
    }

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    public void setPos(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        // Before attach, the new x and y only sit in layoutParams and take effect when addView
        // uses them.
        if (attached) {
            windowManager.updateViewLayout(contentView, layoutParams);
        }
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void display(boolean show) {
        setShow(show);
        if (show) {
            attach();
        } else {
            destroy();
        }
    }

    public void attach() {
        if (!attached) {
            windowManager.addView(contentView, layoutParams);
            attached = true;
        }
    }

    public void destroy() {
        if (attached) {
            windowManager.removeView(contentView);
            attached = false;
        }
    }
}
