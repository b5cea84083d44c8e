// Stand-in for the vendored com.tornerix.androidsdk analytics SDK (class missing from the app's copy),
// written for this app, with only the members the app calls.
package com.tornerix.androidsdk.config;

public class SdkConfig {
    public String pixelUrl = "https://beacon.krxd.net/pixel.gif";
    public String eventUrl = "https://beacon.krxd.net/event.gif";
    public String userDataUrl = "https://beacon.krxd.net/user_data.gif";
    public String publisherId;
    public String siteName;
}
