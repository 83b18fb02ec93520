// Stand-in for what the Flutter tool generates for an app with no plugins: nothing to register.
package io.flutter.plugins;

import io.flutter.app.FlutterActivity;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterActivity activity) {
    }
}
