// Stand-in for the Flutter engine's io.flutter.Log: hands on to Android's log.
package io.flutter;

public class Log {
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
