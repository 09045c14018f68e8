/*
 * Persists login state, user identity, ad view/click/install limits and counters, and assorted
 * links as strings in the app's private SharedPreferences file, which is named after the package.
 * Each setter writes with commit(), which blocks until the value is on disk. Getters return "" for
 * a key that was never written, and isLoggedIn returns false in that case. The class also computes
 * a hex message digest whose algorithm name comes from a string resource, and decodes the Base64
 * constant in ApiConstants.
 */
package all.india.radio.station.util;

import all.india.radio.station.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppPreferences {

    /**
     * Opened once in the constructor. Instances built from the same app context use the same file
     * name, so they see each other's committed values.
     */
    SharedPreferences prefs;
    public Context context;
    /**
     * Overwritten from R.string.my on every hexDigest call, and empty until the first call.
     */
    String algorithm = "";


    /**
     * Set by getDecodedKey; null before its first successful decode.
     */
    private String decodedKey;


    /**
     * These strings are the keys stored on disk. Renaming any of them, including "Obile" or
     * "megic_number", hides every value already saved under the old name.
     */
    String keyUserId = "userId";
    String keyMailId = "mailId";
    String keyName = "name";
    String keyToken = "token";
    String keyPassword = "password";
    String keyMobile = "Obile";
    /**
     * The only key written as a boolean. Reading it with getString would throw ClassCastException.
     */
    String keyIsLogin = "isLogin";
    String keyImDevice = "imdevice";
    String keySimDevice = "simdevice";
    String keyModel = "model";
    String keyAndroidIds = "androidids";
    String keyReferralCode = "reffralcode";
    String keyImei = "imei";
    String keyImmi = "immi";
    String keyInactiveAll = "inactive_all";
    String keyLink = "link";
    String keyPrivacyPolicyLink = "privacy_policy_link";
    String keyTop = "top";
    String keyBottom = "bottom";
    String keyChangeType = "change_type";
    String keyMagicNumber = "megic_number";
    String keyVersion = "Version";
    String keyViewCnt = "view_cnt";
    String keyViewClick = "view_click";
    String keyDate = "Date";
    String keyInterstitialAdsId = "Interstialads_id";
    String keyInterstitialTypeId = "Interstialtype_id";
    String keyInterstitialAdsCode = "Interstialads_code";
    String keyAdsId = "ads_id";
    String keyTypeId = "type_id";
    String keyAdsCode = "ads_code";
    String keyViewLimit = "view_limit";
    String keyViewSecond = "view_second";
    String keySuccessView = "success_view";
    String keyInstallLimit = "install_limit";
    String keyInstallSecond = "install_second";
    String keySuccessInstall = "success_install";
    String keyClickLimit = "click_limit";
    String keyClickSecond = "click_second";
    String keySuccessClick = "success_click";
    String keyTotalCnt = "total_cnt";
    String keyAppLogo = "app_logo";
    String keyAppLink = "app_link";
    String keyPackageName = "package_name";
    String keyAppName = "app_name";
    String keyDecrypted = "decrypted";
    String keyLink1 = "link1";
    String keyLink2 = "link2";
    String keyLink3 = "link3";
    String keyLink4 = "link4";
    String keyLink5 = "link5";

    public AppPreferences(Context context) {
        this.context = context;
        // Uses MODE_PRIVATE with the package name as the file name, so only this app's uid can
        // read the file.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Returns "" until setUserId has run, so callers must treat an empty string as "no stored id"
     * rather than test for null.
     */
    public String getUserId() {
        return prefs.getString(keyUserId, "");
    }

    public void setAdsCode(String adsCode) {
        // commit() returns whether the write succeeded. This setter ignores that result, and so
        // does every other setter in the class.
        prefs.edit().putString(keyAdsCode, adsCode).commit();
    }

    /**
     * Limits, seconds and success counts are stored as strings, so numeric use needs parsing by
     * the caller. The "" default must be handled first, because Integer.parseInt("") throws.
     */
    public void setViewLimit(String viewLimit) {
        prefs.edit().putString(keyViewLimit, viewLimit).commit();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(keyIsLogin, false);
    }

    public String getName() {
        return prefs.getString(keyName, "");
    }

    public void setViewSecond(String viewSecond) {
        prefs.edit().putString(keyViewSecond, viewSecond).commit();
    }

    public String getImDevice() {
        return prefs.getString(keyImDevice, "");
    }

    public void setSuccessView(String successView) {
        prefs.edit().putString(keySuccessView, successView).commit();
    }

    public String getImmi() {
        return prefs.getString(keyImmi, "");
    }

    public void setInstallLimit(String installLimit) {
        prefs.edit().putString(keyInstallLimit, installLimit).commit();
    }

    public String getMobile() {
        return prefs.getString(keyMobile, "");
    }

    public void setInstallSecond(String installSecond) {
        prefs.edit().putString(keyInstallSecond, installSecond).commit();
    }

    public void setSuccessInstall(String successInstall) {
        prefs.edit().putString(keySuccessInstall, successInstall).commit();
    }

    public void setClickLimit(String clickLimit) {
        prefs.edit().putString(keyClickLimit, clickLimit).commit();
    }

    public void setClickSecond(String clickSecond) {
        prefs.edit().putString(keyClickSecond, clickSecond).commit();
    }

    public void setSuccessClick(String successClick) {
        prefs.edit().putString(keySuccessClick, successClick).commit();
    }

    public void setReferralCode(String referralCode) {
        prefs.edit().putString(keyReferralCode, referralCode).commit();
    }

    public void setUserId(String userId) {
        prefs.edit().putString(keyUserId, userId).commit();
    }

    public void setName(String name) {
        prefs.edit().putString(keyName, name).commit();
    }

    public void setImDevice(String imdevice) {
        prefs.edit().putString(keyImDevice, imdevice).commit();
    }

    public void setImmi(String immi) {
        prefs.edit().putString(keyImmi, immi).commit();
    }

    public void setMobile(String mobile) {
        prefs.edit().putString(keyMobile, mobile).commit();
    }

    /**
     * Hashes data with the MessageDigest algorithm named by R.string.my and returns lowercase hex,
     * two characters per byte.
     */
    public String hexDigest(String data) {
        algorithm = context.getString(R.string.my);
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);

            // getBytes() uses the platform default charset, so for non-ASCII input the digest
            // depends on that charset.
            md.update(data.getBytes());
            byte messageDigest[] = md.digest();

            StringBuilder hexString = new StringBuilder();

            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps the signed byte to 0..255, so a byte of -1 becomes "ff"
                // instead of "ffffffff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit values; for example, 0x0a gives "a", which becomes "0a",
                // keeping the output at twice the digest length.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when the algorithm name is not recognised, so callers get "" instead of an
        // exception.
        return "";
    }

    public String getDecrypted() {
        return prefs.getString(keyDecrypted, "");
    }

    /**
     * Reads a resource through the passed context, not the stored one, and touches no preference.
     */
    public String getRegString(Context context) {
        return context.getResources().getString(R.string.stnreg);
    }

    /**
     * The Boolean is auto-unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public void setLoggedIn(Boolean isLoggedIn) {

        prefs.edit().putBoolean(keyIsLogin, isLoggedIn).commit();
    }

    public void setAppLogo(String logo) {
        prefs.edit().putString(keyAppLogo, logo).commit();
    }

    public String getLink1() {
        return prefs.getString(keyLink1, "");
    }

    /**
     * Decodes ApiConstants.encodedKey on every call and ignores its context argument.
     * ApiConstants.loadDecodedKey decodes a resource instead, so the two methods read different
     * sources.
     */
    public String getDecodedKey(Context context) {
        byte[] data = Base64.decode(ApiConstants.encodedKey, Base64.DEFAULT);
        try {
            decodedKey = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodedKey;
    }

    /**
     * Stores a value under "decrypted" that is independent of decodedKey; getDecodedKey neither
     * reads nor writes it.
     */
    public void setDecrypted(String decrypted) {
        prefs.edit().putString(keyDecrypted, decrypted).commit();
    }

    public String getLink2() {
        return prefs.getString(keyLink2, "");
    }

    /**
     * Link1 to link5 each have a separate key and accessor pair. There is no indexed access, so
     * another link needs a new key field plus its getter and setter.
     */
    public void setLink1(String link1) {
        prefs.edit().putString(keyLink1, link1).commit();

    }

    public String getLink3() {
        return prefs.getString(keyLink3, "");
    }

    public void setLink2(String link2) {
        prefs.edit().putString(keyLink2, link2).commit();

    }

    public String getLink4() {
        return prefs.getString(keyLink4, "");
    }

    public void setLink3(String link3) {
        prefs.edit().putString(keyLink3, link3).commit();

    }

    public String getLink5() {
        return prefs.getString(keyLink5, "");
    }

    public void setLink4(String link4) {
        prefs.edit().putString(keyLink4, link4).commit();

    }

    public String getChangeType() {
        return prefs.getString(keyChangeType, "");
    }

    public void setLink5(String link5) {
        prefs.edit().putString(keyLink5, link5).commit();

    }

    public String getLink() {
        return prefs.getString(keyLink, "");
    }

    public void setAppLink(String appLink) {
        prefs.edit().putString(keyAppLink, appLink).commit();

    }

    public String getPrivacyPolicyLink() {
        return prefs.getString(keyPrivacyPolicyLink, "");
    }

    public void setPackageName(String packageName) {
        prefs.edit().putString(keyPackageName, packageName).commit();

    }

    public String getViewCnt() {
        return prefs.getString(keyViewCnt, "");
    }

    public void setAppName(String appName) {
        prefs.edit().putString(keyAppName, appName).commit();

    }

    public String getViewClick() {
        return prefs.getString(keyViewClick, "");
    }

    public void setInactiveAll(String inactiveAll) {
        prefs.edit().putString(keyInactiveAll, inactiveAll).commit();

    }

    public String getInterstitialTypeId() {
        return prefs.getString(keyInterstitialTypeId, "");
    }

    public void setTop(String top) {
        prefs.edit().putString(keyTop, top).commit();

    }

    public String getInterstitialAdsCode() {
        return prefs.getString(keyInterstitialAdsCode, "");
    }

    public void setBottom(String bottom) {
        prefs.edit().putString(keyBottom, bottom).commit();

    }

    public String getAdsId() {
        return prefs.getString(keyAdsId, "");
    }

    public void setChangeType(String changeType) {
        prefs.edit().putString(keyChangeType, changeType).commit();

    }

    public String getTypeId() {
        return prefs.getString(keyTypeId, "");
    }

    public void setMagicNumber(String megicNumber) {
        prefs.edit().putString(keyMagicNumber, megicNumber).commit();

    }

    public String getAdsCode() {
        return prefs.getString(keyAdsCode, "");
    }

    public void setLink(String link) {
        prefs.edit().putString(keyLink, link).commit();

    }

    public String getViewLimit() {
        return prefs.getString(keyViewLimit, "");
    }

    public void setPrivacyPolicyLink(String privacyPolicyLink) {
        prefs.edit().putString(keyPrivacyPolicyLink, privacyPolicyLink).commit();

    }

    public String getViewSecond() {
        return prefs.getString(keyViewSecond, "");
    }

    public void setVersion(String version) {
        prefs.edit().putString(keyVersion, version).commit();

    }

    public String getSuccessView() {
        return prefs.getString(keySuccessView, "");
    }

    public void setViewCnt(String viewCnt) {
        prefs.edit().putString(keyViewCnt, viewCnt).commit();

    }

    public String getInstallLimit() {
        return prefs.getString(keyInstallLimit, "");
    }

    public void setViewClick(String viewClick) {
        prefs.edit().putString(keyViewClick, viewClick).commit();

    }

    public String getInstallSecond() {
        return prefs.getString(keyInstallSecond, "");
    }

    public void setDate(String date) {
        prefs.edit().putString(keyDate, date).commit();

    }

    public String getSuccessInstall() {
        return prefs.getString(keySuccessInstall, "");
    }

    public void setInterstitialAdsId(String interstitialAdsId) {
        prefs.edit().putString(keyInterstitialAdsId, interstitialAdsId).commit();

    }

    public String getClickLimit() {
        return prefs.getString(keyClickLimit, "");
    }

    public void setInterstitialTypeId(String interstitialTypeId) {
        prefs.edit().putString(keyInterstitialTypeId, interstitialTypeId).commit();

    }

    public String getClickSecond() {
        return prefs.getString(keyClickSecond, "");
    }

    public void setInterstitialAdsCode(String interstitialAdsCode) {
        prefs.edit().putString(keyInterstitialAdsCode, interstitialAdsCode).commit();

    }

    public String getSuccessClick() {
        return prefs.getString(keySuccessClick, "");
    }

    public void setAdsId(String adsId) {
        prefs.edit().putString(keyAdsId, adsId).commit();

    }

    public String getReferralCode() {
        return prefs.getString(keyReferralCode, "");
    }

    public void setTypeId(String typeId) {
        prefs.edit().putString(keyTypeId, typeId).commit();

    }

}
