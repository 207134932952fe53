/*
 * Drives a sliding settings panel inside the meeting activity. showWindow slides the content layer
 * aside, fills the panel's switches and rows from the session state in Main and from TConfig, and
 * wires their listeners; hideWindow slides everything back and flushes pending edits. All switches
 * share one checked-change listener, which compares the new state with the stored value and only
 * then calls the matching onChange method; that method updates TConfig, posts a numbered message
 * to Main or sends a control request. A second panel, opened from the first, edits the document
 * count, video count and quality. Those edits stay in fields under a dirty flag until
 * saveChangeSetting sends them, when that panel is left or the window is closed. Public update
 * methods let outside code resync switch states and enabled rows when session state or permissions
 * change.
 */
package com.BriteTor.tommsframework.ui;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.MeetingActivity;
import com.BriteTor.tommsframework.R;
import com.BriteTor.tommsframework.SessionInfo;
import com.BriteTor.tommsframework.TConfig;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.TOMMSInterfaceHelper;
import com.BriteTor.tommsframework.common.TPreset;

/**
 * Registered as the click listener for the close, back, sub-panel entry and exam rows; one
 * instance is bound to one Activity, since parent_ is assigned only in the constructor.
 */
public class MainSetting implements View.OnClickListener {
    private final static String TAG = "MainSetting";

    /**
     * Every view lookup goes through this activity; onChangeVRMode also casts it to
     * MeetingActivity, so the VR switch path needs the parent to be one.
     */
    private Activity parent_;
    FrameLayout hideMenuLayout_;      //축소할 메뉴
    /**
     * Whichever panel is on screen: the main settings panel after showWindow or onBackSetting, the
     * count/quality panel after onIntoMaxVideoNumber; hideWindow animates it out and
     * onUpdateVideoLayoutSetting checks its id. Null until the first showWindow.
     */
    FrameLayout showMenuLayout_;      //보여줄 메뉴
    /**
     * Saved by showWindow so hideWindow can restore the content layer to the same width.
     */
    private int slidingWidth_; //컨텐츠 Layout의 최대 너비
    /**
     * Open flag that keeps showWindow and hideWindow from running twice; read and written only
     * inside synchronized methods.
     */
    private boolean mIsShow_ = false;
    /**
     * Single listener shared by every switch; it tells them apart by view id.
     */
    private SwitchCheckedChangeListener switchCheckedChangeListener_ = null;

    /**
     * Dirty flag raised by a user spinner pick or a seek bar touch and cleared by
     * saveChangeSetting.
     */
    private boolean changeValue_ = false;
    private int maxVideoNumDoc_; // 영역 분할 최대 문서창 수
    private int maxVideoNumVideo_; // 영역 분할 최대 동영상 수
    /**
     * Held as a percentage from 50 upward; the seek bar shows it minus 50.
     */
    private int videoQuality_; // 영역 분할 화질
    /**
     * Compared with the session layout in saveChangeSetting, so counts picked for one layout are
     * not sent after the session layout has changed.
     */
    private int videoLayout_; // 저장한 시점의 화상회의 레이아웃

    public MainSetting(Activity parent) {
        parent_ = parent;
        // Created once here so the same instance can be attached again each time the panel opens.
        switchCheckedChangeListener_ = new SwitchCheckedChangeListener();
    }

    public void onClick(View v) {
        TLog.i(TAG, "onClick() id : " + v.getId());
        // The ids are distinct, so at most one branch runs per click even though the later checks
        // are separate if statements.
        if (v.getId() == R.id.btn_setting_into_max_video_number) onIntoMaxVideoNumber();
        else if (v.getId() == R.id.btn_setting_close) hideWindow();

        if (v.getId() == R.id.btn_setting_max_video_number_close) hideWindow();
        if (v.getId() == R.id.btn_setting_max_video_number_back) onBackSetting();

        if (v.getId() == R.id.layout_setting_etest_start) onETestStart();
        if (v.getId() == R.id.layout_setting_etest_open) onETestOpen();
    }

    /**
     * Synchronized like the other flag accessors so it sees the value written by showWindow,
     * hideWindow or setShow.
     */
    public synchronized boolean isShow() {
        return mIsShow_;
    }

    // 메뉴 오픈
    public synchronized void showWindow(int width, boolean isLeftShow, int movingLayerId) {
        // Returns at once when already open, so a second call neither restarts the animations nor
        // rebinds the views; the flag is set before any view work.
        if (mIsShow_ == true) return;
        mIsShow_ = true;

        slidingWidth_ = width;
        Log.d(TAG, "showWindow() width = " + slidingWidth_);

        // The settings panel covers 45% of the given width: a width of 1000 px gives panelWidth
        // 450, the right margin the content layer keeps once it has slid.
        final int panelWidth = (int) (slidingWidth_ * 0.45);
        final FrameLayout leftLayout = (FrameLayout) parent_.findViewById(movingLayerId);
        showMenuLayout_ = (FrameLayout) parent_.findViewById(R.id.right_menu_setting_layout);
        // Made visible before any animation so the panel is on screen while it slides in.
        showMenuLayout_.setVisibility(View.VISIBLE);

        // With isLeftShow the layer passed in is simply hidden and the panel appears without
        // animation; otherwise the layer is pinned to the full width so that its
        // own-width-relative 45% shift equals panelWidth.
        if (isLeftShow == true) leftLayout.setVisibility(View.GONE);
        else {
            final FrameLayout.LayoutParams slidingPanelParameters = (FrameLayout.LayoutParams) leftLayout.getLayoutParams();
            slidingPanelParameters.width = slidingWidth_;
            leftLayout.setLayoutParams(slidingPanelParameters);
            // Slides the layer from 0 to -45% of its own width over 300 ms; the move is only
            // drawn, so the listener below makes it permanent.
            final TranslateAnimation leftLayoutAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -0.45f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f);
            leftLayoutAnimation.setDuration(300);
            leftLayoutAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Turning the drawn shift into a real right margin with end gravity, then
                    // clearing the animation, leaves the layer where the animation ended instead
                    // of snapping back.
                    slidingPanelParameters.rightMargin = panelWidth;
                    slidingPanelParameters.gravity = Gravity.END;
                    leftLayout.setLayoutParams(slidingPanelParameters);
                    leftLayout.requestLayout();
                    leftLayout.clearAnimation();
                }
            });

            // Brings the panel in from 45% of its own width to the right to its laid-out place, in
            // step with the layer's 300 ms slide.
            final TranslateAnimation menuAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.45f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f);
            menuAnimation.setDuration(300);
            menuAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showMenuLayout_.clearAnimation();

                }
            });
            // Both animations start back to back so they run together.
            showMenuLayout_.startAnimation(menuAnimation);
            leftLayout.startAnimation(leftLayoutAnimation);
        }

        final ImageButton btnClose = (ImageButton) parent_.findViewById(R.id.btn_setting_close);
        // Controls are wired here on each open rather than in the constructor.
        btnClose.setOnClickListener(this);
