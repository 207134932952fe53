/*
 * Drives an activity's top title bar, bottom toolbar and volume popup. It shows and hides them
 * with animations, wires their buttons to one shared click listener, and binds a single SeekBar
 * and mute button to either the output or the input gain controller, depending on
 * volumeControlMode_. Layouts are looked up by id on first use and cached in fields. showCount is
 * shared by every user action: each action resets it to 1, onTimer advances it, and hideTitleBar
 * sets it to 0. Both gain controllers should be set before showTitleBar or updateVolume runs,
 * because setVolumeControl reads the controller for the current mode.
 */
package com.BriteTor.tommsframework;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.BriteTor.tommsframework.common.TypeDefine;

public class ToolbarManager {
    private static final String TAG = "ToolbarManager";

    /**
     * Chooses which gain controller the shared volume SeekBar, mute button and mute icon act on.
     */
    private enum ControlMode {
        speaker,		/**< Speaker 볼륨 조절 */
        mic,			/**< Mic 볼륨 조절 */
    }

    /**
     * Each layout field stays null until a method first needs it, then holds the view found by id,
     * so the show and hide methods can run in any order.
     */
    private LinearLayout toolbarLayout_ = null;
    private LinearLayout volumeLayout_ = null;
    private LinearLayout titlebarLayout_ = null;
    private Activity parent_ = null;
    private View.OnClickListener clickListener_ = null;
    private SeekBar volumeBar_ = null;
    /**
     * Starts as speaker, so the first setVolumeControl binds the bar to the output controller.
     */
    private ControlMode volumeControlMode_ = ControlMode.speaker;
    private AudioController.GainControlImplementor inputGainController_ = null;
    private AudioController.GainControlImplementor outputGainController_ = null;


    /**
     * Counts onTimer ticks since the last reset: 0 means stopped, 1 is set by every user action,
     * and onTimer raises it toward its threshold.
     */
    private int showCount;

    /**
     * Only stores references; no views are looked up here, since every view is fetched lazily from
     * parent_ later.
     */
    public ToolbarManager(Activity parent, View.OnClickListener clickListener) {
        parent_ = parent;
        clickListener_ = clickListener;
        showCount = 0;
    }

    /**
     * Read by setVolumeControl, onVolumeMute, updateMicMuteState and the mic SeekBar listener.
     */
    public void setInputGainController(AudioController.GainControlImplementor c) {
        inputGainController_ = c;
    }
    public void setOutputGainController(AudioController.GainControlImplementor c) {
        outputGainController_ = c;
    }

    /**
     * The bottom toolbar's visibility alone decides whether the bars count as shown. While a hide
     * animation runs it is still VISIBLE, so this returns true until onAnimationEnd sets GONE.
     */
    public synchronized boolean isShow() {
        if (toolbarLayout_ == null)
            toolbarLayout_ = (LinearLayout)parent_.findViewById(R.id.bottom_group_toolbar);

        return (toolbarLayout_.getVisibility() == View.VISIBLE);
    }

    /**
     * Volume 조절 제어 개체 선택
     *
     * Volume popup 창이 이미 표시된 상태에서 다른 컨트롤 선택시에는 현재 상태에 대해서 Hide 안하고
     * 변경된 조작자에 대해서만 적용한다.
     *
     *
     * @param mode : 선택된 볼륨 제어 개체를 지정.
     */
    private synchronized void changeVolumeControlMode(ControlMode mode)
    {
        // Pressing a volume button while the popup is absent or gone always opens it, even when
        // the mode does not change.
        if (volumeLayout_ == null || volumeLayout_.getVisibility() == View.GONE)
            showVolumeToolBar();

        // When the mode is unchanged the bar already has the right listener and values, so nothing
        // is rebound.
        if (volumeControlMode_ == mode)
        {
            return;	// 현재 모드와 선택된 모드가 같다면 유효하지 않은 선택이므로 무시한다.
        }

        volumeControlMode_ = mode;
        // Rebinds the SeekBar listener and reloads the mute state and gain from the newly selected
        // controller.
        setVolumeControl();
    }

