/*
 * Downloads an APK update in a full-screen activity and hands it to the system installer. onCreate
 * picks the URL from the intent extra or a fallback, resolves a target folder and starts
 * downloadUpdate. Its worker thread calls downloadUpdateFile, which clears any old copy and calls
 * downloadFile. The worker never touches views: it posts start, progress and completion messages
 * to viewUpdateHandler, which drives the progress bar on the main thread. On success the installer
 * is launched and the process kills itself, and on any failure the failed runnable shows a toast
 * and closes the activity.
 */
package com.calledor.dongast.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calledor.dongast.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AtvDialogupdate extends Activity
{
    private ProgressBar progressBar;
    private final static String MSG_TAG = "AtvDialogupdate";
    /**
     * Used both as the saved file name and as the last part of the fallback download URL.
     */
    private String fileName = "OneApp.apk";
    private String Application_download_URL = "https://app-update.example/download/";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_appupdate);

        progressBar = (ProgressBar) findViewById(R.id.pbmain);

        String downloadurl = getIntent().getStringExtra("EXTRAS_DATA");
        // A missing or empty extra falls back to the fixed server path, so the activity always has
        // something to download.
        if(downloadurl==null||downloadurl.length()<=0)
            downloadurl = "https://files.example/data/apk/app/android/" + fileName;

        // Starts the download at once; the work runs on its own thread, so onCreate returns and
        // the layout shows immediately.
        downloadUpdate( downloadurl, fileName, getDownloadDirectory());
    }

    // 파일을 저장할 경로 (내부저장소 혹은 외부저장소)
    private String getDownloadDirectory()
    {
        String dirPath = null;
        // Passing true means only a fully writable mount selects the external Download folder; a
        // read-only mount falls through to the system root path.
        if (isUsableSDCard(true))
        {
            File sdcard = Environment.getExternalStorageDirectory();
            dirPath = sdcard.getPath() + "/Download/";
        } else
        {
            File cInternal = Environment.getRootDirectory();
            dirPath = cInternal.getAbsolutePath() + "/Download";
        }
        LogUtil.d("받아온경로","받아온 경로: "+dirPath);
        return dirPath;
    }

    // 간단한 저장소 상태
    private boolean isUsableSDCard(boolean needWritable)
    {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // We can read and write the media
            mExternalStorageAvailable = true;
        } else if (!needWritable
                && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            // We can only read the media
            mExternalStorageAvailable = true;
        } else
        {
            // Something else is wrong. It may be one of many other states, but
            // all we need to know is we can neither read nor write
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }

    /**
     * Created during construction on the main thread, so its messages are handled there; every
     * progress bar change goes through it because the download thread must not touch views.
     */
    private Handler viewUpdateHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MESSAGE_DOWNLOAD_STARTING:

                    LogUtil.d(MSG_TAG, "프로그레스바 시작");
                    // The bar stays indeterminate until a progress message arrives with a known
                    // total.
                    progressBar.setIndeterminate(true);

                    break;

                case MESSAGE_DOWNLOAD_PROGRESS:

                    // 전체 크기를 알 수 없으면 진행률을 표시하지 않는다.
                    if (msg.arg2 > 0) {
                        progressBar.setIndeterminate(false);
                        // arg1 and arg2 are kilobytes received and total kilobytes, so 512 of 2048
                        // gives 100*512/2048 = 25; multiplying first keeps the integer result from
                        // dropping to 0.
                        progressBar.setProgress(100 * msg.arg1 / msg.arg2);
                    }

                    break;

                case MESSAGE_DOWNLOAD_COMPLETE:
                    LogUtil.d(MSG_TAG, "다운로드 완료.");

                    break;
            }

            super.handleMessage(msg);
        }

    };

    private void downloadUpdate(final String downloadFileUrl, final String fileName, final String localpath)
    {

        new Thread(new Runnable() {

            public void run() {

                Message msg = Message.obtain();
                msg.what = MESSAGE_DOWNLOAD_STARTING;
                msg.obj = localpath + fileName;
                // The install Uri is built from this path, so it must match what downloadFile
                // writes: localpath + fileName.
                File apkFile = new File(localpath + fileName);

                LogUtil.d("downloadUpdate","경로1:"+localpath + fileName);

                viewUpdateHandler.sendMessage(msg);

                try {

                    boolean issuccess = downloadUpdateFile(downloadFileUrl, fileName, localpath);
                    if (issuccess) {

                        Uri fileuri = Uri.fromFile(apkFile);
                        //다운로드 앱 설치

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            fileuri = FileProvider.getUriForFile( getApplicationContext(), "com.calledor.dongast.provider", apkFile);
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(fileuri, "application/vnd.android.package-archive");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // After the installer starts, the activity moves to the back and finishes,
                        // then the process sends itself SIGKILL, so nothing after this point runs.
                        moveTaskToBack(true);
                        finish();
                        android.os.Process.sendSignal( android.os.Process.myPid(), android.os.Process.SIGNAL_KILL );
                    }
                    else {
                        // The failure runnable goes to the main thread because it shows a toast
                        // and finishes the activity.
                        runOnUiThread(failed);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    // Any exception, including one from FileProvider or startActivity, ends in the
                    // same failure path.
                    runOnUiThread(failed);
                }
            }
        }).start();
    }

    // 받기나 설치 화면 열기에 실패하면 알리고 닫는다 (토스트는 메인 스레드에서)
    private final Runnable failed = new Runnable() {
        public void run() {
            Toast.makeText(getApplicationContext(), "실패했습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    // 저장소에 이전에 다운로드된 파일이 있으면 지우고 새로 다운로드
    private boolean downloadUpdateFile(String downloadFileUrl, String destinationFilename, String localPath) {

        boolean downloaded = true;

        File dir = null;
        // Only mounted external storage lets the download go ahead; otherwise dir stays null and
        // the method returns false without touching the network.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//마운트되어 있는 경우
            dir = new File(localPath);

            LogUtil.d("DOWNLOAD","다운로드중");
        } else {
            downloaded = false;
        }

        if (dir == null) {//마운트되어 있지 않음
            downloaded = false;
        } else {

            // A newly created folder cannot hold an old copy, so deletion only happens when the
            // folder already existed.
            if (!dir.exists()) {
                dir.mkdirs();
            } else {
                File downloadFile = new File(localPath + destinationFilename);
                if (downloadFile.exists())
                    downloadFile.delete();
            }

            downloaded = downloadFile(downloadFileUrl, localPath, destinationFilename);
        }

        return downloaded;
    }

    /**
     * what codes shared by the worker thread and viewUpdateHandler.
     */
    private static final int MESSAGE_DOWNLOAD_STARTING = 3;
    private static final int MESSAGE_DOWNLOAD_PROGRESS = 4;
    private static final int MESSAGE_DOWNLOAD_COMPLETE = 5;

    // 서버에서 파일 다운로드
    private boolean downloadFile(String url, String destinationDirectory, String destinationFilename) {
        HttpClient httpclient;
        HttpGet request;

        httpclient = new DefaultHttpClient();
        request = new HttpGet(url);

        Message msg = Message.obtain();
        boolean filedownloaded = true;

        try {

            // Blocking network call; this method must run off the main thread, which
            // downloadUpdate ensures.
            HttpResponse response = httpclient.execute(request);
            StatusLine status = response.getStatusLine();

            LogUtil.d(MSG_TAG, "Request returned status " + status);

            // Any status other than 200 is turned into an IOException, so it ends in the same
            // false result as a network error.
            if (status.getStatusCode() == 200)
            {

                HttpEntity entity = response.getEntity();
                InputStream instream = entity.getContent();
                // getContentLength returns -1 when the server sends no length; -1 / 1024 is 0 in
                // integer division, so arg2 becomes 0 and the handler leaves the bar
                // indeterminate.
                int fileSize = (int) entity.getContentLength();


                FileOutputStream out = new FileOutputStream(new File(destinationDirectory + destinationFilename));

                byte[] buf = new byte[8192];
                int len;
                int progress = 0;

                // Reads up to 8 KB at a time and sends one progress message per chunk, so a 2 MB
                // file sends at least 256 messages.
                while ((len = instream.read(buf)) > 0) {
                    msg = Message.obtain();
                    msg.what = MESSAGE_DOWNLOAD_PROGRESS;
                    progress += len;
                    msg.arg1 = progress / 1024;
                    msg.arg2 = fileSize / 1024;
                    viewUpdateHandler.sendMessage(msg);

                    out.write(buf, 0, len);
                }
                out.close();
            } else {
                throw new IOException();
            }
        } catch (IOException e) {

            filedownloaded = false;
        }

        // Completion is reported whether or not the download succeeded; callers learn the outcome
        // only from the return value.
        msg = Message.obtain();
        msg.what = MESSAGE_DOWNLOAD_COMPLETE;
        viewUpdateHandler.sendMessage(msg);

        return filedownloaded;

    }
}
