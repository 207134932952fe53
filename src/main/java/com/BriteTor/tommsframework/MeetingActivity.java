/*
 * Runs the meeting screen. In onCreate it connects the Main singleton to this activity by
 * installing a MainHandler and a MainSessionCtrlDelegate, and afterwards it answers the numeric
 * messages and delegate callbacks that Main delivers by updating the video view, the
 * shared-content view, chat, the toolbar and the side panels. Touches go first to the content
 * view, then to a GestureDetector for taps, flings and long presses, and then to a small
 * moving-mode state machine that drags the video overlay or swaps participant positions.
 * onChangeLayout picks the video, mixed or content layout from session flags and from the content
 * open in view 1. Lifecycle methods record in activityStateChangeCause_ why the activity paused,
 * so a background pause suspends media and starts a notification service, and finish() tears
 * everything down once, guarded by appWillFinish_.
 */
package com.BriteTor.tommsframework;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.BriteTor.tommsframework.Services.NotificationService;
import com.BriteTor.tommsframework.UVCCamera.CameraDialog;
import com.BriteTor.tommsframework.UVCCamera.DeviceFilter;
import com.BriteTor.tommsframework.UVCCamera.USBMonitor;
import com.BriteTor.tommsframework.common.TPreset;
import com.BriteTor.tommsframework.common.TypeDefine;
import com.BriteTor.tommsframework.contentshare.ContentFileInfo;
import com.BriteTor.tommsframework.contentshare.ContentInfo;
import com.BriteTor.tommsframework.contentshare.ContentManager;
import com.BriteTor.tommsframework.contentshare.OpenContentInfo;
import com.BriteTor.tommsframework.data.BreakoutStatus;
import com.BriteTor.tommsframework.data.TUser;
import com.BriteTor.tommsframework.ui.CallPermissionDialog;
import com.BriteTor.tommsframework.ui.DialogManager;
import com.BriteTor.tommsframework.ui.MainChat;
import com.BriteTor.tommsframework.ui.MainChatItem;
import com.BriteTor.tommsframework.ui.MainDocList;
import com.BriteTor.tommsframework.ui.MainSetting;
import com.BriteTor.tommsframework.ui.MainUserList;
import com.BriteTor.tommsframework.ui.view.ContentShareView;
import com.BriteTor.tommsframework.ui.view.TStatView;
import com.BriteTor.tommsframework.ui.view.UserVideoView;
import com.BriteTor.tommsframework.util.COLOR_REF;
import com.BriteTor.tommsframework.util.DisplayUtils;
import com.BriteTor.tommsframework.util.MessageBox;
import com.BriteTor.tommsframework.util.PathUtil;
import com.BriteTor.tommsframework.util.SYSTEMTIME;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class MeetingActivity extends Activity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "MainActivity";


    /**
     * onResume skips its own conference connect while this flag is true; the permission-result
     * branches for storage and for all permissions clear it and start the connect themselves, so
     * the connect starts only once.
     */
    private boolean requestPermissionsOnCreate = false;
    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult. They are a separate channel from the startActivityForResult code
     * SELECT_PHOTO, so the shared value 100 does not collide.
     */
    static final int PERMISSIONS_REQUEST_STORAGE = 100;
    static final int PERMISSIONS_REQUEST_CAMERA_MIC = 200;
    static final int PERMISSIONS_REQUEST_ALL = 300;


    /**
     * Request code for the gallery picker started in showImageGalleryWindow and checked in
     * onActivityResult.
     */
    private final static int SELECT_PHOTO = 100;


    /**
     * Created only by startUSBMonitor, which onCreate skips for contents sessions, so every use
     * checks for null. doCameraOn uses its device count to choose between the USB camera chooser
     * and the built-in camera.
     */
    private USBMonitor mUSBMonitor;

    /**
     * Worker thread that runs RunnableMainTimer once a second; finish() passes it to
     * Main.clearThread and stores the returned reference.
     */
    private Thread m_ThreadMainTimer = null;


    /**
     * Routes toolbar button clicks by view id. The video button first lets the toolbar manager
     * change its send option and then asks the server through onTouchVideoOnOff. The chat and
     * breakout buttons both open the chat window, with different flags.
     */
    private final View.OnClickListener mainMenuClickListener_ = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_toolbar_cam_on_off) {
                onTouchCamOnOff();

            } else if (v.getId() == R.id.btn_toolbar_video_on_off) {
                mMainMenuManager.onVideoSendOption();

                onTouchVideoOnOff();

            } else if (v.getId() == R.id.btn_toolbar_mic_volume) {
                mMainMenuManager.onClickedMicVolumeButton();

            } else if (v.getId() == R.id.btn_toolbar_speaker_volume) {
                mMainMenuManager.onClickedSpeakerVolumeButton();

            } else if (v.getId() == R.id.btn_toolbar_chat) {
                onTouchShowChat(true, false);

            } else if (v.getId() == R.id.btn_toolbar_breakout_message) {
                onTouchShowChat(false, false);

            } else if (v.getId() == R.id.btn_toolbar_volume_mute) {
                mMainMenuManager.onVolumeMute();

            } else if (v.getId() == R.id.btn_toolbar_show) {
                onShowToolbar();

            } else if (v.getId() == R.id.btn_toolbar_close) {
                onHideToolbar();

            } else if (v.getId() == R.id.btn_toolbar_setting) {
                onTouchSetting();

            } else if (v.getId() == R.id.btn_toolbar_menu) {
                onTouchMenu();

            } else if (v.getId() == R.id.btn_toolbar_logout) {
                TLog.d(TAG, " packageName = " + MeetingActivity.this.getPackageName());
                onLogout();
            }
        }
    };

    /**
     * Built during field initialization, before onCreate runs. It receives mainMenuClickListener_,
     * which is declared earlier in the class and is therefore already assigned when Java runs this
     * initializer. The gain controllers are attached to it later in onCreate.
     */
    private final ToolbarManager mMainMenuManager = new ToolbarManager(this, mainMenuClickListener_);


    /**
     * The side panels are also created at field initialization with this activity as context. Only
     * the document list needs an explicit Init call, which onCreate makes after setContentView.
     */
    public MainUserList mUserList = new MainUserList(this, new UserListClickListener());					// 참석자 패널..
    public MainChat mChat = new MainChat(this);						// 채팅
    public MainSetting mSetting = new MainSetting(this);					// 설정
    public MainDocList mDocList = new MainDocList(this, new DocListClickListener());					// 공유 문서 패널


    // ui
    private final String kOpenedMenuNone = "";
    /**
     * Codes stored in openedMenu_ so onTouchMenu can reopen the panel that was closed last. Any
     * non-empty value other than the content code opens the user list.
     */
    private final String kOpenedMenuContent = "d";
    private final String kOpenedMenuUser = "u";
    /**
     * Starts at the content code, so the first menu tap opens the document list.
     */
    public String openedMenu_ = kOpenedMenuContent;

    public ContentShareView contentShareView_ = null;							// 문서보기 view
    public UserVideoView userVideoView_ = null;										// 화상 view
    public TStatView statView_ = null;											// state info 출력을 위한 view
    /**
     * Created only while statistics display is switched on (onShowStateInfoMessage) and cancelled
     * in finish().
     */
    private Timer timerRefreshStatView_ = null;
    /**
     * Gets every touch that the content view did not consume in onTouchEvent, and forwards it to
     * BaseGestureListener.
     */
    private GestureDetector baseGestureDetector_ = null;
    private Vibrator mVibrator = null;
    /**
     * Holds one of the TFXViewLayoutMode values (0 video, 1 mixed, 2 content). Touch routing, long
     * press and fling all branch on it, so only the setViewLayoutTo* methods should change it.
     */
    private int currentViewLayoutMode_ = 0;
    private FrameLayout contentViewLayer_ = null;
    /**
     * Calls Main.makeStatAndReset once a second, starting at once, from onCreate until finish()
     * cancels it.
     */
    private Timer timerSummarySystemStat_ = null;


    /////////////////////////// Audio
    private final AudioController.GainControlImplementor audioOutputGainController_ = new AudioController.GainControlImplementor() {
        // Output mute and gain are stored in TConfig and mirrored to the video view. When the
        // value is unchanged the method returns early, so repeated calls neither touch the view
        // nor refresh the toolbar. The toolbar refresh is posted with runOnUiThread so that it
        // runs on the UI thread whatever thread calls the setter.
        @Override
        public void setMute(boolean mute) {
            TConfig config = TConfig.getInstance();
            if (config.outputMute() == mute) return;

            config.setOutputMute(mute);
            if (userVideoView_ != null) userVideoView_.setMute(mute);
            runOnUiThread(() -> {
                if (mMainMenuManager.isShow()) mMainMenuManager.updateVolume();
            });

        }

        // Clamps the gain to the range 0 to 1 before comparing and storing it: 1.3 becomes 1.0 and
        // -0.2 becomes 0.
        @Override
        public void setGain(float value) {
            if (value < 0) value = 0f;
            if (value > 1.0f) value = 1.0f;

            TConfig config = TConfig.getInstance();
            if (config.outputGain() == value) return;

            config.setOutputGain(value);
            if (userVideoView_ != null) userVideoView_.setGain(value);
            runOnUiThread(() -> {
                if (mMainMenuManager.isShow()) mMainMenuManager.updateVolume();
            });
        }

        @Override
        public boolean isMute() {
            return TConfig.getInstance().outputMute();
        }

        @Override
        public float gain() {
            return TConfig.getInstance().outputGain();
        }

        // Pausing and resuming output only affects decoding of received audio in the video view;
        // the stored mute and gain stay as they are.
        @Override
        public void setPause() {
            userVideoView_.pauseAudioDecoding();
        }

        @Override
        public void setResume() {
            userVideoView_.resumeAudioDecoding();
        }
    };

    /**
     * Input mute lives on the local user's session info, not in TConfig. Gain is stored in TConfig
     * like the output gain.
     */
    private final AudioController.GainControlImplementor audioInputGainController_ = new AudioController.GainControlImplementor() {
        @Override
        public void setMute(boolean mute) {

            TLog.d(TAG, "Input Mute - current : " + Main.getInstance().mSessionInfo.myInfo.micMute() + " / new : " + mute);
            // The old value is read before it is overwritten so that the server is told only on a
            // real change. Muting twice in a row sends one message, with the local user's code and
            // the raw mute value.
            boolean current = Main.getInstance().mSessionInfo.myInfo.micMute();
            Main.getInstance().mSessionInfo.myInfo.setMicMute(mute);
            if (mute != current) {
                Main.getInstance().sendMessageSubSetUserMicMute(0, Main.getInstance().mSessionInfo.myCode(), Main.getInstance().mSessionInfo.myInfo.getMicMuteRaw());
            }
        }

        @Override
        public void setGain(float value) {
            // Same clamping to 0..1 as the output gain; an unchanged value returns before storing
            // or refreshing the toolbar.
            if (value < 0) value = 0f;
            if (value > 1.0f) value = 1.0f;

            TConfig config = TConfig.getInstance();
            if (config.inputGain() == value) return;

            config.setInputGain(value);

            TConfig.getInstance().setInputGain(value);
            runOnUiThread(() -> {
                if (mMainMenuManager.isShow()) mMainMenuManager.updateVolume();
            });

        }

        @Override
        public boolean isMute() {
            return Main.getInstance().mSessionInfo.myInfo.micMute();
        }

        @Override
        public float gain() {
            return TConfig.getInstance().inputGain();
        }

        // Pausing input suspends microphone capture in the video view without changing the mute
        // flag the server sees.
        @Override
        public void setPause() {
            userVideoView_.pauseAudioCapture();
        }

        @Override
        public void setResume() {
            userVideoView_.resumeAudioCapture();
        }
    };


    ////////////////////////// start & finish manager
    private boolean appWillFinish_ = false;

    /**
     * Reasons for the last lifecycle change, stored in activityStateChangeCause_. onPause and
     * onResume read it, and exit paths set the Exit value before calling finish() so onPause skips
     * its background work.
     */
    private static final int kMainActivityStateChangeByCreate = 0;		// Activity가 onCreate 상태
    private static final int kMainActivityStateChangeByDefault = 1;		// Activity가 default 상태 (파워버튼 누른 것 포함)
    private static final int kMainActivityStateChangeByCallPermissionDialog = 2;		// CallPermission 관련 Dialog가 활성화 상태
    private static final int kMainActivityStateChangeByGallery = 3;		// 갤러리 activity 가 활성화 상태
    private static final int kMainActivityStateChangeByExit = 4;		// SERVER에서 Exit 또는 Logout 메시지에 따른 처리 상태
    private static final int kMainActivityStateChangeByBackground = 5;		// Application을 background로 전환

    /**
     * Starts at Default, so the first onResume after onCreate takes the connect branch instead of
     * the media-resume branch.
     */
    private int activityStateChangeCause_ = kMainActivityStateChangeByDefault;

    ///////////////////////////////
    private ProgressDialog m_dlgCamChangeWait = null;
    /**
     * User key chosen by a long press in video mode. Zero means no user is selected; ActionUp and
     * ActionMove test for that before sending a position change.
     */
    private long selectedUserCodeForPositionChange_ = 0;

    /**
     * Values of msnMovingMode: none, dragging the video overlay in mixed mode, or dragging a
     * participant tile in video mode.
     */
    public final static int MOVING_NONE = -1;
    public final static int MOVING_VIDEO = 1;
    public final static int MOVING_USER = 2;

    /**
     * Read and written only through the synchronized getMovingMode and setMovingMode.
     */
    private int msnMovingMode = MOVING_NONE;
    /**
     * Last touch point for video dragging. BaseGestureListener seeds it on a confirmed single tap,
     * and onTouchEvent_ActionMove updates it after each move to compute the next delta.
     */
    private float mfLastPointX = 0;
    private float mfLastPointY = 0;

    /////////////////////////////


    private ProgressDialog m_dlgCamOnOff = null;


    /////////////////////////// USB camera
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(UsbDevice device) {
            TLog.d(TAG, "Usb device attached");
        }

        // Clears the USB control block so the video view no longer refers to the removed device.
        @Override
        public void onDettach(UsbDevice device) {
            TLog.d(TAG, "Usb device detached");
            userVideoView_.setUsbCtrlBlock(null);
        }

        // Passes the USB control block to the video view, shows the camera wait dialog (code 11
        // with a nonzero value, which MainHandler routes to ShowCamOnOffWaitDialog) and asks the
        // server to start the camera with -1 as the second argument, the same request doCameraOn
        // sends for the built-in camera. Nothing happens while the video view does not exist.
        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            TLog.d(TAG, "Usb device Connected, device class: " + device.getDeviceClass() + " device sub class: " + device.getDeviceSubclass() + " vendor id: " + device.getVendorId());
            if (userVideoView_ != null) {
                userVideoView_.setUsbCtrlBlock(ctrlBlock);
                Main.getInstance().postMessage(11, 1);
                Main.getInstance().sendMediaControlSubCAMStartRequest(0, -1);
            }
        }

        // Uses the camera toggle to stop capture, so a camera that is unplugged while capturing
        // also sends the stop request to the server.
        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
            TLog.d(TAG, "Usb device Disconnected");
            if ((userVideoView_ != null) && userVideoView_.isVideoCapturing()) onTouchCamOnOff();
        }

        @Override
        public void onCancel() {
        }
    };


    /**
     * grantResults follows the order of the requested permission array, and Android passes an
     * empty array when the request is interrupted. For storage and for all permissions the
     * conference connect runs even after a denial or an empty result; only the camera and mic case
     * returns early on an empty result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A storage denial only shows an informational alert; the connect below still runs.
            case PERMISSIONS_REQUEST_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Log.d(TAG, " onRequestPermissionsResult() all permission was granted");

                } else if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.ids_app_0211) + " " + getString(R.string.ids_app_0212)).setCancelable(false).setPositiveButton(getString(R.string.ids_app_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

                requestPermissionsOnCreate = false;

                Main.getInstance().doConferenceConnect();

                break;
            }

            case PERMISSIONS_REQUEST_CAMERA_MIC: {

                // An interrupted camera and mic request changes nothing, including the toolbar
                // state below.
                if (grantResults.length <= 0) {
                    return;
                }

                // Index 0 is CAMERA and index 1 is RECORD_AUDIO, the order onTouchCamOnOff
                // requests them in. When both are denied the alert only dismisses and no camera
                // start is attempted. When only one is denied, the alert's OK still calls
                // doCameraOn so the granted device can be used.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.ids_app_0209) + " " + getString(R.string.ids_app_0210)).setCancelable(false).setPositiveButton(getString(R.string.ids_app_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.ids_app_0207)).setCancelable(false).setPositiveButton(getString(R.string.ids_app_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            doCameraOn();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.ids_app_0208)).setCancelable(false).setPositiveButton(getString(R.string.ids_app_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            doCameraOn();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    doCameraOn();
                }

                // After any non-empty result the toolbar's video and mic buttons are updated to
                // match the current audio-only flag and mic state.
                mMainMenuManager.changeVideoSendOptionEnabled(!Main.getInstance().mSessionInfo.audioOnly);
                mMainMenuManager.changeMicEnabled();

            }
            break;

            case PERMISSIONS_REQUEST_ALL: {

                // This case reads three results. Indexes 0 and 1 get the same camera and mic
                // message as above, and a denial at index 2 gets the storage message. Both alerts
                // can be shown one after the other.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    TLog.d(TAG, " onRequestPermissionsResult() all permission was granted");
                } else if (grantResults.length > 0 ) {

                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED && grantResults[1] != PackageManager.PERMISSION_GRANTED) {

                        AlertDialog.Builder cameraMicBuilder = new AlertDialog.Builder(this);
                        cameraMicBuilder.setMessage(getString(R.string.ids_app_0209) + " " + getString(R.string.ids_app_0210)).setCancelable(false).setPositiveButton(getString(R.string.ids_app_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        cameraMicBuilder.create().show();
                    }
                    if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder storageBuilder = new AlertDialog.Builder(this);
                        storageBuilder.setMessage(getString(R.string.ids_app_0211) + " " + getString(R.string.ids_app_0212)).setCancelable(false).setPositiveButton(getString(R.string.ids_app_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        storageBuilder.create().show();
                    }
                }

                // Clearing the flag before connecting lets later onResume calls connect on their
                // own again.
                requestPermissionsOnCreate = false;

                Main.getInstance().doConferenceConnect();

                break;
            }
        }
    }

    /**
     * Opens the exam URL from the launcher parameters in an external viewer through ACTION_VIEW; a
     * null or empty URL does nothing.
     */
    private void onTouchExamOpen() {
        String url = Main.getInstance().getLauncherParam().examURL();
        if (url == null || url.isEmpty()) return;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Asks before opening the exam. Yes posts code 94, which MainHandler routes to
     * onTouchExamOpen, so the viewer opens from the handler and not from inside the dialog
     * callback.
     */
    private void onAskExamOpen() {
        String msg = getString(R.string.tfx_conference_exam_open, getString(R.string.tfx_conference_exam_open_no));
        new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(getString(R.string.tfx_conference_exam_open_yes), (dialog, which) -> Main.getInstance().postMessage(94)).setNegativeButton(getString(R.string.tfx_conference_exam_open_no), (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * One button both starts and stops the camera. A supremacy user key of 0 blocks both
     * directions with a message box. The camera counts as on when either video or audio is
     * capturing, so stopping covers both.
     */
    private void onTouchCamOnOff() {
        if (Main.getInstance().mSessionInfo.supremacyUserKey() == 0) {
            Main.getInstance().MessageBox(R.string.ids_app_0311);
            return;
        }

        // Starting needs a normal user whose media servers are ready (isMPSReady); otherwise the
        // tap returns silently.
        if (!userVideoView_.isVideoCapturing() && !userVideoView_.isAudioCapturing()) {

            if (!Main.getInstance().mSessionInfo.isNormalUser(0)) return; // 방송자 가 아니면 return
            if (!Main.getInstance().mSessionInfo.isMPSReady) return; // MPS , SPS 연결 안됬으면 return



            // When either camera or microphone permission is missing, both are requested together,
            // and the result arrives in onRequestPermissionsResult under
            // PERMISSIONS_REQUEST_CAMERA_MIC, which calls doCameraOn there.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                String[] permissionArray = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

                ActivityCompat.requestPermissions(this, permissionArray, PERMISSIONS_REQUEST_CAMERA_MIC);
            } else {
                TLog.d(TAG, " onTouchCamOnOff() checkSelfPermission PERMISSION_GRANTED");
                doCameraOn();
            }

        } else {
            // Stops local streaming first and then tells the server the camera is off.
            userVideoView_.enableStream(false, false);
            Main.getInstance().sendMediaControlSubCAMStopRequest(0);
        }
    }


    /**
     * Reached from the toggle, from permission results and from the onCreate permission check. It
     * repeats the normal-user check because the permission paths call it directly.
     */
    private void doCameraOn() {
        if (!Main.getInstance().mSessionInfo.isNormalUser(0)) return; // 방송자 가 아니면 return

        TLog.d("MainActivity", "** enable share control : " + (Main.getInstance().mSessionInfo.enableShareControl(0) ? "true" : "false") + "  / lockVAControl : " + (Main.getInstance().mSessionInfo.lockVAControl ? "true" : "false"));

        // A user without share control under a locked video and audio control cannot start the
        // camera. If calling is allowed they are asked whether to request permission from the
        // supremacy user, and OK sends the call-permission message with code 0 to that user.
        if (!Main.getInstance().mSessionInfo.enableShareControl(0) && Main.getInstance().mSessionInfo.lockVAControl) {
            if (!Main.getInstance().mSessionInfo.enableCall) return;

            String msg = getString(R.string.ids_app_0305, Main.getInstance().mSessionInfo.getUserName(Main.getInstance().mSessionInfo.supremacyUserKey()));


            new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(getString(R.string.ids_app_ok), (dialog, which) -> Main.getInstance().sendMessageSubCallPermission(Main.getInstance().mSessionInfo.supremacyUserKey(), (byte) 0)).setNegativeButton(getString(R.string.ids_app_cancel), (dialog, which) -> dialog.dismiss()).show();
            return;

        } else {
            // When the USB monitor sees at least one device the user chooses a camera in
            // CameraDialog, and the start request then comes from the listener's onConnect.
            // Otherwise the built-in camera start is requested at once, with the wait dialog
            // shown.
            if ((mUSBMonitor != null) && mUSBMonitor.getDeviceCount() > 0) {
                CameraDialog.showDialog(MeetingActivity.this, mUSBMonitor);
            } else {
                Main.getInstance().postMessage(11, 1);
                Main.getInstance().sendMediaControlSubCAMStartRequest(0, -1);
            }
        }
    }


    /**
     * Only sends the video send option change while something is being captured; with the camera
     * off the toolbar tap has no server effect.
     */
    private void onTouchVideoOnOff() {
        if (Main.getInstance().mSessionInfo.supremacyUserKey() == 0) {
            Main.getInstance().MessageBox(R.string.ids_app_0311);
            return;
        }
        if (userVideoView_.isVideoCapturing() || userVideoView_.isAudioCapturing()) {
            Main.getInstance().sendMediaControlSubCAMVideoSendOptionChangeRequest(0);
        }
    }


    /**
     * The chat is resized to leave room for the toolbar when it is shown, and any open volume bar
     * is hidden first. normal and breakout are passed straight to the chat window.
     */
    private void onTouchShowChat(boolean normal, boolean breakout) {

        if (mMainMenuManager.isShow()) {
            mMainMenuManager.hideVolumeToolBar();
            mChat.resizeChat(false);
        } else {
            mChat.resizeChat(true);
        }
        mChat.onClickedShowWindow(normal, breakout);
    }

    /**
     * Showing twice is a no-op. An open chat is shrunk so it does not sit under the title bar.
     */
    private void onShowToolbar() {
        TLog.d(TAG, " onShowToolbar()");
        if (mMainMenuManager.isShow()) return;

        mMainMenuManager.showTitleBar();
        if ((mChat != null) && mChat.isShow()) mChat.resizeChat(false);
    }

    /**
     * Hiding gives the chat back its full size, the reverse of onShowToolbar.
     */
    private void onHideToolbar() {
        mMainMenuManager.hideTitleBar();
        if ((mChat != null) && mChat.isShow()) mChat.resizeChat(true);
    }

    /**
     * Toggles the settings panel. Before opening it, the content layer is set to the full display
     * width; from API 35 the size is measured against contentViewLayer_ and earlier versions use
     * the application context alone.
     */
    private void onTouchSetting() {
        TLog.i(TAG, "onTouchSetting()");
        if (mSetting.isShow()) {
            mSetting.hideWindow();
        } else {
            Point screenSize;
            if (Build.VERSION.SDK_INT >= 35) {
                screenSize = DisplayUtils.getDisplayFullSize(getApplicationContext(), contentViewLayer_);
            } else {
                screenSize = DisplayUtils.getDisplayFullSize(getApplicationContext());
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentViewLayer_.getLayoutParams();
            layoutParams.width = screenSize.x;
            contentViewLayer_.setLayoutParams(layoutParams);

            // 열려 있는 메뉴 패널 자리에 설정 패널을 띄운다.
            if (mDocList.isShow()) {
                // The settings panel takes the place of whichever menu panel is open. The id
                // passed is the panel it animates from, and that panel is marked hidden without
                // its own hide animation.
                mSetting.showWindow(screenSize.x, true, R.id.right_menu_doc_list_layout);
                mDocList.setShow(false);
            } else if (mUserList.isShow()) {
                mSetting.showWindow(screenSize.x, true, R.id.right_menu_user_list_layout);
                mUserList.setShow(false);
            } else {
                // With no panel open the settings slide in over the content layer instead of
                // replacing a panel.
                mSetting.showWindow(screenSize.x, false, R.id.content_view_layer);
            }
        }
    }

    /**
     * Closes an open document or user panel and remembers which one it was in openedMenu_.
     * Otherwise it opens the remembered panel, taking over from the settings panel when that is
     * showing.
     */
    private void onTouchMenu() {
        TLog.i(TAG, "onTouchMenu()");
        if (mDocList.isShow()) {
            mDocList.hideWindow();
            openedMenu_ = kOpenedMenuContent;
        } else if (mUserList.isShow()) {
            mUserList.hideWindow();
            openedMenu_ = kOpenedMenuUser;
        } else {
            Point screenSize;
            if (Build.VERSION.SDK_INT >= 35) {
                screenSize = DisplayUtils.getDisplayFullSize(getApplicationContext(), contentViewLayer_);
            } else {
                screenSize = DisplayUtils.getDisplayFullSize(getApplicationContext());
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentViewLayer_.getLayoutParams();
            layoutParams.width = screenSize.x;
            contentViewLayer_.setLayoutParams(layoutParams);

            // When settings are open, the source layout is the max-video-number subpage if it is
            // visible, so the transition starts from the page the user actually sees.
            if (mSetting.isShow()) {
                mSetting.setShow(false);
                int fromLayoutId = R.id.right_menu_setting_layout;
                if (findViewById(R.id.right_menu_setting_max_video_number_layout).getVisibility() == View.VISIBLE) {
                    fromLayoutId = R.id.right_menu_setting_max_video_number_layout;
                }

                // 마지막으로 열었던 메뉴를 다시 연다.
                if ((openedMenu_ != null) && !openedMenu_.equals(kOpenedMenuNone) && !openedMenu_.equals(kOpenedMenuContent)) {
                    mUserList.showWindow(screenSize.x, true, fromLayoutId);
                    openedMenu_ = kOpenedMenuUser;
                } else {
                    mDocList.showWindow(screenSize.x, true, fromLayoutId);
                    openedMenu_ = kOpenedMenuContent;
                }
            } else {
                // Example: after the user list was closed openedMenu_ is "u", so this opens the
                // user list; when it is "d" or empty the document list opens.
                if ((openedMenu_ != null) && !openedMenu_.equals(kOpenedMenuNone) && !openedMenu_.equals(kOpenedMenuContent)) {
                    mUserList.showWindow(screenSize.x, false, R.id.content_view_layer);
                    openedMenu_ = kOpenedMenuUser;
                } else {
                    mDocList.showWindow(screenSize.x, false, R.id.content_view_layer);
                    openedMenu_ = kOpenedMenuContent;
                }
            }
        }
    }

    // 1 : 문서 목록으로, 그 외 : 참석자 목록으로 전환
    private void onChangeMenu(int menu) {
        // The same full-width sizing as in the panel toggles is done first so the replacement
        // panel lays out against the current display width.
        Point screenSize;
        if (Build.VERSION.SDK_INT >= 35) {
            screenSize = DisplayUtils.getDisplayFullSize(getApplicationContext(), contentViewLayer_);
        } else {
            screenSize = DisplayUtils.getDisplayFullSize(getApplicationContext());
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentViewLayer_.getLayoutParams();
        layoutParams.width = screenSize.x;
        contentViewLayer_.setLayoutParams(layoutParams);

        // Each branch opens one panel taking over from the other and records it in openedMenu_, so
        // a later menu tap reopens the panel shown last.
        if (menu == 1) {
            mDocList.showWindow(screenSize.x, true, R.id.right_menu_user_list_layout);
            mUserList.setShow(false);
            openedMenu_ = kOpenedMenuContent;
        } else {
            mUserList.showWindow(screenSize.x, true, R.id.right_menu_doc_list_layout);
            mDocList.setShow(false);
            openedMenu_ = kOpenedMenuUser;
        }
    }

    ////////////////////////// click listeners
    private class UserListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Handles buttons inside the user list panel. The byte passed to
            // onClickRequestPermission selects which permission is requested (1 for the moderator
            // button, 2 for the share button).
            TLog.i(TAG, "MainUserList::onClick() id : " + v.getId());
            if (v.getId() == R.id.main_userlist_btn_moderator) {
                mUserList.onClickRequestPermission((byte) 1);
            } else if (v.getId() == R.id.main_userlist_btn_share) {
                mUserList.onClickRequestPermission((byte) 2);
            } else if (v.getId() == R.id.main_userlist_change_to_doc) {
                onChangeMenu(1);
            } else if (v.getId() == R.id.btnUserListClose) {
                mUserList.hideWindow();
            }
        }
    }

    private class DocListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            TLog.i(TAG, "MainDocList::onClick() id : " + v.getId());
            // Handles buttons inside the document list panel. Adding an image goes through the
            // gallery picker, which itself checks share control.
            if (v.getId() == R.id.main_doclist_add) {
                showImageGalleryWindow();
            } else if (v.getId() == R.id.main_doclist_whboard) {
                mDocList.appendWhiteBoard(255, 255, 255);
            } else if (v.getId() == R.id.main_doclist_close) {
                mDocList.onContentClose();
            } else if (v.getId() == R.id.main_doclist_change_to_user) {
                onChangeMenu(2);
            } else if (v.getId() == R.id.btnDocListClose) {
                mDocList.hideWindow();
            } else if (v.getId() == R.id.main_doclist_web) {
                mDocList.showEditDialogWebURL();
            }
        }
    }

    ////////////////////////// handler
    private class MainHandler extends Handler {
        /**
         * Runs every numeric message code that Main posts to the handler installed in onCreate.
         * Each code maps to exactly one action, many messages carry their payload in obj (a
         * String, Boolean, Integer, HashMap or model object, which is cast as shown), and an
         * unknown code reaches Main's ASSERT with the code in the text.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                Main.getInstance().onConnectSuccess(msg.arg1);
            } else if (msg.what == 201) {
                Main.getInstance().onConnectFail(msg.arg1);
            } else if (msg.what == 202) {
                Main.getInstance().onConnectClosed(msg.arg1);
            } else if (msg.what == 50) {
                onMessageAskRetryConnectToServer(msg);
            } else if (msg.what == 54) {
                checkWifiBeforeReconnect(msg);
            } else if (msg.what == 51) {
                onMessageShowWaitMessage(msg);
            } else if (msg.what == 1) {
                String message = (String) msg.obj;
                onShowLoginActivityWithReasonMessage(message);
            } else if (msg.what == 52) {
                onMessageNeedInitializeForReconnect();
            } else if (msg.what == 45) {
                onDisconnectedByAdmin((String) msg.obj);
            } else if (msg.what == 49) {
                onLeave();
            } else if (msg.what == 10) {
                onHideToolbar();
            } else if (msg.what == 11) {
                // obj is an Integer here: 0 hides the camera wait dialog and any other value shows
                // it. Code 12 carries a Boolean for the camera-change dialog instead.
                ShowCamOnOffWaitDialog((Integer) msg.obj == 0 ? false : true);
            } else if (msg.what == 12) {
                ShowCamChangeWaitDlg((Boolean) msg.obj);
            } else if (msg.what == 18) {
                mUserList.refreshUserList();
            } else if (msg.what == 1000) {
                mUserList.onUserJoin((TUser) msg.obj);
            } else if (msg.what == 1002) {
                onShowToolbar();
            } else if (msg.what == 1001) {
                mUserList.onUserLeave((TUser) msg.obj);
            } else if (msg.what == 16) {
                onChangeCamera();
            } else if (msg.what == 19) {
                ToastMessage((String) msg.obj);
            } else if (msg.what == 20) {
                ShowDrawMenu();
            } else if (msg.what == 26) {
                onShowCallPermissionDialog((Boolean) msg.obj);
            } else if (msg.what == 35) {
                onDeleteContent((ContentInfo) msg.obj);
            } else if (msg.what == 36) {
                onOpenContentAndShare((ContentFileInfo) msg.obj, (byte) 1);
            } else if (msg.what == 37) {
                onOpenContent(msg.obj);
            } else if (msg.what == 39) {
                onRefreshOpenContent(msg.obj);
            } else if (msg.what == 38) {
                onCloseContent(msg.obj);
            } else if (msg.what == 40) {
                // Chat items that arrive before the chat panel exists are dropped.
                if (mChat != null)
                    mChat.appendChatItem((MainChatItem) msg.obj);
            } else if (msg.what == 42) {
                onChangeMicMute();
            } else if (msg.what == 43) {
                if (userVideoView_ != null) {
                    TLog.d("MainActivity", "[DEVELOP] call onMPSVideoStartOrStop()");
                    // obj is a raw HashMap that the video view interprets for media-server video
                    // start and stop.
                    userVideoView_.onMPSVideoStartOrStop((HashMap) msg.obj);
                }
            } else if (msg.what == 44) {
                onContentInfoUpdate((Long) msg.obj);
            } else if (msg.what == 53) {
                onServerVersionCheckFault();
            } else if (msg.what == 22) {
                mDocList.removeAllContent();
                mDocList.refreshDocList();
            } else if (msg.what == 60) {
                onAddContentToDocList((ContentInfo) msg.obj);
            } else if (msg.what == 61) {
                onRemoveConentFromDocList((ContentInfo) msg.obj);
            } else if (msg.what == 46) {
                onEndTimeCheckStartRequest((Long) msg.obj);
            } else if (msg.what == 47) {
                onRemainTimeRevice((Long) msg.obj);
            } else if (msg.what == 70) {
                if (contentShareView_ != null) {
                    contentShareView_.onReceiveDrawData(msg.obj);
                }
            } else if (msg.what == 71) {
                if (contentShareView_ != null) {
                    contentShareView_.onReceiveDrawClear();
                }
            } else if (msg.what == 23) {
                onChangeLayout();
            } else if (msg.what == 24) {
                onDrawPermissionChangeMessage();
            } else if (msg.what == 2) {
                // obj must be a HashMap with caption and message keys; onShowMessageBox ignores it
                // unless both are present.
                onShowMessageBox((HashMap<String, String>) msg.obj);
            } else if (msg.what == 4) {
                onChangeEnableChat((boolean) msg.obj);
            } else if (msg.what == 6) {
                onShowStateInfoMessage((boolean) msg.obj);
            }


            else if (msg.what == 81) {
                TConfig config = TConfig.getInstance();
                // The video send option is read back from TConfig instead of from the message, so
                // the toolbar shows the stored value.
                mMainMenuManager.changeVideoSendOption(config.videoSendOption());
            } else if (msg.what == 80) {
                mMainMenuManager.changeCamOnOff((Boolean) msg.obj);
            }

            else if (msg.what == 83) {
                onUpdateVideoLayoutSetting();

            } else if (msg.what == 84) {
                if (mSetting != null) {
                    mSetting.updateVASStatus();
                }

            } else if (msg.what == 85) {
                clossSession();
            } else if (msg.what == 86) {
                onChangeBackgroundSubtraction((boolean) msg.obj);
            } else if (msg.what == 87) {
                if (userVideoView_ != null) userVideoView_.onReceiveSessionCtrlDidUpdateVideoLayoutInfo();
            }
            //CAM OFF 으로 변경 함수
            else if (msg.what == 92) {
                // Code 92 turns the camera off by reusing the toggle, and only while video is
                // capturing.
                if ((userVideoView_ != null) && (userVideoView_.isVideoCapturing())) onTouchCamOnOff();
            } else if (msg.what == 93) {
                // The exam state in settings is refreshed before the exam page opens.
                mSetting.updateExam();
                onTouchExamOpen();
            } else if (msg.what == 94) {
                onTouchExamOpen();
            } else if (msg.what == 95) {
                onAskExamOpen();

            }else if (msg.what == 96) {
              onChangeUseMirrorMode();
            }else if( msg.what == 98){
                if(userVideoView_ != null)
                    userVideoView_.setSpeakingIndicator(TConfig.getInstance().speakingIndicator());
            }else if( msg.what == 97){
                if(userVideoView_ != null)
                    userVideoView_.setDisplayParticipantName(TConfig.getInstance().displayParticipantName());
            }
            else
                Main.getInstance().ASSERT(false, "MainActivity::handleMessage : " + msg.what);
        }
    }

    /**
     * Receives session-control events from Main. Callbacks that touch views wrap their work in
     * runOnUiThread; the breakout callbacks mostly post messages or reconnect, which do not need
     * the UI thread directly.
     */
    private class MainSessionCtrlDelegate implements Main.TFXSessionCtrlDelegate {
        @Override
        public void onChangeAuthority(long userKey, long oldAuthority, long newAuthority) {
            // Any authority change refreshes the user list, updates settings only while they are
            // open, and forwards the old and new authority to the content view so drawing rights
            // can follow.
            runOnUiThread(() -> {
                if (mUserList != null) mUserList.refresh();
                if ((mSetting != null) && (mSetting.isShow())) mSetting.updateAuthority();

                if (contentShareView_ != null)
                    contentShareView_.onChangeAuthority(userKey, oldAuthority, newAuthority);
            });
        }

        @Override
        public void onChangeFreeAuthority(boolean freeAuthority) {
            runOnUiThread(() -> {
                if (mUserList != null) mUserList.refresh();
            });
        }

        @Override
        public void onChangeAudioOnlyMode(boolean audioOnly) {
            // Switching audio-only mode disables the video send option, updates the video view and
            // then re-runs onChangeLayout, which hides the video in favor of content when content
            // is open.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSetting != null && mSetting.isShow()) {
                        mSetting.updateAudioOnlyStatus(audioOnly);
                    }
                    mMainMenuManager.changeVideoSendOptionEnabled(!audioOnly);

                    if (userVideoView_ != null) userVideoView_.setAudioOnly(audioOnly);
                    onChangeLayout();

                }
            });
        }


        @Override
        public void onNeedUpdateViewLayout() {
            runOnUiThread(() -> onChangeLayout());
        }



        @Override
        public void shouldReceiveCAMStartRequestBusy(long newUserKey) {

            // The busy reply is shown only to the user who asked and only when that user has share
            // control; other users' busy replies are ignored.
            if (Main.getInstance().mSessionInfo.myCode() != newUserKey) return;

            if (!Main.getInstance().mSessionInfo.enableShareControl(0)) return;

            runOnUiThread(() -> {
                String msg = MeetingActivity.this.getString(R.string.ids_conference_1001);
                new AlertDialog.Builder(MeetingActivity.this).setMessage(msg).setPositiveButton(MeetingActivity.this.getString(R.string.ids_app_ok), (dialog, which) -> dialog.dismiss()).show();
            });
        }


        @Override
        public void shouldReceiveBreakoutSessionInfo(long sessionID, long groupID) {
            // Breakout info is stored even before breakout has started, so a later start status
            // can move the user into the group.
            if ((!Main.getInstance().mSessionInfo.enableBreakout)) return;

            Main.getInstance().setBreakoutInfo(Main.getInstance().mSessionInfo.sessionCode, groupID, sessionID);

            // Only an already started breakout triggers the move into the group session right
            // away.
            if (Main.getInstance().breakoutStatus() != BreakoutStatus.Started) return;

            changeBreakoutSession(false);
        }


        @Override
        public void shouldReceiveBreakoutStatusChange(long userKey, String status) {

            if (!Main.getInstance().mSessionInfo.enableBreakout) return;

            // A breakout status can arrive before any session info; a placeholder with group and
            // session 0 is created so the breakoutInfo() calls below are not on null.
            if (Main.getInstance().breakoutInfo() == null)
                Main.getInstance().setBreakoutInfo(Main.getInstance().mSessionInfo.sessionCode, 0, 0);

            TLog.d(TAG, "recv breakout status change : " + status);

            //start, stop, close
            BreakoutStatus breakoutStatus = BreakoutStatus.Unknown;
            // Only the status strings start, stop and close are understood; any other value,
            // including null, returns before the status is stored.
            if (Objects.equals(status, "start")) {
                breakoutStatus = BreakoutStatus.Started;
            } else if (Objects.equals(status, "stop")) {
                breakoutStatus = BreakoutStatus.Stopped;
            } else if (Objects.equals(status, "close")) {
                breakoutStatus = BreakoutStatus.Closed;
            } else return;

            Main.getInstance().setBreakoutStatus(breakoutStatus);

            // A CSS reporter forwards the new status to the server as the enum's ordinal.
            if (Main.getInstance().mSessionInfo.isCSSReporter) {
                Main.getInstance().sendContentControlSubBreakoutStatus(breakoutStatus.ordinal());
            }

            // Moving into a group needs both a group id and a group number; with the placeholder
            // info (group 0) the start is recorded but the user stays put.
            if (breakoutStatus == BreakoutStatus.Started) {
                if ((Main.getInstance().breakoutInfo().groupID() != 0) && (Main.getInstance().breakoutInfo().groupNo() != 0)) {
                    changeBreakoutSession(false);
                }
            } else {
                // Closing while already in the main session switches the document list back to the
                // main group's documents. changeBreakoutSession(true) then returns early because
                // the session already is the main one.
                if ((breakoutStatus == BreakoutStatus.Closed) && (Main.getInstance().mSessionInfo.sessionCode == Main.getInstance().breakoutInfo().mainSessionID())) {

                    runOnUiThread(() -> mDocList.forceMainGroupList());
                }

                changeBreakoutSession(true);
            }
        }


        /**
         * Breakout messages are added to the breakout chat list and the chat is opened in breakout
         * mode so the user sees them at once.
         */
        @Override
        public void shouldReceiveBreakoutMessage(long group, String id, String name, String chat, SYSTEMTIME time) {
            if ((!Main.getInstance().mSessionInfo.enableBreakout)) return;
            runOnUiThread(() -> {
                MainChatItem item = new MainChatItem();
                item.mszName = name;
                item.mszChat = chat;
                if (mChat != null)        mChat.appendBreakoutMessage(item);
                onTouchShowChat(false, true);
            });
        }


        /**
         * Without an exam URL the start is ignored. Otherwise the flag is recorded so a reconnect
         * can offer the exam again, and code 93 refreshes settings and opens the exam.
         */
        @Override
        public void shouldReceiveExamStart() {
            String url = Main.getInstance().getLauncherParam().examURL();
            if (url == null || url.isEmpty()) return;
            Main.getInstance().mSessionInfo.setStartWebTest(true);

            Main.getInstance().postMessage(93);
        }

        /**
         * After each completed connect the user is asked to open the exam again (code 95) if an
         * exam was started and a URL exists.
         */
        @Override
        public void didCompleteSessionConnect() {

            boolean startWebTest = Main.getInstance().mSessionInfo.startWebTest();
            String url = Main.getInstance().getLauncherParam().examURL();
            if (url == null || url.isEmpty() || !startWebTest) return;
            Main.getInstance().postMessage(95);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        TLog.d(TAG, ">>>>>>>>>>>>>> onStart <<<<<<<<<<<<<<<<");
    }

    /**
     * Fixes the screen to landscape and keeps it on, hands Main this activity, its handler and its
     * delegate, builds the view stack, starts the timers and USB monitoring, and runs the camera
     * and mic permission check whose result may start the camera.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        TLog.d(TAG, "++++++++++++++++++++++ onCreate +++++++++++++++++++++++++");

        super.onCreate(savedInstanceState);

        appWillFinish_ = false;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //화면 잠김 방지
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);


        //Session Type
        TypeDefine.SessionType sType = Main.getInstance().getLauncherParam().sessionType();
        Main.getInstance().mSessionInfo.sessionType = sType;

        //Manager 설정
        TLog.d(TAG, "onCreate() sessionType = " + Main.getInstance().mSessionInfo.sessionType);

        // Main is set up while holding its monitor so that init, activity, handler and delegate
        // are all in place before another thread that also locks Main can see any of them.
        synchronized (Main.getInstance()) {
            Main.getInstance().init(this);
            Main.getInstance().setActivity(this);
            Main.getInstance().setHandler(new MainHandler());
            Main.getInstance().setDelegate(new MainSessionCtrlDelegate());
        }

        // Both gain controllers are handed to the audio controller before register, so the audio
        // controller has them from the moment it is registered.
        AudioController.INSTANCE.setAudioInputGainController(audioInputGainController_);
        AudioController.INSTANCE.setAudioOutputGainController(audioOutputGainController_);
        AudioController.INSTANCE.register(this);


        SessionStringType.getInstance().init(this);


        String backgroundImageID = Main.getInstance().getLauncherParam().backgroundImageID();

        TLog.d(TAG, "onCreate() backgroundImageID = " + backgroundImageID);


        Main.getInstance().mSessionInfo.isEnableSingleBackground = false;


        ///////////////////////
        // view 설정
        ///////////////////////
        // content sharing view size를 xml에서 정한 값이 아니라 전체 화면으로 맞추기 위해서 코드에서 했음.
        setContentView(R.layout.tommsframework_layout_activity_meeting);


        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout.LayoutParams fullScreenLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Layering inside contentViewLayer_: the video view, then chat, then toolbar, so the
        // toolbar is drawn on top. The stat view is added to the window itself with
        // addContentView, above the whole layout.
        contentViewLayer_ = (FrameLayout) findViewById(R.id.content_view_layer);

        userVideoView_ = new UserVideoView(this);
        userVideoView_.initializeCameraPreview(this);

        userVideoView_.setDisplayParticipantName(TConfig.getInstance().displayParticipantName());
        userVideoView_.setSpeakingIndicator(TConfig.getInstance().speakingIndicator());

        FrameLayout chatView = (FrameLayout) layoutInflater.inflate(R.layout.tommsframework_layout_main_chat, null);
        FrameLayout toolbarView = (FrameLayout) layoutInflater.inflate(R.layout.tommsframework_layout_main_toolbar, null);

        statView_ = new TStatView(this);
        addContentView(statView_, fullScreenLayoutParams);


        contentViewLayer_.addView(userVideoView_, fullScreenLayoutParams);
        contentViewLayer_.addView(chatView, fullScreenLayoutParams);
        contentViewLayer_.addView(toolbarView, fullScreenLayoutParams);


        // Only the show button is wired here; the other toolbar buttons get mainMenuClickListener_
        // through the toolbar manager.
        ImageButton showButton = (ImageButton) findViewById(R.id.btn_toolbar_show);
        showButton.setOnClickListener(mainMenuClickListener_);

        baseGestureDetector_ = new GestureDetector(this, new BaseGestureListener());

        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mDocList.Init(); //문서 관련

        // The main timer thread starts before the gain controllers are attached to the toolbar
        // manager, and its first tick comes one second later because the loop sleeps before each
        // call.
        m_ThreadMainTimer = new Thread(new RunnableMainTimer());
        m_ThreadMainTimer.start();

        mMainMenuManager.setOutputGainController(audioOutputGainController_);
        mMainMenuManager.setInputGainController(audioInputGainController_);

        timerSummarySystemStat_ = new Timer();
        timerSummarySystemStat_.schedule(new TimerTask() {
            @Override
            public void run() {
                Main.getInstance().makeStatAndReset();
            }
        }, 0, 1000);


        Point screenSize;
        if (Build.VERSION.SDK_INT >= 35) {
            screenSize = DisplayUtils.getDisplayFullSize(getApplicationContext(), contentViewLayer_);
        } else {
            screenSize = DisplayUtils.getDisplayFullSize(getApplicationContext());
        }

        TLog.d(TAG, "onCreate() widthPixels = " + screenSize.x + " heightPixels = " + screenSize.y);

        // Default overlay positions scale with the screen. For a 2000 by 1000 display the user
        // video rect is (20, 10, 600, 300): 1 percent to 30 percent of each side. The segmented
        // view is 60 percent of each side with a 5 percent margin from the bottom right corner:
        // width 1200, left 2000-(100+1200)=700, top 1000-(50+600)=350, giving (700, 350, 1900,
        // 950).
        userVideoView_.setUserVideoViewLastPosition(new Rect((int) (screenSize.x * 0.01), (int) (screenSize.y * 0.01), (int) (screenSize.x * 0.3), (int) (screenSize.y * 0.3)));
        double wideWidth = screenSize.x;
        double wideHeight = screenSize.y;
        double wideWidth2 = wideWidth * 0.6;
        double wideHeight2 = wideHeight * 0.6;
        double wideLeft2 = screenSize.x - (wideWidth * 0.05 + wideWidth2);
        double wideTop2 = screenSize.y - (wideHeight * 0.05 + wideHeight2);

        userVideoView_.setPsySegVideoViewLastPosition(new Rect((int) wideLeft2, (int) wideTop2, (int) (wideLeft2 + wideWidth2), (int) (wideTop2 + wideHeight2)));

        // Contents sessions never get a USB monitor, so mUSBMonitor stays null and doCameraOn uses
        // the built-in camera start.
        if (Main.getInstance().mSessionInfo.sessionType != TypeDefine.SessionType.SessionType_Contents) {
            startUSBMonitor();
        }


        // The callback gives camera and mic results separately. Both denied shows an alert only;
        // one denied shows an alert whose OK still tries doCameraOn; both granted starts the
        // camera at once. Every branch then updates the toolbar's video and mic buttons.
        PermissionManager.isRequirePermissionGranted(this, (isCameraGranted, isRecordAudioGranted) -> {
            if (!isCameraGranted && !isRecordAudioGranted) {
                AlertDialog.Builder cameraMicBuilder = new AlertDialog.Builder(this);
                cameraMicBuilder.setMessage(getString(R.string.ids_app_0209) + " " + getString(R.string.ids_app_0210)).setCancelable(false).setPositiveButton(getString(R.string.ids_app_ok), (dialog, which) -> dialog.dismiss());
                cameraMicBuilder.create().show();
            } else if (!isCameraGranted) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.ids_app_0207)).setCancelable(false).setPositiveButton(getString(R.string.ids_app_ok), (dialog, which) -> {
                    dialog.dismiss();
                    doCameraOn();
                });
                builder.create().show();
            } else if (!isRecordAudioGranted) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.ids_app_0208)).setCancelable(false).setPositiveButton(getString(R.string.ids_app_ok), (dialog, which) -> {
                    dialog.dismiss();
                    doCameraOn();
                });
                builder.create().show();
            } else {
                doCameraOn();
            }
            mMainMenuManager.changeVideoSendOptionEnabled(!Main.getInstance().mSessionInfo.audioOnly);

            mMainMenuManager.changeMicEnabled();

        });
    }

    /**
     * After a background pause, resumes the audio decode and capture and the video view and tells
     * the server to send video again (value 1), except in contents sessions. On any other resume
     * it starts the conference connect unless a permission request is pending. Either way the
     * cause resets to Default.
     */
    @Override
    protected void onResume() {
        super.onResume();

        TLog.d(TAG, ">>>>>>>>>>>>>> onResume <<<<<<<<<<<<<<<< : " + activityStateChangeCause_);
        Background.getInstance().setIsMainInBackground(false);

        if (activityStateChangeCause_ == kMainActivityStateChangeByBackground) {
            stopService(new Intent(this, NotificationService.class));

            // Resume errors are printed and swallowed so the activity still comes back even when
            // media cannot restart.
            if ((userVideoView_ != null) && Main.getInstance().mSessionInfo.sessionType != TypeDefine.SessionType.SessionType_Contents) {
                try {
                    userVideoView_.resumeAudioDecoding();
                    userVideoView_.resumeAudioCapture();
                    userVideoView_.resumeVideoView();

                    Main.getInstance().sendFastControlSubSetVideoDataSend(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (!requestPermissionsOnCreate) Main.getInstance().doConferenceConnect();
        }

        // The reset means the next onPause decides the cause again; only exit paths set it to Exit
        // ahead of time.
        activityStateChangeCause_ = kMainActivityStateChangeByDefault;
    }

    /**
     * Every pause except one caused by an exit is treated as going to the background: the flag is
     * set, the server is told to stop sending video (value 0), the video view is paused and the
     * notification service is started. Opening the gallery also pauses this way, which overwrites
     * the Gallery cause with Background.
     */
    @Override
    protected void onPause() {
        super.onPause();

        TLog.d(TAG, ">>>>>>>>>>>>>> onPause <<<<<<<<<<<<<<<<  " + activityStateChangeCause_);

        if (activityStateChangeCause_ != kMainActivityStateChangeByExit) {
            Background.getInstance().setIsMainInBackground(true);
            activityStateChangeCause_ = kMainActivityStateChangeByBackground;

            if (userVideoView_ != null) {
                Main.getInstance().sendFastControlSubSetVideoDataSend(0);
                userVideoView_.pauseVideoView();
            }
            startService(new Intent(this, NotificationService.class));
        }
    }

    /**
     * Dialogs owned by the dialog manager are finished and the manager is dropped. The
     * notification service is stopped in case the activity is destroyed while it is still running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        TLog.d(TAG, ">>>>>>>>>>>>>> onDestroy <<<<<<<<<<<<<<<<");

        if (Main.getInstance().dialogManager != null) {
            Main.getInstance().dialogManager.OnFinish();
            Main.getInstance().dialogManager = null;
        }

        stopService(new Intent(this, NotificationService.class));
    }


    /**
     * super.finish() runs on every call, but the cleanup below runs only once, because several
     * dialogs and handlers can call finish(). Config is saved first, then timers and the main
     * thread stop, Main finishes, the views are released and USB monitoring stops; the last step
     * reports the finished conference to the interface helper.
     */
    @Override
    public void finish() {
        super.finish();

        if (appWillFinish_)
            return;

        appWillFinish_ = true;

        TLog.i(TAG, "## App will finish.");

        // configs save
        TConfig.getInstance().save();

        // timer kill
        if (timerRefreshStatView_ != null) {
            timerRefreshStatView_.cancel();
            timerRefreshStatView_ = null;
        }

        if (timerSummarySystemStat_ != null) {
            timerSummarySystemStat_.cancel();
            timerSummarySystemStat_ = null;
        }

        if (endTimeCheckTimer_ != null) {
            endTimeCheckTimer_.cancel();
            endTimeCheckTimer_ = null;
        }

        // Main.clearThread takes the thread and returns the new value for the field, so the
        // reference is replaced in one step.
        m_ThreadMainTimer = Main.clearThread(m_ThreadMainTimer);

        Main.getInstance().onFinish();

        // release and destroy views
        userVideoView_.onFinish();

        // view 정리
        if (userVideoView_ != null) {
            userVideoView_ = null;
        }
        if (contentShareView_ != null) {
            contentShareView_ = null;
        }

        mDocList.onFinish();
        AudioController.INSTANCE.release();


        //USB Monitor
        stopUSBMonitor();

        TOMMSInterfaceHelper.getInstance().didFinishedConference();
    }


    /**
     * Volume and zoom keys zoom the video view, and together with power and back they return true,
     * which keeps the system from changing the volume. Every other key returns false so the system
     * handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_ZOOM_IN:
                userVideoView_.zoomIn();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_ZOOM_OUT:
                userVideoView_.zoomOut();
                break;
            case KeyEvent.KEYCODE_POWER:
                break;
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                return false;
        }

        // disable system volume control
        return true;
    }

    /**
     * Back is acted on at key-up, so a single press opens the logout confirmation once; key-down
     * only consumes it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER:
                break;
            case KeyEvent.KEYCODE_BACK:
                onLogout();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The last toast shown; it is cancelled before the next one so quick messages replace each
     * other instead of queueing.
     */
    Toast mToast;

    private void ToastMessage(final String message) {
        {

            if (mToast != null) mToast.cancel();

            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }

    /**
     * Resolves a string resource and shows it through the String overload.
     */
    private void ToastMessage(final int nResourceID) {
        String szText = getString(nResourceID);
        ToastMessage(szText);
    }


    ////////////////////// contents sharing layout change callbacks
    public void ShowCamChangeWaitDlg(boolean bShow) {
        // At most one camera-change dialog exists: any previous one is dismissed first, and false
        // only dismisses.
        if (m_dlgCamChangeWait != null) {
            m_dlgCamChangeWait.dismiss();
            m_dlgCamChangeWait = null;
        }

        if (bShow) {
            m_dlgCamChangeWait = new ProgressDialog(this);
            m_dlgCamChangeWait.setTitle(getString(R.string.ids_app_0409));
            m_dlgCamChangeWait.setMessage(getString(R.string.ids_app_0300));

            m_dlgCamChangeWait.setIndeterminate(true);
            m_dlgCamChangeWait.setCancelable(true);

            m_dlgCamChangeWait.show();
        }
    }


    /**
     * Decides whether the content view gets the touch. In video mode (0) it never does. In mixed
     * mode (1) a touch inside the video overlay's frame is left for gestures so the overlay can be
     * long-pressed and dragged. Otherwise the content view decides, and false is returned when it
     * does not exist.
     */
    private boolean onTouchEventOverContentShareView(MotionEvent e) {

        if (currentViewLayoutMode_ == 0) {
            TLog.d(TAG, "onTouchEventOverContentShareView not processed.");
            return false;
        }

        if ((userVideoView_ != null) && (currentViewLayoutMode_ == 1)) {

            TLog.d(TAG, "onToucnEventOverContentShareView - frame : " + userVideoView_.frame().toString() + " / point : " + e.getX() + ", " + e.getY());

            if (userVideoView_.frame().contains((int) e.getX(), (int) e.getY())) {

                TLog.d(TAG, "onTouchEventOverContentShareView not processed.");
                return false;
            }
        }

        if (contentShareView_ != null) {
            return contentShareView_.onTouchEventProc(e);
        } else {
            TLog.d(TAG, "onTouchEventOverContentShareView not processed.");
            return false;
        }
    }

    /**
     * Ends a drag started by a long press. It returns false when no drag is active or the video
     * view is missing or not visible, so those touches continue to super.onTouchEvent.
     */
    private boolean onTouchEvent_ActionUp(MotionEvent event) {
        TLog.d(TAG, "onTouchEvent_ActionUp : " + event);
        if (getMovingMode() == MOVING_NONE) return false;
        if (userVideoView_ == null) return false;
        if (userVideoView_.getVisibility() != View.VISIBLE) return false;

        if (currentViewLayoutMode_ == 1) {
            userVideoView_.leaveMovingMode();
        } else {
            //
            // User Moving Mode
            //
            userVideoView_.leaveUserMovingMode();

            Point p = new Point((int) event.getX(), (int) event.getY());
            long currentPositionUserKey = userVideoView_.getCurrentPositionUserCode(p);
            // Dropping a tile on a different user asks the server to change positions. In fixed
            // layout mode, dropping on an empty slot (user key 0) sends the slot's layout index
            // instead, and a negative index sends nothing. Dropping on the same user sends
            // nothing.
            if (selectedUserCodeForPositionChange_ != 0) {

                if (currentPositionUserKey != selectedUserCodeForPositionChange_) {

                    if (Main.getInstance().mSessionInfo.isFixedLayoutMode) {
                        if (currentPositionUserKey == 0) {
                            // 빈 자리로 옮길 때는 layout index 로 요청
                            int currentPositionLayoutIndex = userVideoView_.getCurrentPositionLayoutIndex(p);
                            if (currentPositionLayoutIndex >= 0) {
                                Main.getInstance().sendMediaControlSubCAMChangePosByIndex(selectedUserCodeForPositionChange_, currentPositionLayoutIndex);
                            }
                        } else {
                            Main.getInstance().sendMediaControlSubCAMChangePos(selectedUserCodeForPositionChange_, currentPositionUserKey);
                        }
                    } else
                        Main.getInstance().sendMediaControlSubCAMChangePos(selectedUserCodeForPositionChange_, currentPositionUserKey);

                }

                // The selection is cleared whether or not a change was sent, so the next drop
                // needs a new long press.
                selectedUserCodeForPositionChange_ = 0;
            }
        }

        // The mode resets to none after every handled release, in mixed mode as well as in user
        // mode.
        setMovingMode(MOVING_NONE);
        return true;
    }

    /**
     * Handles a move while a drag is active. It returns true only for the ignored small moves and
     * for the case with no selected user; a real video move or tile update returns false, so
     * onTouchEvent then also calls super.onTouchEvent.
     */
    private boolean onTouchEvent_ActionMove(MotionEvent event) {
        int mode = getMovingMode();
        if (mode == MOVING_NONE) return false;

        if (mode == MOVING_VIDEO) {
            // The delta is measured from the previous point, which is then updated, so each move
            // is compared with the last one seen, not with where the drag started.
            int dx = 0, dy = 0;
            // check last point
            synchronized (this) {
                dx = (int) (event.getX() - mfLastPointX);
                dy = (int) (event.getY() - mfLastPointY);
                TLog.d(TAG, "Last {" + mfLastPointX + ", " + mfLastPointY + "} -> {" + event.getX() + ", " + event.getY() + "} : {" + dx + ", " + dy + "}");
                mfLastPointX = event.getX();
                mfLastPointY = event.getY();
            }

            // ignore short minimal move.
            if (Math.abs(dx) < 5 && Math.abs(dy) < 5) return true;

            // 터치 지점을 중심으로 기존 width, height 를 유지한 채 이동
            Rect r = userVideoView_.frame();
            TLog.d(TAG, ">> orignal frame : " + r.toString());
            int newWidth = r.width();
            int newHeight = r.height();
            TLog.d(TAG, ">> orignal width : " + newWidth + " / height : " + newHeight);

            TLog.d(TAG, ">> new center X : " + event.getX() + " / Y : " + event.getY());
            // The frame keeps its size and is centered on the finger, clamped at the left and top
            // edges only. Example: a 400 by 300 frame touched at (100, 500) gives left
            // 100-200=-100, clamped to 0, and top 500-150=350, so the frame becomes (0, 350, 400,
            // 650).
            int newLeft = (int) (event.getX() - newWidth / 2);
            int newTop = (int) (event.getY() - newHeight / 2);
            if (newLeft < 0) newLeft = 0;
            if (newTop < 0) newTop = 0;
            TLog.d(TAG, ">> new left : " + newLeft + " / top : " + newTop);


            r.left = newLeft;
            r.top = newTop;
            r.right = newLeft + newWidth;
            r.bottom = newTop + newHeight;
            TLog.d(TAG, ">> new frame : " + r.toString());

            userVideoView_.setFrame(r);
        } else if (mode == MOVING_USER) {
            if (selectedUserCodeForPositionChange_ == 0) {
                userVideoView_.leaveUserMovingMode();
                setMovingMode(MOVING_NONE);

                return true;
            }

            Point p = new Point((int) event.getX(), (int) event.getY());
            long userKey = userVideoView_.getCurrentPositionUserCode(p);
            boolean isRemoveSelf = (userKey != selectedUserCodeForPositionChange_);
            userVideoView_.updateUserMovingMode(isRemoveSelf, p);
        }

        return false;
    }

    /**
     * Order matters: the content view gets the touch first, then the gesture detector, then the
     * drag handlers for release and move, and only then the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (onTouchEventOverContentShareView(e)) return true;

        boolean res = baseGestureDetector_.onTouchEvent(e);
        if (res) return res;

        if (e.getAction() == MotionEvent.ACTION_UP) {
            if (onTouchEvent_ActionUp(e)) return true;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            if (onTouchEvent_ActionMove(e)) return true;
        }

        return super.onTouchEvent(e);
    }

    /**
     * Both accessors lock the activity so gesture callbacks and touch handling see a consistent
     * moving mode.
     */
    public synchronized int getMovingMode() {
        return msnMovingMode;
    }

    synchronized private int setMovingMode(int newMode) {
        TLog.d(TAG, "setMovingMode " + msnMovingMode + " -> " + newMode);
        msnMovingMode = newMode;
        return msnMovingMode;
    }

    // Draw Menu 버튼 처리
    @Override
    public void onClick(View v) {
        // The draw menu dialog is dismissed before the choice is applied, so each menu tap both
        // closes the menu and passes the button id to the content view.
        Main.getInstance().dialogManager.mDialogDrawMenu = DialogManager.DismissDialog(Main.getInstance().dialogManager.mDialogDrawMenu);
        if (contentShareView_ != null) {
            contentShareView_.onDrawMenuSelect(v.getId());
        }
    }

    ///////////////////////
    ///////////////////////  Draw Menu, UserList, Setting, Chat 보기 등 이벤트 처리.
    public void showImageGalleryWindow() {

        // Adding an image needs share control; without it a toast is shown and the picker never
        // opens.
        if (!Main.getInstance().mSessionInfo.enableShareControl(0)) {
            Main.getInstance().ToastMessage(R.string.ids_app_0308);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(intent, SELECT_PHOTO);
        // The cause is set after the picker starts; the following onPause replaces it with
        // Background.
        activityStateChangeCause_ = kMainActivityStateChangeByGallery;
        TLog.d(TAG, "## (showImageGalleryWindow) Main Activity State : " + activityStateChangeCause_);
    }

    /**
     * The picked image goes to the document list. Below Android 10 it is resolved to a file path;
     * from Android 10 on the content Uri is passed with this context. Any failure, including a
     * null data intent, is logged and ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            TLog.d(TAG, "MainActivity::onActivityResult() requestCode: " + requestCode + " resultCode: " + resultCode);
            if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    String filePath = PathUtil.getRealPathFromURI(this, selectedImage);
                    mDocList.appendImageFromGallery(filePath);
                } else
                    mDocList.appendImageFromGallery(this, selectedImage);
            }
        } catch (Exception e) {
            TLog.e(TAG, "MainActivity::onActivityResult() Error.", e);
        }
    }

    ////////////////////// timer proc
    class RunnableMainTimer implements Runnable {
        /**
         * Calls onMainTimer once a second. The loop ends only through an exception, such as the
         * InterruptedException that sleep throws when the thread is interrupted, and that
         * exception is logged.
         */
        @Override
        public void run() {
            try {
                while (true) {
                    Thread.sleep(1000);

                    onMainTimer();
                }
            } catch (Exception e) {
                TLog.e(TAG, "RunnableMainTimer thread Error : " + e.toString());
            }
        }
    }

    /**
     * The toolbar tick runs before Main's tick; both run on the timer thread, not on the UI
     * thread.
     */
    private void onMainTimer() {
        mMainMenuManager.onTimer();

        Main.getInstance().onTimer();
    }


    /////////////////// Message proc
    private void onShowLoginActivityWithReasonMessage(String msg) {
        // Uses the reconnect dialog slot: any dialog already there is dismissed and replaced by an
        // alert with msg whose OK only dismisses it.
        Main.getInstance().dialogManager.mAlertdialogReconnect = DialogManager.DismissDialog(Main.getInstance().dialogManager.mAlertdialogReconnect);
        Main.getInstance().dialogManager.mAlertdialogReconnect = new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(getString(R.string.ids_app_ok), (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * The session is disconnected at once. If the app is in the background, the message is also
     * handed to the notification service under the extra key msg. The alert's OK marks the cause
     * as Exit so the pause caused by finishing does not start background handling, then finishes.
     */
    public void onDisconnectedByAdmin(String msg) {
        TLog.d(TAG, "Main::onDisconnectedByAdmin : " + msg);

        Main.getInstance().disconnectSession();

        if (Background.getInstance().isMainInBackground()) {
            Intent i = new Intent(this, NotificationService.class);
            i.putExtra("msg", msg);
            startService(i);
        }


        Main.getInstance().dialogManager.mAlertdialogExitProgram = DialogManager.DismissDialog(Main.getInstance().dialogManager.mAlertdialogExitProgram);
        Main.getInstance().dialogManager.mAlertdialogExitProgram = new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(getString(R.string.ids_app_ok), (dialog, which) -> {
            activityStateChangeCause_ = kMainActivityStateChangeByExit;
            dialog.dismiss();
            finish();
        }).show();
    }


    ////////////////////////////////////////
    // CAM On/Off 대기 다이얼로그
    private void ShowCamOnOffWaitDialog(boolean bShow) {

        {
            // Keeps at most one camera on/off wait dialog; a cancelable spinner is shown only when
            // bShow is true.
            if (m_dlgCamOnOff != null) {
                m_dlgCamOnOff.dismiss();
                m_dlgCamOnOff = null;
            }

            if (bShow) {
                m_dlgCamOnOff = new ProgressDialog(this);
                m_dlgCamOnOff.setTitle(getString(R.string.ids_app_0408));
                m_dlgCamOnOff.setMessage(getString(R.string.ids_app_0300));

                // ProgressDialog를 회전 모양으로 표시
                m_dlgCamOnOff.setIndeterminate(true);
                m_dlgCamOnOff.setCancelable(true);

                // ProgressDialog 표시
                m_dlgCamOnOff.show();
            }
        }
    }

    //////////////////// Menu draw
    private void ShowDrawMenu() {
        // Builds the draw menu dialog fresh each time and makes this activity the click listener
        // of every button, so choices arrive in onClick. Errors are shown in a message box rather
        // than thrown.
        try {
            Main.getInstance().dialogManager.mDialogDrawMenu = new Dialog(this);
            Main.getInstance().dialogManager.mDialogDrawMenu.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Main.getInstance().dialogManager.mDialogDrawMenu.getWindow();

            Main.getInstance().dialogManager.mDialogDrawMenu.setContentView(R.layout.tommsframework_layout_draw_menu);

            Main.getInstance().dialogManager.mDialogDrawMenu.findViewById(R.id.btn_draw_menu_hand).setOnClickListener(this);
            Main.getInstance().dialogManager.mDialogDrawMenu.findViewById(R.id.btn_draw_menu_pen).setOnClickListener(this);
            Main.getInstance().dialogManager.mDialogDrawMenu.findViewById(R.id.btn_draw_menu_color_orange).setOnClickListener(this);
            Main.getInstance().dialogManager.mDialogDrawMenu.findViewById(R.id.btn_draw_menu_color_red).setOnClickListener(this);
            Main.getInstance().dialogManager.mDialogDrawMenu.findViewById(R.id.btn_draw_menu_color_green).setOnClickListener(this);
            Main.getInstance().dialogManager.mDialogDrawMenu.findViewById(R.id.btn_draw_menu_color_purple).setOnClickListener(this);
            Main.getInstance().dialogManager.mDialogDrawMenu.findViewById(R.id.btn_draw_menu_thick_1).setOnClickListener(this);
            Main.getInstance().dialogManager.mDialogDrawMenu.findViewById(R.id.btn_draw_menu_thick_3).setOnClickListener(this);
            Main.getInstance().dialogManager.mDialogDrawMenu.findViewById(R.id.btn_draw_menu_thick_5).setOnClickListener(this);
            Main.getInstance().dialogManager.mDialogDrawMenu.findViewById(R.id.btn_draw_menu_thick_9).setOnClickListener(this);
            Main.getInstance().dialogManager.mDialogDrawMenu.findViewById(R.id.btn_draw_menu_delete_all).setOnClickListener(this);
            Main.getInstance().dialogManager.mDialogDrawMenu.findViewById(R.id.btn_draw_menu_finish).setOnClickListener(this);


            Main.getInstance().dialogManager.mDialogDrawMenu.show();
        } catch (Exception e) {
            Main.getInstance().MessageBox("ShowDrawMenu Error :" + e.toString(), "Error");
        }
    }


    private void onShowCallPermissionDialog(boolean bShow) {
        {
            // Without a dialog manager neither showing nor hiding is attempted.
            if (Main.getInstance().dialogManager == null) return;

            if (bShow) {
                // require permission
                try {
                    // A new dialog replaces any existing one, and the CallPermissionDialog wrapper
                    // is stored on the session info so other code can reach it. Setup errors are
                    // ignored.
                    if (Main.getInstance().dialogManager.dialogCallPermission != null) {
                        Main.getInstance().dialogManager.dialogCallPermission.dismiss();
                    }

                    // android.app.Dialog
                    Main.getInstance().dialogManager.dialogCallPermission = new Dialog(this);
                    Main.getInstance().dialogManager.dialogCallPermission.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    Main.getInstance().dialogManager.dialogCallPermission.getWindow();

                    Main.getInstance().dialogManager.dialogCallPermission.setContentView(R.layout.tommsframework_layout_call_permission_menu);

                    Main.getInstance().mSessionInfo.mCallPermissionDialog = new CallPermissionDialog(this, Main.getInstance().dialogManager.dialogCallPermission);
                    Main.getInstance().mSessionInfo.mCallPermissionDialog.initDialog();

                    Main.getInstance().dialogManager.dialogCallPermission.show();
                } catch (Exception ignore) {
                }
            } else {
                // Hiding only dismisses; the stored dialog reference is kept.
                if (Main.getInstance().dialogManager.dialogCallPermission == null) return;
                Main.getInstance().dialogManager.dialogCallPermission.dismiss();
            }
        }
    }

    /**
     * obj must be a HashMap with display_message (String), socketID (Integer) and wait_time
     * (Float); a missing number fails when it is unboxed.
     */
    private void onMessageAskRetryConnectToServer(Message msg) {
        {
            HashMap<String, Object> param = (HashMap<String, Object>) msg.obj;
            String msg2 = (String) param.get("display_message");
            final int socketID = (int) param.get("socketID");
            final float wait_time = (float) param.get("wait_time");

            Main.getInstance().dialogManager.dialogAskRetryConnect = DialogManager.DismissDialog(Main.getInstance().dialogManager.dialogAskRetryConnect);
            // Retry posts code 54 with the same socket id and wait time, which MainHandler routes
            // to checkWifiBeforeReconnect. The dialog cannot be cancelled, so the user must
            // choose.
            Main.getInstance().dialogManager.dialogAskRetryConnect = new AlertDialog.Builder(this).setTitle(msg2).setCancelable(false).setPositiveButton(getString(R.string.ids_app_retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    HashMap<String, Object> param = new HashMap<String, Object>();
                    param.put("socketID", socketID);
                    param.put("wait_time", wait_time);
                    Main.getInstance().postMessage(54, param);
                }
            }).setNegativeButton(getString(R.string.ids_app_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel marks an exit before disconnecting so the pause caused by finish()
                    // skips background handling.
                    activityStateChangeCause_ = kMainActivityStateChangeByExit;
                    dialog.dismiss();
                    Main.getInstance().disconnectSession();
                    finish();
                }
            }).show();
        }
    }

    /**
     * Blocks the calling thread for one second before reading the active network, so the network
     * state can change after the retry tap before it is checked. On Wi-Fi it reconnects at once;
     * otherwise it asks first.
     */
    public void checkWifiBeforeReconnect(Message msg) {

        HashMap<String, Object> param = (HashMap<String, Object>) msg.obj;
        final int socketID = (int) param.get("socketID");
        final float wait_time = (float) param.get("wait_time");

        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        ConnectivityManager mCM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = mCM.getActiveNetworkInfo();

        // Only a Wi-Fi network counts; mobile data or no network leads to the confirmation dialog.
        if (mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
            TLog.d(TAG, "checkWifiBeforeReconnect() Have Wifi Connection");
            Main.getInstance().tryReconnect(socketID, wait_time);
        } else {
            TLog.d(TAG, "checkWifiBeforeReconnect() Don't have Wifi Connection");
            // Without a dialog manager a non-Wi-Fi retry does nothing, neither reconnecting nor
            // exiting.
            if (Main.getInstance().dialogManager != null) {
                Main.getInstance().dialogManager.dialogCheckWifi = DialogManager.DismissDialog(Main.getInstance().dialogManager.dialogCheckWifi);
                Main.getInstance().dialogManager.dialogCheckWifi = new AlertDialog.Builder(this).setMessage(R.string.ids_app_0107).setPositiveButton(R.string.ids_app_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // OK reconnects even without Wi-Fi; the dialog only warns.
                        Main.getInstance().tryReconnect(socketID, wait_time);
                    }
                }).setNegativeButton(R.string.ids_app_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activityStateChangeCause_ = kMainActivityStateChangeByExit;
                        dialog.cancel();
                        Main.getInstance().disconnectSession();
                        finish();
                    }
                }).setCancelable(false).show();
            }
        }
    }

    /**
     * Replaces any wait dialog with a new progress dialog, or only dismisses when bShow is false.
     * It does nothing without a dialog manager.
     */
    private void showWaitDialog(String title, String msg, boolean bShow) {
        if (Main.getInstance().dialogManager == null) return;
        if (bShow) {
            Main.getInstance().dialogManager.dialogWaitMessage = DialogManager.DismissDialog(Main.getInstance().dialogManager.dialogWaitMessage);
            Main.getInstance().dialogManager.dialogWaitMessage = DialogManager.createProgressDialog(this, title, msg, true, false, true);
        } else Main.getInstance().dialogManager.dialogWaitMessage = DialogManager.DismissDialog(Main.getInstance().dialogManager.dialogWaitMessage);
    }

    /**
     * The shortcut uses the generic wait text (ids_app_0300) as the title.
     */
    private void showWaitDialog(boolean bShow) {
        if (bShow) showWaitDialog(getString(R.string.ids_app_0300), null, true);
        else showWaitDialog(null, null, false);
    }

    private void onMessageShowWaitMessage(Message msg) {
        // A null payload hides the wait dialog. Otherwise obj must be a HashMap whose show value
        // is a Boolean; title and message may be missing. changeBreakoutSession, for example,
        // sends only show and message.
        if (msg.obj == null) showWaitDialog(false);
        else {
            HashMap<String, Object> param = (HashMap<String, Object>) msg.obj;
            boolean bShow = (boolean) param.get("show");
            String title = (String) param.get("title");
            String message = (String) param.get("message");

            TLog.d(TAG, "onMessageShowWaitMessage - show : " + bShow + " / title : " + title + " / message : " + message);

            showWaitDialog(message, title, bShow);
        }
    }

    /**
     * Clears everything that belongs to the session before a reconnect: the end-time countdown and
     * its alert flags, the video view state, the document list and the content view. The content
     * view is removed from the layer so the new session starts in video layout.
     */
    private void onMessageNeedInitializeForReconnect() {

        // 재접속시에 초기화
        if (endTimeCheckTimer_ != null) {
            endTimeCheckTimer_.cancel();
            endTimeCheckTimer_ = null;
        }
        endTimeAlert5MIN_ = false;
        endTimeAlert1MIN_ = false;
        remainTime_ = 0;

        if (userVideoView_ != null) userVideoView_.initializeForReconnect();
        mDocList.onFinish();

        if (contentShareView_ != null) {
            contentViewLayer_.removeView(contentShareView_);
            contentShareView_ = null;
        }
    }

    /**
     * Marks an exit, so the pause caused by finish() is not treated as going to the background,
     * then disconnects and finishes.
     */
    private void onLeave() {
        activityStateChangeCause_ = kMainActivityStateChangeByExit;
        Main.getInstance().disconnectSession();
        finish();
    }

    /**
     * Finishes without disconnecting first and without setting the exit cause.
     */
    public void clossSession() {
        finish();
    }

    /**
     * Main is asked to recompute the layout after a configuration change, since the activity
     * handles the change itself instead of being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Main.getInstance().layoutChangeRequest();
    }

    /**
     * Chooses between a close-session prompt and a plain leave prompt. Strings are looked up by
     * name for the launcher's session string type, so wording can differ per session kind.
     */
    private void onLogout() {
        String contentMessage = "";
        int contentMessageId = 0;
        int okButtonMessageId = 0;
        TLog.d(TAG, "onLogout() userCount = " + Main.getInstance().mSessionInfo.getUserCount());

        boolean showCloseAlert = false;

        // Only when session end is enabled: moderators and presenters get the close prompt, and
        // other users get it only when enableSessionEndType is 0 and getUserCount() returns 0.
        if (Main.getInstance().mSessionInfo.enableSessionEnd > 0) {
            boolean isModeratorOrPresenter = Main.getInstance().mSessionInfo.isModerator(0) || Main.getInstance().mSessionInfo.isPresenter(0);

            if (isModeratorOrPresenter) {
                showCloseAlert = true;
                contentMessageId = SessionStringType.getInstance().getResourceId("ids_app_0416", Main.getInstance().getLauncherParam().sessionStringType());
                contentMessage = getString(contentMessageId);

            } else if (Main.getInstance().mSessionInfo.enableSessionEndType == 0 && Main.getInstance().mSessionInfo.getUserCount() == 0) {
                contentMessageId = SessionStringType.getInstance().getResourceId("ids_app_0417", Main.getInstance().getLauncherParam().sessionStringType());
                contentMessage = getString(contentMessageId);
                showCloseAlert = true;
            }
        }

        // In the close prompt the positive button asks the server to close the session and leaves
        // the activity open, while the negative button leaves: exit cause, disconnect, finish.
        if (showCloseAlert) {
            okButtonMessageId = SessionStringType.getInstance().getResourceId("ids_app_0418", Main.getInstance().getLauncherParam().sessionStringType());
            int cancelButtonResourceId = SessionStringType.getInstance().getResourceId("ids_app_0419", Main.getInstance().getLauncherParam().sessionStringType());

            Main.getInstance().dialogManager.mAlertdialogExitProgram = DialogManager.DismissDialog(Main.getInstance().dialogManager.mAlertdialogExitProgram);
            Main.getInstance().dialogManager.mAlertdialogExitProgram = new AlertDialog.Builder(this).setTitle(getString(cancelButtonResourceId)).setMessage(contentMessage).setPositiveButton(getString(okButtonMessageId), (dialog, which) -> Main.getInstance().sendControlSubSessionClose()).setNegativeButton(getString(cancelButtonResourceId), (dialog, which) -> {
                activityStateChangeCause_ = kMainActivityStateChangeByExit;

                dialog.dismiss();
                Main.getInstance().disconnectSession();
                finish();
            }).show();
        } else {
            // The plain prompt leaves on OK and only dismisses on cancel.
            contentMessageId = SessionStringType.getInstance().getResourceId("ids_app_0410", Main.getInstance().getLauncherParam().sessionStringType());
            Main.getInstance().dialogManager.mAlertdialogExitProgram = DialogManager.DismissDialog(Main.getInstance().dialogManager.mAlertdialogExitProgram);
            Main.getInstance().dialogManager.mAlertdialogExitProgram = new AlertDialog.Builder(this).setTitle(getString(contentMessageId)).setPositiveButton(getString(R.string.ids_app_ok), (dialog, which) -> {
                activityStateChangeCause_ = kMainActivityStateChangeByExit;

                dialog.dismiss();
                Main.getInstance().disconnectSession();
                finish();
            }).setNegativeButton(getString(R.string.ids_app_cancel), (dialog, which) -> dialog.dismiss()).show();
        }
    }

    /**
     * Closes the file locally, drops the content from the manager and sends a content list update
     * for its id.
     */
    private void onDeleteContent(ContentInfo info) {
        Main.getInstance().closeContentFile(info.contentType(), info.contentID(), info.fileID());

        Main.getInstance().getContentManager().removeContent(info);
        Main.getInstance().sendMessageSubContentListUpdate(info.contentID(), (byte) -1, (byte) -1, (byte) 1, "");
    }

    /**
     * Needs share control. The content opens locally first, saving annotations on the old view,
     * and only then is the open sent to other users with combo.
     */
    private void onOpenContentAndShare(ContentFileInfo info, byte combo) {
        if (!Main.getInstance().mSessionInfo.enableShareControl(0)) {
            Main.getInstance().ToastMessage(R.string.ids_app_0308);
            return;
        }
        openContentFileAndShow(info.contentID(), info.fileID(), true);
        Main.getInstance().sendMessageSubContentsOpen(0, info.contentID(), info.fileID(), combo);
    }

    /**
     * obj must be a HashMap with contentID and fileID as Long and viewNum as Integer. Only view 1
     * is displayed; other view numbers are ignored.
     */
    private void onOpenContent(Object param) {
        if (param == null) return;

        HashMap<String, Object> dic = (HashMap<String, Object>) param;
        long openContentID = (long) dic.get("contentID");
        long openFileID = (long) dic.get("fileID");
        int viewNum = (int) dic.get("viewNum");

        if (viewNum != 1) return;

        openContentFileAndShow(openContentID, openFileID, true);
    }

    /**
     * Reloads the content open in view 1 without saving annotations. A file id of 0 matches any
     * file. Example: with content 7 file 3 open, a refresh for (7, 0) reloads, while (7, 4) or (8,
     * 3) is ignored.
     */
    private void onRefreshOpenContent(Object param) {
        if (param == null) return;

        HashMap<String, Object> dic = (HashMap<String, Object>) param;
        long openContentID = (long) dic.get("contentID");
        long openFileID = (long) dic.get("fileID");

        int viewNum = 1;
        OpenContentInfo openedInfo = Main.getInstance().mSessionInfo.getOpenContent(viewNum);

        if (openContentID != openedInfo.contentID()) return;

        if (openFileID != 0 && openFileID != openedInfo.fileID()) return;


        openContentFileAndShow(openContentID, openFileID, false);
    }


    /**
     * Closing an empty view does nothing. Otherwise view 1's entry is reset to 0, annotations are
     * saved, and onChangeLayout then sees no open content and usually falls back to video mode.
     */
    private void onCloseContent(Object param) {
        if (param == null) return;

        HashMap<String, Object> dic = (HashMap<String, Object>) param;
        int viewNum = (int) dic.get("viewNum");
        OpenContentInfo openContentInfo = Main.getInstance().mSessionInfo.getOpenContent(viewNum);

        if (openContentInfo.contentID() == 0) return;

        Main.getInstance().mSessionInfo.setOpenContent(0, 0, viewNum);


        if (contentShareView_ != null) {
            contentShareView_.saveAnnotation();
        }

        onChangeLayout();
    }


    /**
     * Chat messages that arrive afterwards are still appended by the handler; this only switches
     * the chat input on or off.
     */
    private void onChangeEnableChat(boolean enable) {
        TLog.d(TAG, "onChangeEnableChat : " + enable);

        if (mChat != null) {
            mChat.enableChat(enable);
        }
    }


    /**
     * Skipped entirely while in the background, so the UI can show a stale mute state until
     * another mute change arrives after resume.
     */
    private void onChangeMicMute() {
        if (Background.getInstance().isMainInBackground()) return;

        if ((mUserList != null) && mUserList.isShow()) {
            mUserList.refreshUserList();
        }

        if ((mMainMenuManager != null) && mMainMenuManager.isShow()) {
            mMainMenuManager.updateMicMuteState();
        }

        // The video view shows the mute indicator for the local user's current mic state.
        if (userVideoView_ != null) {
            if (Main.getInstance().mSessionInfo.myInfo.micMute()) {
                userVideoView_.startShowMicMute();
            } else {
                userVideoView_.stopShowMicMute();
            }
        }

        if ((mSetting != null) && mSetting.isShow()) mSetting.updateMicMuteAll();
    }


    /**
     * An unknown content id is ignored. A deleted content is closed by its id and removed from the
     * manager before the list is redrawn.
     */
    private void onContentInfoUpdate(Long contentID) {
        ContentManager mgr = Main.getInstance().getContentManager();
        ContentInfo info = mgr.getContentByID(contentID);
        if (info == null) {
            return;
        }

        if (info.isDel()) {
            Main.getInstance().closeContentFileByContentID(info.contentID());
            mgr.removeContent(info);
        }

        mDocList.refreshDocList();
    }

    /**
     * The alert has only an OK button, and OK finishes the activity without disconnecting first.
     */
    private void onServerVersionCheckFault() {
        Main.getInstance().dialogManager.mAlertdialogExitProgram = DialogManager.DismissDialog(Main.getInstance().dialogManager.mAlertdialogExitProgram);
        Main.getInstance().dialogManager.mAlertdialogExitProgram = new AlertDialog.Builder(this).setTitle(getString(R.string.ids_app_0405)).setPositiveButton(getString(R.string.ids_app_ok), (dialog, which) -> {
            dialog.dismiss();
            finish();
        }).show();
    }

    /**
     * Null content is ignored; otherwise the item is added and the list redrawn.
     */
    private void onAddContentToDocList(ContentInfo info) {
        TLog.d(TAG, "onAddContentToDocList()");
        if (info == null) {
            return;
        }

        mDocList.addContent(info);
        mDocList.refreshDocList();
    }

    /**
     * Null content is ignored; otherwise the item is removed and the list redrawn.
     */
    private void onRemoveConentFromDocList(ContentInfo info) {
        if (info == null) {
            return;
        }

        mDocList.removeContent(info);
        mDocList.refreshDocList();
    }

    /**
     * Replaces the content view with a new one for the given content and file. When asked,
     * annotations are saved on the old view first. The drawing-enabled state and the user's draw
     * color, method and line thickness carry over to the new view.
     */
    private void openContentFileAndShow(long openContentID, long openFileID, boolean isAnnotationSave) {
        TLog.d(TAG, "openContentFileAndShow() saveAnnotation: "+isAnnotationSave);

        if ((contentShareView_ != null) && isAnnotationSave) {
            TLog.d(TAG, "openContentFileAndShow() saveAnnotation");
            contentShareView_.saveAnnotation();
        }


        // changeToContentMode refuses to act while videoFrameMode is 2 and onChangeLayout shows
        // content only when it is 1, so a user with share control switches the conference to mode
        // 1 and tells the server.
        if (Main.getInstance().mSessionInfo.enableShareControl(0) && Main.getInstance().mSessionInfo.videoFrameMode == 2) {
            Main.getInstance().mSessionInfo.videoFrameMode = 1;
            byte mode = Byte.valueOf(1+"");

            Main.getInstance().sendMediaControlSubSetConferenceMode(mode);
        }

        int viewNum = 1;

        // content map 에 등록
        Main.getInstance().mSessionInfo.setOpenContent(openContentID, openFileID, viewNum);

        // contents view 만들기
        boolean enableDrawing = false;
        // 이전게 있으면 삭제해야 한다.
        ContentShareView previousView = contentShareView_;
        // Only the drawing flag is taken from the previous view; the colors and line come from the
        // user's settings.
        if (previousView != null) {
            // 값 복사
            enableDrawing = previousView.enableDrawing();
        }

        // The new view is created and set up before the old one is removed, so drawing state can
        // be read from the old view first.
        contentShareView_ = new ContentShareView(this);

        contentShareView_.initialize(openContentID, openFileID);
        contentShareView_.setEnableDrawing(enableDrawing);
        contentShareView_.changeDrawColor(COLOR_REF.ToAndroidColor(Main.getInstance().mSessionInfo.myInfo.drawColor()));

        contentShareView_.changeDrawMethod(Main.getInstance().mSessionInfo.myInfo.drawMethod());
        contentShareView_.changeLineThick(Main.getInstance().mSessionInfo.myInfo.drawLineThick());
        if (previousView != null) contentViewLayer_.removeView(previousView);
        // addView puts the content view above everything else in the layer, so after the layout
        // pass the video view, chat and toolbar are brought back in front in that order, leaving
        // the toolbar on top.
        contentViewLayer_.addView(contentShareView_);

        // 위치 조정
        onChangeLayout();
        // view 정리
        userVideoView_.bringToFront();
        userVideoView_.invalidate();

        findViewById(R.id.main_chat_layout).bringToFront();
        findViewById(R.id.main_chat_layout).invalidate();

        findViewById(R.id.main_toolbar_layout).bringToFront();
        findViewById(R.id.main_toolbar_layout).invalidate();
    }


    /**
     * Values of currentViewLayoutMode_. changeToContentMode and changeToVideoMode step through
     * them one at a time: video, mixed, content and back.
     */
    static final int TFXViewLayoutModeVideoMode = 0;
    static final int TFXViewLayoutModeVideoContentMixedMode = 1;
    static final int TFXViewLayoutModeContentMode = 2;


    /**
     * Mixed mode shows content with the video as a movable overlay. While MAC share or screen
     * share is in use the call returns without changing the mode.
     */
    private void setViewLayoutToVideoContentMixedMode() {
        if (Main.getInstance().mSessionInfo.isUseMACShare() || Main.getInstance().mSessionInfo.isUseScreenShare()) return;

        // In contents sessions there is no camera video, so the video view is removed from layout
        // with GONE.
        if (Main.getInstance().mSessionInfo.sessionType != TypeDefine.SessionType.SessionType_Contents) {
            TLog.d(TAG, "setViewLayoutToVideoContentMixedMode() call setVRMode()");
            userVideoView_.setVRModeLayout();
            userVideoView_.setVisibility(View.VISIBLE);
        } else userVideoView_.setVisibility(View.GONE);

        if (contentShareView_ != null) {
            contentShareView_.setVisibility(View.VISIBLE);
        }

        currentViewLayoutMode_ = TFXViewLayoutModeVideoContentMixedMode;
        TLog.d(TAG, "change to TFXViewModeVideoContentMixedMode");
    }

    /**
     * Content mode hides the video with INVISIBLE, so it keeps its place in layout; screen and MAC
     * sharing block the change as in mixed mode.
     */
    private void setViewLayoutToContentMode() {
        if (Main.getInstance().mSessionInfo.isUseMACShare() || Main.getInstance().mSessionInfo.isUseScreenShare()) return;

        userVideoView_.setVisibility(View.INVISIBLE);

        if (contentShareView_ != null) contentShareView_.setVisibility(View.VISIBLE);

        currentViewLayoutMode_ = TFXViewLayoutModeContentMode;
        TLog.d(TAG, "change to TFXViewModeContentMode");
    }

    /**
     * Video mode hides the content and shows the video full screen. Unlike the other two setters
     * it is not blocked during screen or MAC share, which is why onChangeLayout uses it in that
     * case.
     */
    private void setViewLayoutToVideoMode() {
        TLog.d(TAG, " setViewLayoutToVideoMode()");

        if (contentShareView_ != null) contentShareView_.setVisibility(View.INVISIBLE);


        // When leaving mixed mode the overlay's current frame is saved as the last position, in
        // the slot for the active kind (user video or segmented video), so returning to mixed mode
        // can restore where the user dragged it.
        if (currentViewLayoutMode_ == TFXViewLayoutModeVideoContentMixedMode) {

            if (!Main.getInstance().mSessionInfo.vrMode) {

                userVideoView_.setUserVideoViewLastPosition(userVideoView_.frame());
            } else {
                userVideoView_.setPsySegVideoViewLastPosition(userVideoView_.frame());
            }
        }
        userVideoView_.setFrame(DisplayUtils.getDisplayFullSizeRect(this.getApplicationContext()));
        userVideoView_.setVisibility(View.VISIBLE);

        currentViewLayoutMode_ = TFXViewLayoutModeVideoMode;
    }


    /**
     * Moves one step toward content: video to mixed, or mixed to content. It needs a content view,
     * content open in view 1 and a videoFrameMode other than 2; already being in content mode
     * returns at once.
     */
    private void changeToContentMode() {
        if (contentShareView_ == null) return;

        if (currentViewLayoutMode_ == TFXViewLayoutModeContentMode) return;

        if (Main.getInstance().mSessionInfo.getOpenContent(1).contentID() <= 0) return;

        if (Main.getInstance().mSessionInfo.videoFrameMode == 2) return;

        if (currentViewLayoutMode_ == TFXViewLayoutModeVideoMode) setViewLayoutToVideoContentMixedMode();
        else if (currentViewLayoutMode_ == TFXViewLayoutModeVideoContentMixedMode) setViewLayoutToContentMode();
    }

    /**
     * Moves one step toward video: content to mixed, or mixed to video. It has no preconditions
     * besides not already being in video mode.
     */
    private void changeToVideoMode() {
        if (currentViewLayoutMode_ == TFXViewLayoutModeVideoMode) return;

        if (currentViewLayoutMode_ == TFXViewLayoutModeContentMode) setViewLayoutToVideoContentMixedMode();
        else if (currentViewLayoutMode_ == TFXViewLayoutModeVideoContentMixedMode) setViewLayoutToVideoMode();
    }


    ///////////// 레이아웃 변경 핸들러
    private void onUpdateVideoLayoutSetting() {

        // Re-runs the layout, updates the max-video-number page only while that page is visible,
        // and refreshes the VR status in settings.
        TLog.d(TAG, "handleMessage() Msg.kMessageSessionCtrlUpdateVideoLayoutSetting");
        onChangeLayout();
        if ((mSetting != null) && (findViewById(R.id.right_menu_setting_max_video_number_layout).getVisibility() == View.VISIBLE)) {
            mSetting.onUpdateVideoLayoutSetting();
        }

        if (mSetting != null) {
            mSetting.updateVRStatus();
        }
    }

    /////////////// 회의 끝 검사   관련
    private Timer endTimeCheckTimer_ = null;     // 종료 시간 타이머
    /**
     * Each countdown alert is shown at most once; both flags reset whenever a new countdown starts
     * or the session is re-initialized.
     */
    private boolean endTimeAlert5MIN_ = false;
    private boolean endTimeAlert1MIN_ = false;
    /**
     * Remaining seconds, lowered by one on each timer tick and overwritten by onRemainTimeRevice.
     */
    private long remainTime_ = 0;

    /**
     * Restarts the end-of-meeting countdown. A null or negative remain leaves no timer running and
     * 0 seconds left.
     */
    private void onEndTimeCheckStartRequest(Long remain) {
        endTimeAlert5MIN_ = false;
        endTimeAlert1MIN_ = false;

        if (endTimeCheckTimer_ != null) endTimeCheckTimer_.cancel();
        endTimeCheckTimer_ = null;
        remainTime_ = 0;
        if (remain == null) return;
        if ((remainTime_ = remain.longValue()) < 0L) {
            remainTime_ = 0l;
            return;
        }

        // The first tick runs immediately, so the count drops by one right after scheduling.
        // Example: remain 400 gives 399 after the first tick and reaches 300, the five-minute
        // threshold, on the 101st tick.
        endTimeCheckTimer_ = new Timer();
        endTimeCheckTimer_.schedule(new TimerTask() {
            @Override
            public void run() {

                // The timer cancels itself when time runs out or once both alerts have been shown.
                // In those cases the tick returns before any alert check.
                remainTime_--;

                // 시간 체크하는것 종료.
                if ((remainTime_ <= 0)) {
                    endTimeCheckTimer_.cancel();
                    endTimeCheckTimer_ = null;
                    return;
                } else if ((endTimeAlert5MIN_ == true) && (endTimeAlert1MIN_ == true)) {
                    // 남은 모든 타이머는 보여줬기 때문에 타이머 종료.
                    endTimeCheckTimer_.cancel();
                    endTimeCheckTimer_ = null;
                    return;
                }

                // Users without share control keep counting but never see alerts.
                if (Main.getInstance().mSessionInfo.enableShareControl(0) == false) return;

                boolean askTimeAlarm = false;
                // Between 61 and 300 seconds the five-minute alert fires once. At 60 or less the
                // one-minute alert fires once and also marks the five-minute alert as shown. So a
                // countdown that starts below one minute shows one alert, and the timer stops on
                // the next tick.
                if (remainTime_ <= 5 * 60 && remainTime_ > 1 * 60) {
                    // 5 분 조건
                    if (endTimeAlert5MIN_ == true) return;
                    else {
                        endTimeAlert5MIN_ = true;
                        askTimeAlarm = true;
                    }
                }

                if (remainTime_ <= 1 * 60) {
                    // 1분 조건
                    if (endTimeAlert1MIN_ == true) return;
                    else {
                        endTimeAlert5MIN_ = true;
                        endTimeAlert1MIN_ = true;
                        askTimeAlarm = true;
                    }
                }

                if (askTimeAlarm == false) return;

                runOnUiThread(new Runnable() {
                    public void run() {
                        // Minutes are rounded down with a floor of 1: 299 seconds shows 4 and 45
                        // seconds shows 1. The value is read when the runnable runs on the UI
                        // thread.
                        int mintue = (int) (remainTime_ / 60);
                        if (mintue < 1) mintue = 1;

                        AlertDialog.Builder ask_alert_builder = new AlertDialog.Builder(MeetingActivity.this);
                        ask_alert_builder.setMessage(getString(R.string.ids_app_0412, mintue));

                        ask_alert_builder.setNegativeButton(R.string.ids_app_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        ask_alert_builder.show();
                    }
                });
            }
        }, 0, 1000);
    }


    /**
     * Remain-time updates are ignored unless a countdown is running, and a null value is ignored
     * as well.
     */
    private void onRemainTimeRevice(Long remain) {
        if (endTimeCheckTimer_ == null) return;

        if (remain == null) return;

        TLog.d(TAG, "Revice remain time : " + remainTime_ + " -> " + remain.longValue());

        remainTime_ = remain.longValue();
        return;
    }


    /////////////// 카메라, 레이아웃 설정 변경
    private void onChangeCamera() {
        // Flips the camera choice and saves it at once, then applies it to the video view.
        TConfig config = TConfig.getInstance();
        config.useFrontCamera(!config.isFrontCamera());
        config.save();

        if (userVideoView_ != null) userVideoView_.onChangeCamera(config.isFrontCamera());
    }

    private void onChangeUseMirrorMode() {
        if (userVideoView_ != null) userVideoView_.useMirrorMode(TConfig.getInstance().useMirrorMode());
    }

    private void onChangeBackgroundSubtraction(boolean enable) {
        TConfig.getInstance().setBackgroundSubtraction(enable);

        if (userVideoView_ != null) userVideoView_.onChangeBackgroundSubtraction();
    }

    /**
     * Picks the layout from session state. Screen or MAC share always gets video mode without VR.
     * Audio-only shows content when view 1 has content and video otherwise. A videoFrameMode other
     * than 1 gets video mode. In mode 1, open content gets mixed mode; without 2D segmentation
     * anything else is video mode, and with it a videoLayout of 100 also gets mixed mode.
     */
    private void onChangeLayout() {
        if (Main.getInstance().mSessionInfo.isUseMACShare() || Main.getInstance().mSessionInfo.isUseScreenShare()) {
            setViewLayoutToVideoMode();
            userVideoView_.setVRMode(false);
            return;
        }

        // In audio-only mode there is no mixed layout, because a video overlay has nothing to
        // show.
        if (Main.getInstance().mSessionInfo.audioOnly) {
            OpenContentInfo openContentInfo = Main.getInstance().mSessionInfo.getOpenContent(1);
            if ((openContentInfo != null) && (openContentInfo.contentID() > 0)) {
                setViewLayoutToContentMode();
            } else {
                setViewLayoutToVideoMode();
            }
            userVideoView_.setVRMode(false);
            return;
        }

        if (Main.getInstance().mSessionInfo.videoFrameMode != 1) {
            setViewLayoutToVideoMode();
            userVideoView_.setVRMode(false);
        } else if (!TPreset.use2DSegmentation()) {
            OpenContentInfo openContentInfo = Main.getInstance().mSessionInfo.getOpenContent(1);
            if ((openContentInfo != null) && (openContentInfo.contentID() > 0)) {
                setViewLayoutToVideoContentMixedMode();
            } else {
                setViewLayoutToVideoMode();
                userVideoView_.setVRMode(false);
            }
        } else {
            OpenContentInfo openContentInfo = Main.getInstance().mSessionInfo.getOpenContent(1);
            if ((openContentInfo != null) && (openContentInfo.contentID() > 0)) {
                setViewLayoutToVideoContentMixedMode();
            } else if (Main.getInstance().mSessionInfo.videoLayout == 100) {
                setViewLayoutToVideoContentMixedMode();
            } else {
                setViewLayoutToVideoMode();
                userVideoView_.setVRMode(false);
            }
        }
    }

    /**
     * Drawing permission changes matter only while content is visible, in mixed or content mode.
     * When drawing is allowed a toast is shown; when it is taken away the draw menu closes and the
     * content view stops drawing.
     */
    private void onDrawPermissionChangeMessage() {
        if (currentViewLayoutMode_ == TFXViewLayoutModeVideoMode) return;

        if (Main.getInstance().mSessionInfo.myInfo.enableDraw()) {
            ToastMessage(R.string.ids_draw_0004);
        } else {
            Main.getInstance().dialogManager.mDialogDrawMenu = DialogManager.DismissDialog(Main.getInstance().dialogManager.mDialogDrawMenu);
            // Drawing is turned off on the content view when one exists.
            if (contentShareView_ != null) contentShareView_.setEnableDrawing(false);
        }
    }

    /**
     * param must map caption and message to strings; a null map or either key missing shows
     * nothing.
     */
    private void onShowMessageBox(HashMap<String, String> param) {
        TLog.d(TAG, "onShowMessageBox - param : " + param);
        if (param == null) return;

        String caption = param.get("caption");
        String message = param.get("message");
        TLog.d(TAG, "onShowMessageBox - caption : " + caption + " / message : " + message);

        if ((caption != null) && (message != null)) {
            MessageBox.show(this, message, caption);
        }
    }

    /**
     * Shows or hides the statistics overlay. While it is shown, one timer refreshes its text from
     * Main's stats each second on the UI thread, and it is created only if none exists.
     */
    private void onShowStateInfoMessage(boolean show) {
        if (statView_ == null) return;

        statView_.showStatInfo(show);

        if (show) {
            if (timerRefreshStatView_ == null) {
                timerRefreshStatView_ = new Timer();
                timerRefreshStatView_.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                statView_.setStatInfo(Main.getInstance().getStat().toString());
                                statView_.invalidate();
                            }
                        });
                    }
                }, 0, 1000);
            }
        } else {
            // Hiding cancels the refresh timer so the overlay stops updating.
            if (timerRefreshStatView_ != null) {
                timerRefreshStatView_.cancel();
                timerRefreshStatView_ = null;
            }
        }
    }


    /////////////// USB Monitor
    public void startUSBMonitor() {
        // Registers a new USB monitor that only reports devices matching the filters in the
        // device_filter XML resource; connection events arrive in mOnDeviceConnectListener.
        TLog.d(TAG, "start USB Monitor");
        mUSBMonitor = new USBMonitor(this, mOnDeviceConnectListener);
        List<DeviceFilter> filters = DeviceFilter.getDeviceFilters(this, R.xml.device_filter);
        mUSBMonitor.setDeviceFilter(filters);
        mUSBMonitor.register();
    }

    /**
     * Unregisters and destroys the monitor and clears the field, so calling this twice is
     * harmless.
     */
    public void stopUSBMonitor() {
        if (mUSBMonitor != null) {
            TLog.d(TAG, "stop USB Monitor");
            mUSBMonitor.unregister();
            mUSBMonitor.destroy();
            mUSBMonitor = null;
        }
    }


    /////////////// Breakout
    private void disconnectForChangeBreakoutSession() {
        // Disconnects and resets the session, then posts code 52 so MainHandler clears the
        // per-session UI state before the new session connects.
        Main.getInstance().disconnectSession();
        Main.getInstance().resetSession();
        Main.getInstance().postMessage(52);
    }

    /**
     * Connecting with new launcher parameters is what moves the client into the other session.
     */
    private void changeBreakoutSession(HashMap<String, String> sessionInfo) {
        TLog.d(TAG, "[Breakout] Breakout session change start.");
        Main.getInstance().setLauncherParam(sessionInfo);
        Main.getInstance().doConferenceConnect();
    }

    // toMainSession : 메인 세션으로 복귀하는 경우 true
    private void changeBreakoutSession(boolean toMainSession) {
        // Moves between the main session and a breakout group. It shows a wait message, drops the
        // current session, then connects with session info from the interface helper, or leaves
        // the meeting when there is none.
        if (!Main.getInstance().mSessionInfo.enableBreakout) return;

        // Returning to the main session while already in it does nothing, which keeps a close
        // status from reconnecting the main session.
        if (toMainSession && (Main.getInstance().breakoutInfo() != null) && (Main.getInstance().breakoutInfo().mainSessionID() == Main.getInstance().mSessionInfo.sessionCode))
            return;

        // The wait dialog is requested through code 51 with show and message keys; no title is
        // given.
        HashMap<String, Object> param = new HashMap<>();
        param.put("show", true);
        if (toMainSession) {
            param.put("message", Main.getInstance().getAppContext().getString(R.string.tfx_conference_1002));
        } else {
            param.put("message", Main.getInstance().getAppContext().getString(R.string.tfx_conference_1003));
        }
        Main.getInstance().postMessage(51, param);

        // The old session is torn down before the new session info is fetched, so a missing
        // breakout session leaves the user disconnected, and onLeave then finishes the activity.
        disconnectForChangeBreakoutSession();

        HashMap<String, String> sessionInfo = TOMMSInterfaceHelper.getInstance().getSessionInfoForBreakout();
        if (sessionInfo == null) {
            runOnUiThread(() -> onLeave());
            return;
        }

        changeBreakoutSession(sessionInfo);
    }

    public void KillCAMForceStopTimer() {
    }


    ////////////////////////// touch listener
    private class BaseGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Receives the touches that onTouchEvent did not give to the content view.
         */
        static private final String TAG = "BaseGestureListener";

        /**
         * When the toolbar is hidden, a tap on the video frame, or on content that is not in
         * drawing mode, shows it. Otherwise the tap point is stored as the reference that video
         * dragging measures its first move from.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            TLog.d(TAG, "onSingleTapConfirmed : " + e.toString());

            if (mMainMenuManager.isShow() == false) {

                if (userVideoView_.frame().contains((int) e.getX(), (int) e.getY()) == true) {
                    onShowToolbar();
                    return true;
                } else if ((contentShareView_ != null) && (contentShareView_.enableDrawing() == false)) {
                    onShowToolbar();
                    return true;
                }
            }

            synchronized (this) {
                mfLastPointX = e.getX();
                mfLastPointY = e.getY();
            }

            return false;
        }


        /**
         * A double tap on content (outside the video frame, in a non-video layout, by a normal
         * user) toggles into drawing or opens the draw menu. Users without draw rights are offered
         * a request to the supremacy user. Any exception is reported in a message box, and true is
         * returned after it.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // only draw pen mode
            try {
                if (currentViewLayoutMode_ == TFXViewLayoutModeVideoMode)
                    return false;

                if (Main.getInstance().mSessionInfo.isNormalUser(0) == false) return false;

                // Double taps on the visible video overlay are left alone so they do not start
                // drawing.
                if (userVideoView_.isShown()) {
                    if (userVideoView_.frame().contains((int) e.getX(), (int) e.getY()))
                        return false;
                }

                if (contentShareView_ == null) return false;

                if (contentShareView_.supportDrawing() == false) return false;
                // Without draw rights, calling must be enabled and a supremacy user must exist.
                // The request sends call-permission code 4 to that user, and the tap is not
                // consumed.
                if (!Main.getInstance().mSessionInfo.isDrawableUser()) {
                    if (Main.getInstance().mSessionInfo.enableCall == false) return false;

                    if (Main.getInstance().mSessionInfo.supremacyUserKey() == 0) {
                        Main.getInstance().ToastMessage(R.string.ids_draw_0005);
                        return false;
                    }

                    Main.getInstance().dialogManager.mAlertdialogRequestDraw = DialogManager.DismissDialog(Main.getInstance().dialogManager.mAlertdialogRequestDraw);
                    Main.getInstance().dialogManager.mAlertdialogRequestDraw = new AlertDialog.Builder(MeetingActivity.this).setTitle(Main.getInstance().getString(R.string.ids_draw_0003)).setPositiveButton(Main.getInstance().getString(R.string.ids_app_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Main.getInstance().sendMessageSubCallPermission(Main.getInstance().mSessionInfo.supremacyUserKey(), (byte) 4);
                        }
                    }).setNegativeButton(Main.getInstance().getString(R.string.ids_app_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                    return false;
                }

                // The first successful double tap enables drawing with a toast; a later one opens
                // the draw menu by posting code 20, which MainHandler routes to ShowDrawMenu.
                if (contentShareView_.enableDrawing() == true) {
                    Main.getInstance().postMessage(20);
                } else {
                    Main.getInstance().ToastMessage(Main.getInstance().getString(R.string.ids_draw_0001));
                    contentShareView_.setEnableDrawing(true);
                }

            } catch (Exception e1) {
                Main.getInstance().MessageBox("onDoubleTap() error : " + e1.toString(), "error");
                TLog.e(TAG, "onDoubleTap() error", e1);
            }
            return true;
        }

        /**
         * Returns -1 for a horizontal fling, 1 for a vertical one and 0 when the direction is
         * unclear. One axis must be at least 1.5 times faster than the other. Example: vx 3000 and
         * vy 1000 gives a ratio of 3, so -1; vx 1200 and vy 1000 gives 1.2, so 0.
         */
        private int calcFlingDirection(float velocityX, float velocityY) {

            float vxAbs = Math.abs(velocityX);
            float vyAbs = Math.abs(velocityY);

            // A fling with zero speed on either axis counts as unclear, even a perfectly straight
            // one.
            if (vxAbs == 0 || vyAbs == 0) return 0;


            if (vxAbs > vyAbs) {
                // x축의 speed 가 큼
                if ((vxAbs / vyAbs) < 1.5f) return 0;
                return -1;  // horizontal fling
            } else {
                if ((vyAbs / vxAbs) < 1.5f) return 0;
                return 1;   // vertical fling
            }
        }

        /**
         * Horizontal flings switch the layout one step: a rightward fling goes toward video and a
         * leftward one toward content. Vertical flings page the video layout in video mode and the
         * documents otherwise, with a downward fling giving +1. Screen and MAC share disable
         * flings.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                int direction = 0;

                if (Main.getInstance().mSessionInfo.isUseMACShare() || Main.getInstance().mSessionInfo.isUseScreenShare()) {
                    return false;
                }

                // Outside video mode, a fling that starts off the video overlay while drawing is
                // enabled is left unhandled, so pen strokes are not taken for layout gestures.
                if ((currentViewLayoutMode_ != TFXViewLayoutModeVideoMode)) {
                    if (userVideoView_.frame().contains((int) e1.getX(), (int) e1.getY()) == false) {
                        if (contentShareView_ != null && contentShareView_.enableDrawing() == true) {
                            return false;
                        }
                    }
                }

                direction = calcFlingDirection(velocityX, velocityY);
                if (direction == 0) return false;


                // In audio-only mode horizontal flings are consumed but change nothing, because
                // the layout is fixed by onChangeLayout.
                if (direction < 0) {  // horizontal fling

                    if (Main.getInstance().mSessionInfo.audioOnly) return true;

                    // left or right
                    if (velocityX > 0) {
                        changeToVideoMode();
                    } else {
                        changeToContentMode();
                    }
                } else {

                    if (currentViewLayoutMode_ == TFXViewLayoutModeVideoMode) {
                        Main.getInstance().changeVideoLayout(velocityY > 0 ? 1 : -1);
                    } else {
                        Main.getInstance().changeDoc(velocityY > 0 ? 1 : -1);
                    }
                }

                return true;
            } catch (Exception e) {
                TLog.e(TAG, "onFling error.", e);
            }

            return false;
        }

        //////////////////////// video ////////////////////////////////////
        @Override
        public void onLongPress(MotionEvent event) {

            // Long press starts a drag. It is ignored in content mode, during screen or MAC share,
            // and when the video view is missing or not visible.
            if ((currentViewLayoutMode_ == TFXViewLayoutModeContentMode))
                return;


            if (Main.getInstance().mSessionInfo.isUseMACShare() || Main.getInstance().mSessionInfo.isUseScreenShare()) return;

            TLog.d(TAG, "onLongPress : " + event);

            if (userVideoView_ == null) return;

            if (userVideoView_.getVisibility() != View.VISIBLE)
                return;

            // In mixed mode only a press inside the overlay frame starts dragging it. The device
            // vibrates for 100 ms and the mode becomes MOVING_VIDEO.
            if (currentViewLayoutMode_ == 1) {

                TLog.d(TAG, "onLongPress - frame : " + userVideoView_.frame().toString() + " / point : " + event.getX() + ", " + event.getY());

                if (userVideoView_.frame().contains((int) event.getX(), (int) event.getY()) == false) {
                    return;
                }

                userVideoView_.enterMovingMode();
                mVibrator.vibrate(100);
                setMovingMode(MOVING_VIDEO);
            } else {
                //
                // User Moving Mode
                //
                if (!Main.getInstance().mSessionInfo.enableShareControl(0)) {
                    // In video mode, rearranging participant tiles needs share control; otherwise
                    // a toast explains the refusal.
                    Main.getInstance().ToastMessage(R.string.ids_app_0306);
                    return;
                }

                Point p = new Point((int) event.getX(), (int) event.getY());

                long currentPositionUserKey = userVideoView_.getCurrentPositionUserCode(p);
                TLog.d(TAG, "Current Position User : " + currentPositionUserKey);
                // A press on an empty slot (user key 0) starts nothing. Otherwise the tile's user
                // is remembered for the drop in onTouchEvent_ActionUp.
                if (currentPositionUserKey == 0) {
                    return;
                }

                userVideoView_.enterUserMovingMode(p);
                mVibrator.vibrate(100);
                setMovingMode(MOVING_USER);
                selectedUserCodeForPositionChange_ = currentPositionUserKey;
            }
        }
    }
}