    /**
     * Example from a fresh showTitleBar (count 1): ticks 1 to 7 raise the count to 8, and the 8th
     * tick posts the message. A count of 0 means hidden, so nothing happens.
     */
    public void onTimer() {
        if(showCount == 0)
            return;

        // Once past 7 the count is not changed, so every later tick posts again until a user
        // action resets it to 1 or a hide sets it to 0.
        if(showCount > 7)
            Main.getInstance().postMessage(10);
        else{
            showCount = showCount + 1;
        }
    }

    /**
     * @brief Title bar 표시
     *
     * 이미 표시 된 상태에서는 추가로 표시하지 않는다.
     *
     */
    public void showTitleBar() {
        // Showing twice would replay the slide-in animations and re-wire the buttons, so an
        // already visible toolbar is left as is.
        if(isShow()) {
            // Already show
            return;
        }

        // Starts counting ticks from 1 so onTimer becomes active.
        showCount = 1;
        
        ((ImageButton) parent_.findViewById(R.id.btn_toolbar_show)).setVisibility(View.GONE);

        if(toolbarLayout_== null)
            toolbarLayout_ = (LinearLayout)parent_.findViewById(R.id.bottom_group_toolbar);

        Animation a = AnimationUtils.loadAnimation(parent_, R.anim.translate_right_left_in);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }       

