// Stand-in for the card reader vendor's preference helper: strings kept in SharedPreferences,
// "" for a key never saved.
package cn.com.senter.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareReferenceSaver {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("senter", Context.MODE_PRIVATE);
    }

    public static String getData(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void saveData(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }
}
