/*
 * Stand-in for the licence client library's callback (the real client cannot be had here).
 */
package mobi.ralvoto.launchercommon.plugin.plugin.licenseappclient;

public interface LicenseCallback {
    void onLicensed(String info);

    void onUnlicensed(String info);
}
