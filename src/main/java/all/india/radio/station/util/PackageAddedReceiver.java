/*
 * Turns an incoming broadcast's data Uri into a package name and forwards it inside the app. It
 * also builds a string from two resources. Name extraction uses getEncodedSchemeSpecificPart first
 * and falls back to splitting the Uri text on ':'.
 */
package all.india.radio.station.util;

import all.india.radio.station.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Re-broadcasts a package event as a "Package_added" intent inside the app (LocalBroadcastManager),
 * with the scheme-specific part of its Uri in the "pName" extra.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    private NetworkHelper networkHelper;

    public String getAndroidString(Context context) {
        return context.getResources().getString(R.string.android);
    }

    public String buildNumber(final Context context) {
        networkHelper = new NetworkHelper(context);
        // Joins R.string.android, NetworkHelper's R.string.Nishant and the literal "numbr".
        return getAndroidString(context) + networkHelper.getNumberPart(context) + "numbr";
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String data = "";
        try {
            // A missing data Uri throws NullPointerException, which is swallowed, so data stays
            // "".
            data = intent.getData().getEncodedSchemeSpecificPart();
        } catch (Exception e) {
        }
        try {
            if (data == null || data.equals("")) {
                // Example: "package:com.example.app" splits into ["package", "com.example.app"],
                // and index 1 is used.
                String[] split = intent.getData().toString().split("\\:");
                if (split.length > 1)
                    data = "" + split[1];
            }
        } catch (Exception e) {
        }

        Intent inst = new Intent("Package_added");
        // Prefixing "" turns a null data value into the text "null".
        inst.putExtra("pName", "" + data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(inst);


    }
}
