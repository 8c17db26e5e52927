/*
 * Runs the SDK's startup screen. onCreate shows a status line and hands the message handler to
 * UpgradeManager, and codes 2 and 3 on that handler lead to the overlay-permission check in
 * checkFloat. Whether that permission is granted or refused, switchActivity waits one second and
 * then sends the init request with the app id, key and versions. The reply fills SDKProxy's url
 * map and menu list, marks the SDK ready or not, or shows an update dialog. Every other ending
 * closes the splash and reports once to the init listener, which is then cleared.
 */
package com.pt.sdk.app.main.activity;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pt.sdk.app.main.R;
import com.pt.sdk.app.main.dialog.UpdateDialog;
import com.pt.sdk.app.main.upgrade.UpgradeManager;
import com.pt.sdk.lib.Logger;
import com.pt.sdk.lib.core.API;
import com.pt.sdk.lib.core.Config;
import com.pt.sdk.lib.core.SDKProxy;
import com.pt.sdk.lib.core.bean.MenuItem;
import com.pt.sdk.lib.utils.AppContextHelper;
import com.pt.sdk.lib.utils.UIHandler;
import com.pt.sdk.lib.utils.UIManager;
import com.pt.sdk.lib.utils.activity.IProxyActivity;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends IProxyActivity {

    private static final String TAG = "SplashActivity";
    /**
     * Looked up in onCreate before init runs, so handler messages always find a view to write
     * into.
     */
    private TextView statusView;

    /**
     * Each message must carry a String in obj, because it is cast and shown as the status text.
     * Codes 2 and 3 go on to the overlay check, codes 1 and 4 only update the text, and any other
     * code is ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    statusView.setText((String)msg.obj);
                    break;
                case 2:
                    statusView.setText((String)msg.obj);
                    checkFloat();
                    break;
                case 3:
                    statusView.setText((String)msg.obj);
                    checkFloat();
                    break;
                case 4:
                    statusView.setText((String)msg.obj);
                    break;
            }
        }
    };

    private void init(){

        //检测SDK更新
        UpgradeManager.handler = handler;
        UpgradeManager.context = getActivity();
        UpgradeManager.check();
    }

    private void initSDK(){

        // Stores this activity's inflater in AppContextHelper before the init request is sent.
        AppContextHelper.setLayoutInflater(getLayoutInflater());
        statusView.setText(2030305289);

        //调用初始化 核心接口
        RequestParams params = new RequestParams();
        params.put("app_id",SDKProxy.getInstance().getAppId());
        params.put("app_key",SDKProxy.getInstance().getAppKey());
        params.put("app_version",SDKProxy.getInstance().getAppVersion());
        params.put("sdk_version", Config.VERSION_CODE);
        API.init(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.d("onSuccess","statusCode = "+statusCode+", response = "+response.toString());
                // Status 1 marks the SDK ready. If data or menus is missing, the url map and menu
                // list stay unchanged, and a missing key is stored as optString's empty-string
                // default.
                if(response.optInt("status")==1){
                    SDKProxy.getInstance().setOK(true);
                    JSONObject data = response.optJSONObject("data");
                    if(data!=null){
                        //需要读取的配置信息
                        SDKProxy.urlMap.put("url_forget_password", data.optString("url_forget_password"));
                        SDKProxy.urlMap.put("url_notice", data.optString("url_notice"));
                        SDKProxy.urlMap.put("url_agreement", data.optString("url_agreement"));

                        //解析菜单
                        JSONArray menus = data.optJSONArray("menus");
                        if(menus!=null){
                            // Items are appended to the existing menu list rather than replacing
                            // it. token becomes true only when the field equals 1, so 0 or a
                            // missing field gives false.
                            for (int i = 0; i < menus.length(); i++) {
                                JSONObject menu = menus.optJSONObject(i);
                                MenuItem item = new MenuItem();
                                item.setIcon(menu.optString("icon"));
                                item.setLabel(menu.optString("label"));
                                item.setTitle(menu.optString("title"));
                                item.setProxy(menu.optString("proxy"));
                                item.setToken(menu.optInt("token")==1);
                                SDKProxy.getInstance().getMenuItemList().add(item);
                            }
                        }
                    }

                    statusView.setText(2030305292);
                    //关闭启动页，执行回调
                    finish();
                    SDKProxy.getInstance().initFinish();
                    if(SDKProxy.getInstance().getInitListener()!=null){
                        SDKProxy.getInstance().getInitListener().callback(1,getString(2030305292));
                        SDKProxy.getInstance().setInitListener(null);
                    }

                }else if(response.optInt("status")==2){

                    JSONObject data = response.optJSONObject("data");
                    if(data!=null){
                        String update_version = data.optString("update_version");
                        String update_time = data.optString("update_time");
                        String update_url = data.optString("update_url");
                        String update_desc = data.optString("update_desc");

                        UpdateDialog updateDialog = new UpdateDialog(getActivity());
                        updateDialog.setInfo(update_version,update_time,update_desc,update_url);
                        updateDialog.show();

                    }else{

                        finish();
                        if(SDKProxy.getInstance().getInitListener()!=null){
                            SDKProxy.getInstance().getInitListener().callback(0,getString(2030305353));
                            SDKProxy.getInstance().setInitListener(null);
                        }
                    }

                }else{

                    // Any other status closes the splash and reports 0, with the status number
                    // appended to the message. For example, status 5 gives the message text
                    // followed by 5.
                    finish();
                    if(SDKProxy.getInstance().getInitListener()!=null){
                        SDKProxy.getInstance().getInitListener().callback(0,getString(2030305291)+response.optInt("status"));
                        SDKProxy.getInstance().setInitListener(null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                SDKProxy.getInstance().setOK(false);

                //关闭启动页，执行回调
                finish();
                if(SDKProxy.getInstance().getInitListener()!=null){
                    SDKProxy.getInstance().getInitListener().callback(0,getString(2030305290));
                    SDKProxy.getInstance().setInitListener(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                SDKProxy.getInstance().setOK(false);
                //关闭启动页，执行回调
                finish();
                if(SDKProxy.getInstance().getInitListener()!=null){
                    SDKProxy.getInstance().getInitListener().callback(0,getString(2030305290));
                    SDKProxy.getInstance().setInitListener(null);
                }
            }
        });

    }

    private void checkFloat(){

        // The two manufacturers named here go through the app-op check and, if needed, the vendor
        // settings screen. Other devices use the standard overlay permission from API 23 (M) on,
        // and older versions continue straight to initialisation.
        if ("Xiaomi".equals(Build.MANUFACTURER)) {
            //小米
            Logger.d(TAG,"小米手机");
            requestPermission();
        } else if ("Meizu".equals(Build.MANUFACTURER)) {
            //魅族
            Logger.d(TAG,"魅族手机");
            requestPermission();
        } else {
            //其他手机
            Logger.d(TAG,"其他手机");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                boolean isOk =  Settings.canDrawOverlays(getActivity());

                if(!isOk) {
                    UIManager.toast(getString(2030305312), true);
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    // Request code 12 sends the return to the canDrawOverlays branch of
                    // onActivityResult.
                    startActivityForResult(intent, 12);
                }else{
                    switchActivity();
                }

            }else{
                switchActivity();
            }
        }
    }

    private void switchActivity(){

        // initSDK is posted through UIHandler with a 1000 ms delay, whatever the permission
        // outcome was.
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                initSDK();
            }
        }, 1000);
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isFloatWindowOpAllowed(Context context) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            return checkOp(context, 24);// AppOpsManager.OP_SYSTEM_ALERT_WINDOW
        } else {
            if ((context.getApplicationInfo().flags & 1 << 27) == 1 << 27) {
                return true;
            } else {
                return false;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkOp(Context context, int op) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class.forName(manager.getClass().getName());
                Method method = manager.getClass().getDeclaredMethod("checkOp",int.class, int.class, String.class);
                int property = (Integer) method.invoke(manager, op,Binder.getCallingUid(), context.getPackageName());
                Logger.d(TAG," property: "+property);
                if (AppOpsManager.MODE_ALLOWED == property) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.e(TAG, "Below API 19 cannot invoke!");
        }
        return false;
    }

    public void requestPermission() {
        // If the op is already allowed, startup continues straight away; otherwise a settings
        // screen is opened and the flow resumes in onActivityResult with code 11.
        boolean isOpen =  isFloatWindowOpAllowed(getActivity());
        if(isOpen){
            switchActivity();
        }else{
            openSetting();
        }
    }

    public void openSetting(){
        try {
            // A vendor permission-editor intent is tried first. If no activity handles it, the
            // standard app-details settings page for this package opens instead. Both use request
            // code 11.
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", getPackageName());
            startActivityForResult(localIntent, 11);
            Logger.d(TAG,"启动小米悬浮窗设置界面");
        } catch (ActivityNotFoundException e) {
            //否则跳转到应用详情
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 11);
            Logger.d(TAG,"启动悬浮窗界面");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After either settings screen, startup always continues; a refused permission only adds a
        // toast. Code 12 is only started on API 23 and up, so its branch checks canDrawOverlays
        // only there.
        if(requestCode == 11){

            if(isFloatWindowOpAllowed(getActivity())){
                // ok
                switchActivity();
            }else{
                // no
                UIManager.toast(getString(2030305310));
                switchActivity();
            }
        }else if(requestCode==12){

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean canDraw =  Settings.canDrawOverlays(getActivity());
                if (!canDraw) {
                    UIManager.toast(getString(2030305311));
                    switchActivity();

                }else{
                    switchActivity();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme is called before super.onCreate and setContentView so the theme applies to the
        // window and the inflated layout.
        setTheme(2030436366);
        super.onCreate(savedInstanceState);

        Log.e(TAG,"---------------");

        setContentView(R.layout.sdk_activity_splash);
        statusView = (TextView) findViewById(R.id.el_init_text);

        init();
    }


    /**
     * Left empty so the back key cannot close the splash. The splash ends only through finish
     * calls in the init reply handlers.
     */
    @Override
    public void onBackPressed() {
    }
}
