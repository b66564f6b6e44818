/*
 * Singleton that loads a package-name list and download URL from its config file on first
 * getInstance, then uses them to find which listed app is installed and to build a download link.
 * Lookups try the configured names in order, then the two built-in package constants, pro first.
 * updatePackageNames replaces the stored list and URL and saves them.
 */
package com.me.game.pm_tools;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：Playmods 包名配置管理
 */
public class PlaymodsConfigManager extends ConfigManager<PlaymodsConfig, DayRangeChecker> {

    /**
     * Volatile so the double-checked locking publishes a fully constructed instance.
     */
    private static volatile PlaymodsConfigManager instance;
    private PlaymodsConfigManager() {
    }

    public static final int codeOne = 0x0001;
    public static final int codeTwo = 0x0002;
    public static final int codeThree = 0x0003;
    public static final int codeFour = 0x0004;
    public static final int codeFive = 0x0005;
    public static final int codeSix = 0x0006;
    public static final int codeSeven = 0x0007;
    public static final int codeEight = 0x0008;
    public static final int codeNine = 0x0009;
    public static final int codeTen = 10;
    public static final String PLAYMODS_PACKAGE = "net.playmods";
    public static final String PLAYMODS_PRO_PACKAGE = "net.pro.playmods";
    public static final String PLAYMODS_SITE_URL = "https://www.modstore.example";
    /**
     * The first call reads and parses the config file on the calling thread.
     */
    public static PlaymodsConfigManager getInstance() {
        if (instance == null) {
            synchronized (PlaymodsConfigManager.class) {
                if (instance == null) instance = new PlaymodsConfigManager();
            }
        }
        return instance;
    }

    @Override
    public String getConfigFileName() {
        return "playmods_pkg_name_list.conf";
    }

    @Override
    public PlaymodsConfig parseConfig(String content) {
        Logger.e("wxx","content: "+content);
        PlaymodsConfig config = new PlaymodsConfig();
        config.packageNames = new ArrayList<>();
        try{
            JSONObject jsonObject = new JSONObject(content);
            config.downloadUrl = jsonObject.optString("playmodsDownloadUrl");
            JSONArray jsonArray = jsonObject.getJSONArray("usePackageNames");
            for (int i=0;i < jsonArray.length();i++){
                config.packageNames.add(jsonArray.getString(i));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return config;
    }

    /**
     * getPackageInfo throws for a package that isn't installed, so the first name that resolves
     * wins: for [a, b] with only b installed this returns b. With nothing installed it still
     * returns the plain package constant, so the result doesn't prove an install.
     */
    public String findInstalledPackage(){
        if (config.packageNames != null && config.packageNames.size() > 0){
            for (String packageName:config.packageNames){
                try{
                    App2.instance.getPackageManager().getPackageInfo(packageName, 0);
                    return packageName;
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        try{
            App2.instance.getPackageManager().getPackageInfo(PLAYMODS_PRO_PACKAGE, 0);
            return PLAYMODS_PRO_PACKAGE;
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            App2.instance.getPackageManager().getPackageInfo(PLAYMODS_PACKAGE, 0);
            return PLAYMODS_PACKAGE;
        }catch(Exception e){
            e.printStackTrace();
        }
        return PLAYMODS_PACKAGE;
    }

    /**
     * Appends this app's package name, platform=1 and an empty sdkType to the configured URL, or
     * to the built-in site URL when none is set: base B and package p give
     * B?packageName=p&platform=1&sdkType=.
     */
    public String buildDownloadUrl(){
        if (TextUtils.isEmpty(config.downloadUrl)){
            return  PLAYMODS_SITE_URL + "?"+"packageName="
                    +App2.instance.getPackageName()+"&platform=1&sdkType=";
        }
        return config.downloadUrl + "?"+"packageName="
                +App2.instance.getPackageName()+"&platform=1&sdkType=";
    }

    /**
     * Same lookup order as findInstalledPackage, but returns false when no name resolves.
     */
    public boolean isPlaymodsInstalled(){
        if (config.packageNames != null && config.packageNames.size() > 0){
            for (String packageName:config.packageNames){
                try{
                    App2.instance.getPackageManager().getPackageInfo(packageName, 0);
                    return true;
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        try{
            App2.instance.getPackageManager().getPackageInfo(PLAYMODS_PRO_PACKAGE, 0);
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            App2.instance.getPackageManager().getPackageInfo(PLAYMODS_PACKAGE, 0);
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null or empty list is ignored entirely, URL included; otherwise the list contents are
     * replaced, the URL is set even if null, and the file is rewritten. addAll relies on
     * parseConfig having left a non-null list.
     */
    public void updatePackageNames(List<String> packageNames,String downloadUrl){
        if (packageNames != null && packageNames.size() > 0){
            if (config.packageNames != null && !config.packageNames.isEmpty()){
                config.packageNames.clear();
            }
            config.packageNames.addAll(packageNames);
            config.downloadUrl = downloadUrl;
            saveConfig();
        }
    }

}
