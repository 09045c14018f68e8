/*
 * Reports whether the device has an active Wi-Fi or mobile data connection, and sends a string
 * body to a URL by HTTP POST, returning the response text. It also reads two string resources, one
 * of them Base64-decoded. postRequest does blocking network I/O. On the main thread, Android
 * throws NetworkOnMainThreadException, which is caught here and shows up only as a null result.
 */
package all.india.radio.station.util;

import all.india.radio.station.R;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHelper {

    /**
     * Holds the result of the latest isNetworkConnected call.
     */
    boolean connected = false;
    Context context;
    ConnectivityManager connectivityManager;
    String decodedSecret;

    public String getNumberPart(Context context) {
        return context.getResources().getString(R.string.Nishant);
    }

    public NetworkHelper(Context context) {
        this.context = context;
    }

    public boolean isNetworkConnected() {
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Check for network connections
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            connected = false;
            if (activeNetworkInfo != null) {
                // Only TYPE_WIFI and TYPE_MOBILE count, so other network types leave the result
                // false. isConnectedOrConnecting also accepts a network that is still connecting.
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnectedOrConnecting()) {
                    connected = true;
                }
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE && activeNetworkInfo.isConnectedOrConnecting()) {
                    connected = true;
                }
            } else
                connected = false;
        } catch (Exception e) {
            // If the failure happens before the reset above, such as a SecurityException from
            // getActiveNetworkInfo, this returns the previous call's result.
            return connected;
        }
        return connected;
    }

    public String getDecodedSecret(Context context) {
        byte[] keyBytes;
        try {
            keyBytes = Base64.decode(context.getResources().getString(R.string.saaaaaa), Base64.DEFAULT);
            // A malformed resource makes Base64.decode throw IllegalArgumentException, which this
            // catch does not handle.
            decodedSecret = new String(keyBytes, "UTF-8");

        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return decodedSecret;
    }

    public String postRequest(String requestUrl, String payload) {
        StringBuffer jsonString = new StringBuffer();
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            // writeBytes sends only the low eight bits of each char, so the payload must already
            // be ASCII, for example URL-encoded.
            wr.writeBytes(payload);
            wr.flush();
            wr.close();
            is = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                jsonString.append(line);
                // Each line ends with '\r', including the last, so the returned text differs from
                // the raw body.
                jsonString.append('\r');
            }
            br.close();
            return jsonString.toString();
        } catch (Exception e) {
            Log.i("eee service", "ee");
        } finally {
            // Runs on both the success and the failure path.
            if (is != null) {
                try {
                    is.close();
                    Log.i("dis", "dis");
                } catch (Exception ignored) {
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
            Log.i("dis", "dis");
        }
        return null;
    }

}
