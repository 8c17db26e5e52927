/*
 * Downloads an update APK on a background thread, shows its progress, then opens the package
 * installer and exits the app. download starts a thread running mdownApkRunnable, which writes a
 * timestamp-named .tmp file in an update folder on external storage and renames it to .apk when
 * the stream ends. The thread posts DOWN_UPDATE, DOWN_OVER or DOWN_NOSDCARD to mHandler, which
 * either updates the bar and text or dismisses and installs. The worker writes progress, both size
 * strings and the paths, and the handler reads them. setUrl must come before download, and cancel
 * sets interceptFlag and exits the process.
 */
package com.pt.sdk.app.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pt.sdk.app.main.R;
import com.pt.sdk.lib.utils.UIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class UpdateProcessDialog extends Dialog {
    private ProgressBar el_update_progress;
    private TextView el_update_progress_text;
    private Button el_btn_cancel;
    private String update_url;
    private Thread downLoadThread;
    /**
     * Message codes the download thread posts to mHandler.
     */
    private static final int DOWN_NOSDCARD = 0;
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private String savePath = "";
    private String apkFilePath = "";
    private String tmpFilePath = "";
    private String apkFileSize;
    private String tmpFileSize;
    private int progress;
    /**
     * Set by cancel. The download loop tests it after writing each chunk and stops when it is
     * true.
     */
    private boolean interceptFlag;

    public UpdateProcessDialog(Context context) {
        this(context, 2030436363);
    }

    public UpdateProcessDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.sdk_dialog_update_process);
        el_update_progress = (ProgressBar) findViewById(R.id.el_update_progress);
        el_update_progress_text = (TextView) findViewById(R.id.el_update_progress_text);
        el_btn_cancel = (Button) findViewById(R.id.el_btn_cancel);
        el_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAction(0);
            }
        });
    }

    public void setUrl(String url) {
        update_url = url;
    }

    public void download() {
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * A Handler made with the no-argument constructor is bound to the looper of the thread that
     * builds the dialog, so these view updates run there and not on the download thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    el_update_progress.setProgress(progress);
                    // Shows downloaded size over total size, for example 1.50MB/3.00MB.
                    el_update_progress_text.setText(tmpFileSize + "/" + apkFileSize);
                    break;
                case DOWN_OVER:
                    dismiss();
                    installApk();
                    break;
                case DOWN_NOSDCARD:
                    dismiss();
                    UIManager.toast("无法下载安装文件，请检查SD卡是否挂载");
                    break;
            }
        }
    };

    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The millisecond time t names both files, t.apk and t.tmp, so each run gets fresh
                // names.
                long t = System.currentTimeMillis();
                String apkName = t+".apk";
                String tmpApk = t+".tmp";
                //判断是否挂载了SD卡
                String storageState = Environment.getExternalStorageState();
                if(storageState.equals(Environment.MEDIA_MOUNTED)){
                    savePath = Environment.getExternalStorageDirectory()+ File.separator+"update";
                    File file = new File(savePath);
                    if(!file.exists()){
                        file.mkdirs();
                    }
                    apkFilePath = savePath+File.separator+apkName;
                    tmpFilePath = savePath+File.separator+tmpApk;
                }
                // apkFilePath stays empty when external storage is not mounted, and that case is
                // reported as DOWN_NOSDCARD.
                if(apkFilePath ==null ||apkFilePath.equals("")){
                    mHandler.sendEmptyMessage(DOWN_NOSDCARD);
                    return;
                }

                File ApkFile = new File(apkFilePath);

                //是否已下载更新文件
                if(ApkFile.exists()){
                    dismiss();
                    installApk();
                    return;
                }

                //输出临时下载文件
                File tmpFile = new File(tmpFilePath);
                FileOutputStream fos = new FileOutputStream(tmpFile);
                URL url = new URL(update_url);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                int count = 0;
                DecimalFormat df = new DecimalFormat("0.00");
                // Total size in MB with two decimals; for example, 3145728 bytes gives 3.00MB.
                apkFileSize = df.format((float)length/1024/1024)+"MB";
                byte[] buf = new byte[1024];
                do{
                    int numread = is.read(buf);
                    count += numread;
                    tmpFileSize = df.format((float)count/1024/1024)+"MB";
                    // Percentage of the reported length; for example, 1572864 of 3145728 bytes
                    // gives 50.
                    progress =(int) (((float)count/length)*100);
                    //更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // read returns -1 at end of stream. The temp file is then renamed to the .apk
                    // name, and DOWN_OVER is posted only if the rename succeeds.
                    if(numread <= 0){
                        //下载完成通知安装
                        if(tmpFile.renameTo(ApkFile)) {
                            mHandler.sendEmptyMessage(DOWN_OVER);
                        }
                        break;
                    }
                    fos.write(buf,0,numread);
                }while(!interceptFlag);//点击取消就停止下载.
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch(IOException e){
                e.printStackTrace();
            }
        }
    };

    private void installApk(){
        File apkfile = new File(apkFilePath);
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        getContext().startActivity(i);
        System.exit(0);
    }

    /**
     * Cancel dismisses the dialog, signals the worker through interceptFlag and ends the whole
     * process.
     */
    private void doAction(int status) {
        dismiss();
        if (status == 0) {
            interceptFlag = true;
            System.exit(0);
        }
    }
}
