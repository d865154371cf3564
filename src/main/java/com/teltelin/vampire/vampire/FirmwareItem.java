/*
 * Holds one firmware entry: its description, MD5 checksum, download URL and version. The
 * package-private constructor sets them once, and only getters read them afterwards.
 */
package com.teltelin.vampire.vampire;

public class FirmwareItem {
    private String mDescription;
    private String mMD5;
    private String mURL;
    private String mVersion;

    public String getDescription() {
        return mDescription;
    }
    public String getMD5() {
        return mMD5;
    }
    public String getURL() {
        return mURL;
    }
    public String getVersion() {
        return mVersion;
    }

    FirmwareItem(String description, String mD5, String url, String version) {
        mDescription = description;
        mMD5 = mD5;
        mURL = url;
        mVersion = version;
    }
}
