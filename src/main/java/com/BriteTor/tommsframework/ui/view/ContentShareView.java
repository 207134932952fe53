package com.BriteTor.tommsframework.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.R;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.TPacket;
import com.BriteTor.tommsframework.contentshare.ContentInfo;
import com.BriteTor.tommsframework.contentshare.ContentManager;
import com.BriteTor.tommsframework.contentshare.draw.TFDraw;
import com.BriteTor.tommsframework.contentshare.draw.TFDrawFactory;
import com.BriteTor.tommsframework.contentshare.view.TFXContentBaseView;
import com.BriteTor.tommsframework.contentshare.view.TFXPollingView;
import com.BriteTor.tommsframework.contentshare.view.TFXWebURLView;
import com.BriteTor.tommsframework.contentshare.view.TFXWhiteBoardView;
import com.BriteTor.tommsframework.data.TUser;
import com.BriteTor.tommsframework.util.BitsByWORD;
import com.BriteTor.tommsframework.util.ByteBuffer;

import java.util.HashMap;

/**
 * Shows the open content in the content layer. It makes the child that fits the content type (a
 * whiteboard for images and documents, a poll, a web page) and passes drawing, touch and authority
 * events on to it. Only the whiteboard draws.
 */
public class ContentShareView extends FrameLayout {
	private static final String TAG = "ContentShareView";

	private static final int kDrawColorOrange = TFDraw.kTFXDrawDefaultColor;
	private static final int kDrawColorRed = Color.rgb(0xCC, 0x00, 0x00);
	private static final int kDrawColorGreen = Color.rgb(0x00, 0x99, 0x00);
	private static final int kDrawColorPurple = Color.rgb(0x88, 0x00, 0xCC);

	private ViewGroup contentLayer_ = null;
	private TFXContentBaseView contentView_ = null;
	private TFXWhiteBoardView whiteBoardView_ = null;
	private TFXPollingView pollingView_ = null;

