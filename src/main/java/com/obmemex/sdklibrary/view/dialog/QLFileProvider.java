/*
 * Content provider that serves files from the SDK downloads folder by name, read-only, for the
 * package installer. getUriForFile builds the content URI, and openFile maps it back by taking the
 * last path segment. query, insert, delete and update do nothing and return null or 0.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.obmemex.sdklibrary.util.DevicesUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 向安装程序提供下载目录中的文件：content://authority/downloads/文件名
 */
public class QLFileProvider extends ContentProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .appendPath("downloads").appendPath(file.getName()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is not consulted; the file is always opened read-only.
        File file = new File(DevicesUtil.getFilePath(getContext(), "/QLGAME/downloads/"), uri.getLastPathSegment());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Files ending in .apk get the package archive type the installer expects. Any other name
        // is reported as a generic byte stream.
        return uri.getLastPathSegment().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
