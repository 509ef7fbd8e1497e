/*
 * Serializable download job that DownloadService reads from the fileinfo Intent extra. It stores
 * id, version, length and finished, but only url and fileName have getters, and the service saves
 * the download as fileName plus .apk.
 */
package com.obmemex.sdklibrary.download.bean;

import java.io.Serializable;

/**
 * 下载任务：DownloadService 按 url 下载到 fileName.apk
 */
public class FileInfo implements Serializable {
    private int id;
    private String version;
    private String url;
    private String fileName;
    private long length;
    private long finished;

    public FileInfo(int id, String version, String url, String fileName, long length, long finished) {
        this.id = id;
        this.version = version;
        this.url = url;
        this.fileName = fileName;
        this.length = length;
        this.finished = finished;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }
}
