package com.prilavel.app;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;

import cn.com.senter.helper.ShareReferenceSaver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, with the hosts' part played here: a local socket serves one card
 * as the reader's server, and the Dart side listens for cards. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        MainActivityTest reader = new MainActivityTest();
        reader.serve(1, "{\"name\":\"张三\",\"type\":\"0\",\"SignStr\":\"example\"}");
        Context app = RuntimeEnvironment.getApplication();
        ShareReferenceSaver.saveData(app, "CN.COM.SENTER.SelIndex", "0");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShareReferenceSaver.saveData(app, "CN.COM.SENTER.BLUEADDRESS", "AA:BB:CC:DD:EE:FF");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Object> events = new ArrayList<>();
        activity.getFlutterView().listen("IDCARD_REPEAT", null, events::add);
        for (int i = 0; events.isEmpty() && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("reader MAC sent: " + reader.macsSent);
        System.out.println("card event: " + events);
        activity.getFlutterView().invokeMethod("IDCARD", "closeIdCard", null, MainActivityTest.into(new ArrayList<>()));
    }
}
