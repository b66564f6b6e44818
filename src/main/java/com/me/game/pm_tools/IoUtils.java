/*
 * Text-reading and comparison helpers; each reader catches its own exceptions, prints them and
 * returns what it has, so callers get empty or partial results instead of errors.
 */
package com.me.game.pm_tools;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/** 读写相关 */
public class IoUtils {

    //防止对比时的null值
    public static boolean equalsSafely(Object str, Object str2) {
        // Only the first argument is null-checked: equalsSafely(null, null) is false, while
        // equalsSafely("a", null) calls equals and also gets false.
        if (str != null && str.equals(str2)) {
            return true;
        }
        return false;
    }

    /**
     * A missing or unreadable file yields empty text instead of an exception.
     */
    public static String readFileText(File file) {
        try {
            FileInputStream ins = new FileInputStream(file);
            return readStreamText(ins);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String readFileTextAt(String filePath) {
        File file = new File(filePath);
        return readFileText(file);
    }

    public static String readAssetText(Context context, String path) {
        try {
            InputStream ins = context.getResources().getAssets().open(path);
            return readStreamText(ins);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Each line gets a trailing newline and line endings are normalized, so "a\r\nb" becomes
     * "a\nb\n"; bytes are decoded with the platform default charset, and an error mid-read returns
     * the text gathered so far.
     */
    public static String readStreamText(InputStream ins) {
        StringBuffer sb = new StringBuffer();
        try {
            InputStreamReader isr = new InputStreamReader(ins);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            br.close();
            isr.close();
            ins.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Every line is trimmed and blank lines stay as empty entries; on failure the lines read so
     * far are returned.
     */
    public static ArrayList<String> readAssetLines(Context context, String path) {
        ArrayList<String> list = new ArrayList<>();
        try {
            InputStream ins = context.getResources().getAssets().open(path);
            InputStreamReader isr = new InputStreamReader(ins);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                list.add(line.trim());
            }
            br.close();
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads from the test folder under assets, with the same per-line newline format as
     * readStreamText.
     */
    public static String readTestAssetText(Context context, String assetName) {
        StringBuffer sb = new StringBuffer();
        try {
            InputStream ins = context.getResources().getAssets().open("test/" + assetName);
            InputStreamReader isr = new InputStreamReader(ins);
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            br.close();
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }


}
