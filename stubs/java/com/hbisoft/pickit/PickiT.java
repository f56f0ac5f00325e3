// Stand-in for PickiT (com.hbisoft.pickit.PickiT): turns a Uri into a readable file path.
// A file:// Uri gives its path; a content:// Uri gives the file named by the ContentResolver's
// "_data" column when that file can be read. Otherwise the Uri's content is copied (on a worker
// thread) into the app's cache folder and the copy's path is given. Every callback runs on the
// main thread.
package com.hbisoft.pickit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PickiT {
    private final Context context;
    private final PickiTCallbacks listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PickiT(Context context, PickiTCallbacks listener, Activity activity) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * apiLevel is ignored and no provider gets special handling here; the library picks its lookup
     * by API level and reports Google Drive files with wasDriveFile true, which here is always
     * false.
     */
    public void getPath(Uri uri, int apiLevel) {
        if (uri == null) {
            mainHandler.post(() -> listener.PickiTonCompleteListener(null, false, false, false, "Uri is null"));
            return;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String path = uri.getPath();
            mainHandler.post(() -> listener.PickiTonCompleteListener(path, false, false, path != null, ""));
            return;
        }
        String dataPath = null;
        String displayName = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataColumn = cursor.getColumnIndex("_data");
                if (dataColumn >= 0) {
                    dataPath = cursor.getString(dataColumn);
                }
                int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameColumn >= 0) {
                    displayName = cursor.getString(nameColumn);
                }
            }
        } catch (RuntimeException e) {
            // no columns to read: the content is copied below
        }
        if (dataPath != null && new File(dataPath).canRead()) {
            String path = dataPath;
            mainHandler.post(() -> listener.PickiTonCompleteListener(path, false, false, true, ""));
            return;
        }
        String name = displayName != null ? displayName
                : dataPath != null ? new File(dataPath).getName()
                : uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "pickit_file";
        copyToCache(uri, name);
    }

    private void copyToCache(Uri uri, String name) {
        mainHandler.post(listener::PickiTonUriReturned);
        new Thread(() -> {
            mainHandler.post(listener::PickiTonStartListener);
            File folder = new File(context.getCacheDir(), "Temp");
            File out = new File(folder, new File(name).getName());
            try {
                folder.mkdirs();
                long total = -1;
                try (android.content.res.AssetFileDescriptor fd =
                             context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
                    if (fd != null) {
                        total = fd.getLength();
                    }
                } catch (Exception e) {
                    total = -1;
                }
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream os = new FileOutputStream(out)) {
                    if (in == null) {
                        throw new java.io.IOException("Uri cannot be opened");
                    }
                    byte[] buffer = new byte[8192];
                    long copied = 0;
                    int lastPercent = -1;
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                        copied += count;
                        if (total > 0) {
                            int percent = (int) (copied * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                mainHandler.post(() -> listener.PickiTonProgressUpdate(percent));
                            }
                        }
                    }
                }
                String path = out.getAbsolutePath();
                mainHandler.post(() -> listener.PickiTonCompleteListener(path, false, true, true, ""));
            } catch (Exception e) {
                out.delete();
                String reason = e.getMessage();
                mainHandler.post(() -> listener.PickiTonCompleteListener(null, false, true, false, reason));
            }
        }).start();
    }
}
