package com.jallavik.niems.utils;

import android.content.Context;
import android.util.Log;

import com.jallavik.niems.Constants;

import org.apache.commons.io.IOUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes and reads files private to the app.
 */
public class FileUtil {
    private Context mContext;

    public FileUtil(Context context) {
        mContext = context;
    }

    /**
     * Replaces the named file's content; a failed write is only logged.
     */
    public void saveContextFile(String name, String content) {
        try {
            FileOutputStream out = mContext.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            Log.e(Constants.LOG_TAG, e.toString());
        }
    }

    /**
     * Returns the named file's content, or null when it is missing or can't be read.
     */
    public String readContextFile(String name) {
        try {
            FileInputStream in = mContext.openFileInput(name);
            String content = IOUtils.toString(in, "UTF-8");
            in.close();
            return content;
        } catch (IOException e) {
            return null;
        }
    }
}