// 공유권한설정시 All Off 기능 on/off상태처리
        {
            final Switch switchBtn = parent_.findViewById(R.id.switch_setting_mic_mute_all);
            // The listener is attached before setChecked below, so that call does reach it; the
            // listener ignores it because the new state equals micMuteAll.
            switchBtn.setOnCheckedChangeListener(switchCheckedChangeListener_);
            final TextView switchText = parent_.findViewById(R.id.text_setting_mic_mute_all);

           // Each session-controlled row below follows the same rule: enabled with black text when
           // enableShareControl(0L) holds, disabled with the gray color otherwise; updateAuthority
           // repeats this for later permission changes.
           if(Main.getInstance().mSessionInfo.enableShareControl(0L)) {
                switchBtn.setEnabled(true);
                switchText.setTextColor(Color.BLACK);
            } else {
                switchBtn.setEnabled(false);
                switchText.setTextColor(Main.getInstance().getResources().getColor(R.color.font_gray_bar_color));
            }
            if(Main.getInstance().mSessionInfo.micMuteAll) {
                switchBtn.setChecked(true);
            }
            else {
                switchBtn.setChecked(false);
            }
        }

        // MVAS position change on/off
        {
            final Switch switchBtn = parent_.findViewById(R.id.switch_setting_vas);
            switchBtn.setOnCheckedChangeListener(switchCheckedChangeListener_);
            final TextView switchText = parent_.findViewById(R.id.text_setting_vas);

            if(Main.getInstance().mSessionInfo.enableShareControl(0L)) {
                switchBtn.setEnabled(true);
                switchText.setTextColor(Color.BLACK);
            } else {
                switchBtn.setEnabled(false);
                switchText.setTextColor(Main.getInstance().getResources().getColor(R.color.font_gray_bar_color));
            }
            switchBtn.setChecked(Main.getInstance().mSessionInfo.enableMVASPosChange);
        }

        // AudioOnly on/off
        {
            final Switch switchBtn = parent_.findViewById(R.id.switch_setting_audio_only);
            switchBtn.setOnCheckedChangeListener(switchCheckedChangeListener_);
            final TextView switchText = parent_.findViewById(R.id.text_setting_audio_only);

            if(Main.getInstance().mSessionInfo.enableShareControl(0L)) {
                switchBtn.setEnabled(true);
                switchText.setTextColor(Color.BLACK);
            } else {
                switchBtn.setEnabled(false);
                switchText.setTextColor(Main.getInstance().getResources().getColor(R.color.font_gray_bar_color));
            }
            if(Main.getInstance().mSessionInfo.audioOnly) {
                switchBtn.setChecked(true);
            }
            else {
                switchBtn.setChecked(false);
            }
        }

        // maxVideoNumberDoc/Video , videoQuality(해상도 권한)
        {
            ImageButton button = parent_.findViewById(R.id.btn_setting_into_max_video_number);
            TextView text = parent_.findViewById(R.id.text_setting_into_max_video_number);
            // Without the permission the click listener is removed rather than the button being
            // disabled, so taps on the entry button do nothing.
            if(Main.getInstance().mSessionInfo.enableShareControl(0L)) {
                button.setOnClickListener(this);
                text.setTextColor(Color.BLACK);
            } else {
                button.setOnClickListener(null);
                text.setTextColor(Main.getInstance().getResources().getColor(R.color.font_gray_bar_color));
            }
        }

        // 2D Segmentation 사용 시 VR 관련 설정
        if (TPreset.use2DSegmentation() == false) parent_.findViewById(R.id.layout_setting_vr).setVisibility(View.GONE);
        else {
            // The row is shown only when TPreset enables 2D segmentation; updateVRStatus then sets
            // the switch's enabled state and checked value.
            parent_.findViewById(R.id.layout_setting_vr).setVisibility(View.VISIBLE);

            final Switch vrSwitch = parent_.findViewById(R.id.switch_setting_vr);
            vrSwitch.setOnCheckedChangeListener(switchCheckedChangeListener_);
            updateVRStatus();
        }

        // 카메라 전환/재전환 설정
        final Switch changeCameraSwitch = parent_.findViewById(R.id.switch_setting_change_camera);
        changeCameraSwitch.setOnCheckedChangeListener(switchCheckedChangeListener_);
        // Checked means front camera; the mirror switch is usable only while it is.
        if (TConfig.getInstance().isFrontCamera() == true) changeCameraSwitch.setChecked(true);
        else changeCameraSwitch.setChecked(false);

        // 카메라 반전 설정
        final Switch mirrorModeSwitch = parent_.findViewById(R.id.switch_setting_change_mirror_mode);
        mirrorModeSwitch.setOnCheckedChangeListener(switchCheckedChangeListener_);
        mirrorModeSwitch.setChecked(TConfig.getInstance().useMirrorMode());
        enableMirrorEffect(TConfig.getInstance().isFrontCamera());

        // 참가자 이름 표시 설정
        final Switch displayParticipantNameSwitch = parent_.findViewById(R.id.switch_setting_display_participant_name);
        displayParticipantNameSwitch.setOnCheckedChangeListener(switchCheckedChangeListener_);
        displayParticipantNameSwitch.setChecked(TConfig.getInstance().displayParticipantName());

        // 말하기 중 표시 설정
        final Switch speakingIndicatorSwitch = parent_.findViewById(R.id.switch_setting_speaking_indicator);
        speakingIndicatorSwitch.setOnCheckedChangeListener(switchCheckedChangeListener_);
        speakingIndicatorSwitch.setChecked(TConfig.getInstance().speakingIndicator());

        // 가이드 표시 설정
        final Switch guideSwitch = parent_.findViewById(R.id.switch_setting_guide);
        guideSwitch.setOnCheckedChangeListener(switchCheckedChangeListener_);
        // The guide switch shows the inverse of the stored "do not show again" flag: a stored true
        // leaves the switch off.
        if(TConfig.getInstance().guideDonotShowAgain() == true) guideSwitch.setChecked(false);
        else guideSwitch.setChecked(true);

        // The guide row is hidden when the interface helper turns the user guide off, but its
        // switch is still wired above.
        if(TOMMSInterfaceHelper.getInstance().isShowUserGuide() == false) parent_.findViewById(R.id.layout_setting_guide).setVisibility(View.GONE);

        // 배경 차감 설정
        if(TPreset.use2DSegmentation() == true && Main.getInstance().getLauncherParam().backgroundImageID() == null){
            // The background subtraction row needs 2D segmentation and no background image id from
            // the launcher parameters; updateBackgroundSubtractionStatus then sets its final
            // visibility.
            parent_.findViewById(R.id.layout_setting_background_subtraction).setVisibility(View.VISIBLE);

            final Switch backgroundSubtractionSwitch = parent_.findViewById(R.id.switch_setting_background_subtraction);
            backgroundSubtractionSwitch.setOnCheckedChangeListener(switchCheckedChangeListener_);
            updateBackgroundSubtractionStatus();
        } else parent_.findViewById(R.id.layout_setting_background_subtraction).setVisibility(View.GONE);

        // eTest 관련 OnClickListener 연결
        parent_.findViewById(R.id.layout_setting_etest_start).setOnClickListener(this);
        // Both exam rows are always wired; updateExam decides which one is visible.
        parent_.findViewById(R.id.layout_setting_etest_open).setOnClickListener(this);

        // Sets which exam row is visible from the launcher's exam URL and the session's started
        // flag.
        updateExam();
    }

    // 메뉴 닫기
    public synchronized void hideWindow() {
        // Mirrors showWindow's guard; pending panel edits are flushed by saveChangeSetting only
        // after the close animations have started.
        if (mIsShow_ == false) return;
        mIsShow_ = false;

        // The content layer is looked up by its fixed id here; its width is restored from
        // slidingWidth_ and both margins are zeroed before animating.
        final FrameLayout leftLayout = (FrameLayout) parent_.findViewById(R.id.content_view_layer);
        final FrameLayout.LayoutParams slidingPanelParameters = (FrameLayout.LayoutParams) leftLayout.getLayoutParams();
        slidingPanelParameters.width = slidingWidth_;
        leftLayout.setLayoutParams(slidingPanelParameters);
        slidingPanelParameters.rightMargin = 0;
        slidingPanelParameters.leftMargin = 0;
        leftLayout.setLayoutParams(slidingPanelParameters);
        leftLayout.requestLayout();

        // The layout is already back in place, so the layer is drawn starting 45% to the left and
        // slides to 0, which hides the jump.
        final TranslateAnimation leftLayoutAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -0.45f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f);
        leftLayoutAnimation.setDuration(300);
        leftLayoutAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                leftLayout.clearAnimation();
            }
        });

        // Chooses whichever panel is visible, the main panel first; if neither is visible,
        // showMenuLayout_ keeps its last value.
        if(parent_.findViewById(R.id.right_menu_setting_layout).getVisibility() == View.VISIBLE) showMenuLayout_ = (FrameLayout) parent_.findViewById(R.id.right_menu_setting_layout);
        else if(parent_.findViewById(R.id.right_menu_setting_max_video_number_layout).getVisibility() == View.VISIBLE) showMenuLayout_ = (FrameLayout) parent_.findViewById(R.id.right_menu_setting_max_video_number_layout);


        // The panel slides out to 45% of its width to the right and is set GONE when the 300 ms
        // animation ends.
        final TranslateAnimation menuAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0.45f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f);
        menuAnimation.setDuration(300);
        menuAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showMenuLayout_.clearAnimation();
                showMenuLayout_.setVisibility(View.GONE);
            }
        });



        leftLayout.startAnimation(leftLayoutAnimation);
        showMenuLayout_.startAnimation(menuAnimation);

        // Flushes spinner or seek bar edits made in the count/quality panel, including when that
        // panel was closed with its own close button.
        saveChangeSetting();
    }


    /**
     * Changes only the flag; no views move, and the next showWindow or hideWindow call checks this
     * value.
     */
    public synchronized void setShow(boolean isShow) {
        mIsShow_ = isShow;
    }

    /**
     * Swaps the main panel for the count/quality panel and fills it from the current session;
     * onUpdateVideoLayoutSetting also reruns it, which re-takes the snapshots and attaches fresh
     * listeners.
     */
    private void onIntoMaxVideoNumber() {
        TLog.d(TAG, " onIntoMaxVideoNumber()");

        hideMenuLayout_ = (FrameLayout) parent_.findViewById(R.id.right_menu_setting_layout);
        hideMenuLayout_.setVisibility(View.GONE);
        showMenuLayout_ = (FrameLayout) parent_.findViewById(R.id.right_menu_setting_max_video_number_layout);
        showMenuLayout_.setVisibility(View.VISIBLE);

        ImageButton btnClose = (ImageButton) parent_.findViewById(R.id.btn_setting_max_video_number_close);
        btnClose.setOnClickListener(this);

        ImageButton btnBack = (ImageButton) parent_.findViewById(R.id.btn_setting_max_video_number_back);
        btnBack.setOnClickListener(this);

        // Snapshot of the layout this panel was filled for; saveChangeSetting sends nothing if the
        // session layout differs by then.
        videoLayout_ = (int) Main.getInstance().mSessionInfo.videoLayout;
        int doc_res, video_res;
        // Layouts 1, 2 and 4 have their own choice arrays, and any other value falls back to
        // layout 0; largeScaleUserVideo swaps in the large-scale video array, e.g. layout 2 with
        // it set uses array_max_video_number_video_layout2_largeScale.
        if(Main.getInstance().mSessionInfo.videoLayout == 1) {
            doc_res = R.array.array_max_video_number_doc_layout1;
            if(Main.getInstance().mSessionInfo.largeScaleUserVideo) video_res = R.array.array_max_video_number_video_layout1_largeScale;
            else video_res = R.array.array_max_video_number_video_layout1;
        }
        else if(Main.getInstance().mSessionInfo.videoLayout == 2) {
            doc_res = R.array.array_max_video_number_doc_layout2;
            if(Main.getInstance().mSessionInfo.largeScaleUserVideo) video_res = R.array.array_max_video_number_video_layout2_largeScale;
            else video_res = R.array.array_max_video_number_video_layout2;
        }
        else if(Main.getInstance().mSessionInfo.videoLayout == 4) {
            doc_res = R.array.array_max_video_number_doc_layout4;
            if(Main.getInstance().mSessionInfo.largeScaleUserVideo) video_res = R.array.array_max_video_number_video_layout4_largeScale;
            else video_res = R.array.array_max_video_number_video_layout4;
        }
        else {
            doc_res = R.array.array_max_video_number_doc_layout0;
            if(Main.getInstance().mSessionInfo.largeScaleUserVideo) video_res = R.array.array_max_video_number_video_layout0_largeScale;
            else video_res = R.array.array_max_video_number_video_layout0;
        }

        // Application of doc count adapter and listener to Spinner
        Spinner spinnerDoc = (Spinner) parent_.findViewById(R.id.spinner_setting_max_video_number_doc);
        ArrayAdapter<CharSequence> adapterDoc = ArrayAdapter.createFromResource(parent_, doc_res, R.layout.tommsframework_layout_main_setting_number_spinner_item);
        spinnerDoc.setAdapter(adapterDoc);
        maxVideoNumDoc_ = Main.getInstance().mSessionInfo.maxVideoNumberDoc;
        // Adapter items are strings, so the stored number is looked up by its decimal text; a
        // value absent from the array gives -1.
        int spinnerDocPosition = adapterDoc.getPosition(Integer.toString(maxVideoNumDoc_));
        if (spinnerDocPosition < 0) spinnerDoc.setSelection(0); //error 방어
        else spinnerDoc.setSelection(spinnerDocPosition);

        // Each spinner gets its own listener instance, so the skip-first-callback counter is per
        // spinner and restarts whenever this method runs.
        spinnerDoc.setOnItemSelectedListener(new SpinnerMaxVideoNumberItemSelectedListener());

        // Application of video count adapter and listener to Spinner
        Spinner spinnerVideo = (Spinner) parent_.findViewById(R.id.spinner_setting_max_video_number_video);
        ArrayAdapter<CharSequence> adapterVideo = ArrayAdapter.createFromResource(parent_, video_res, R.layout.tommsframework_layout_main_setting_number_spinner_item);
        spinnerVideo.setAdapter(adapterVideo);
        maxVideoNumVideo_ = Main.getInstance().mSessionInfo.maxVideoNumberVideo;
        int spinnerVideoPosition = adapterVideo.getPosition(Integer.toString(maxVideoNumVideo_));
        if (spinnerVideoPosition < 0) spinnerVideo.setSelection(0); //error 방어
        else spinnerVideo.setSelection(spinnerVideoPosition);

        spinnerVideo.setOnItemSelectedListener(new SpinnerMaxVideoNumberItemSelectedListener());

        // Application of seekbar and listener
        SeekBar seekbar = (SeekBar) parent_.findViewById(R.id.seekbar_setting_resolution);
        videoQuality_ = Main.getInstance().mSessionInfo.videoQuality;
        // The bar's 0-based progress maps to quality from 50 upward: quality 80 sets progress 30,
        // and the listener adds 50 back.
        seekbar.setProgress(videoQuality_ - 50);
        seekbar.setOnSeekBarChangeListener(new SeekBarVideoQualityChangeListener());
        TextView seekbar_text = (TextView) parent_.findViewById(R.id.text_setting_resolution);
        seekbar_text.setText(videoQuality_ + "%");

        // 화상회의 카메라 인코딩 해상도 영역 연동
        Spinner spinner_resolution = parent_.findViewById(R.id.spinner_setting_panel_mixing_video_camera_resolution);

        // Only filled when the current layout contains this spinner.
        if (spinner_resolution != null) {
            ArrayAdapter<CharSequence> adapterResolution = ArrayAdapter.createFromResource(parent_, R.array.array_camera_resolution, R.layout.tommsframework_layout_main_setting_number_spinner_item);
            spinner_resolution.setAdapter(adapterResolution);
            // Position 0 is picked when the encode height is 480 and 1 otherwise, without
            // animation; the listener is set afterwards and leaves the session unchanged when the
            // selected item matches the current height.
            spinner_resolution.setSelection((Main.getInstance().mSessionInfo.videoEncodeHeight == 480) ? 0 : 1, false);

            spinner_resolution.setOnItemSelectedListener(new SpinnerCameraResolutionItemSelectedListener());
        }

        // 공유권한설정시 권한 변경에 따른 업데이트 처리
        if(Main.getInstance().mSessionInfo.enableShareControl(0L)){
            // Without the permission the values are shown but cannot be edited, so no new edit can
            // raise changeValue_ here.
            spinnerDoc.setEnabled(true);
            spinnerVideo.setEnabled(true);
            seekbar.setEnabled(true);
        } else {
            spinnerDoc.setEnabled(false);
            spinnerVideo.setEnabled(false);
            seekbar.setEnabled(false);
        }
    }

    /**
     * Returns from the count/quality panel to the main panel and sends any pending edits right
     * away instead of waiting for hideWindow.
     */
    private void onBackSetting() {
        hideMenuLayout_ = (FrameLayout) parent_.findViewById(R.id.right_menu_setting_max_video_number_layout);
        hideMenuLayout_.setVisibility(View.GONE);
        showMenuLayout_ = (FrameLayout) parent_.findViewById(R.id.right_menu_setting_layout);
        showMenuLayout_.setVisibility(View.VISIBLE);

        saveChangeSetting(); // 영역분할 변경사항이 있으면 저장 후 up
    }

    // 이러닝 시작
    private void onETestStart() {
        // Starting requires the control permission and a non-empty exam URL; the local started
        // flag is set before the start message is sent, and updateExam then swaps the start row
        // for the open row.
        if(!Main.getInstance().mSessionInfo.enableShareControl(0L)) return;

        String examURL = Main.getInstance().getLauncherParam().examURL();
        if(examURL == null || examURL.isEmpty() == true) return;
        Main.getInstance().mSessionInfo.setStartWebTest(true);
        Main.getInstance().sendMessageSubExamStart();

        updateExam();
    }

    // 이러닝 열기
    private void onETestOpen() {
        // Opening only posts message 94 to Main; no permission or URL check is made here.
        Main.getInstance().postMessage(94);
    }

    /**
     * Resyncs the switch from session state; because the shared listener compares with micMuteAll,
     * this does not send a control request.
     */
    public void updateMicMuteAll() {
        final Switch switchBtn = parent_.findViewById(R.id.switch_setting_mic_mute_all);

        if(Main.getInstance().mSessionInfo.micMuteAll) {
            switchBtn.setChecked(true);
        }
        else {
            switchBtn.setChecked(false);
        }
    }

    /**
     * Takes the state as an argument; if it differs from the session's audioOnly, the shared
     * listener toggles and sends it. The VR row is re-evaluated afterwards because audio-only mode
     * disables it.
     */
    public void updateAudioOnlyStatus(boolean isAudioOnly) {
        TLog.d(TAG, "Audio Only Status Update : " + isAudioOnly);
        final Switch switchBtn = parent_.findViewById(R.id.switch_setting_audio_only);

        if(isAudioOnly == true) switchBtn.setChecked(true);
        else switchBtn.setChecked(false);

        updateVRStatus();
    }

    /**
     * Session state is the source here; the listener's comparison keeps this from sending a
     * request.
     */
    public void updateVASStatus() {
        final Switch switchBtn = parent_.findViewById(R.id.switch_setting_vas);
        switchBtn.setChecked(Main.getInstance().mSessionInfo.enableMVASPosChange);
    }


    /**
     * The VR switch is disabled without a license, or when the control permission is missing,
     * videoFrameMode is not 1, audioOnly is on, or isUseMACShare() or isUseScreenShare() is true;
     * its checked state mirrors vrMode in every enabled case.
     */
    public void updateVRStatus() {
        if (TPreset.use2DSegmentation() == false) parent_.findViewById(R.id.layout_setting_vr).setVisibility(View.GONE);
        else {
            final TextView vrText = (TextView) parent_.findViewById(R.id.text_setting_vr);
            final Switch vrSwitch = (Switch) parent_.findViewById(R.id.switch_setting_vr);

            if (Main.getInstance().mSessionInfo.vrLicense == 0) {
                vrSwitch.setEnabled(false);
                vrText.setTextColor(ContextCompat.getColor(parent_, R.color.font_gray_bar_color));
            }
            else if (Main.getInstance().mSessionInfo.enableShareControl(0L) == false || Main.getInstance().mSessionInfo.videoFrameMode != 1 || Main.getInstance().mSessionInfo.audioOnly == true || Main.getInstance().mSessionInfo.isUseMACShare() == true || Main.getInstance().mSessionInfo.isUseScreenShare() == true) {
                vrSwitch.setEnabled(false);
                vrText.setTextColor(ContextCompat.getColor(parent_, R.color.font_gray_bar_color));
            }
            else {
                vrSwitch.setEnabled(true);
                vrText.setTextColor(Color.BLACK);
            }

            vrSwitch.setChecked(Main.getInstance().mSessionInfo.vrMode);
        }

        // Runs in both branches, so the background subtraction row is updated whenever VR status
        // is.
        updateBackgroundSubtractionStatus();
    }

    public void updateBackgroundSubtractionStatus() {
        // Hides the row without checking any state.
        parent_.findViewById(R.id.layout_setting_background_subtraction).setVisibility(View.GONE);
    }

    /**
     * Reapplies the permission-dependent enabled state and text color of showWindow's session
     * rows, then refreshes the VR row, which also depends on the permission.
     */
    public void updateAuthority() {
        TLog.d(TAG,  "Authority update");
        final Switch microphoneMuteSwitch = parent_.findViewById(R.id.switch_setting_mic_mute_all);
        final TextView microphoneMuteText = (TextView) parent_.findViewById(R.id.text_setting_mic_mute_all);
        final Switch audioOnlySwitch = parent_.findViewById(R.id.switch_setting_audio_only);
        final TextView audioOnlyText= (TextView) parent_.findViewById(R.id.text_setting_audio_only);
        final Switch vasSwitch = parent_.findViewById(R.id.switch_setting_vas);
        final TextView vasText= (TextView) parent_.findViewById(R.id.text_setting_vas);
        final ImageButton intoVideoLayoutSettingButton = (ImageButton) parent_.findViewById(R.id.btn_setting_into_max_video_number);
        final TextView intoVideoLayoutSettingText = (TextView) parent_.findViewById(R.id.text_setting_into_max_video_number);

        if(Main.getInstance().mSessionInfo.enableShareControl(0L)){
            microphoneMuteSwitch.setEnabled(true);
            audioOnlySwitch.setEnabled(true);
            vasSwitch.setEnabled(true);
            // The entry button is toggled by adding or removing this click listener, matching
            // showWindow.
            intoVideoLayoutSettingButton.setOnClickListener(this);
            microphoneMuteText.setTextColor(Color.BLACK);
            audioOnlyText.setTextColor(Color.BLACK);
            vasText.setTextColor(Color.BLACK);
            intoVideoLayoutSettingText.setTextColor(Color.BLACK);
        } else {
            int grayColor = ContextCompat.getColor(parent_, R.color.font_gray_bar_color);
            microphoneMuteSwitch.setEnabled(false);
            audioOnlySwitch.setEnabled(false);
            vasSwitch.setEnabled(false);
            intoVideoLayoutSettingButton.setOnClickListener(null);
            microphoneMuteText.setTextColor(grayColor);
            audioOnlyText.setTextColor(grayColor);
            vasText.setTextColor(grayColor);
            intoVideoLayoutSettingText.setTextColor(grayColor);
        }

        updateVRStatus();
    }
    /**
     * Three outcomes: no exam URL hides both rows; a URL with a started test shows only the open
     * row; a URL with no test yet shows only the start row.
     */
    public void updateExam() {
        boolean isStartWebTest = Main.getInstance().mSessionInfo.startWebTest();
        final String examURL = Main.getInstance().getLauncherParam().examURL();
        if(examURL == null || examURL.isEmpty() == true) {
            parent_.findViewById(R.id.layout_setting_etest_start).setVisibility(View.GONE);
            parent_.findViewById(R.id.layout_setting_etest_open).setVisibility(View.GONE);
        } else {
            if(isStartWebTest == true) {
                parent_.findViewById(R.id.layout_setting_etest_start).setVisibility(View.GONE);
                parent_.findViewById(R.id.layout_setting_etest_open).setVisibility(View.VISIBLE);
            } else {
                parent_.findViewById(R.id.layout_setting_etest_start).setVisibility(View.VISIBLE);
                parent_.findViewById(R.id.layout_setting_etest_open).setVisibility(View.GONE);
            }
        }
    }
    /**
     * Applies the change locally through Main and then sends it as a control message; without the
     * permission neither happens, and the switch keeps the position the user gave it.
     */
    private void onChangeMicMuteAll(boolean muteAll) {
        if(Main.getInstance().mSessionInfo.enableShareControl(0L)){
            Main.getInstance().setMicMuteAll(muteAll);
            Main.getInstance().sendControlSubSetMicMuteAll(muteAll);
        }
    }

    /**
     * Flips the session value instead of reading the switch; the listener only calls this when the
     * two differ, so the flipped value equals the new switch state.
     */
    private void onChangeAudioOnly() {
        if(Main.getInstance().mSessionInfo.enableShareControl(0L)){
            boolean audioOnly = !Main.getInstance().mSessionInfo.audioOnly;
            Main.getInstance().setAudioOnly(audioOnly);
            Main.getInstance().sendControlSubSetAudioOnly(audioOnly);
        }
    }

    /**
     * Only sends the request; the session's enableMVASPosChange is not changed here.
     */
    private void onChangeVAS(boolean enableVAS) {
        if(Main.getInstance().mSessionInfo.enableShareControl(0L)) {
            Main.getInstance().sendControlSubSetMVASPosChange(enableVAS);
        }
    }

    /**
     * The listener calls this only when the stored front flag differs from the switch, so its
     * negation is the camera the switch now shows; the mirror row follows it, then message 16 is
     * posted to Main.
     */
    private void onChangeCamera() {
        enableMirrorEffect(!TConfig.getInstance().isFrontCamera());

        Main.getInstance().postMessage(16);
    }

    /**
     * Toggles the stored mirror flag, which then matches the switch because of the listener's
     * check, and posts message 96.
     */
    private void onChangeMirrorMode() {
        TConfig.getInstance().setUseMirrorMode(!TConfig.getInstance().useMirrorMode());
        Main.getInstance().postMessage(96);
    }

    /**
     * The switch shows the guide, so the stored flag is its inverse; it is saved at once.
     */
    private void onChangeGuide(Boolean isDisplay) {
        TConfig.getInstance().setGuideDonotShowAgain(!isDisplay);
        TConfig.getInstance().save();
    }

    /**
     * Repeats updateVRStatus's conditions, so a change arriving while the switch should be
     * disabled is dropped; an active capture is stopped and background subtraction turned off
     * before the layout request goes out.
     */
    private void onChangeVRMode(boolean vrModeOn) {
        TLog.d(TAG, "[DEVELOP] onChangeVRMode() = " + vrModeOn);
        if(Main.getInstance().mSessionInfo.vrLicense == 0) return;
        SessionInfo sessionInfo = Main.getInstance().mSessionInfo;
        if( !sessionInfo.enableShareControl(0L) || Main.getInstance().mSessionInfo.videoFrameMode != 1 || Main.getInstance().mSessionInfo.audioOnly == true || Main.getInstance().mSessionInfo.isUseMACShare() == true || Main.getInstance().mSessionInfo.isUseScreenShare() == true) return;

        // Only an active video or audio capture is stopped; otherwise the layout request is sent
        // without touching the stream.
        if(((MeetingActivity) parent_).userVideoView_.isVideoCapturing() == true || ((MeetingActivity) parent_).userVideoView_.isAudioCapturing() == true) {
            ((MeetingActivity) parent_).userVideoView_.enableStream(false,false);
            Main.getInstance().sendMediaControlSubCAMStopRequest(0);

            TConfig.getInstance().setBackgroundSubtraction(false);
        }

        // The last argument is 100 with VR on and 0 with it off, cast to a byte.
        Main.getInstance().sendMediaControlSubSetLayout(Main.getInstance().mSessionInfo.sessionCode, Main.getInstance().mSessionInfo.myCode(), (byte)(vrModeOn == true ? 100L : 0L));
    }

    private void onChangeBackgroundSubtraction(boolean isBackgroundSubtractionOn) {
        // Only posts message 86 with the requested state; TConfig is not written here.
        Main.getInstance().postMessage(86, isBackgroundSubtractionOn);
    }

    private void onChangeDisplayParticipantName(boolean isDisplay) {
        TConfig.getInstance().setDisplayParticipantName(isDisplay);
        TConfig.getInstance().save();
        Main.getInstance().postMessage(97);
    }

    private void onChangeSpeakingIndicator(boolean isDisplay) {
        TConfig.getInstance().setSpeakingIndicator(isDisplay);
        TConfig.getInstance().save();
        Main.getInstance().postMessage(98);
    }


    /**
     * Every branch acts only when the switch differs from its stored value, so setChecked calls
     * made while syncing views do nothing; ids not listed are ignored.
     */
    private class SwitchCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.switch_setting_mic_mute_all) {
                if (Main.getInstance().mSessionInfo.micMuteAll != isChecked) onChangeMicMuteAll(isChecked);
            } else if (buttonView.getId() == R.id.switch_setting_audio_only) {
                TLog.i(TAG, "onCheckedChanged switch_setting_audio_only : " + isChecked);
                if (Main.getInstance().mSessionInfo.audioOnly != isChecked) onChangeAudioOnly();
            } else if (buttonView.getId() == R.id.switch_setting_change_camera) {
                TLog.i(TAG, "onCheckedChanged switch_setting_change_camera : " + isChecked);
                if (TConfig.getInstance().isFrontCamera() != isChecked) onChangeCamera();
            } else if (buttonView.getId() == R.id.switch_setting_change_mirror_mode) {
                TLog.i(TAG, "onCheckedChanged switch_setting_change_mirror_mode : " + isChecked);
                if (TConfig.getInstance().useMirrorMode() != isChecked) onChangeMirrorMode();

            } else if (buttonView.getId() == R.id.switch_setting_guide) {
                TLog.i(TAG, "onCheckedChanged switch_setting_guide : " + isChecked);
                // Inverted check: the guide switch is on when guideDonotShowAgain is false, so
                // equality here means the two disagree.
                if (TConfig.getInstance().guideDonotShowAgain() == isChecked) onChangeGuide(isChecked);
            } else if (buttonView.getId() == R.id.switch_setting_vas) {
                TLog.i(TAG, "onCheckedChanged switch_setting_vas : " + isChecked);
                if(Main.getInstance().mSessionInfo.enableMVASPosChange != isChecked) onChangeVAS(isChecked);
            } else if (buttonView.getId() == R.id.switch_setting_vr) {
                TLog.i(TAG, "onCheckedChanged switch_setting_vr : " + isChecked);
                if (Main.getInstance().mSessionInfo.vrMode != isChecked) onChangeVRMode(isChecked);
            } else if (buttonView.getId() == R.id.switch_setting_background_subtraction) {
                TLog.i(TAG, "onCheckedChanged switch_setting_background_subtraction : " + isChecked);
                if (TConfig.getInstance().isBackgroundSubtraction() != isChecked) onChangeBackgroundSubtraction(isChecked);
            } else if (buttonView.getId() == R.id.switch_setting_display_participant_name) {
                TLog.d(TAG, "onCheckedChanged switch_setting_display_participant_name : " + isChecked);
                if (TConfig.getInstance().displayParticipantName() != isChecked) onChangeDisplayParticipantName(isChecked);
            } else if (buttonView.getId() == R.id.switch_setting_speaking_indicator) {
                TLog.d(TAG, "onCheckedChanged switch_setting_speaking_indicator : " + isChecked);
                if (TConfig.getInstance().speakingIndicator() != isChecked) onChangeSpeakingIndicator(isChecked);
            }
        }
    }

    /**
     * Turns user picks into maxVideoNumDoc_ or maxVideoNumVideo_ and raises changeValue_; values
     * are parsed from the item text with Integer.parseInt, so array entries have to be plain
     * integers.
     */
    private class SpinnerMaxVideoNumberItemSelectedListener implements Spinner.OnItemSelectedListener {
        private int spinnerFirstTime_ = 0;

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // the first callback comes from the initial selection, not from the user
            spinnerFirstTime_++;
            // With the counter at 1 the first call returns; from the second call on, each
            // selection is treated as a user edit.
            if (spinnerFirstTime_ <= 1) return;
            if (position < 0 || parent.getItemAtPosition(position) == null) return;

            changeValue_ = true;
            if (parent.getId() == R.id.spinner_setting_max_video_number_doc) {
                maxVideoNumDoc_ = Integer.parseInt(parent.getItemAtPosition(position).toString());
                TLog.i(TAG, "Spinner onItemSelected() maxVideoNumDoc:" + maxVideoNumDoc_);
            } else if (parent.getId() == R.id.spinner_setting_max_video_number_video) {
                maxVideoNumVideo_ = Integer.parseInt(parent.getItemAtPosition(position).toString());
                TLog.i(TAG, "Spinner onItemSelected() maxVideoNumVideo:" + maxVideoNumVideo_);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            TLog.i(TAG, "Spinner onNothingSelected()");
        }
    }

    /**
     * Tracks quality in videoQuality_ during a drag; the dirty flag is raised only on touch, and
     * the label is refreshed when the drag stops.
     */
    private class SeekBarVideoQualityChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
            // Progress 0 gives 50% and progress 30 gives 80%.
            videoQuality_ = progress + 50;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A touch alone marks the panel dirty, even if the value ends unchanged;
            // saveChangeSetting compares values before sending.
            changeValue_ = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            TLog.i(TAG, "SeekBar onProgressChanged() progress: " + videoQuality_);
            TextView seekbar_text = (TextView) parent_.findViewById(R.id.text_setting_resolution);
            seekbar_text.setText(videoQuality_ + "%");
        }
    }

    /**
     * Static, so it cannot reach the dirty flag; a new resolution is written to the session at
     * once and announced with message 92 instead of waiting for saveChangeSetting.
     */
    private static class SpinnerCameraResolutionItemSelectedListener implements Spinner.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position < 0 || parent.getItemAtPosition(position) == null) return;

            int height = 0;
            String selectedItem = parent.getItemAtPosition(position).toString();
            // Items other than "HD" and "VGA" leave height 0, which matches neither branch below,
            // so nothing changes.
            if (selectedItem.equals("HD")) height = 720;
            else if (selectedItem.equals("VGA")) height = 480;

            // Picking HD while the session encodes 480 rows sets 1280x720 with bitrate 1024000;
            // VGA sets 640x480 with bitrate 409600; picking the current height does nothing.
            if (height != Main.getInstance().mSessionInfo.videoEncodeHeight) {
                if (height == 720) {
                    Main.getInstance().mSessionInfo.videoEncodeWidth = 1280;
                    Main.getInstance().mSessionInfo.videoEncodeHeight = 720;
                    Main.getInstance().mSessionInfo.videoEncodeBitrate = 1024000;
                    Main.getInstance().postMessage(92);
                }
                else if (height == 480) {
                    Main.getInstance().mSessionInfo.videoEncodeWidth = 640;
                    Main.getInstance().mSessionInfo.videoEncodeHeight = 480;
                    Main.getInstance().mSessionInfo.videoEncodeBitrate = 409600;
                    Main.getInstance().postMessage(92);
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            TLog.i(TAG, "Spinner onNothingSelected()");
        }
    }

    /**
     * Sends only when something was edited, the control permission still holds, the session layout
     * still matches the one the panel was filled for, and at least one value differs from the
     * session; the flag is cleared first, so a save that is skipped is not retried.
     */
    private void saveChangeSetting() {
        if(changeValue_ == false) return;
        changeValue_ = false;
        if(Main.getInstance().mSessionInfo.enableShareControl(0L)) {
            if(Main.getInstance().mSessionInfo.videoLayout == videoLayout_) {
                if (Main.getInstance().mSessionInfo.maxVideoNumberDoc != maxVideoNumDoc_ || Main.getInstance().mSessionInfo.maxVideoNumberVideo != maxVideoNumVideo_ || Main.getInstance().mSessionInfo.videoQuality != videoQuality_)
                    Main.getInstance().sendMediaControlSubSetMaxMVASVideoCount(maxVideoNumDoc_, maxVideoNumVideo_, videoQuality_);
            }
        }
    }

    /**
     * Refreshes the count/quality panel only while the window is open and that panel is the one
     * shown; otherwise the next onIntoMaxVideoNumber reads the session values again anyway.
     */
    public void onUpdateVideoLayoutSetting() {
        TLog.d(TAG, " onUpdateVideoLayoutSetting()");
        if(showMenuLayout_ == null || isShow() == false) return;
        if(showMenuLayout_.getId() != R.id.right_menu_setting_max_video_number_layout) return;
        onIntoMaxVideoNumber();
    }

    /**
     * Enabled only for the front camera; disabled text is dark gray here, not the gray bar color
     * the other rows use.
     */
    private void enableMirrorEffect(boolean enableMirror) {
        Switch mirrorModeSwitch = parent_.findViewById(R.id.switch_setting_change_mirror_mode);
        mirrorModeSwitch.setEnabled(enableMirror);

        TextView mirrorEffectTextView =  parent_.findViewById(R.id.main_setting_text_mirror);
        if (enableMirror == true) mirrorEffectTextView.setTextColor(Color.BLACK);
        else mirrorEffectTextView.setTextColor(Color.DKGRAY);
    }
}
