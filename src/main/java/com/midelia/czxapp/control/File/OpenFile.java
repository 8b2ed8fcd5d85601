package com.midelia.czxapp.control.File;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Builds the intent that opens a downloaded file with its MIME type. The file is shared through
 * the app's FileProvider (res/xml/file_paths, name "external"), as file:// URIs are refused.
 */
public class OpenFile {
    public static Intent Execute(String path) {
        String name = new File(path).getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mime = ext.equals("apk") ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        String relative = new File(path).getAbsolutePath().substring(Environment.getExternalStorageDirectory().getAbsolutePath().length());
        Uri uri = Uri.parse("content://com.midelia.czxapp.fileprovider/external" + relative);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime == null ? "*/*" : mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
