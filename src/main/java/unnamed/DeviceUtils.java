/*
 * Checks network connectivity and makes named folders under external storage.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

public class DeviceUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as not
        // connected.
        return info != null && info.isConnected();
    }

    /**
     * True when the folder under external storage exists or was made.
     */
    public static boolean createFolder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), name);
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists.
        return folder.isDirectory() || folder.mkdirs();
    }
}
