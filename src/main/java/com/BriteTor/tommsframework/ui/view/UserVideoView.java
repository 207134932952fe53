/*
 * Shows one incoming video stream inside a frame, with an overlay drawn over it, and owns the
 * local camera capture that feeds outgoing media. On construction it inflates the layout and
 * stacks an overlay view and a TStatView above it. It also hooks the video surfaces, registers a
 * media delegate with Main and starts a VAPlayMPS player, so packets handed to the delegate reach
 * that player. A timer and a Handler carry redraw requests from background threads to the view's
 * thread. Frame changes and video-size reports both end in updateUserVideoViewPosition, which
 * letterboxes the video inside frame_ and stores the result in userVideoViewPosition_, the
 * rectangle the overlay uses to map each user's region into screen space.
 */
package com.BriteTor.tommsframework.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.MediaCodec.EncodingInfo;
import com.BriteTor.tommsframework.MediaCodec.video.decoder.VideoFirstKeyFrameListener;
import com.BriteTor.tommsframework.R;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.TOMMSInterfaceHelper;
import com.BriteTor.tommsframework.TPacket;
import com.BriteTor.tommsframework.UVCCamera.USBMonitor;
import com.BriteTor.tommsframework.VACapture;
import com.BriteTor.tommsframework.VAPlayMPS;
import com.BriteTor.tommsframework.common.TPreset;
import com.BriteTor.tommsframework.common.TypeDefine;
import com.BriteTor.tommsframework.data.TUser;
import com.BriteTor.tommsframework.util.DisplayUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class UserVideoView extends FrameLayout {
	static private final String TAG = "UserVideoView";

	/**
	 * Last frames saved by callers for the normal layout and the segmentation layout.
	 * setVRModeLayout passes one of them to setFrame, which ignores null, so nothing moves if the
	 * matching setter was never called.
	 */
	private Rect	userVideoViewLastPosition = null;
	private Rect	psySegVideoViewLastPosition = null;

	private View						baseView_ = null;
	private UserVideoViewOverlay		overlayView_ = null;
	private TStatView overlayViewForMonitoring_ = null;
	private SurfaceView					videoView_ = null;
	private TextureView					psySegView_ = null;
	public  SurfaceHolder				holderVideoView_ = null;
	private TextureView					viewCamPreview_ = null;

	private VACapture	vaCapture_ = null;
	private VAPlayMPS	vaPlayMPS_ = null;

	public void setUserVideoViewLastPosition(Rect lastPos) { userVideoViewLastPosition = lastPos; }
	public void setPsySegVideoViewLastPosition(Rect lastPos) { psySegVideoViewLastPosition = lastPos; }

	/**
	 * frame_ is the area the video is fitted into, and userVideoViewPosition_ is the letterboxed
	 * video rectangle inside it. userVideoViewPosition_ also serves as a lock whenever it is
	 * rewritten. Both start at the full display size in initialize.
	 */
	private Rect	frame_ = null;
	private Rect	userVideoViewPosition_ = new Rect();

	/**
	 * Message codes handled by handler_: the first invalidates the overlay, the second the
	 * TStatView.
	 */
	private static final int kOverlayViewInvalidateMessage = 1;
	private static final int kOverlayViewForMonitoringInvalidateMessage = 2;
	/**
	 * Mic mute icon state. The timer changes the alpha on its own thread, and onDraw draws the
	 * icon only while bitmapMuteIcon_ is non-null.
	 */
	private Timer	micMuteTimer_ = null;
	private Bitmap	bitmapMuteIcon_ = null;
	private int		micMuteIconAlpha_ = 0;
	private int		micMuteIconAlphaInc_ = 10;
	private Paint	paintMicMuteIcon_ = null;

	private Timer	timerRefreshOverlayForMonitoring_ = null;

	private Timer	mOverlayRefreshTimer = null;

	/**
	 * Builds and starts the player for the incoming stream. The first-key-frame listener is set
	 * before start, so that event cannot fire before it is being listened for. The callback may
	 * arrive off the view's thread, so hiding the logo is posted.
	 */
	private void createVAPlayMPS(int width, int height) {
		vaPlayMPS_ = new VAPlayMPS();

		vaPlayMPS_.setVideoFirstKeyFrameReceiveListener(new VideoFirstKeyFrameListener() {
			@Override
			public void onFirstKeyFrameReceive() {
				TLog.d(TAG, "#### called onFirstKeyFrameReceive.");

				post(new Runnable() {
					public void run() {
						// 첫 키프레임을 받으면, 해당 UserVideoView의 Logo 감츄기
						showLogo(false);
					}
				});
			}
		});

		vaPlayMPS_.setOutputSurfaceHolder(holderVideoView_);

		// In segmentation mode the player also gets the TextureView's SurfaceTexture. That texture
		// may not exist yet here; onSurfaceTextureAvailable later passes the real one through
		// resumeVideoDecoding.
		if (TPreset.use2DSegmentation()) {
			// 배경삭제 기능에서 필요한 두 번째 SurfaceTexture 전달.
			vaPlayMPS_.setOutputSurface(psySegView_.getSurfaceTexture());
		}

		TLog.d(TAG, " createVAPlayMPS setScreenSize x: " + width + " y: " + height);
		// The size passed in is what the player is told the screen is; both callers pass the full
		// display size.
		vaPlayMPS_.setScreenSize(width, height);

		vaPlayMPS_.start();
	}

	public UserVideoView(Context context) {
		super(context);
		initialize(context);
	}

	public UserVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public UserVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * A Handler created with the view is bound to the thread that built the view. Timer tasks send
	 * their messages here because invalidate has to run on that thread.
	 */
	public Handler				handler_ = new Handler(){
		public void handleMessage(Message message) {
			if (message.what == kOverlayViewInvalidateMessage) {
				overlayView_.invalidate();
			} else if (message.what == kOverlayViewForMonitoringInvalidateMessage) {
				overlayViewForMonitoring_.invalidate();
			}
		}
	};

	/**
	 * Builds the view tree and the playback chain; every constructor calls it once. Views are
	 * added in the order base layout, overlay, TStatView, so the overlay draws over the video and
	 * the stat view draws over both.
	 */
	public void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseView_ = inflater.inflate(R.layout.tommsframework_layout_main_user_video, null);
		addView(baseView_);

		overlayView_ = new UserVideoViewOverlay(context);
		addView(overlayView_);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		overlayView_.setLayoutParams(params);
		overlayView_.bringToFront();

		overlayViewForMonitoring_ = new TStatView(context);
		addView(overlayViewForMonitoring_);

		videoView_ = (SurfaceView)findViewById(R.id.VideoView);
		holderVideoView_ = videoView_.getHolder();
		// These callbacks only log, except surfaceChanged, which hands the current holder to an
		// existing player so decoding resumes on the new surface.
		holderVideoView_.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				TLog.d(TAG, "holderVideoView_ surfaceDestroyed " + holder);
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				TLog.d(TAG, "holderVideoView_ surfaceCreated " + holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				TLog.d(TAG, "holderVideoView_ surfaceChanged " + holder + ", format : " + format + ", width : " + width + ", height : " + height);

				if (vaPlayMPS_ != null) {
					vaPlayMPS_.resumeVideoDecoding(holder);
				}
			}
		});

		if (TPreset.use2DSegmentation()) {
			psySegView_ = (TextureView)findViewById(R.id.PsySegView);
			psySegView_.setOpaque(false);   // TextureView를 반투명하게 하기 위해 필요.
			psySegView_.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
					TLog.d(TAG, "[DEVELOP] psySegView_ onSurfaceTextureAvailable");
					if (vaPlayMPS_ != null) {
						vaPlayMPS_.resumeVideoDecoding(surface);
					}
				}

				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
					TLog.d(TAG, "[DEVELOP] psySegView_ onSurfaceTextureSizeChanged");
				}

				// Returning false tells TextureView not to release the SurfaceTexture itself.
				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
					TLog.d(TAG, "[DEVELOP] psySegView_ onSurfaceTextureDestroyed");
					return false;
				}

				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				}
			});
		} else {
			// Without segmentation the second view is removed from layout. psySegView_ then stays
			// null, and later uses check for that.
			findViewById(R.id.PsySegView).setVisibility(View.GONE);
		}

		Point	dispSize;
		// On the newest platform level the full display size is measured with this view passed in;
		// older levels use the context alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			dispSize = DisplayUtils.getDisplayFullSize(getContext(), this);
		} else {
			dispSize = DisplayUtils.getDisplayFullSize(getContext());
		}
		TLog.d(TAG, "initialize() dispSize.x = " + dispSize.x + " dispSize.y = " + dispSize.y);

		// The delegate is registered before the player exists. Its callbacks check vaPlayMPS_ for
		// null, so a packet arriving in between is dropped instead of failing.
		Main.getInstance().setMediaDelegate(mediaProcDelegate_);

		createVAPlayMPS(dispSize.x, dispSize.y);

		// Until the first video size arrives, the video rectangle covers the whole display, so
		// overlay mapping has a usable rectangle from the start.
		synchronized(userVideoViewPosition_) {
			userVideoViewPosition_.left =  0;
			userVideoViewPosition_.top = 0;
			userVideoViewPosition_.right = dispSize.x;
			userVideoViewPosition_.bottom = dispSize.y;
		}

		frame_ = new Rect(0, 0, dispSize.x, dispSize.y);

		// Redraws the overlay every 300 ms from a timer thread, which keeps speaking frames and
		// name labels current without other triggers. Only onFinish cancels this timer.
		mOverlayRefreshTimer = new Timer();
		mOverlayRefreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = kOverlayViewInvalidateMessage;
				handler_.sendMessage(message);
			}
		}, 0, 300);
	}

	/**
	 * Must be called after construction to start local capture. The VACapture is created lazily
	 * when the preview TextureView first gets its SurfaceTexture.
	 */
	public void initializeCameraPreview(Context context) {
		viewCamPreview_ = (TextureView)findViewById(R.id.MainCamPreview);
		viewCamPreview_.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				TLog.d(TAG, "viewCamPreview_ onSurfaceTexture Available ");

				// The first availability creates and starts the capture. Later ones, after the
				// texture was destroyed and recreated, only hand the new texture to the existing
				// capture.
				if (vaCapture_ == null) {
					Point size = DisplayUtils.getDisplayFullSize(context);

					// Cam Preview의 사이즈를 화면의 0.3 비율로 사이즈 설정
					int previewWidth = (int) (size.x * 0.3);
					int previewHeight = (int) (size.y * 0.3);

					// Example: on a 1920x1080 display the preview is 576x324 with margins of -576
					// and -324, which pushes it its full size up and left of the parent's top-left
					// corner.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(previewWidth, previewHeight);
					params.setMargins(-previewWidth, -previewHeight, 0, 0);
					viewCamPreview_.setLayoutParams(params);

					vaCapture_ = new VACapture(context);
					vaCapture_.start(surface);
				} else {
					vaCapture_.onSurfaceTextureResumed(surface);
				}
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				TLog.d(TAG, "viewCamPreview_ onSurfaceTexture Size Changed ");
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				TLog.d(TAG, "viewCamPreview_ onSurfaceTexture Destroyed " + surface);

				// The capture is told the texture is gone; returning false leaves releasing it to
				// that side instead of TextureView.
				if (vaCapture_ != null) {
					vaCapture_.onSurfaceTextureDestroyed(surface);
				}
				return false;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
		});
	}

	/**
	 * Both capture queries report false until the camera preview has created the capture.
	 */
	public boolean isVideoCapturing() {
		if (vaCapture_ == null) return false;
		return vaCapture_.isVideoCapturing();
	}

	public boolean isAudioCapturing() {
		if (vaCapture_ == null) return false;
		return vaCapture_.isAudioCapturing();
	}

	/**
	 * When either stream is turned on, message 11 is posted to Main even if no capture exists yet;
	 * only the capture change is skipped in that case.
	 */
	public void enableStream(boolean video, boolean audio) {
		TLog.d(TAG, "UserVideoView.enableStream video : " + video + " audio : " + audio);

		if (video || audio) {
			Main.getInstance().postMessage(11, 0);
		}

		if (vaCapture_ == null) return;
		vaCapture_.enableStream(video, audio);
	}

	/**
	 * Fits the decoded video into frame_ while keeping its aspect ratio, centers it, and resizes
	 * the surface views only when their size differs. It runs on the view's thread through
	 * changeViewPosition and shares the instance lock with frame() and setFrame.
	 */
	private synchronized void updateUserVideoViewPosition() {
		if (videoView_ == null) return;
		if (vaPlayMPS_ == null) return;

		Point mpsVideoSize = vaPlayMPS_.originalVideoSize();
		TLog.d(TAG, "updateUserVideoViewPosition " + mpsVideoSize);

		// Example: a 1920x1080 frame and a 1280x960 video give ratios of 1.5 and 1.125. The
		// smaller one, 1.125, wins, so the video becomes 1440x1080.
		float ratioWidth = (float)frame_.width() / mpsVideoSize.x;
		float ratioHeight = (float)frame_.height() / mpsVideoSize.y;

		float ratio = ratioWidth;
		if (ratioWidth > ratioHeight) {
			ratio = ratioHeight;
		}

		synchronized (userVideoViewPosition_) {
			int width;
			int height;
			// With equal ratios the frame size is used directly, so float rounding cannot leave a
			// one-pixel gap.
			if (ratioWidth == ratioHeight) {
				width = frame_.width();
				height = frame_.height();
			} else {
				width = (int)(mpsVideoSize.x * ratio);
				height = (int)(mpsVideoSize.y * ratio);
			}

			TLog.d(TAG, "[DEVELOP] updateUserVideoViewPosition preferred width : " + width + " / height " + height);
			TLog.d(TAG, "[DEVELOP] updateUserVideoViewPosition userVideoView width : " + videoView_.getWidth() + " / height " + videoView_.getHeight());

			int pWidth;
			int pHeight;
			// In segmentation mode with the TextureView visible, the TextureView's current size is
			// compared, because the SurfaceView is hidden then.
			if (TPreset.use2DSegmentation() && psySegView_ != null && psySegView_.getVisibility() == VISIBLE) {
				pWidth = psySegView_.getWidth();
				pHeight = psySegView_.getHeight();
			} else {
				pWidth = videoView_.getWidth();
				pHeight = videoView_.getHeight();
			}
			// Nothing is laid out again when the views already have the target size, so repeated
			// identical size reports cause no layout passes.
			if ((width != pWidth) || (height != pHeight)) {
				// Center in frame
				userVideoViewPosition_.left = (int) ((frame_.width() - width) / 2.0f);
				userVideoViewPosition_.top = (int) ((frame_.height() - height) / 2.0f);
				userVideoViewPosition_.right = userVideoViewPosition_.left + width;
				userVideoViewPosition_.bottom = userVideoViewPosition_.top + height;

				videoView_.setLayoutParams(new FrameLayout.LayoutParams(userVideoViewPosition_.width(), userVideoViewPosition_.height()));

				if (TPreset.use2DSegmentation() && psySegView_ != null) {
					psySegView_.setLayoutParams(new FrameLayout.LayoutParams(userVideoViewPosition_.width(), userVideoViewPosition_.height()));
				}

				// The surfaces are sized through layout params, while the centering offset is
				// applied as top-left padding on the container.
				FrameLayout layout = (FrameLayout) findViewById(R.id.main_user_video);
				layout.setPadding(userVideoViewPosition_.left, userVideoViewPosition_.top, 0, 0);

				TLog.d(TAG, "[DEVELOP] updateUserVideoViewPosition change userVideoViewPosition " + userVideoViewPosition_);
			}
		}
	}

	public synchronized Rect frame() {
		return frame_;
	}

	/**
	 * Stores the new frame at once, then posts the move and resize of the base layout and the
	 * overlay, and then posts the recentering. Posted runnables run in order, so
	 * updateUserVideoViewPosition sees both the new frame and the moved views. A null frame only
	 * logs.
	 */
	public synchronized void setFrame(final Rect frame) {
		if (frame == null) {
			TLog.d(TAG, TAG + "::setFrame - frame is null.");
			return;
		}

		TLog.d(TAG, TAG + "::setFrame - setFrame : " + frame.toString());
		frame_ = frame;

		post(new Runnable() {
			@Override
			public void run() {
				baseView_.setX(frame.left);
				baseView_.setY(frame.top);
				baseView_.setLayoutParams(new FrameLayout.LayoutParams(frame.width(), frame.height()));

				overlayView_.setX(frame.left);
				overlayView_.setY(frame.top);
				overlayView_.setLayoutParams(new FrameLayout.LayoutParams(frame.width(), frame.height()));
			}
		});

		changeViewPosition();
	}

	/**
	 * Defers recentering to the view's thread, so delegate callbacks on other threads can call it.
	 */
	public void changeViewPosition() {
		post(new Runnable() {
			@Override
			public void run() {
				updateUserVideoViewPosition();
			}
		});
	}

	/**
	 * Full teardown: stops both overlay timers, shows the logo, stops the mute animation, then
	 * stops playback and capture. The player object is kept, so onMPSVideoStartOrStop can restart
	 * it later.
	 */
	public void onFinish() {
		if (timerRefreshOverlayForMonitoring_ != null) {
			timerRefreshOverlayForMonitoring_.cancel();
			timerRefreshOverlayForMonitoring_ = null;
		}

		if (mOverlayRefreshTimer != null) {
			mOverlayRefreshTimer.cancel();
			mOverlayRefreshTimer = null;
		}

		showLogo(true);
		stopShowMicMute();

		if (vaPlayMPS_ != null) {
			vaPlayMPS_.stop();
		}

		if (vaCapture_ != null) {
			vaCapture_.onFinish();
		}
	}

	/**
	 * Same steps as onFinish except that the timers keep running, so the overlay still redraws
	 * while reconnecting.
	 */
	public void initializeForReconnect() {
		showLogo(true);
		stopShowMicMute();

		if (vaPlayMPS_ != null) {
			vaPlayMPS_.stop();
		}

		if (vaCapture_ != null) {
			vaCapture_.onFinish();
		}
	}

	/**
	 * Outline mode draws a red 10-pixel frame around the video rectangle until leaveMovingMode.
	 * These mode calls invalidate directly, so they need the view's thread.
	 */
	public void enterMovingMode() {
		TLog.d(TAG, " enterMovingMode");
		overlayView_.enterMovingMode();

		overlayView_.invalidate();
	}

	public void leaveMovingMode() {
		TLog.d(TAG, " leaveMovingMode");
		overlayView_.leaveMovingMode();
		overlayView_.invalidate();
	}

	/**
	 * User-move mode draws a marker bitmap centered on the given point. updateUserMovingMode moves
	 * the marker and chooses between its two bitmaps.
	 */
	public void enterUserMovingMode(Point point) {
		TLog.d(TAG, " enterUserMovingMode");
		overlayView_.enterUserMovingMode(point);
		overlayView_.invalidate();
	}

	public void leaveUserMovingMode() {
		TLog.d(TAG, " leaveUserMovingMode");
		overlayView_.leaveUserMovingMode();
		overlayView_.invalidate();
	}

	public void updateUserMovingMode(boolean changeBitmapState, Point movePosition) {
		TLog.d(TAG, " updateUserMovingMode");
		overlayView_.updateUserMovingMode(changeBitmapState, movePosition);
		overlayView_.invalidate();
	}

	/**
	 * show=true also ends any moving mode in the overlay. When not audio-only, noVideo selects the
	 * no-video image instead of the logo.
	 */
	public void showLogo(boolean show, boolean noVideo) {
		TLog.d(TAG, " showLogo show: " + show + " novideo: " + noVideo);
		overlayView_.showLogo(show, noVideo);
		overlayView_.invalidate();
	}

	public void showLogo(boolean show) {
		TLog.d(TAG, " showLogo show: " + show);
		overlayView_.showLogo(show, false);
		overlayView_.invalidate();
	}

	/**
	 * Unlike the other player calls, this has no null check, so the player must already exist.
	 */
	public	synchronized Rect getVideoRealDisplayRect() {
		return vaPlayMPS_.getVideoRealDisplayRect();
	}

	/**
	 * Maps a screen point into the composed incoming video. It subtracts the top-left of the shown
	 * video rectangle, divides by the player's display ratio, then divides by the base width and
	 * height ratios. It returns (-1,-1) without a player or when the point lies left of or above
	 * the video; points beyond the right or bottom edge pass through.
	 */
	private Point convertScreenPointToMPSPoint(Point position) {
		if (vaPlayMPS_ == null) {
			return new Point(-1, -1);
		}

		Rect mpsDisplayRect = vaPlayMPS_.getVideoRealDisplayRect();

		Point relatedPosition = new Point();
		relatedPosition.x = position.x - mpsDisplayRect.left;
		relatedPosition.y = position.y - mpsDisplayRect.top;

		if (relatedPosition.x < 0 || relatedPosition.y < 0) {
			return new Point(-1, -1);
		}

		float horizonRatio = vaPlayMPS_.getBaseRecvVideoWidthRatio();
		float verticalRatio = vaPlayMPS_.getBaseRecvVideoHeightRatio();
		Point mpsPoint = new Point((int)((relatedPosition.x / vaPlayMPS_.getVideoDisplayRatio()) / horizonRatio),
				(int)((relatedPosition.y / vaPlayMPS_.getVideoDisplayRatio()) / verticalRatio));

		TLog.d(TAG, "## conver screen position to mps position : " + position + " -> " + relatedPosition + " -> " + mpsPoint);

		return mpsPoint;
	}

	/**
	 * Scales a rectangle in original-video pixels into the letterboxed rectangle. Example: a
	 * 1280x960 video shown at 240,0,1680,1080 turns 640,480,1280,960 into ratios 0.5,0.5,1,1,
	 * which maps to 960,540,1680,1080.
	 */
	private Rect convertMPSRectToDisplayRect(Rect mpsRect) {
		Point mpsVideoSize = vaPlayMPS_.originalVideoSize();
		float leftRatio = (float)mpsRect.left / mpsVideoSize.x;
		float topRatio = (float)mpsRect.top / mpsVideoSize.y;
		float rightRatio = (float)mpsRect.right / mpsVideoSize.x;
		float bottomRatio = (float)mpsRect.bottom / mpsVideoSize.y;

		Rect displayRect = new Rect();
		displayRect.left = (int)(userVideoViewPosition_.left + (userVideoViewPosition_.width() * leftRatio));
		displayRect.top = (int)(userVideoViewPosition_.top + (userVideoViewPosition_.height() * topRatio));
		displayRect.right = (int)(userVideoViewPosition_.left + (userVideoViewPosition_.width() * rightRatio));
		displayRect.bottom = (int)(userVideoViewPosition_.top + (userVideoViewPosition_.height() * bottomRatio));

		return displayRect;
	}

	/**
	 * Returns 0 when the session lookup finds no user at the mapped point.
	 */
	public long getCurrentPositionUserCode(Point position) {
		Point mpsPoint = convertScreenPointToMPSPoint(position);

		TUser user = Main.getInstance().mSessionInfo.getUserByPosition(mpsPoint);
		if (user == null) return 0;
		return user.code();
	}

	/**
	 * The index comes straight from the session lookup, including when the mapped point is
	 * (-1,-1).
	 */
	public int getCurrentPositionLayoutIndex(Point position) {
		Point mpsPoint = convertScreenPointToMPSPoint(position);
		return Main.getInstance().mSessionInfo.getLayoutIndexByPosition(mpsPoint);
	}

	/**
	 * Handles a start/stop report. The "start" and "novideo" keys default to false when missing.
	 * "mac_start" stays null when missing, which keeps the overlay's previous MAC state.
	 */
	public void onMPSVideoStartOrStop(HashMap<String, Object> dicUserInfo) {
		boolean bPrevStartUserVideo = overlayView_.isStartUserVideo();
		boolean bPrevStartMACVideo = overlayView_.isStartMACVideo();

		Boolean start = false;
		Boolean noVideo = false;

		if (dicUserInfo.get("start") != null)  {
			start = (Boolean)dicUserInfo.get("start");
		}
		if (dicUserInfo.get("novideo") != null)	{
			noVideo = (Boolean)dicUserInfo.get("novideo");
		}

		/// mac video
		Boolean mac_start = (Boolean) dicUserInfo.get("mac_start");
		// In a contents session, a start with mac_start true resumes video decoding on both output
		// kinds, passing null; any other start pauses video. Audio decoding is paused in both
		// cases.
		if (Main.getInstance().mSessionInfo.sessionType == TypeDefine.SessionType.SessionType_Contents) {
			if (start) {
				if (mac_start != null && mac_start == true) {
					vaPlayMPS_.resumeVideoDecoding((SurfaceHolder) null);
					vaPlayMPS_.resumeVideoDecoding((SurfaceTexture) null);
					vaPlayMPS_.pauseAudioDecoding();
				} else {
					vaPlayMPS_.pauseVideoDecoding();
					vaPlayMPS_.pauseAudioDecoding();
				}
			}
		}

		// After onFinish the player exists but is stopped, so it is restarted here. If it was
		// never created, a new one is built at display size.
		if (vaPlayMPS_ == null) {
			Point dispSize = DisplayUtils.getDisplayFullSize(getContext());
			TLog.d(TAG, "initialize() dispSize.x = " + dispSize.x + " dispSize.y = " + dispSize.y);

			createVAPlayMPS(dispSize.x, dispSize.y);
			TLog.d(TAG, "onMPSVideoStartOrStop call createVAPlayMPS");
		} else {
			if (vaPlayMPS_.isVideoAudioPlayRunning() == false) {
				vaPlayMPS_.start();
				TLog.d(TAG, "onMPSVideoStartOrStop vaPlayMPS start");
			}
		}

		// The overlay gets the new user-video state and the new MAC state, or keeps the previous
		// MAC state when the key was absent. A MAC start also resets the player's last video time.
		boolean bStartUserVideo = start;
		boolean bStartMACVideo = false;
		if (mac_start != null) {
			bStartMACVideo = mac_start;
			if (mac_start) {
				vaPlayMPS_.resetLastVideoTime();
			}
		} else {
			bStartMACVideo = bPrevStartMACVideo;
		}
		overlayView_.setVideoStart(bStartUserVideo, bStartMACVideo);

		TLog.d(TAG, "onMPSVideoStartOrStop started: " + start + " novideo: " + noVideo);
		// When stopped, stop receiving the MPS video and show the logo.
		if (start) {
			// On start, receiving is restarted and enabled unless novideo is set. In an audio-only
			// session showLogo(false, noVideo) clears the logo; otherwise the first-key-frame
			// listener hides it.
			vaPlayMPS_.setRestartMPSVideoReceive();
			vaPlayMPS_.setMPSVideoReceiveStatus(!noVideo);

			TLog.d(TAG, "onMPSVideoStartOrStop() audioOnly = " + Main.getInstance().mSessionInfo.audioOnly);

			if (Main.getInstance().mSessionInfo.audioOnly) {
				showLogo(!start, noVideo);
			}
		} else {
			// On stop, receiving is turned off and showLogo(true, noVideo) shows the no-video
			// image when noVideo is set, otherwise the logo.
			vaPlayMPS_.setMPSVideoReceiveStatus(false);
			showLogo(!start, noVideo);
		}
	}

	/**
	 * Camera controls do nothing until the preview has created the capture.
	 */
	public void onChangeCamera(boolean useBackCamera) {
		if (vaCapture_ != null) {
			vaCapture_.changeCamera(useBackCamera);
		}
	}

	public void useMirrorMode(boolean mirror) {
		if (vaCapture_ != null) {
			vaCapture_.useMirrorMode(mirror);
		}
	}

	public void onChangeCameraRotation() {
		if (vaCapture_ != null) {
			vaCapture_.changeCameraRotation();
		}
	}

	/**
	 * Transparent view over the video. It draws per-user name labels and speaker frames, a
	 * full-cover logo or audio-only or no-video image, the moving-mode outline or marker, and the
	 * mic mute icon. The state setters are synchronized on the overlay.
	 */
	private class UserVideoViewOverlay extends View {
		/**
		 * Mode values: none, outline (a red frame around the video rectangle), and move (a marker
		 * bitmap at movePosition_).
		 */
		static private final int kModeNone = 0;
		static private final int kModeOutline = 1;
		static private final int kModeMove = 2;

		private boolean		drawOutline_ = false;
		private Paint		outlinePaint_ = null;

		/**
		 * Overlay bounds, used to center the cover images and place the mute icon. They start from
		 * the position and size at construction, before any layout, and are then updated by
		 * onLayout and onSizeChanged.
		 */
		private Rect		bound_ = null;

		private int			mode_ = kModeNone;

		private Point		movePosition_ = null;
		private Bitmap		bitmapMove_ = null;
		private Bitmap		bitmapOn_ = null;
		private boolean		changeBitmapState_ = false;

		private boolean		drawLogo_ = true;
		private Bitmap		bitmapLogo_ = null;
		private Paint		logoPaint_ = null;

		private boolean		audioOnly_ = false;
		private Bitmap		bitmapAudioOnly_ = null;
		private Paint		audioOnlyPaint_ = null;

		private boolean		novideo_ = false;
		private Bitmap		bitmapNoVideo_ = null;
		private Paint		noVideoPaint_ = null;

		private Paint		mCurrentSpeakerPaint = null;

		private TextPaint			mNameLabelPaint = null;
		private Paint				mNameBGPaint = null;
		private Paint.FontMetrics	mNameFontMatrics = null;

		private boolean mDisplayParticipantName = true;
		private boolean mSpeakingIndicator = true;
		/**
		 * Label geometry in pixels: labels are drawn only on regions at least 150 wide, in a
		 * 40-pixel band at the bottom of the region.
		 */
		private static final int kNameLabelInnerMargin = 15;
		private static final int kNameLabelOuterMargin = 10;
		private static final int kNameLabelHeight = 40;
		private static final int kNameLabelDrawingMinimalWidth = 150;

		/**
		 * A speaker frame is drawn only while the user's volume update is younger than this many
		 * milliseconds.
		 */
		private static final long kVolumeIndicatorShowTime = 500;

		private boolean mStartUserVideo = false;
		private boolean mStartMACVideo = false;

		public void setDisplayParticipantName(boolean displayName) {
			TLog.d(TAG, "Change display participant name : " + mDisplayParticipantName + " -> " + displayName);
			mDisplayParticipantName = displayName;
		}

		public void setSpeakingIndicator(boolean displayIndicator) {
			TLog.d(TAG, "Change speaking indicator : " + mSpeakingIndicator + " -> " + displayIndicator);
			mSpeakingIndicator = displayIndicator;
		}

		public boolean isStartUserVideo() { return mStartUserVideo; }
		public boolean isStartMACVideo() { return mStartMACVideo; }

		/**
		 * Returns where a cover bitmap is drawn, centered in bound_: at natural size when it fits,
		 * otherwise scaled to fit within 80% of bound_ both ways. Example: bound 400x300 and logo
		 * 600x200 give xOffset -100. The scales 320/600 and 240/200 are compared, the smaller one
		 * (0.533) wins, and the logo becomes 320x106.7 at 40,96.
		 */
		private RectF calcLogoRect(Bitmap bitmapLogo) {
			int xOffset = (int)((bound_.width() - bitmapLogo.getWidth()) / 2.0f);
			int yOffset = (int)((bound_.height() - bitmapLogo.getHeight()) / 2.0f);

			if (xOffset >= 0 && yOffset >= 0) {
				return new RectF(xOffset, yOffset, xOffset + bitmapLogo.getWidth(), yOffset + bitmapLogo.getHeight());
			}

			float imageWidthMargin = bound_.width() * 0.8f;
			float imageHeightMargin = bound_.height() * 0.8f;
			float imageScaleWidth = imageWidthMargin / bitmapLogo.getWidth();
			float imageScaleHeight = imageHeightMargin / bitmapLogo.getHeight();

			float imageScale;
			if (imageScaleWidth > imageScaleHeight) {
				imageScale = imageScaleHeight;
			} else {
				imageScale = imageScaleWidth;
			}

			float imageWidth = bitmapLogo.getWidth() * imageScale;
			float imageHeight = bitmapLogo.getHeight() * imageScale;

			xOffset = (int)((bound_.width() - imageWidth) / 2.0f);
			yOffset = (int)((bound_.height() - imageHeight) / 2.0f);
			return new RectF(xOffset, yOffset, xOffset + imageWidth, yOffset + imageHeight);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Labels and speaker frames are drawn only for plain user video: not audio-only, no
			// MAC video, user video started, video present, and at least one of the two features
			// turned on.
			if (!audioOnly_ && !mStartMACVideo && mStartUserVideo && !novideo_ && (mDisplayParticipantName || mSpeakingIndicator)) {
				synchronized (mOnAirMap) {
					for (Map.Entry<Long, TUser> iter : mOnAirMap.entrySet()) {
						TUser user = iter.getValue();
						if (user == null) continue;

						Rect videoPos = user.videoPos();
						// Each user's videoPos is in original-video pixels and is mapped into the
						// letterboxed rectangle before drawing.
						Rect displayPos = convertMPSRectToDisplayRect(videoPos);

						if (displayPos == null) continue;

						if (mDisplayParticipantName) {
							if (displayPos.width() >= kNameLabelDrawingMinimalWidth) {
								String name = user.displayName();
								// The name is ellipsized at the end to the region width minus 50
								// pixels.
								CharSequence maxNameString = TextUtils.ellipsize(name, mNameLabelPaint, displayPos.width() - (kNameLabelOuterMargin * 5), TextUtils.TruncateAt.END);

								// Draw BG of name label
								float top = mNameLabelPaint.getFontMetrics(mNameFontMatrics);
								// getFontMetrics returned the recommended line spacing, which
								// places the baseline that far below the label top. The background
								// spans from left+10 to left+40 plus the text width, and from
								// bottom-40 to bottom. The text starts at left+25.
								float textSize = mNameFontMatrics.descent - mNameFontMatrics.ascent;
								float bottom = (textSize) - mNameFontMatrics.descent;
								float textLength = mNameLabelPaint.measureText(maxNameString, 0, maxNameString.length());
								canvas.drawRect(displayPos.left + kNameLabelOuterMargin, displayPos.bottom - kNameLabelHeight,
										(int) (displayPos.left + kNameLabelOuterMargin + (kNameLabelOuterMargin * 1.5f) + textLength + kNameLabelInnerMargin),
										displayPos.bottom, mNameBGPaint);

								// Draw name
								canvas.drawText(maxNameString, 0, maxNameString.length(), displayPos.left + (kNameLabelOuterMargin * 2.5f), (displayPos.bottom - kNameLabelHeight) + top, mNameLabelPaint);
							}
						}

						if (mSpeakingIndicator) {
							// The yellow frame needs a nonzero volume and an update younger than
							// 500 ms, so it disappears within half a second after volume reports
							// stop.
							if (user.displayVolume() > 0 && (SystemClock.elapsedRealtime() - user.displayVolumeUpdateTime()) < kVolumeIndicatorShowTime) {
								canvas.drawRect(displayPos, mCurrentSpeakerPaint);
							}
						}
					}
				}
			}

			// Cover images follow this order. Audio-only shows the logo while it is on and video
			// is present, else the audio-only image; otherwise the no-video image; otherwise the
			// logo when drawLogo_ is set. Each first fills the canvas black, which covers anything
			// drawn above.
			if (audioOnly_) {
				if (!novideo_ && drawLogo_) {
					float imgW = bound_.width();
					float logoW = bitmapLogo_.getWidth();
					float imgH = bound_.height();
					float logoH = bitmapLogo_.getHeight();
					canvas.drawColor(0xff000000);
					canvas.drawRect(userVideoViewPosition_, logoPaint_);
					canvas.drawBitmap(bitmapLogo_, null, calcLogoRect(bitmapLogo_), null);
				} else {
					float imgW = bound_.width();
					float logoW = bitmapAudioOnly_.getWidth();
					float imgH = bound_.height();
					float logoH = bitmapAudioOnly_.getHeight();
					canvas.drawColor(0xff000000);
					canvas.drawRect(userVideoViewPosition_, logoPaint_);
					canvas.drawBitmap(bitmapAudioOnly_, null, calcLogoRect(bitmapAudioOnly_), null);
				}
			} else if (novideo_) {
				float imgW = bound_.width();
				float logoW = bitmapNoVideo_.getWidth();
				float imgH = bound_.height();
				float logoH = bitmapNoVideo_.getHeight();
				canvas.drawColor(0xff000000);
				canvas.drawRect(userVideoViewPosition_, logoPaint_);
				canvas.drawBitmap(bitmapNoVideo_, null, calcLogoRect(bitmapNoVideo_), null);
			} else if (drawLogo_) {
				float imgW = bound_.width();
				float logoW = bitmapLogo_.getWidth();
				float imgH = bound_.height();
				float logoH = bitmapLogo_.getHeight();
				canvas.drawColor(0xff000000);
				canvas.drawRect(userVideoViewPosition_, logoPaint_);
				canvas.drawBitmap(bitmapLogo_, null, calcLogoRect(bitmapLogo_), null);
			}

			// These are drawn after the cover images, so the outline and the marker stay visible
			// over a logo.
			if (mode_ == kModeOutline) {
				if (drawOutline_) {
					TLog.d(TAG, "onDraw : " + bound_.toString());
					canvas.drawRect(userVideoViewPosition_, outlinePaint_);
				}
			} else if (mode_ == kModeMove) {
				Bitmap bitmap = null;
				if (changeBitmapState_) {
					bitmap = bitmapOn_;
				} else {
					bitmap = bitmapMove_;
				}

				// The marker is centered on movePosition_ using the move bitmap's scaled size for
				// either bitmap.
				canvas.drawBitmap(bitmap, movePosition_.x - (bitmapMove_.getScaledWidth(canvas) / 2), movePosition_.y - (bitmapMove_.getScaledHeight(canvas) / 2), null);
			}

			// The mute icon sits 10 pixels in from the right of bound_ and 5 below its top, drawn
			// with the alpha that the mute timer sets.
			if (bitmapMuteIcon_ != null) {
				float width = bound_.right - bitmapMuteIcon_.getWidth() - 10;
				float height = bound_.top + 5;
				canvas.drawBitmap(bitmapMuteIcon_, width, height, paintMicMuteIcon_);
			}

			super.onDraw(canvas);
		}

		/**
		 * Loads every bitmap once: the logo from TOMMSInterfaceHelper and the others from
		 * resources. It also builds the paints, including a red 10-pixel stroke for the outline
		 * and a yellow 4-pixel stroke for speakers.
		 */
		public UserVideoViewOverlay(Context context) {
			super(context);

			bitmapMove_ = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_video_move);
			bitmapOn_ = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_video_on);

			bitmapLogo_ = TOMMSInterfaceHelper.getInstance().getLogo();
			bitmapAudioOnly_ = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_audio_only);
			bitmapNoVideo_ = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_no_video);

			bound_ = new Rect((int)getX(), (int)getY(), (int)(getX() + getWidth()), (int)(getY() + getHeight()));

			outlinePaint_ = new Paint();
			outlinePaint_.setColor(0xffff0000);
			outlinePaint_.setAlpha(255);
			outlinePaint_.setStrokeWidth(10);
			outlinePaint_.setDither(true);
			outlinePaint_.setStyle(Paint.Style.STROKE);
			outlinePaint_.setAntiAlias(true);

			logoPaint_ = new Paint();
			logoPaint_.setColor(0xff000000);
			logoPaint_.setAlpha(255);

			audioOnlyPaint_ = new Paint();
			audioOnlyPaint_.setColor(0xff00ffff);
			audioOnlyPaint_.setAlpha(255);

			noVideoPaint_ = new Paint();
			noVideoPaint_.setColor(0xff00ffff);
			noVideoPaint_.setAlpha(255);

			// Current speaker Indicator
			this.mCurrentSpeakerPaint = new Paint();
			mCurrentSpeakerPaint.setColor(Color.YELLOW);
			mCurrentSpeakerPaint.setStrokeWidth(4);
			mCurrentSpeakerPaint.setStyle(Paint.Style.STROKE);
			mCurrentSpeakerPaint.setAntiAlias(true);

			mNameLabelPaint = new TextPaint();
			mNameLabelPaint.setColor(Color.WHITE);
			mNameLabelPaint.setStyle(Paint.Style.FILL);
			mNameLabelPaint.setAntiAlias(true);
			mNameLabelPaint.setTextSize(28);
			mNameLabelPaint.setTextAlign(Paint.Align.LEFT);
			mNameLabelPaint.setLinearText(true);

			mNameBGPaint = new Paint();
			mNameBGPaint.setColor(Color.DKGRAY);
			// An alpha of 102 out of 255 makes the label background about 40% opaque.
			mNameBGPaint.setAlpha(102);
			mNameFontMatrics = new Paint.FontMetrics();
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			// The bounds come from onLayout's parent-relative coordinates and are only rewritten
			// when the layout actually changed.
			if (!changed) return;

			synchronized (bound_) {
				bound_.left = left;
				bound_.right = right;
				bound_.top = top;
				bound_.bottom = bottom;

				TLog.d(TAG, "onLayout : " + bound_.toString());
			}
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			synchronized (bound_) {
				// A size change keeps left and top and moves only the right and bottom edges.
				bound_.right = bound_.left + w;
				bound_.bottom = bound_.top + h;

				TLog.d(TAG, "onSizeChanged : " + bound_.toString());
			}
		}

		public synchronized void enterMovingMode() {
			drawOutline_ = true;
			mode_ = kModeOutline;
		}

		public synchronized void leaveMovingMode() {
			drawOutline_ = false;
			mode_ = kModeNone;
		}

		public synchronized void enterUserMovingMode(Point position) {
			mode_ = kModeMove;
			movePosition_ = position;
		}

		public synchronized void leaveUserMovingMode() {
			mode_ = kModeNone;
		}

		public synchronized void updateUserMovingMode(boolean changeBitmapState, Point position) {
			changeBitmapState_ = changeBitmapState;
			movePosition_ = position;
		}

		/**
		 * Showing the logo also drops any moving mode, so no outline or marker is drawn over it.
		 */
		public synchronized void showLogo(boolean show, boolean novideo) {
			TLog.d(TAG, "## overlay show logo : " + show);

			drawLogo_ = show;
			novideo_ = novideo;
			if (show) leaveMovingMode();
		}

		public synchronized void setAudioOnly(boolean audioOnly) {
			audioOnly_ = audioOnly;
		}

		public synchronized void setVideoStart(boolean bStartUserVideo, boolean bStartMACVideo) {
			mStartUserVideo = bStartUserVideo;
			mStartMACVideo = bStartMACVideo;
		}
	}

	/**
	 * Receives media events from Main. Each call forwards to the player or the capture and does
	 * nothing when that object is missing.
	 */
	private Main.TFXSessionCtrlMediaProcDelegate mediaProcDelegate_ = new Main.TFXSessionCtrlMediaProcDelegate() {
		@Override
		public void setEncodingInfo(EncodingInfo sessionEncodingInfo) {
		}

		@Override
		public void changeAudioTransferNetwork(boolean isMobileNetwork) {
			if (vaPlayMPS_ != null) {
				vaPlayMPS_.changeAudioTransferNetwork(isMobileNetwork);
			}
		}

		// Audio-only reaches only the capture here; the overlay's audio-only drawing is set
		// separately through UserVideoView.setAudioOnly.
		@Override
		public void setAudioOnly(boolean audioOnly) {
			if (vaCapture_ == null) return;
			vaCapture_.setAudioOnly(audioOnly);
		}

		@Override
		public void procMediaVideoFromMPS(TPacket tPacket) throws Exception {
			if (vaPlayMPS_ != null) {
				vaPlayMPS_.ProcMediaVideoFromMPS(tPacket);
			}
		}
		@Override
		public void procMediaAudioFromMPS(TPacket tPacket) throws Exception {
			if (vaPlayMPS_ != null) {
				vaPlayMPS_.ProcMediaAudioFromMPS(tPacket);
			}
		}

		// Same behaviour as UserVideoView.enableStream, including posting message 11 before the
		// capture check.
		@Override
		public void enableStream(boolean video, boolean audio) {
			TLog.d(TAG, "enableStream video : " + video + " audio : " + audio);

			if (video || audio) {
				Main.getInstance().postMessage(11, 0);
			}

			if (vaCapture_ == null) return;
			vaCapture_.enableStream(video, audio);
		}

		@Override
		public void setOriginalVideoSize(int width, int height) {
			TLog.d(TAG, "setOriginalVideoSize width : " + width + " / height : " + height);

			// A new original size changes the letterbox, so recentering is scheduled even when no
			// player exists.
			if (vaPlayMPS_ != null) vaPlayMPS_.setOriginalVideoSize(width, height);

			changeViewPosition();
		}

		@Override
		public int readFrameCountAndReset() {
			if (vaPlayMPS_ != null) {
				return vaPlayMPS_.readFrameCountAndReset();
			}

			return 0;
		}

		@Override
		public void procStreamAudio(TPacket tPacket) throws Exception {
			if (vaPlayMPS_ != null) {
				vaPlayMPS_.procStreamAudio(tPacket);
			}
		}

		@Override
		public void startMACAudioStream(byte codec, int samplesPerSec, byte bitsPerSample, byte channels) {
			if (vaPlayMPS_ != null) {
				vaPlayMPS_.startMACAudioStream(codec, samplesPerSec, bitsPerSample, channels);
			}
		}

		@Override
		public void stopMACAudioStream() {
			if (vaPlayMPS_ != null) {
				vaPlayMPS_.stopMACAudioStream();
			}
		}

		@Override
		public void setMACAudioVolume(float volume) {
			if (vaPlayMPS_ != null) {
				vaPlayMPS_.setMACAudioVolume(volume);
			}
		}

		@Override
		public void shouldReceiveNoUserVoicePlayback(boolean shouldReceive) {
			if (vaPlayMPS_ != null) {
				vaPlayMPS_.setNoUserVoicePlayback(shouldReceive);
			}
		}

		@Override
		public void shouldUpdateUserVolumes(HashMap<Long, Byte> volumes) {
			// A null or empty map changes nothing. Keys missing from mOnAirMap are ignored, and
			// users without an entry keep their old volume. Updates hold the mOnAirMap lock, the
			// same lock onDraw takes.
			if (volumes == null) return;
			if (volumes.size() == 0) return;

			synchronized (mOnAirMap) {
				for (Map.Entry<Long, TUser> iter : mOnAirMap.entrySet()) {
					Byte newVolume = volumes.get(iter.getKey());
					if (newVolume == null) continue;

					iter.getValue().setDisplayVolume(newVolume);
				}
			}
		}
	};

	/**
	 * Snapshot of the session's on-air users that the overlay draws from, guarded by its own
	 * monitor. The layout update and volume updates write it, and onDraw reads it.
	 */
	public final TreeMap<Long, TUser>	mOnAirMap = new TreeMap<Long, TUser>();

	/**
	 * Replaces the snapshot by clearing it and copying the session list. The mOnAirMap lock is
	 * taken first and the session list's lock second. An overlay redraw is then requested through
	 * handler_.
	 */
	public void onReceiveSessionCtrlDidUpdateVideoLayoutInfo() {
		synchronized (mOnAirMap) {
			mOnAirMap.clear();

			synchronized (Main.getInstance().mSessionInfo.mMapOnAirList) {
				mOnAirMap.putAll(Main.getInstance().mSessionInfo.mMapOnAirList);
			}
		}

		Message message = new Message();
		message.what = kOverlayViewInvalidateMessage;
		handler_.sendMessage(message);
	}

	/**
	 * Starts the blinking mute icon; a second call while the timer runs does nothing. The bitmap
	 * is decoded only when it is not already loaded.
	 */
	public void startShowMicMute() {
		TLog.d(TAG, " startShowMicMute()");

		if (micMuteTimer_ != null) return;

		if (bitmapMuteIcon_ == null) {
			bitmapMuteIcon_ = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mic_mute);
		}

		micMuteIconAlpha_ = 0;
		micMuteIconAlphaInc_ = 10;

		paintMicMuteIcon_ = new Paint();

		micMuteTimer_ = new Timer();
		micMuteTimer_.schedule(new TimerTask() {
			@Override
			public void run() {
				// Alpha rises by 10 every 500 ms from 0 to 100 (5 s), then falls and rises by 5
				// (10 s each way). With a cap of 100 out of 255, the icon is at most about 39%
				// opaque.
				micMuteIconAlpha_ += micMuteIconAlphaInc_;
				if (micMuteIconAlpha_ >= 100) {
					micMuteIconAlpha_ = 100;
					micMuteIconAlphaInc_ = -5;
				}

				if (micMuteIconAlpha_ <= 0) {
					micMuteIconAlpha_ = 0;
					micMuteIconAlphaInc_ = 5;
				}

				// The paint is read into a local because stopShowMicMute can null the field
				// meanwhile; setAlpha is skipped in that case.
				Paint paint = paintMicMuteIcon_;
				if (paint != null) paint.setAlpha(micMuteIconAlpha_);

				Message message = new Message();
				message.what = kOverlayViewInvalidateMessage;
				handler_.sendMessage(message);
			}
		}, 0, 500);
	}

	/**
	 * Does nothing when no timer runs. Clearing the bitmap stops onDraw from drawing the icon, and
	 * the final message redraws without it.
	 */
	public void stopShowMicMute() {
		if (micMuteTimer_ == null) return;

		if (bitmapMuteIcon_ != null) bitmapMuteIcon_ = null;
		paintMicMuteIcon_ = null;

		micMuteTimer_.cancel();
		micMuteTimer_ = null;

		Message message = new Message();
		message.what = kOverlayViewInvalidateMessage;
		handler_.sendMessage(message);
	}

	public void setMute(boolean mute) {
		if (vaPlayMPS_ != null) {
			vaPlayMPS_.setMute(mute);
		}
	}

	public void setGain(float gain) {
		if (vaPlayMPS_ != null) {
			vaPlayMPS_.setGain(gain);
		}
	}

	/**
	 * Changes only overlay drawing; the capture learns about audio-only through the media
	 * delegate.
	 */
	public void setAudioOnly(boolean audioOnly) {
		TLog.d(TAG, "[DEVELOP] setAudioOnly() ## set audio only : " + audioOnly);
		overlayView_.setAudioOnly(audioOnly);

		// draw logo
		Message message = new Message();
		message.what = kOverlayViewInvalidateMessage;
		handler_.sendMessage(message);
	}

	public void zoomIn() {
		if (vaCapture_ != null) vaCapture_.zoomCamera(true);
	}

	public void zoomOut() {
		if (vaCapture_ != null) vaCapture_.zoomCamera(false);
	}

	/**
	 * The mute animation is stopped only when a capture exists.
	 */
	public void pauseVideoView() {
		if (vaPlayMPS_ != null) vaPlayMPS_.pauseVideoDecoding();
		if (vaCapture_ != null) {
			vaCapture_.pauseVideoCapture();

			stopShowMicMute();
		}
	}

	/**
	 * Resumes decoding with null for both output kinds and resumes capture. It then matches the
	 * mute icon to the local user's current mute state.
	 */
	public void resumeVideoView() {
		if (vaPlayMPS_ != null) {
			vaPlayMPS_.resumeVideoDecoding((SurfaceHolder) null);
			vaPlayMPS_.resumeVideoDecoding((SurfaceTexture) null);
		}

		if (vaCapture_ != null) {
			vaCapture_.resumeVideoCapture();
		}

		//paintMicMuteIcon 관련
		if (Main.getInstance().mSessionInfo.myInfo.micMute()) {
			startShowMicMute();
		} else {
			stopShowMicMute();
		}
	}

	public void pauseAudioCapture() {
		if (vaCapture_ != null) {
			TLog.d(TAG, " pauseAudioCapture()");
			vaCapture_.pauseAudioCapture();
		}
	}

	public void resumeAudioCapture() {
		if (vaCapture_ != null) {
			TLog.d(TAG, " resumeAudioCapture()");
			vaCapture_.resumeAudioCapture();
		}
	}

	public void pauseAudioDecoding() {
		if (vaPlayMPS_ != null) {
			TLog.d(TAG, " pauseAudioDecoding()");
			vaPlayMPS_.pauseAudioDecoding();
		}
	}

	public void resumeAudioDecoding() {
		if (vaPlayMPS_ != null) {
			TLog.d(TAG, " resumeAudioDecoding()");
			vaPlayMPS_.resumeAudioDecoding();
		}
	}

	public void setUsbCtrlBlock(USBMonitor.UsbControlBlock ctrlBlock) {
		if (vaCapture_ != null) vaCapture_.setUsbCtrlBlock(ctrlBlock);
	}

	/**
	 * Writes vrMode into the session info, shows the TextureView in place of the SurfaceView when
	 * true and the reverse when false, then informs the player. Without segmentation psySegView_
	 * is null, so true hides the video view with nothing in its place.
	 */
	public void setVRMode(boolean isVR) {
		TLog.d(TAG, "setVRMode() videoLayout : " + Main.getInstance().mSessionInfo.videoLayout + " videoFrameMod : " + (int) Main.getInstance().mSessionInfo.videoFrameMode);
		TLog.d(TAG, "setVRMode() vrMode : " + Main.getInstance().mSessionInfo.vrMode + " value : " + isVR);

		Main.getInstance().mSessionInfo.vrMode = isVR;

		// In VR mode, hide videoView and show psySegView.
		if (isVR) {
			videoView_.setVisibility(GONE);
			if (psySegView_ != null) {
				psySegView_.setVisibility(VISIBLE);
			}
		}
		else {
			videoView_.setVisibility(VISIBLE);
			if (psySegView_ != null) {
				psySegView_.setVisibility(GONE);
			}
		}

		if (vaPlayMPS_ != null) {
			vaPlayMPS_.setVRMode(isVR);
		}
	}

	/**
	 * Without segmentation it restores the last user frame in normal view mode and leaves the
	 * session's vrMode untouched. With segmentation, a videoLayout of 100 selects the segmentation
	 * frame, and setVRMode follows in both branches.
	 */
	public void setVRModeLayout() {
		if (!TPreset.use2DSegmentation()) {
			setFrame(userVideoViewLastPosition);
			videoView_.setVisibility(VISIBLE);
			if (psySegView_ != null) {
				psySegView_.setVisibility(GONE);
			}
		} else {
			boolean openVRScreen = Main.getInstance().mSessionInfo.videoLayout == 100L;
			if (openVRScreen) {
				// Switch to psySegBoard.
				if (psySegView_ != null) {
					setFrame(psySegVideoViewLastPosition);
				}
			} else {
				// Back to set frame
				setFrame(userVideoViewLastPosition);
			}

			setVRMode(openVRScreen);
		}
	}

	/**
	 * Restarts outgoing media only while video is capturing. It disables both streams, blocks the
	 * calling thread for one second, then enables both.
	 */
	public void onChangeBackgroundSubtraction() {
		// reset media streaming
		if (vaCapture_ != null && vaCapture_.isVideoCapturing()) {
			vaCapture_.enableStream(false, false);

			try {
				Thread.sleep(1000L);
			} catch (Exception e) {

			}

			vaCapture_.enableStream(true, true);
		}
	}

	/**
	 * Sets the flag and requests a redraw through handler_, so any thread can call it.
	 */
	public void setDisplayParticipantName(Boolean display) {
		if (overlayView_ != null) {
			overlayView_.setDisplayParticipantName(display);
		}

		Message message = new Message();
		message.what = kOverlayViewInvalidateMessage;
		handler_.sendMessage(message);
	}

	/**
	 * Same pattern as setDisplayParticipantName, for the speaker frame.
	 */
	public void setSpeakingIndicator(Boolean display) {
		if (overlayView_ != null) {
			overlayView_.setSpeakingIndicator(display);
		}

		Message message = new Message();
		message.what = kOverlayViewInvalidateMessage;
		handler_.sendMessage(message);
	}
}
