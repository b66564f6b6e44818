/*
 * Holds the package-name list and download URL, and serializes them as JSON in toString, which is
 * the text saveConfig writes and parseConfig reads back.
 */
package com.me.game.pm_tools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaymodsConfig extends ConfigBean {

    public List<String> packageNames;

    public String downloadUrl;


    /**
     * A null downloadUrl leaves its key out of the JSON, and any failure, such as a null
     * packageNames, returns an empty string.
     */
    @Override
    public String toString() {
        try{
            Logger.e("wxx","usePackageNames size="+packageNames.size());
            JSONObject jsonObject = new JSONObject();
            JSONArray childJsonArray = new JSONArray();
            for (int i=0;i<packageNames.size();i++){
                Logger.e("wxx","index="+i+", "+packageNames.get(i));
                childJsonArray.put(packageNames.get(i));
            }
            jsonObject.put("playmodsDownloadUrl",downloadUrl);
            jsonObject.put("usePackageNames",childJsonArray);
            String jsonStr = jsonObject.toString();
            Logger.e("wxx","jsonStr="+jsonStr);
            return jsonStr;
        }catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }
}
