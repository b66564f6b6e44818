package co.melrenex.pinkbird.bean;

/**
 * Backup file content: the base64 of the inner data and its MD5, checked before a restore.
 */
public class BackupOuterData {
    private String data;
    private String MD5;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }
}
