/*
 * Robolectric tests of MainActivity's card reading and reader picking. serve plays the reader's
 * server on a loopback socket and stores its host and port under a one-based slot. save writes the
 * preference keys MainActivity reads, and start enables the Bluetooth adapter and builds the
 * activity. Channel replies collect in replies, stream events in events, and the MACs the server
 * receives in macsSent. await pumps the main looper until a condition holds, and assertStoppedBy
 * checks that the reader loop has ended.
 */
package com.prilavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import cn.com.senter.helper.ShareReferenceSaver;

import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A well-formed 17-character address used as the stored reader.
     */
    static final String MAC = "AA:BB:CC:DD:EE:FF";
    /**
     * Preference key under which the chosen reader's address is kept.
     */
    static final String BLUE_ADD = "CN.COM.SENTER.BLUEADDRESS";
    final List<Object> events = new ArrayList<>();
    final List<Object> replies = new ArrayList<>();
    /**
     * Synchronized because the server thread adds to it while the test thread reads it.
     */
    final List<String> macsSent = Collections.synchronizedList(new ArrayList<>());
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    ActivityController<MainActivity> controller;

    static String card(String name) {
        // One card as the server sends it: a single JSON line with name, type and SignStr.
        return "{\"name\":\"" + name + "\",\"type\":\"0\",\"SignStr\":\"s\"}";
    }

    static void save(String key, String value) {
        ShareReferenceSaver.saveData(RuntimeEnvironment.getApplication(), key, value);
    }

    /** Serves the cards, one a connection, as the reader's server, from slot (one-based). */
    int serve(int slot, String... cards) throws IOException {
        // Port 0 lets the system pick a free port, read back with getLocalPort; binding to
        // loopback keeps the server local.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // The server closes after the last card, and any IOException ends the thread quietly;
            // a test waiting on more events then fails at await's deadline.
            try (ServerSocket s = server) {
                for (String card : cards) {
                    try (Socket socket = s.accept()) {
                        // Each connection first reads one line, the MAC the activity sends, then
                        // answers with the card and a newline.
                        macsSent.add(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
                        socket.getOutputStream().write((card + "\n").getBytes(StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException ignored) {
            }
        }).start();
        // Slot keys are one-based: with SelIndex "1", selectedSlotGivesTheServer expects the
        // server saved under slot 2.
        save("CN.COM.SENTER.SERVER_KEY" + slot, "127.0.0.1");
        save("CN.COM.SENTER.PORT_KEY" + slot, "" + server.getLocalPort());
        return server.getLocalPort();
    }

    MainActivity start() {
        shadowOf(adapter).setEnabled(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Records each reply to a channel call, notImplemented as its name. */
    static MethodChannel.Result into(List<Object> replies) {
        return new MethodChannel.Result() {
            public void success(Object result) {
                replies.add(result);
            }

            public void notImplemented() {
                replies.add("notImplemented");
            }
        };
    }

    void call(MainActivity activity, String method) {
        activity.getFlutterView().invokeMethod("IDCARD", method, null, into(replies));
    }

    static long readerThreads() {
        // Counts live threads whose stack has a frame of a class named MainActivity$…, the
        // activity's nested classes. This shows that two listens start a single reader.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(MainActivity.class.getName() + "$"))).count();
    }

    void listen(MainActivity activity) {
        activity.getFlutterView().listen("IDCARD_REPEAT", null, events::add);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // A 10 s wall-clock deadline; every 10 ms the main looper is idled so work posted to the
        // main thread gets delivered.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Each pass of the reader loop sleeps 800 ms on Robolectric's clock: a still clock is a stopped loop. */
    void assertStoppedBy(Runnable stop) throws InterruptedException {
        stop.run();
        // The first 300 ms lets a pass in progress finish. The clock must then stay still over the
        // next 300 ms, whereas a running loop would move it 800 ms each pass.
        Thread.sleep(300);
        long now = SystemClock.uptimeMillis();
        Thread.sleep(300);
        assertEquals(now, SystemClock.uptimeMillis());
    }

    @Test
    public void startsWithStoredSlotAndMacAndAnswersOnItsChannel() throws Exception {
        save(BLUE_ADD, MAC);
        serve(1);
        MainActivity activity = start();
        // The MAC saved under BLUE_ADD is loaded at start.
        assertEquals(MAC, activity.mac);
        call(activity, "clearDataCache");
        call(activity, "closeIdCard");
        call(activity, "other");
        // The two known methods reply with their own names, any other method with notImplemented.
        assertEquals(List.of("clearDataCache", "closeIdCard", "notImplemented"), replies);
    }

    @Test
    public void deniedPermissionToastsAndFinishes() {
        MainActivity activity = start();
        // Request code 1 with a denied permission must toast and finish the activity.
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.CAMERA"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("有权限未授权，请退出", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyCardReachesTheSinkUntilCloseIdCard() throws Exception {
        save(BLUE_ADD, MAC);
        serve(1, card("a"), card("b"));
        MainActivity activity = start();
        listen(activity);
        // Listening twice must not start a second reader, as readerThreads checks.
        listen(activity);
        await(() -> events.size() == 2);
        assertEquals(1, readerThreads());
        assertEquals(List.of(card("a"), card("b")), events);
        // One connection per card, each sent the stored MAC.
        assertEquals(List.of(MAC, MAC), macsSent);
        assertStoppedBy(() -> call(activity, "closeIdCard"));
    }

    @Test
    public void selectedSlotGivesTheServer() throws Exception {
        save(BLUE_ADD, MAC);
        // SelIndex is zero-based, so "1" selects the server saved for slot 2.
        save("CN.COM.SENTER.SelIndex", "1");
        serve(1, card("first slot"));
        serve(2, card("second slot"));
        MainActivity activity = start();
        listen(activity);
        await(() -> events.size() == 1);
        assertEquals(List.of(card("second slot")), events);
        // Cancelling the stream alone must also stop the loop.
        assertStoppedBy(() -> activity.getFlutterView().cancel("IDCARD_REPEAT", null));
    }

    @Test
    public void pickedReaderIsSavedAndReadWith() throws Exception {
        BluetoothDevice paired = adapter.getRemoteDevice("11:22:33:44:55:66");
        BluetoothDevice found = adapter.getRemoteDevice("66:55:44:33:22:11");
        // Only the paired device is bonded, so the found one belongs in the new-devices list.
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        serve(1, card("a"));
        MainActivity activity = start();
        listen(activity);
        // With no stored address, listening opens the picker for request code 1.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(1, picker.requestCode);

        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, picker.intent).setup().get();
        MyListView pairedList = list.findViewById(R.id.paired_devices);
        MyListView newList = list.findViewById(R.id.new_devices);
        // The shadow device has no name, so its row starts with "null".
        assertEquals("null\n11:22:33:44:55:66", pairedList.getItemAtPosition(0));
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        // Idling delivers the ACTION_FOUND broadcast to the list's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, newList.getCount());
        shadowOf(newList).performItemClick(0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        // The picked address must be saved under BLUE_ADD and sent as the MAC on the next
        // connection.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("66:55:44:33:22:11", ShareReferenceSaver.getData(activity, BLUE_ADD));
        await(() -> events.size() == 1);
        assertEquals(List.of("66:55:44:33:22:11"), macsSent);
        // Destroying the activity must also stop the reader loop.
        assertStoppedBy(controller::destroy);
    }

    @Test
    public void malformedPickedAddressChangesNothing() {
        MainActivity activity = start();
        listen(activity);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // Five pairs instead of six: this malformed address must be neither saved nor start any
        // activity.
        Intent picked = new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, "AA:BB:CC:DD:EE");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, picked);
        assertEquals("", ShareReferenceSaver.getData(activity, BLUE_ADD));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clearDataCacheMakesTheNextListenOpenThePicker() {
        save(BLUE_ADD, MAC);
        MainActivity activity = start();
        // clearDataCache forgets the stored reader, so the next listen opens the picker again.
        call(activity, "clearDataCache");
        listen(activity);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(1, picker.requestCode);
    }
}
