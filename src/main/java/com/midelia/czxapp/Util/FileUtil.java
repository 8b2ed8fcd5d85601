/*
 * Reads the whole file into memory and returns it as base64 text on one line, since NO_WRAP adds
 * no line breaks; read errors reach the caller as IOException.
 */
package com.midelia.czxapp.Util;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil {
    /**
     * The file's bytes in base64.
     */
    public static String encodeBase64File(String path) throws IOException {
        return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
    }
}