            @Override
            public void onAnimationRepeat(Animation arg0) {         
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                toolbarLayout_.clearAnimation();
            }
        });
        // Visibility is set before the animation starts so the layout is drawn while it slides in.
        // The listener only clears the finished animation.
        toolbarLayout_.setVisibility(View.VISIBLE);

        toolbarLayout_.startAnimation(a);

        // The title text comes from the session name each time the bars are shown.
        String sessionName = Main.getInstance().mSessionInfo.sessionName;
        ((TextView)parent_.findViewById(R.id.text_toolbar_conference_title)).setText(sessionName);

        if(titlebarLayout_== null)
            titlebarLayout_ = (LinearLayout)parent_.findViewById(R.id.upper_group_toolbar);

        Animation titlebarAnimation = AnimationUtils.loadAnimation(parent_, R.anim.translate_from_top_to_bottom_in);

        titlebarAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                titlebarLayout_.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        titlebarLayout_.setVisibility(View.VISIBLE);
        titlebarLayout_.startAnimation(titlebarAnimation);

        ((ImageButton) parent_.findViewById(R.id.btn_toolbar_menu)).setOnClickListener(clickListener_);

        // Content sessions hide the cam, video, both volume, mute and setting buttons. Only chat,
        // breakout, menu and close get the listener.
        if(Main.getInstance().mSessionInfo.sessionType == TypeDefine.SessionType.SessionType_Contents) {
            ((ImageButton) parent_.findViewById(R.id.btn_toolbar_cam_on_off)).setVisibility(View.GONE);
            ((ImageButton) parent_.findViewById(R.id.btn_toolbar_video_on_off)).setVisibility(View.GONE);

            {
                ImageButton btnChat = (ImageButton) parent_.findViewById(R.id.btn_toolbar_chat);

                // Chat is enabled and wired only when isNormalUser(0) is true. Otherwise it is
                // just disabled and gets no listener here.
                if(Main.getInstance().mSessionInfo.isNormalUser(0)){
                    btnChat.setEnabled(true);
                    btnChat.setOnClickListener((View.OnClickListener) clickListener_);
                }
                else{
                    btnChat.setEnabled(false);}
            }

            {
                ImageButton btnBreakout = (ImageButton) parent_.findViewById(R.id.btn_toolbar_breakout_message);
                // Breakout visibility follows enableBreakout, but the listener is attached in
                // either case.
                btnBreakout.setVisibility(Main.getInstance().mSessionInfo.enableBreakout ? android.view.View.VISIBLE : android.view.View.GONE);
                btnBreakout.setOnClickListener((android.view.View.OnClickListener)clickListener_);
            }

            ((ImageButton) parent_.findViewById(R.id.btn_toolbar_mic_volume)).setVisibility(View.GONE);
            ((ImageButton) parent_.findViewById(R.id.btn_toolbar_speaker_volume)).setVisibility(View.GONE);

            ((ImageButton) parent_.findViewById(R.id.btn_toolbar_volume_mute)).setVisibility(View.GONE);

            ((ImageButton) parent_.findViewById(R.id.btn_toolbar_setting)).setVisibility(View.GONE);

            ((ImageButton) parent_.findViewById(R.id.btn_toolbar_menu)).setOnClickListener(clickListener_);
            ((ImageButton) parent_.findViewById(R.id.btn_toolbar_close)).setOnClickListener(clickListener_);
        }else{

            {
                // The cam, video and chat buttons follow the same isNormalUser(0) rule as in the
                // content branch.
                ImageButton btnCam = (ImageButton) parent_.findViewById(R.id.btn_toolbar_cam_on_off);
                if(Main.getInstance().mSessionInfo.isNormalUser(0)){
                    btnCam.setEnabled(true);
                    btnCam.setOnClickListener((View.OnClickListener) clickListener_);
                }
                else{
                    btnCam.setEnabled(false);}
            }


            {
                ImageButton btnCamCtrl = (ImageButton) parent_.findViewById(R.id.btn_toolbar_video_on_off);
                if(Main.getInstance().mSessionInfo.isNormalUser(0)){
                    btnCamCtrl.setEnabled(true);
                    btnCamCtrl.setOnClickListener((View.OnClickListener) clickListener_);
                }
                else{
                    btnCamCtrl.setEnabled(false);}
            }

            {
                ImageButton btnChat = (ImageButton) parent_.findViewById(R.id.btn_toolbar_chat);

                if(Main.getInstance().mSessionInfo.isNormalUser(0)){
                    btnChat.setEnabled(true);
                    btnChat.setOnClickListener((View.OnClickListener) clickListener_);
                }
                else{
                    btnChat.setEnabled(false);}
            }
            {
                ImageButton btnBreakout = (ImageButton) parent_.findViewById(R.id.btn_toolbar_breakout_message);
                btnBreakout.setVisibility(Main.getInstance().mSessionInfo.enableBreakout ? android.view.View.VISIBLE : android.view.View.GONE);
                btnBreakout.setOnClickListener((android.view.View.OnClickListener)clickListener_);
            }

            ImageButton btnMicVolume = (ImageButton)parent_.findViewById(R.id.btn_toolbar_mic_volume);
            btnMicVolume.setOnClickListener(clickListener_);
            // Both volume icons are reset to their normal images on every show, whatever image
            // they had before.
            btnMicVolume.setImageResource(R.drawable.btn_title_bar_mic_normal);

            ImageButton btnSpkVolume = (ImageButton)parent_.findViewById(R.id.btn_toolbar_speaker_volume);
            btnSpkVolume.setOnClickListener(clickListener_);
            btnSpkVolume.setImageResource(R.drawable.btn_title_bar_spk_normal);

            // 음소거 버튼 이벤트 설정
            ImageButton volumeMuteButton = (ImageButton)parent_.findViewById(R.id.btn_toolbar_volume_mute);
            volumeMuteButton.setOnClickListener(clickListener_);


            // 설정 버튼 이벤트 설정
            ((ImageButton)parent_.findViewById(R.id.btn_toolbar_setting)).setOnClickListener(clickListener_);
            // 메뉴 버튼 이벤트 설정
            ((ImageButton)parent_.findViewById(R.id.btn_toolbar_menu)).setOnClickListener(clickListener_);
            // 종료 버튼 이벤트 설정
            ((ImageButton)parent_.findViewById(R.id.btn_toolbar_close)).setOnClickListener(clickListener_);


        }


       
        // logout
        TextView tvClose = (TextView)parent_.findViewById(R.id.btn_toolbar_logout);
        // The logout text is wired in both session types.
        tvClose.setOnClickListener(clickListener_);

        // Runs for content sessions too, even though their volume buttons are hidden, so the
        // controller for the current mode must still be set.
        setVolumeControl();

        // Syncs the video button image and its enabled state with the stored option, then the mic
        // button with the audio permission.
        changeVideoSendOption(TConfig.getInstance().videoSendOption());
        changeMicEnabled();
    }

    /**
     * @brief Title bar 숨김
     *
     * Toolbar 와 title bar 를 애니메이션과 함께 숨긴다.
     *
     */
    public void hideTitleBar() {
        // Hiding is skipped when the toolbar is already gone.
        if(!isShow())
            return;

        // Stops onTimer until the bars are shown again or a user action sets the count back to 1.
        showCount = 0;
        
        if(toolbarLayout_== null)
            toolbarLayout_ = (LinearLayout)parent_.findViewById(R.id.bottom_group_toolbar);

        // The toolbar becomes GONE only in onAnimationEnd, so it stays visible while sliding out.
        // The show button reappears at the same moment.
        Animation a = AnimationUtils.loadAnimation(parent_, R.anim.translate_left_right_out);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }       

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                toolbarLayout_.clearAnimation();
                toolbarLayout_.setVisibility(View.GONE);

                ((ImageButton)parent_.findViewById(R.id.btn_toolbar_show)).setVisibility(View.VISIBLE);
            }
        });

        toolbarLayout_.startAnimation(a);

        if(volumeLayout_== null)
            volumeLayout_ = (LinearLayout)parent_.findViewById(R.id.upper_menu_group_volume);

        // The volume popup is hidden at once, with no animation, whatever mode it was in.
        volumeLayout_.setVisibility(View.GONE);

        if(titlebarLayout_== null)
            titlebarLayout_ = (LinearLayout)parent_.findViewById(R.id.upper_group_toolbar);

        // The title bar slides up and becomes GONE at the end of its own animation, separately
        // from the toolbar.
        Animation titlebarAnimation = AnimationUtils.loadAnimation(parent_, R.anim.translate_from_bottom_to_top_out);
        titlebarAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                titlebarLayout_.clearAnimation();
                titlebarLayout_.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        titlebarLayout_.startAnimation(titlebarAnimation);
    }

    public void showVolumeToolBar() {
        // Nothing checks whether the popup is already visible, so each call replays the scale_up
        // animation.
        showCount = 1;

        if(volumeLayout_== null)
            volumeLayout_ = (LinearLayout)parent_.findViewById(R.id.upper_menu_group_volume);

        
        Animation a = AnimationUtils.loadAnimation(parent_, R.anim.scale_up);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }       

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                volumeLayout_.clearAnimation();
            }
        });
        //Visibility 값을 변경
        volumeLayout_.setVisibility(View.VISIBLE);

        //애니메이션 시작
        volumeLayout_.startAnimation(a);
    }

    public void hideVolumeToolBar() {

        if(volumeLayout_== null)
            volumeLayout_ = (LinearLayout)parent_.findViewById(R.id.upper_menu_group_volume);

        // Returns when the popup is already gone. During a running scale_down it is still VISIBLE,
        // so a second call starts the animation again.
        if(volumeLayout_.getVisibility() == View.GONE)
            return;

        
        Animation a = AnimationUtils.loadAnimation(parent_, R.anim.scale_down);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }       

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                volumeLayout_.clearAnimation();
                volumeLayout_.setVisibility(android.view.View.GONE);
            }
        });

        //애니메이션 시작
        volumeLayout_.startAnimation(a);
    }

    /**
     * 비디오 전송 옵션을 전환하고 버튼 이미지를 갱신한다.
     */
    public void onVideoSendOption() {
        // Flips the stored option, then redraws the button from the value read back, not from a
        // local copy.
        TLog.d(TAG, "onVideoSendOption()");
        showCount = 1;
        TConfig config = TConfig.getInstance();

    	config.setVideoSendOption(!config.videoSendOption());
    	changeVideoSendOption(config.videoSendOption());

    }

    /**
     *  Mic volume 버튼을 선택했을 경우.
     */
    public void onClickedMicVolumeButton() {
        if(volumeLayout_== null)
            volumeLayout_ = (LinearLayout)parent_.findViewById(R.id.upper_menu_group_volume);

        // Toggle 설정
        if(volumeLayout_.getVisibility() == android.view.View.VISIBLE && volumeControlMode_ == ControlMode.mic)
            hideVolumeToolBar();
        else
            changeVolumeControlMode(ControlMode.mic);
    }

    /**
     *  Speaker volume 버튼을 선택했을 경우.
     */
    public void onClickedSpeakerVolumeButton() {
        if(volumeLayout_== null)
            volumeLayout_ = (LinearLayout)parent_.findViewById(R.id.upper_menu_group_volume);

        // Toggle 설정
        if(volumeLayout_.getVisibility() == android.view.View.VISIBLE && volumeControlMode_ == ControlMode.speaker)
            hideVolumeToolBar();
        else
            changeVolumeControlMode(ControlMode.speaker);
    }

    /**
     * 음소거 버튼, 버튼 선택시마다 음소거 또는 음소거 해제하도록 한다.
     */
    public void onVolumeMute() {
        // Acts on the controller of the current mode. If that controller is null, it returns
        // before touching the bar or the icon.
        showCount = 1;

        boolean mute = false;
        if (volumeControlMode_ == ControlMode.speaker) {
            // Output volume
            if (outputGainController_ == null) return;

            mute = !outputGainController_.isMute();
            outputGainController_.setMute(mute);
            TLog.i(TAG, "onVolumeMute() : Mode=speaker Mute=" + mute);
        } else {
            // Input volume
            if (inputGainController_ == null) return;
            // An unmute is ignored when micMuteAll is set, enableShareControl(0) is false, the mic
            // is muted and allowMicUnmute is false. Muting an unmuted mic still goes through.
            if (Main.getInstance().mSessionInfo.micMuteAll && !Main.getInstance().mSessionInfo.enableShareControl(0) && inputGainController_.isMute() && !Main.getInstance().mSessionInfo.allowMicUnmute) {
                return;
            }
            mute = !inputGainController_.isMute();
            inputGainController_.setMute(mute);
            TLog.i(TAG, "onVolumeMute() : Mode=mic Mute=" + mute);
        }

        if (volumeBar_ == null) {
            volumeBar_ = (SeekBar) parent_.findViewById(R.id.seekbar_toolbar_volume);
        }
        // The bar stays disabled while the device is muted, so the gain cannot be dragged until
        // unmuted.
        volumeBar_.setEnabled(!mute);
        changeVolumeMuteButtonImage(mute);
    }

    /**
     * Volume mute 버튼 이미지 변경
     *
     * @param mute : 현재 지정된 device 가 mute 설정되었는지 여부
     */
    private void changeVolumeMuteButtonImage(boolean mute)
    {
        // The icon depends on both the mode and the mute flag, which gives four possible images.
        ImageButton btn = (ImageButton)parent_.findViewById(R.id.btn_toolbar_volume_mute);
        if (volumeControlMode_ == ControlMode.speaker)
            btn.setImageResource(mute ? R.drawable.btn_titlebar_volume_spk_mute : R.drawable.btn_titlebar_volume_spk);
        else
            btn.setImageResource(mute ? R.drawable.btn_titlebar_volume_mic_mute : R.drawable.btn_titlebar_volume_mic);
    }

    /**
     * Cam 상태 변경 (pause or un-pause)
     *
     * @param mute : Cam Off 적용 또는 해체 여부
     */
    public void changeCamOnOff(boolean mute)
    {
        // Changes only the image. The enabled state and the listener are set elsewhere.
        ImageButton btnCam = (ImageButton)parent_.findViewById(R.id.btn_toolbar_cam_on_off);
        btnCam.setImageResource(mute ? R.drawable.btn_title_bar_cam_off : R.drawable.btn_title_bar_cam_on);
    }

    public void changeVideoSendOption(boolean slfcam)
    {
        ImageButton btnVideoOnOff = (ImageButton)parent_.findViewById(R.id.btn_toolbar_video_on_off);
        // The image follows slfcam, while the enabled state always follows audioOnly, so
        // audio-only sessions disable the button.
        btnVideoOnOff.setImageResource(slfcam ? R.drawable.btn_title_bar_camera_normal : R.drawable.btn_title_bar_camera_mute);
        changeVideoSendOptionEnabled(!Main.getInstance().mSessionInfo.audioOnly);
    }

    /**
     * 비디오 전송 버튼 활성화 여부 설정. Camera 권한이 없으면 항상 비활성화된다.
     *
     * @param enabled : 버튼 활성화 여부
     */
    public void changeVideoSendOptionEnabled(boolean enabled)
    {
        ImageButton btnVideoOnOff = (ImageButton)parent_.findViewById(R.id.btn_toolbar_video_on_off);
    	{
    		// A missing camera permission overrides the caller. For example, enabled=true with the
    		// permission denied becomes false.
    		boolean b = ContextCompat.checkSelfPermission(parent_, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

    		enabled = enabled && b;
    	}

        TLog.d(TAG, "changeVideoSendOptionEnabled()" + enabled);

        // When disabled, both the background and the foreground drawables get the fixed colour
        // filter in SRC_IN mode. Enabling clears the filter, and a null drawable is skipped.
        Drawable d = btnVideoOnOff.getBackground();
        if (d != null) {
            if (enabled) d.setColorFilter(null);
            else d.setColorFilter(0xFF444444, PorterDuff.Mode.SRC_IN);
        }
        d = btnVideoOnOff.getDrawable();
        if (d != null) {
            if (enabled) d.setColorFilter(null);
            else d.setColorFilter(0xFF444444, PorterDuff.Mode.SRC_IN);
        }
        // Clickability is turned off along with the enabled state.
        btnVideoOnOff.setEnabled(enabled);
        btnVideoOnOff.setClickable(enabled);
    }


    public void changeMicEnabled()
    {
        // The mic button's enabled state depends only on the RECORD_AUDIO permission, not on the
        // session type or the user.
        boolean enabled = ContextCompat.checkSelfPermission(parent_, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        ImageButton btnMicVolume = (ImageButton)parent_.findViewById(R.id.btn_toolbar_mic_volume);
        Drawable d = btnMicVolume.getBackground();
        if (d != null) {
            if (enabled) d.setColorFilter(null);
            else d.setColorFilter(0xFF444444, PorterDuff.Mode.SRC_IN);
        }
        d = btnMicVolume.getDrawable();
        if (d != null) {
            if (enabled) d.setColorFilter(null);
            else d.setColorFilter(0xFF444444, PorterDuff.Mode.SRC_IN);
        }
        btnMicVolume.setEnabled(enabled);
        btnMicVolume.setClickable(enabled);
    }

    public void updateMicMuteState() {
        // Only refreshes in mic mode, because the bar and mute icon show speaker state otherwise.
        if (volumeControlMode_ != ControlMode.mic) return;
        if (inputGainController_ == null) return;

        boolean mute = inputGainController_.isMute();
        TLog.d(TAG, "updateMicMuteState - mute : " + (mute ? "on" : "off"));

        // volumeBar_ may still be null if no volume setup has run yet. Then only the icon is
        // updated.
        if (volumeBar_ != null) volumeBar_.setEnabled(!mute);
        changeVolumeMuteButtonImage(mute);
    }

    /**
     *  Volume level 변경 적용 요청에 대한 callback
     */
    private SeekBar.OnSeekBarChangeListener speakerVolumeChangeListener_ = new SeekBar.OnSeekBarChangeListener() {
        
        // Holds the latest bar position. It is seeded from the current gain when a drag starts,
        // updated on each change, and applied as gain only on release.
        int progVal = 0;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (outputGainController_ != null)
                outputGainController_.setGain((float)progVal / 100.0f);
            TLog.d(TAG, String.valueOf(volumeControlMode_) + " volume progress " + progVal);
            showCount = 1;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Seeds progVal from the output gain scaled to 0..100, so a tap without movement
            // reapplies roughly the same gain.
            progVal = (int)(outputGainController_.gain() * 100.0f);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Changes only record the position, so the gain is applied once per drag in
            // onStopTrackingTouch, not on every step.
            progVal = progress;
            showCount = 1;
        }
    };

    /**
     * Same drag-then-apply scheme as the speaker listener, but bound to the input gain controller.
     */
    private SeekBar.OnSeekBarChangeListener micVolumeChangeListener_ = new SeekBar.OnSeekBarChangeListener() {

        int progVal = 0;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (inputGainController_ != null)
                inputGainController_.setGain((float)progVal / 100.0f);
            TLog.d(TAG, String.valueOf(volumeControlMode_) + " volume progress " + progVal);
            showCount = 1;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            progVal = (int)(inputGainController_.gain() * 100.0f);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            progVal = progress;
            showCount = 1;
        }
    };

    /**
     * ToolBar 에서의 볼륨 조작을 위해 볼륨 상태를 얻어, 이후 조작을 적용하도록 한다.
     */
    private void setVolumeControl()
    {
        // Reads the mute state and gain of the current mode's controller and applies them to the
        // shared bar and mute icon.
        boolean mute = false;
        float gain = 0;

        if (volumeBar_ == null)
            volumeBar_ = (SeekBar)parent_.findViewById(R.id.seekbar_toolbar_volume);

        if (volumeControlMode_ == ControlMode.speaker)
        {
            // ASSERT reports a missing controller, then the method logs and returns, leaving the
            // bar with its previous listener and values.
            Main.getInstance().ASSERT(outputGainController_ != null, "output gain controller not set.");
            if (outputGainController_ == null)
            {
                TLog.e(TAG, "output gain controller not set.");
                return;
            }
            mute = outputGainController_.isMute();
            gain = outputGainController_.gain();
            // Swapping the listener is what lets one SeekBar serve both modes. Only the listener
            // for the current mode receives drags.
            volumeBar_.setOnSeekBarChangeListener(speakerVolumeChangeListener_);
        }
        else
        {
            Main.getInstance().ASSERT(inputGainController_ != null, "input gain controller not set.");
            if (inputGainController_ == null)
            {
                TLog.e(TAG, "input gain controller not set.");
                return;
            }
            mute = inputGainController_.isMute();
            gain = inputGainController_.gain();
            volumeBar_.setOnSeekBarChangeListener(micVolumeChangeListener_);
        }

        changeVolumeMuteButtonImage(mute);
        volumeBar_.setEnabled(!mute);
        // The range is fixed at 0..100 to match the gain scale. For example, a gain of 0.555
        // truncates to progress 55.
        volumeBar_.setMax(100);
        volumeBar_.setProgress((int)(gain * 100.0f));
    }

    /**
     * Public entry that reloads the bar and icon from the current mode's controller, for example
     * after a gain changes outside this class.
     */
    public void updateVolume() {
        setVolumeControl();
    }

}
