/*
 * Holds form-field names, PHP page names and printf-style templates for building URL-encoded
 * request bodies for a remote service, plus two helpers that read string resources. Each template
 * joins name=%s pairs with '&', so String.format fills the values in the order the pairs appear.
 * Several fields hold the same literal under different names, such as "skey" and "userid", so
 * changing one field does not change the others. The resulting body is the payload argument of
 * NetworkHelper.postRequest.
 */
package all.india.radio.station.util;

import all.india.radio.station.R;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class ApiConstants {

    public static String paramImmm = "immm";
    public static String paramUserContact = "usercontact";
    public static String paramUserPassword = "userpassword";
    public static String paramModelNo = "modelno";
    public static String paramMobile = "mobile";
    public static String paramImei = "imei";
    public static String paramDeviceId = "device_id";
    public static String paramAndroidId = "androidid";

    public static String paramImmmAlt = "immm";
    public static String paramMobileLogin = "mobile";
    public static String paramUserIdKey = "userid";
    public static String paramSessionKey = "skey";

    public static String paramAddsId = "adds_id";
    public static String paramAddsType = "adds_type";
    public static String paramUserIdSnake = "user_id";
    public static String paramSessionKeyAlt = "skey";

    public static String paramUserIdAlt = "userid";
    public static String paramSettingId = "setting_id";
    public static String paramAdsId = "ads_id";
    public static String paramStatus = "status";
    public static String paramName = "name";
    public static String paramInstall = "install";
    public static String paramSessionKeyThird = "skey";

    public static String paramUserIdThird = "userid";
    public static String paramMethod = "method";
    public static String paramContact = "contact";
    public static String paramAmount = "amount";
    public static String paramSessionKeyFourth = "skey";

    public static String paramUserIdFourth = "userid";
    public static String paramSessionKeyFifth = "skey";

    /**
     * Base64 text that AppPreferences.getDecodedKey decodes as UTF-8; the embedded newline and
     * indentation are part of the literal and reach the decoder as is.
     */
    public static String encodedKey = "M0hQU2xhS1NMVVlIM3JxWnRBbUx1c3Q1UUg2WWV2WUJ3ajh5YzdxeSthQ05kTlowZkZybWgrZDl1\n" +
            "    UDhmb2FjcQo=";

    /**
     * These are bare page names with no host, so they must be joined to a base URL first. Passing
     * a bare name to postRequest makes new URL throw, and postRequest then returns null.
     */
    public static String pageApplicationList = "application_list.php";
    public static String pageLogin = "login.php";
    public static String pageRegistration = "registration.php";
    public static String pageAdsAccount = "ads_account.php";
    public static String pageEarningCount = "earning_count.php";
    public static String pageAdsLimit = "ads_limit.php";
    public static String pageOperation = "operation.php";
    public static String pageRechargeRequest = "recharge_request.php";
    public static String pageRechargeHistory = "recharge_history.php";
    public static String pageNotification = "notification.php";

    public static String paramSkey = "skey";
    public static String paramUserId = "userid";
    public static String paramSessionKeySixth = "skey";
    public static String paramTxtName = "txtname";
    public static String paramTxtNumber = "txtnumber";
    public static String paramPhoto = "photo";
    public static String paramTxtPass = "txtpass";
    public static String paramModelNoAlt = "modelno";
    public static String paramRefNumberFrom = "ref_number_from";
    public static String paramMobileAlt = "mobile";
    public static String paramUnique = "unique";
    public static String paramAndroidIdAlt = "androidid";

    /**
     * Values are inserted exactly as given. A value that contains '&' or '=' must be URL-encoded
     * before String.format, or it splits into extra pairs.
     */
    public static String formatSkey = paramSkey + "=%s";
    /**
     * Example: String.format(formatUserIdAndSkey, "42", "abc") gives "userid=42&skey=abc".
     */
    public static String formatUserIdAndSkey = paramUserId + "=%s&" + paramSessionKeySixth + "=%s";
    /**
     * Takes ten values in key order, ending with androidid and then immm. Passing fewer arguments
     * makes String.format throw MissingFormatArgumentException.
     */
    public static String formatDeviceParams = paramTxtName + "=%s&" + paramTxtNumber + "=%s&" + paramPhoto + "=%s&" + paramTxtPass + "=%s&" + paramModelNoAlt + "=%s&" + paramRefNumberFrom + "=%s&" + paramMobileAlt + "=%s&" + paramUnique + "=%s&" + paramAndroidIdAlt + "=%s&" + paramImmm + "=%s";
    /**
     * Takes eight values, starting with usercontact and userpassword and ending with immm.
     */
    public static String formatMobileLogin = paramUserContact + "=%s&" + paramUserPassword + "=%s&" + paramModelNo + "=%s&" + paramMobile + "=%s&" + paramImei + "=%s&" + paramDeviceId + "=%s&" + paramAndroidId + "=%s&" + paramImmmAlt + "=%s";
    public static String formatMobileParam = paramMobileLogin + "=%s";
    public static String formatUserAndSessionKey = paramUserIdKey + "=%s&" + paramSessionKey + "=%s";
    /**
     * Takes four values in this order: ads id, ads type, user id, session key.
     */
    public static String formatAdsTypeParams = paramAddsId + "=%s&" + paramAddsType + "=%s&" + paramUserIdSnake + "=%s&" + paramSessionKeyAlt + "=%s";
    public static String formatSettingParams = paramUserIdAlt + "=%s&" + paramSettingId + "=%s&" + paramAdsId + "=%s&" + paramStatus + "=%s&" + paramName + "=%s&" + paramInstall + "=%s&" + paramSessionKeyThird + "=%s";
    /**
     * Takes five values in this order: user id, method, contact, amount, session key.
     */
    public static String formatContactParams = paramUserIdThird + "=%s&" + paramMethod + "=%s&" + paramContact + "=%s&" + paramAmount + "=%s&" + paramSessionKeyFourth + "=%s";
    public static String formatUserIdKeyPair = paramUserIdFourth + "=%s&" + paramSessionKeyFifth + "=%s";

    /**
     * Cache written only by loadDecodedKey. It stays null until a decode succeeds, and a caught
     * encoding error leaves the earlier value in place.
     */
    String decodedKey;

    public String getAppName(Context context) {
        return context.getResources().getString(R.string.allind);
    }

    public String loadDecodedKey(Context context) {
        byte[] keyBytes;
        try {
            // Decodes a resource string, not encodedKey. Base64.decode throws
            // IllegalArgumentException on malformed text, and that exception is not caught here.
            keyBytes = Base64.decode(context.getResources().getString(R.string.kaaaa), Base64.DEFAULT);
            decodedKey = new String(keyBytes, "UTF-8");

        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Returns the field itself, so after a caught UnsupportedEncodingException the caller gets
        // null or an earlier result.
        return decodedKey;
    }
}
