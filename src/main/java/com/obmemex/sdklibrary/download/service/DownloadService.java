/*
 * Started service that downloads one file at a time on a worker thread, resuming from the bytes
 * already on disk. ACTION_START starts a worker only when none is running. ACTION_PAUSE and
 * onDestroy clear mWorker, and before each write the worker checks under the service's lock that
 * it is still mWorker, so clearing the field stops it at the next chunk. Progress goes out as an
 * ACTION_UPDATE broadcast with a whole percent in the extra "finished".
 */
package com.obmemex.sdklibrary.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obmemex.sdklibrary.download.bean.FileInfo;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.SelfLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 更新包下载：ACTION_START 开始（断点续传），ACTION_PAUSE 暂停，进度以 ACTION_UPDATE 广播
 */
public class DownloadService extends Service {

    /**
     * The running download thread, or null when idle or paused; it is read and written only while
     * holding this service's monitor.
     */
    private Thread mWorker;

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("ACTION_START".equals(intent.getAction())) {
                // A START that arrives while a worker runs is ignored, including its fileinfo.
                if (mWorker == null) {
                    final FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileinfo");
                    mWorker = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            download(fileInfo);
                        }
                    });
                    mWorker.start();
                }
            } else if ("ACTION_PAUSE".equals(intent.getAction())) {
                // Only the field is cleared; the thread stops at its next chunk and leaves the
                // partial file for a later resume.
                mWorker = null;
            }
        }
        return START_NOT_STICKY;
    }

    private void download(FileInfo fileInfo) {
        File file = new File(DevicesUtil.getFilePath(this, "/QLGAME/downloads/") + "/" + fileInfo.getFileName() + ".apk");
        HttpURLConnection conn = null;
        try {
            long finished;
            synchronized (this) {
                // Resume offset read under the lock, so it never overlaps a write by a thread
                // being replaced; for example, 3000000 bytes on disk sends Range bytes=3000000-.
                finished = file.exists() ? file.length() : 0;
            }
            conn = (HttpURLConnection) new URL(fileInfo.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (finished > 0) {
                conn.setRequestProperty("Range", "bytes=" + finished + "-");
            }
            // A server that ignores Range answers 200, so the download restarts at 0 and the file
            // is overwritten because append is then false.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                finished = 0;
            }
            // Total is the resumed offset plus the remaining length: for example, 3000000 plus
            // 2000000 gives 5000000.
            long total = finished + conn.getContentLength();
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(file, finished > 0);
            byte[] buffer = new byte[8192];
            int last = -1;
            int len;
            while ((len = is.read(buffer)) != -1) {
                // The write sits inside the lock after the identity check, so no chunk is written
                // once a pause or onDestroy has returned.
                synchronized (this) {
                    //已暂停
                    if (mWorker != Thread.currentThread()) {
                        break;
                    }
                    fos.write(buffer, 0, len);
                }
                finished += len;
                // Computed in long to avoid int overflow; for example, finished 4000000 of total
                // 5000000 gives 80.
                int percent = (int) (finished * 100 / total);
                // Broadcasts only when the percent changes, not for every 8 KB chunk.
                if (percent != last) {
                    last = percent;
                    Intent intent = new Intent("ACTION_UPDATE");
                    // setPackage limits delivery to receivers in this app.
                    intent.setPackage(getPackageName());
                    intent.putExtra("finished", percent);
                    sendBroadcast(intent);
                }
            }
            // Reached both at the end of the stream and after a pause break.
            fos.close();
            is.close();
        } catch (Exception e) {
            // A failure is only logged; no broadcast reports it, and the partial file stays for
            // the next resume.
            SelfLog.e("DownloadService", "下载失败 " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            synchronized (this) {
                // Clears the field only if it still points here, so an old worker that ends after
                // a pause cannot clear a newer worker started since.
                if (mWorker == Thread.currentThread()) {
                    mWorker = null;
                }
            }
        }
    }

    @Override
    public synchronized void onDestroy() {
        // A running worker sees the cleared field and stops at its next chunk.
        mWorker = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service, so binding returns null.
        return null;
    }
}
