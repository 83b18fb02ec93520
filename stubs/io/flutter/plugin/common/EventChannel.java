// Stand-in for the Flutter engine's EventChannel: registers a stream handler on the FlutterView
// under the channel's name.
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public class EventChannel {
    private final FlutterView view;
    private final String name;

    public EventChannel(FlutterView view, String name) {
        this.view = view;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        view.streamHandlers.put(name, handler);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);
    }
}
