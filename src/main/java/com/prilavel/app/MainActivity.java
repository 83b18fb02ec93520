/*
 * Hosts the Flutter UI and bridges it to a Bluetooth ID-card reader and a video recorder. Flutter
 * subscribing to the event channel calls onListen, which runs clickData. clickData either starts
 * the background read loop with the saved reader address or opens DeviceListActivity, whose answer
 * comes back through onActivityResult and retries clickData. Each read result is passed to the UI
 * thread, and parseIdCardData sends successful results to the static eventSink. The "video" method
 * call stores its Result, starts the recorder, and is answered in onActivityResult. The isLooping
 * and isReading flags are shared between the UI thread and the reader thread.
 */
package com.prilavel.app;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.senter.helper.ShareReferenceSaver;

import com.aliyun.recorder.supply.AliyunIClipManager;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;
import com.senter.readcard.openapi.CardSDK;

import io.flutter.Log;
import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FlutterActivity implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    /**
     * Holds the Result of the last video call. The recorder's answer in onActivityResult goes to
     * it.
     */
    private static MethodChannel.Result idResult;
    /**
     * Set by onListen and used by parseIdCardData on the UI thread. It receives the raw result
     * string of each successful card read.
     */
    private static EventChannel.EventSink eventSink;
    /**
     * Used only as a SpUtils key for logging. It shares its string with EVENT_CHANNEL.
     */
    private static final String BLUE_ADDRESSKEY = "IDCARD_REPEAT";
    /**
     * Method-channel name; the Flutter side must open a channel with the same name for
     * onMethodCall to receive its calls.
     */
    private static String CHANNEL = "IDCARD";
    private static final String EVENT_CHANNEL = "IDCARD_REPEAT";
    private PowerManager.WakeLock m_wklk = null;
    /**
     * Preference key under which ShareReferenceSaver keeps the chosen reader's address. clickData
     * tests it, onActivityResult writes it and clearDataCache empties it.
     */
    private static final String BLUE_ADD = "CN.COM.SENTER.BLUEADDRESS";
    /**
     * Reader address used by the read loop. It is filled from preferences in onCreate and from the
     * device picker in onActivityResult.
     */
    String mac = "";
    /**
     * Checked at the top of each reader-loop pass. closeIdCard, onCancel and onDestroy clear it,
     * and onListen sets it again.
     */
    private volatile boolean isLooping = true;
    private CardSDK cardSDK;
    private int failedCount;
    private int successCount;
    private int count;
    private boolean isOpenFailed;
    private boolean isRecordError;
    private boolean isNeedGallery;
    private boolean isFinish;
    LoadProgressDialog loadProgressDialog;
    static String token = "";//上传凭证
    static String GET_PLAY_VOUCHER_URL = "";//播放凭证
    private final String TAG = "AliyunVideoRecorder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Flutter view that the channels below attach to is set up by super.onCreate, so
        // channel creation has to come after it.
        super.onCreate(savedInstanceState);
        //注册插件
        GeneratedPluginRegistrant.registerWith(this);
        initProgressBar();
        MethodChannel methodChannel = new MethodChannel(getFlutterView(), CHANNEL);
        //接收flutter发送的消息
        methodChannel.setMethodCallHandler(this);

        //向flutter推送身份证读取结果
        EventChannel eventChannel = new EventChannel(getFlutterView(), EVENT_CHANNEL);
        eventChannel.setStreamHandler(this);

        // Empty when no reader has been picked yet or after clearDataCache.
        mac = ShareReferenceSaver.getData(MainActivity.this, BLUE_ADD);

        // The card SDK is set up once here in Bluetooth mode; onActivityResult repeats this setup
        // only if the field is null. A stored port that is not numeric makes Integer.parseInt
        // throw NumberFormatException.
        cardSDK = CardSDK.getInstance(CardSDK.Mode.BlueTooth);
        cardSDK.setContext(this);
        cardSDK.setServerAddress(ServerData.getCurrentServerAddress(this));
        cardSDK.setServerPort(Integer.parseInt(ServerData.getCurrentServerPort(this)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first denied permission shows one toast and finishes the activity; break stops
        // further toasts. An empty grantResults array finishes nothing.
        for (int i = 0; i < grantResults.length; i++) {

            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MainActivity.this, "有权限未授权，请退出", Toast.LENGTH_SHORT).show();

                finish();
                break;
            }
        }
    }

    /**
     * 处理flutter消息
     */
    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        //关闭读取
        if (methodCall.method.equals("closeIdCard")) {
            // Only clears the flag. The reader thread sees it at its next pass, so a read already
            // under way still completes and is still delivered.
            isLooping = false;
            result.success("closeIdCard");
        } else if (methodCall.method.equals("clearDataCache")) {
            // With the saved address empty, the next clickData opens the device picker instead of
            // reading, even though the mac field keeps its old value.
            ShareReferenceSaver.saveData(MainActivity.this, BLUE_ADD, "");
            result.success("clearDataCache");
        } else if (methodCall.method.equals("video")) {
            //获取上传视频参数
            idResult = result;
            Log.e("MainActivity", "video=============");
            // The argument is expected as "<playUrl>&<token>". For example, "u&t" gives the URL
            // "u" and the token "t". With no "&", urlAndToken[1] throws, and text after a second
            // "&" is dropped.
            String[] urlAndToken = methodCall.arguments.toString().split("&");
            token = urlAndToken[1];
            GET_PLAY_VOUCHER_URL = urlAndToken[0];
            Log.e("MainActivity", "返回上传凭证=============" + token + "=" + GET_PLAY_VOUCHER_URL);
            // The recorder's answer comes back through onActivityResult, where idResult is replied
            // to.
            initSDK();

        } else {
            result.notImplemented();
        }
    }

    private void initSDK() {
        // Durations are in milliseconds: 120000 caps a recording at two minutes and 2000 requires
        // at least two seconds. Of this class's fields, only effectDirs and mVideoCodec feed the
        // builder.
        AliyunSnapVideoParam videoParam = new AliyunSnapVideoParam.Builder()
                .setResolutionMode(0)//设置分辨率
                .setRatioMode(2)//设置视频比例
                .setRecordMode(2)//setRecordMode(1)设置单段录制，setRecordMode(2) 按下录制松手暂停
                .setFilterList(effectDirs)//设置滤镜资源路径
                .setBeautyLevel(80)//设置默认美颜值
                .setBeautyStatus(true)//设置是否开启美颜
                .setCameraType(CameraType.FRONT)//前后置摄像机
                .setFlashType(FlashType.ON)//闪光灯模式
                .setNeedClip(true)// 设置是否需要支持片段编辑功能
                .setMaxDuration(120000)//设置视频的最大长度，单位为毫秒
                .setMinDuration(2000) // 设置视频的最小时长，单位为毫秒
                .setVideoQuality(VideoQuality.LD)//参考VideoQuality
                .setGop(5) // 设置GOP大小(int)
                .setVideoCodec(mVideoCodec)//参考VideoCodecs
                .setFrameRate(25)
                .setCropMode(VideoDisplayMode.FILL)
                .setSortMode(0)
                .build();
        // A call counted as a repeat click for the recorder's class name starts nothing.
        if (!FastClickUtil.isFastClickActivity(AliyunVideoRecorder.class.getSimpleName())) {
            AliyunVideoRecorder.startRecordForResult(this, REQUEST_RECORD, videoParam);

        }

    }

    private void initProgressBar() {
        loadProgressDialog = new LoadProgressDialog(MainActivity.this, "上传中……");
    }

    /**
     * Decides between reading and picking a reader. Reading starts only when Bluetooth is enabled
     * and a saved address exists; otherwise the picker opens with request code 1.
     */
    void clickData() {
        /**
         * 先检查本地是否存在已绑定的蓝牙设备的地址
         */
        if (BluetoothAdapter.getDefaultAdapter().isEnabled() && !TextUtils.isEmpty(ShareReferenceSaver.getData(MainActivity.this, BLUE_ADD))) {

            Log.e("MainActivity", "开启了蓝牙->" + "蓝牙地址" + SpUtils.getString(MainActivity.this, BLUE_ADDRESSKEY, ""));
            clickReadIdCardRepeat();
        } else {
            // The picker's result is handled in the requestCode == 1 branch of onActivityResult.
            Intent serverIntent = new Intent(MainActivity.this, DeviceListActivity.class);
            startActivityForResult(serverIntent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as a cancelled picker or recorder, is ignored for every request
        // code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            // Recreates the SDK with the same setup as onCreate in case the field is null.
            if (cardSDK == null) {
                cardSDK = CardSDK.getInstance(CardSDK.Mode.BlueTooth);
                cardSDK.setContext(this);
                cardSDK.setServerAddress(ServerData.getCurrentServerAddress(this));
                cardSDK.setServerPort(Integer.parseInt(ServerData.getCurrentServerPort(this)));
            }
            String address = data.getExtras()
                    .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
            // The address is accepted only as six two-digit hex groups joined by colons, 17
            // characters in all. Anything else returns without saving or reading.
            if (!address.matches("([0-9a-fA-F][0-9a-fA-F]:){5}([0-9a-fA-F][0-9a-fA-F])")) {
                return;
            }
            mac = address;
            System.out.println("mac=" + mac);
            // The address is saved before clickData, because clickData checks preferences rather
            // than the mac field. The now non-empty value lets it start reading when Bluetooth is
            // on.
            ShareReferenceSaver.saveData(MainActivity.this, BLUE_ADD, address);
            clickData();
        }
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The default 0 matches neither RESULT_TYPE_CROP (4001) nor RESULT_TYPE_RECORD
                // (4002), so a result without this extra does nothing further.
                int resultType = data.getIntExtra(RESULT_TYPE, 0);
                //作为裁剪单独使用的返回结果
                if (resultType == RESULT_TYPE_CROP) {
                    // The crop branch only shows the file path and duration in a toast; nothing is
                    // sent to Flutter.
                    String cropPath = data.getStringExtra("crop_path");
                    // 文件名称
                    Toast.makeText(MainActivity.this,
                            getResources().getString(
                                    R.string.alivc_snap_record_file_path)
                                    + cropPath
                                    + getResources().getString(
                                    R.string.alivc_snap_record_duration)
                                    + data.getLongExtra("duration", 0), Toast.LENGTH_SHORT).show();

                } else if (resultType == RESULT_TYPE_RECORD) {

                    Log.e("BTActivity11111111", "会犯->");

                    //视频
                    String outputPath = data.getStringExtra(OUTPUT_PATH);
                    // Replies with "uploadSuccess&" plus the path. For example, "/a.mp4" gives
                    // "uploadSuccess&/a.mp4". A Flutter Result accepts a single reply, so each
                    // "video" call can be answered once.
                    idResult.success("uploadSuccess" + "&" + outputPath);
                }
            }
        }
    }

    //视频
    public static final int RESULT_TYPE_CROP = 4001; // 作为裁剪单独使用的结果码

    /**
     * Both result-type values are compared against the RESULT_TYPE extra read in onActivityResult.
     */
    public static final int RESULT_TYPE_RECORD = 4002; // 作为录制使用的结果码
    /**
     * Request code passed to startRecordForResult in initSDK.
     */
    private static final int REQUEST_RECORD = 2001;
    private static final int REQUEST_CROP = 2001;
    public static final String OUTPUT_PATH = "output_path";
    public static final String RESULT_TYPE = "result_type";
    private static final int REQUEST_UPLOAD = 2002;
    public static final String NEED_GALLERY = "need_gallery";
    private boolean mIsToEditor;
    /**
     * 是否需要剪裁
     */
    private boolean isNeedClip;

    /**
     * 选中的滤镜
     */
    private int mFilterIndex = 0;

    /**
     * 缩放系数
     */
    private float mScaleFactor;

    /**
     * 滤镜名称
     */
    private String[] mFilterList;

    /**
     * 滤镜名称显示
     */
    private TextView mFilterTxt;

    /**
     * 前一次缩放的系数
     */
    private float mLastScaleFactor;

    /**
     * 是否已经选择
     */
    private boolean isSelected = false;

    /**
     * 相册按钮可见性
     */
    private int mGalleryVisibility;

    /**
     * 结束时间
     */
    private long endTime;

    /**
     * 拍摄录制按钮
     */
    private ImageView mRecordBtn;

    /**
     * 拍摄页面容器
     */
    private FrameLayout mRecorderBar;
    /**
     * 切换闪光灯
     */
    private ImageView mSwitchLightBtn;
    /**
     * 美颜开关
     */
    private ImageView mSwitchBeautyBtn;
    /**
     * 是否开启美颜
     */
    private boolean isBeautyOn = true;
    /**
     * 切换相机
     */
    private ImageView mSwitchCameraBtn;

    /**
     * 相册
     */
    private ImageView mGalleryBtn;
    /**
     * 回删
     */
    private ImageView mDeleteBtn;
    /**
     * 完成视图
     */
    private ImageView mCompleteBtn;
    /**
     * 回退
     */
    private ImageView mBackBtn;
    /**
     * 视频界面
     */
    private SurfaceView mSurfaceView;
    private RelativeLayout rootView;

    /**
     * 工具栏
     */
    private FrameLayout mToolBar;
    /**
     * 美颜等级
     */
    private int mBeautyLevel;
    /**
     * 录制时间
     */
    private TextView mRecordTimeTxt;
    /**
     * 时间轴位置
     */
    private int mTimelinePosY;
    /**
     * 时间轴高度
     */
    private static final int TIMELINE_HEIGHT = 20;
    private boolean isLoopStateStart = false;
    /**
     * 最大时长／最小时长
     */
    private int mMinDuration, mMaxDuration;
    private EditText minDurationEt;
    private EditText maxDurationEt;
    private EditText gopEt;
    /**
     * 按下时间
     */
    private long mDownTime;
    /**
     * 是否正在录制
     */
    private boolean isRecording = false;

    /**
     * 最大数值2000的滑动速率
     */
    private static final int MAX_SWITCH_VELOCITY = 2000;
    /**
     * 时间轴背景／删除背景／时间轴高亮分度的colorId
     */
    private int mTimelineBgColor, mTimelineDelBgColor, mTintColor;
    /**
     * 开关闪光灯图片
     */
    private int mLightSwitchRes, mLightDisableRes;
    /**
     * 缩放监听
     */
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * 手势监听
     */
    private GestureDetector gestureDetector;
    /**
     * 是否到达最大时长
     */
    private boolean isOnMaxDuration;
    /**
     * 是否正在读取身份证
     */
    private volatile boolean isReading;
    /**
     * 滤镜动画时长
     */
    private static final int FILTER_ANIMATION_DURATION = 1000;
    /**
     * 滤镜切换动画开始的透明度
     */
    private static final float FADE_IN_START_ALPHA = 0.3f;
    private static final String ACTIVITY_NAME_CROP = "com.aliyun.svideo.snap.crop.SnapMediaActivity";

    private FlashType mFlashType = FlashType.OFF;
    /**
     * 当前摄像头方向
     */
    private CameraType mCameraType = CameraType.FRONT;
    /**
     * 当前ev系数
     */
    private float mExposureCompensationRatio = 0.5f;

    /**
     * 滤镜资源目录
     */
    String[] effectDirs;
    private VideoQuality mVideoQuality = VideoQuality.HD;
    private VideoCodecs mVideoCodec = VideoCodecs.H264_HARDWARE;
    private int mRatioMode = 0;
    private int mResolutionMode;
    private int mSortMode = 0;
    private int mGop;
    private int mFrame = 25;
    private VideoDisplayMode mCropMode = VideoDisplayMode.SCALE;
    private AliyunIClipManager mClipManager;
    private int mMinCropDuration = 2000;
    private int mMaxVideoDuration = 10000;
    private int mMinVideoDuration = 2000;
    /**
     * 拍摄录制器
     */
    private AliyunIRecorder mRecorder;
    private AliyunVideoParam mVideoParam;
    private int mRecordMode;
    private long startTime;
    String url = "";

    /**
     * Starts a background loop that registers the reader and reads cards until isLooping is
     * cleared. A call while that thread still runs starts no other.
     */
    public void clickReadIdCardRepeat() {
        // Without a reader address, a toast is shown and no thread starts.
        if (TextUtils.isEmpty(mac)) {
            ToastUtils.showToast(MainActivity.this, "请选择蓝牙设备");
            return;
        }
        // Both checks run on the UI thread. The worker clears isReading in its finally block, and
        // volatile makes that reset visible here.
        if (isReading) {
            return;
        }
        isReading = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Re-reads the volatile flag each pass, so clearing it from another thread
                    // ends the loop after the current pass.
                    while (isLooping) {

                        Log.e("BTActivity", "111111111111->" + NetUtil.getLocalIpV4Address(MainActivity.this));
                        // The reader is registered again on every pass. If that fails, no read is
                        // made and the loop just waits and retries.
                        if (cardSDK.registerBTCard(mac)) {
                            startTime = System.currentTimeMillis();

                            Log.e("BTActivity", "本地Ip->" + NetUtil.getLocalIpV4Address(MainActivity.this));
                            // Blocks this worker thread until the SDK returns, which is why the
                            // loop does not run on the UI thread.
                            CardSDK.IDCardResult result = cardSDK.readCard_Sync();

                            // Flutter event sinks and toasts must be used on the main thread, so
                            // the result is handed over there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Log.e("BTActivity", "111111111111->" + "身份证数据返回" + (result == null ? null : result.getError().getMsg()));
                                    parseIdCardData(result);
                                }
                            });
                        }
                        // An 800 ms pause between passes. After the flag is cleared, the loop ends
                        // within the current read plus up to 800 ms.
                        SystemClock.sleep(800);
                    }
                } finally {
                    // Runs even if the SDK throws, so a later clickReadIdCardRepeat can start a
                    // new thread.
                    isReading = false;
                }
            }
        }).start();
    }

    /**
     * A null result shows a toast. Only the success error code sends data to Flutter; every other
     * code leads to no event and no message.
     */
    private void parseIdCardData(CardSDK.IDCardResult idCardResult) {
        if (idCardResult == null) {
            ToastUtils.showToast(MainActivity.this, "无返回结果");
            return;
        }
        switch (idCardResult.getError()) {
            case success:
                JSONObject json = null;
                try {
                    json = new JSONObject(idCardResult.getResult());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                try {

                    // The raw result string is sent before the fields are checked. The getString
                    // calls only test that "type" and "SignStr" are present; a missing key throws
                    // a JSONException that is caught and logged after the event has already been
                    // sent.
                    eventSink.success(idCardResult.getResult());
                    json.getString("type");
                    json.getString("SignStr");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        // Each new subscription replaces the sink, re-enables the loop and starts reading if it
        // has stopped.
        MainActivity.eventSink = eventSink;
        Log.e("BTActivity", "是否开启身份证认证->");

        Log.e("MainActivity", "清除缓存之后新进入->蓝牙地址" + ShareReferenceSaver.getData(MainActivity.this, BLUE_ADD));
        isLooping = true;
        // Depending on Bluetooth state and the saved address, this either starts the read loop or
        // opens the device picker.
        clickData();
    }

    /**
     * Cancelling the stream stops the loop, as closeIdCard does.
     */
    @Override
    public void onCancel(Object o) {
        isLooping = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the reader loop; its thread exits after finishing its current pass.
        isLooping = false;
    }

}
