// Stand-in for the Flutter engine's io.flutter.view.FlutterView: it holds the channels' handlers,
// and its invokeMethod, listen and cancel are where the Dart side's calls enter.
package io.flutter.view;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterView extends View {
    public final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    public final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    public FlutterView(Context context) {
        super(context);
    }

    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        methodHandlers.get(channel).onMethodCall(new MethodCall(method, arguments), result);
    }

    public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
        streamHandlers.get(channel).onListen(arguments, sink);
    }

    public void cancel(String channel, Object arguments) {
        streamHandlers.get(channel).onCancel(arguments);
    }
}
