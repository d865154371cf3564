/*
 * Holds one firmware entry's description, MD5 text, URL and version, all set once by the
 * package-private constructor; there are no setters, so the values stay as constructed.
 */
package com.teltelin.vampire.vampire;

public class AudioFirmwareItem {
    private String mDescription;
    private String mMD5;
    private String mURL;
    private String mVersion;

    AudioFirmwareItem(String description, String md5, String URL, String version) {
        mDescription = description;
        mMD5 = md5;
        mURL = URL;
        mVersion = version;
    }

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
}
