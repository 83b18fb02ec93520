/*
 * Looks up the selected server slot index in shared preferences and returns the address or port
 * saved for that slot. If nothing is saved for the slot, it falls back to a built-in default.
 */
package com.prilavel.app;

import android.app.Activity;
import android.text.TextUtils;

import cn.com.senter.helper.ShareReferenceSaver;

public class ServerData {
    public static String getCurrentServerAddress(Activity activity) {
        String indexStr = ShareReferenceSaver.getData(activity, "CN.COM.SENTER.SelIndex");
        // The stored index is zero-based while the keys are one-based. A stored "2" reads
        // SERVER_KEY3, and a missing index reads slot 1. A non-numeric index throws
        // NumberFormatException.
        int index = Integer.parseInt(TextUtils.isEmpty(indexStr) ? "0" : indexStr) + 1;
        String address = ShareReferenceSaver.getData(activity, "CN.COM.SENTER.SERVER_KEY" + index);
        return TextUtils.isEmpty(address) ? "senter-online.cn" : address;
    }

    public static String getCurrentServerPort(Activity activity) {
        String indexStr = ShareReferenceSaver.getData(activity, "CN.COM.SENTER.SelIndex");
        int index = Integer.parseInt(TextUtils.isEmpty(indexStr) ? "0" : indexStr) + 1;
        // The port is returned as a string; callers such as MainActivity parse it into an int.
        String port = ShareReferenceSaver.getData(activity, "CN.COM.SENTER.PORT_KEY" + index);
        return TextUtils.isEmpty(port) ? "10002" : port;
    }
}
