/*
 * Adds to the pulled data model an extraInfo block holding a UUID string, a login account string
 * and an integer login type. Every member here is a plain accessor with no checks, so null strings
 * and a zero login type pass through as set. extraInfo is also a public field, stays null until
 * assigned, and can be written directly or through its setter.
 */
package co.melrenex.pinkbird.bean;

import co.melrenex.pinkbird.server.model.PullData;

public class BackupInnerData extends PullData {

    public ExtraBackupInfo extraInfo;

    public ExtraBackupInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ExtraBackupInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public static class ExtraBackupInfo {
        private String UUID;
        private String loginAccount;
        private int loginType;

        public String getLoginAccount() {
            return loginAccount;
        }

        public int getLoginType() {
            return loginType;
        }

        public String getUUID() {
            return UUID;
        }

        public void setLoginAccount(String loginAccount) {
            this.loginAccount = loginAccount;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        public void setUUID(String UUID) {
            this.UUID = UUID;
        }
    }
}
