// Stand-in for the vendor's Bluetooth ID-card reader SDK and its decoding server. No reader is
// driven: readCard_Sync sends the registered reader's MAC as one line to the configured server and
// takes the line that comes back as the card's JSON.
package com.senter.readcard.openapi;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * getInstance ignores its mode and returns one shared instance, and setContext does nothing.
 * readCard_Sync sends the MAC that registerBTCard last accepted, which is checked in upper case
 * but stored as given. A failed or slow connection or read (five seconds each) gives
 * connectFailed, and a server that closes without a line gives noData.
 */
public class CardSDK {
    private static final int TIMEOUT_MS = 5000;
    private static CardSDK instance;
    private volatile String serverAddress;
    private volatile int serverPort;
    private volatile String mac;

    public enum Mode { BlueTooth }

    public enum ErrorCode {
        success("读卡成功"), connectFailed("无法连接服务器"), noData("未读到身份证");

        private final String msg;

        ErrorCode(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }

    public static class IDCardResult {
        private final ErrorCode error;
        private final String result;

        IDCardResult(ErrorCode error, String result) {
            this.error = error;
            this.result = result;
        }

        public ErrorCode getError() {
            return error;
        }

        public String getResult() {
            return result;
        }
    }

    public static synchronized CardSDK getInstance(Mode mode) {
        if (instance == null) {
            instance = new CardSDK();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public boolean registerBTCard(String mac) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase())) {
            return false;
        }
        this.mac = mac;
        return true;
    }

    public IDCardResult readCard_Sync() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(serverAddress, serverPort), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            socket.getOutputStream().write((mac + "\n").getBytes(StandardCharsets.UTF_8));
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            return line == null ? new IDCardResult(ErrorCode.noData, null) : new IDCardResult(ErrorCode.success, line);
        } catch (IOException e) {
            return new IDCardResult(ErrorCode.connectFailed, null);
        }
    }
}