	public ContentShareView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.tommsframework_layout_main_content, this, true);
		contentLayer_ = (ViewGroup) findViewById(R.id.main_content);
	}

	public void initialize(long contentID, long fileID) {
		ContentInfo info = Main.getInstance().getContentManager().getContentByID(contentID);
		if (info == null) {
			TLog.e(TAG, "initialize() no content " + contentID);
			return;
		}

		byte type = info.contentType();
		if (type == ContentInfo.TFXContentTypePolling) {
			pollingView_ = new TFXPollingView(getContext());
			contentView_ = pollingView_;
		} else if (type == ContentInfo.TFXContentTypeWebURL) {
			contentView_ = new TFXWebURLView(getContext());
		} else if (type != ContentInfo.TFXContentTypeMovie) {
			whiteBoardView_ = new TFXWhiteBoardView(getContext());
			contentView_ = whiteBoardView_;
		}
		// Received polls go to the poll on show, and to nothing once other content replaces it.
		Main.getInstance().setPollingReceiver(pollingView_);

		if (contentView_ == null) return;

		contentView_.initialize(contentID, fileID);

		if (contentView_ instanceof TFXWebURLView) {
			TFXWebURLView webView = (TFXWebURLView) contentView_;
			if (webView.readFromFile(ContentManager.getContentFilePath(contentID, fileID, false))) {
				webView.addWebView(webView.getWebURL());
			}
		}

		contentLayer_.addView(contentView_);
	}

	public boolean supportDrawing() {
		return (whiteBoardView_ != null);
	}

	public boolean enableDrawing() {
		return (whiteBoardView_ != null) && whiteBoardView_.enableDrawing();
	}

	public void setEnableDrawing(boolean enableDrawing) {
		if (whiteBoardView_ != null) whiteBoardView_.setEnableDrawing(enableDrawing);
	}

	public void changeDrawColor(int color) {
		if (whiteBoardView_ != null) whiteBoardView_.changeDrawColor(color);
	}

	public void changeDrawMethod(int method) {
		if (whiteBoardView_ != null) whiteBoardView_.changeDrawMethod(method);
	}

	public void changeLineThick(int thick) {
		if (whiteBoardView_ != null) whiteBoardView_.changeLineThick(thick);
	}

	public void saveAnnotation() {
		if (whiteBoardView_ != null) whiteBoardView_.saveAnnotation();
	}

	public boolean onTouchEventProc(MotionEvent event) {
		if (whiteBoardView_ == null) return false;
		return whiteBoardView_.onTouchEventProc(event);
	}

	/**
	 * Draw menu choice: shape (hand or pen), colour and thickness are applied and kept in the own
	 * user's draw settings, so the next content opens with them; delete all clears every drawing
	 * here and on the others; finish ends drawing.
	 */
	public void onDrawMenuSelect(int viewId) {
		if (whiteBoardView_ == null) return;

		TUser myInfo = Main.getInstance().mSessionInfo.myInfo;

		if (viewId == R.id.btn_draw_menu_hand) {
			changeDrawMethod(TFDraw.kTFXDrawShapeHand);
			myInfo.setDrawMethod(TFDraw.kTFXDrawShapeHand);
		} else if (viewId == R.id.btn_draw_menu_pen) {
			changeDrawMethod(TFDraw.kTFXDrawShapeCurve);
			myInfo.setDrawMethod(TFDraw.kTFXDrawShapeCurve);
		} else if (viewId == R.id.btn_draw_menu_color_orange) {
			setDrawColor(kDrawColorOrange);
		} else if (viewId == R.id.btn_draw_menu_color_red) {
			setDrawColor(kDrawColorRed);
		} else if (viewId == R.id.btn_draw_menu_color_green) {
			setDrawColor(kDrawColorGreen);
		} else if (viewId == R.id.btn_draw_menu_color_purple) {
			setDrawColor(kDrawColorPurple);
		} else if (viewId == R.id.btn_draw_menu_thick_1) {
			setLineThick(1);
		} else if (viewId == R.id.btn_draw_menu_thick_3) {
			setLineThick(3);
		} else if (viewId == R.id.btn_draw_menu_thick_5) {
			setLineThick(5);
		} else if (viewId == R.id.btn_draw_menu_thick_9) {
			setLineThick(9);
		} else if (viewId == R.id.btn_draw_menu_delete_all) {
			whiteBoardView_.deleteAllAnnotation(true);
			whiteBoardView_.redrawAnnotation();
			Main.getInstance().eraseAllAnnotation();
		} else if (viewId == R.id.btn_draw_menu_finish) {
			whiteBoardView_.drawEnd();
		}
	}

	private void setDrawColor(int color) {
		changeDrawColor(color);
		Main.getInstance().mSessionInfo.setMyColor(color);
	}

	private void setLineThick(int thick) {
		changeLineThick(thick);
		Main.getInstance().mSessionInfo.myInfo.setDrawLineThick(thick);
	}

	/**
	 * A drawing from another user: "sender" is the user code, "buffer" the packet with its read
	 * position at the draw record.
	 */
	@SuppressWarnings("unchecked")
	public void onReceiveDrawData(Object param) {
		if (whiteBoardView_ == null) return;

		HashMap<String, Object> map = (HashMap<String, Object>) param;
		TPacket packet = (TPacket) map.get("buffer");

		try {
			byte[] data = new byte[(int) packet.GetLeftReadableBufferLength()];
			packet.readBytes(data);
			ByteBuffer bb = new ByteBuffer(data);

			// As in ContentManager.readAnnotations: the low 4 bits of the reversed option word are
			// the shape, and the factory reads the record from the option word on.
			int type = BitsByWORD.Get(bb.getWORDReverse(), 0, 4);
			bb.skipRead(-2);
			TFDraw draw = TFDrawFactory.createDraw(type, bb);
			if (draw == null) return;

			// The code was narrowed to int for the message; hands are kept per user code.
			draw.setUserCode(((Integer) map.get("sender")) & 0xFFFFFFFFL);
			whiteBoardView_.addAnnotation(draw);
			if (type == TFDraw.kTFXDrawShapeHand) whiteBoardView_.adjustScrollPosition(draw);
			whiteBoardView_.redrawAnnotation();
		} catch (Exception e) {
			TLog.e(TAG, "onReceiveDrawData() error", e);
		}
	}

	public void onReceiveDrawClear() {
		if (whiteBoardView_ == null) return;

		whiteBoardView_.deleteAllAnnotation(true);
		whiteBoardView_.redrawAnnotation();
	}

	/**
	 * A user who is no longer allowed to draw stops drawing; the poll updates its buttons.
	 */
	public void onChangeAuthority(long userKey, long oldAuthority, long newAuthority) {
		if ((whiteBoardView_ != null) && !Main.getInstance().mSessionInfo.isDrawableUser()) {
			whiteBoardView_.setEnableDrawing(false);
		}

		if (pollingView_ != null) pollingView_.onChangeAuthority(userKey, oldAuthority, newAuthority);
	}
}
