/*
 * Shows a content image with pan and pinch zoom and lets the user draw annotation shapes and hand
 * marks over it. initialize loads the saved annotations and the image, which is decrypted to a
 * temporary file first when encrypted and then rotated by the sum of base and annotation rotation.
 * The first onLayout after that computes the zoom range and a fitted matrix and renders the
 * annotations. Both the content bitmap and a same-sized transparent annotation bitmap are drawn
 * through matrix_. Touches go either to drawing (shapes built from down, move and up, converted by
 * SPtoLP, then stored and sent) or to scrolling and zooming, which matrixTurning clamps.
 */
package com.BriteTor.tommsframework.contentshare.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.RescaledBitmapParam;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.contentshare.ContentFileInfo;
import com.BriteTor.tommsframework.contentshare.ContentInfo;
import com.BriteTor.tommsframework.contentshare.ContentManager;
import com.BriteTor.tommsframework.contentshare.OpenContentInfo;
import com.BriteTor.tommsframework.contentshare.draw.TFDraw;
import com.BriteTor.tommsframework.contentshare.draw.TFDrawCurve;
import com.BriteTor.tommsframework.contentshare.draw.TFDrawFactory;
import com.BriteTor.tommsframework.crypt.seed.SeedxCrypt;
import com.BriteTor.tommsframework.util.Functions;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class TFXWhiteBoardView extends TFXContentBaseView {
	private static final String TAG = "TFXWhiteBoardView";
	private static final boolean D = false;

	/**
	 * Minimum distance in view pixels from the down point before a shape is created.
	 */
	private static final float MIN_DRAW_MOVE_POINT = 6;

	private static final int kTFXWhiteBoardGestureModeNone = 0;
	private static final int kTFXWhiteBoardGestureModeDrag = 1;
	private static final int kTFXWhiteBoardGestureModeZoom = 2;

	/**
	 * matrix_ maps bitmap pixels to view coordinates; savedMatrix_ is the snapshot taken when a
	 * gesture starts, and savedMatrix2_ is the last accepted matrix that matrixTurning falls back
	 * to.
	 */
	private Matrix matrix_ = new Matrix();
	private Matrix savedMatrix_ = new Matrix();
	private Matrix savedMatrix2_ = new Matrix();
	private int gestureMode_ = kTFXWhiteBoardGestureModeNone;
	/**
	 * start is the drag's down point, mid the pinch midpoint and oldDist the finger spacing when
	 * the pinch began.
	 */
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;

	private View baseView_;

	// whiteboard 뷰의 스케일링으로 최외곽 현재 좌표를 알아내기위해
	private boolean isInit_ = false;
	/**
	 * Zoom bounds, widened by calcZoomScaleRange so that a fit scale for the current view always
	 * falls inside them.
	 */
	private float minScale_ = 0.3f;
	private float maxScale_ = 2.0f;
	private float currentScale_ = 1.0f;
	/**
	 * Rescale rate reported by loadRescaledImageFile; SPtoLP multiplies by it and every draw call
	 * receives it, so stored annotation coordinates differ from bitmap pixels by this factor.
	 */
	private double baseScale_ = 1.0;

	/**
	 * Content bitmap after rotation; the annotation bitmap and canvas are created later with the
	 * same size so one matrix fits both.
	 */
	private Bitmap contentBitmap_ = null;
	private Canvas annotationCanvas_ = null;
	private Bitmap annotationBitmap_ = null;

	/**
	 * True only when the scaled image is larger than the view on some axis; drag moves are ignored
	 * otherwise.
	 */
	private boolean enableDragMode_ = false;
	private Paint transparentPaint_ = new Paint();

	/**
	 * Guards annotations_, mapHands_, edits of currentDraw_ and drawing into the annotation
	 * canvas.
	 */
	private final Object lockAnnotations_ = new Object();

	/**
	 * Rotations are counted in quarter turns.
	 */
	private int baseRotate_ = 0;
	private int annotationRotate_ = 0;

	/**
	 * Set by initialize from the stored annotations.
	 */
	ArrayList<TFDraw> annotations_ = null;
	/**
	 * One hand mark per user, keyed by user code; a new mark from the same user replaces the old
	 * one.
	 */
	public TreeMap<Long, TFDraw> mapHands_ = new TreeMap<Long, TFDraw>();

	/**
	 * Shape being drawn, plus the touch-down and last accepted move point in view coordinates.
	 */
	private TFDraw currentDraw_ = null;
	private PointF drawStartPoint_ = null;
	private PointF drawPreviousPoint_ = null;

	private Paint paint_ = new Paint();

	private boolean enableDrawing_ = false;

	/**
	 * Shape type passed to TFDrawFactory; 6 places a hand mark on touch down instead of drawing a
	 * shape.
	 */
	private int currentDrawShape_ = 1;
	private int currentDrawColor_ = Color.rgb(0xCC, 0x00, 0x00);
	private int currentBrushSize_ = 3;


	public TFXWhiteBoardView(Context context) {
		this(context, null, 0);
	}
	public TFXWhiteBoardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	/**
	 * Sets up a CLEAR transfer-mode paint and a black background.
	 */
	public TFXWhiteBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		transparentPaint_.setColor(getResources().getColor(android.R.color.transparent));
		transparentPaint_.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		transparentPaint_.setAntiAlias(true);

		setBackgroundColor(0xFF000000);
	}

	// -----------------------------------------------------------------------------------
	// methods
	// -----------------------------------------------------------------------------------
	synchronized public int getRotateSum() {
		// Quarter turns in total, for example base 3 plus annotation 2 gives 5 % 4 = 1.
		return (baseRotate_ + annotationRotate_) % 4;
	}

	/**
	 * Size of the rotated content bitmap, or null before one is loaded.
	 */
	synchronized public Point getContentBitmapSize() {
		if (contentBitmap_ == null)
			return null;

		Point szRet = new Point(contentBitmap_.getWidth(), contentBitmap_.getHeight());

		return szRet;
	}

	/**
	 * Maps the bitmap's full rectangle through a copy of matrix_ to get where it sits in the view;
	 * needs a loaded bitmap, because a null size would fail here.
	 */
	synchronized public RectF getContentDisplayPos() {

		Point szContent = getContentBitmapSize();

		RectF rcRet = new RectF(0, 0, szContent.x, szContent.y);
		Matrix mxCurScroll = new Matrix(matrix_);

		mxCurScroll.mapRect(rcRet);

		return rcRet;
	}

	/**
	 * Ratios of view size to image size decide the range, e.g. view 1000x800 and image 4000x2000
	 * give 0.25 and 0.4, so minScale_ becomes 0.25 and maxScale_ stays 2.0.
	 */
	public void calcZoomScaleRange() {

		if (contentBitmap_ == null)
			return;

		float vW = getWidth();
		float vH = getHeight();

		float iW = contentBitmap_.getWidth();
		float iH = contentBitmap_.getHeight();

		float scW = vW / iW;
		float scH = vH / iH;

		minScale_ = 0.3f;
		if (scW < 0.3f || scH < 0.3f)
			minScale_ = (scW > scH) ? scH : scW;

		maxScale_ = 2.0f;
		if (scW > 2.0f || scH > 2.0f)
			maxScale_ = (scW > scH) ? scW : scH;

		TLog.d(TAG, "calcZoom : v {" + vW + ", " + vH + "} / i {" + iW + ", " + iH + "} / s {" + scW + ", " + scH
				+ "} / min : " + minScale_ + " / max : " + maxScale_);
	}

	/**
	 * Returns false only when the content is not found; a failed image load is logged and still
	 * returns true, leaving contentBitmap_ unchanged.
	 */
	@Override
	public boolean	initialize( long nContentId, long nFileId )
	{
		super.initialize(nContentId, nFileId);

		ContentInfo	contentInfo = Main.getInstance().getContentManager().getContentByID( nContentId );
		if( contentInfo == null )
			return false;

		ContentFileInfo fileInfo = contentInfo.getFileByID( nFileId );

		synchronized( lockAnnotations_ ) {
			baseRotate_ = contentInfo.rotate();

			// One-element array used as an out parameter for the stored annotation rotation; when
			// it stays null, the previous rotation is kept.
			Integer	nAnnotRotate[] = new Integer[1];

			annotations_ = ContentManager.readAnnotations( fileInfo.contentID(), fileInfo.fileID(), nAnnotRotate );
			if( nAnnotRotate[0] != null )
				annotationRotate_ = nAnnotRotate[0];
		}

		// 배경 컨텐츠 이미지 로드
		try {
			// Encrypted files are decrypted into the temp folder under a name made unique by
			// elapsedRealtime, loaded, then deleted.
			String sFN = ContentManager.getContentFilePath( fileInfo.contentID(), fileInfo.fileID(), false );
			RescaledBitmapParam param;
			if( SeedxCrypt.isEncryptedFile(sFN)) {
				// 암호화된 파일은 임시 파일로 복호화하여 불러온 뒤 임시 파일을 지운다.
				String szTempPath = Main.getInstance().MakeDocFullPath( "temp" );
				File fdTemp = new File( szTempPath );
				if( !fdTemp.exists() ) {
					fdTemp.mkdirs();
				}

				String sNewFN = szTempPath+"/t"+SystemClock.elapsedRealtime()+".png";

				String szDecryptPath = Main.getInstance().decryptContentFile( sFN, sNewFN );

				param = Functions.loadRescaledImageFile(szDecryptPath);

				File tempFile = new File(szDecryptPath);
				tempFile.delete();
			}
			else {
				param = Functions.loadRescaledImageFile(sFN);
			}

			if(param != null) {
				TLog.d(TAG, "Load Image : {"+param.mnWidth+", "+param.mnHeight+"} ({"+param.mBitmap.getWidth()+", "+param.mBitmap.getHeight()+"}, scale "+param.dbRescaledRate+")" );
				baseScale_ = param.dbRescaledRate;

				contentBitmap_ = null;
				// Dropping the annotation bitmap makes redrawAnnotation recreate it at the new
				// bitmap's size.
				annotationBitmap_ = null;
				contentBitmap_ = rotateBitmap(param.mBitmap, (baseRotate_ + annotationRotate_) % 4);
				param.mBitmap = null;
			}
			else {
				TLog.e(TAG,"initialize() bmp == null, FileSize : " + Functions.GetFileSize(sFN) + ", sFN : " + sFN);
			}

		} catch (OutOfMemoryError err) {
			TLog.e(TAG, "initialize() OutOfMemoryError ", err);

		} catch(Exception ex) {
			TLog.e(TAG, "initialize() error", ex);
		}

		// Forces the next onLayout to recompute the zoom range and fitted matrix for the new
		// bitmap.
		isInit_ = false;

		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);

		// Runs once after initialize, because the view size is known only at layout; the range
		// must exist before calcScale clamps to it.
		if (isInit_ == false) {

			calcZoomScaleRange();

			long lFit = Main.getInstance().mSessionInfo.view1FitMode;
			initMatrix(calcScale(lFit));

			redrawAnnotation();

			isInit_ = true;
		}
	}

	/**
	 * Resets to a pure scale and centres the image, e.g. view 1000x800 and image 2000x1000 at 0.5
	 * give 1000x500, so translation (0,150) and no drag; the result becomes the fallback
	 * savedMatrix2_.
	 */
	public void initMatrix(float scale) {

		if (contentBitmap_ == null)
			return;

		TLog.d(TAG, "initMatrix : " + scale);

		synchronized (matrix_) {

			matrix_.reset();

			float ftVal[] = new float[9];
			matrix_.getValues(ftVal);

			float vW = getWidth();
			float vH = getHeight();

			float iW = contentBitmap_.getWidth();
			float iH = contentBitmap_.getHeight();

			TLog.d(TAG, "view : {" + vW + ", " + vH + "}");
			TLog.d(TAG, "image : {" + iW + ", " + iH + "}");

			ftVal[Matrix.MSCALE_X] = scale;
			ftVal[Matrix.MSCALE_Y] = scale;
			currentScale_ = scale;
			int sW = (int)(iW * scale);
			int sH = (int)(iH * scale);

			TLog.d(TAG, "scaleImage : {" + sW + ", " + sH + "}");

			ftVal[Matrix.MTRANS_X] = (vW - sW) / 2;
			ftVal[Matrix.MTRANS_Y] = (vH - sH) / 2;

			enableDragMode_ = ((sW > vW) || (sH > vH));

			matrix_.setValues(ftVal);
			savedMatrix2_.set(matrix_);
		}
	}

	/**
	 * A negative scale keeps the matrix's own scale, as gestures do, but restores the last
	 * accepted scale and translation when it leaves the zoom range; a non-negative scale is forced
	 * as given.
	 */
	private void matrixTurning(Matrix matrix, float scale) {

		if (contentBitmap_ == null)
			return;

		float ftVal[] = new float[9];
		matrix.getValues(ftVal);

		float ftVal2[] = new float[9];
		savedMatrix2_.getValues(ftVal2);

		if (scale < 0) {

			scale = ftVal[Matrix.MSCALE_X];
			if (scale > maxScale_ || scale < minScale_) {
				scale = ftVal2[Matrix.MSCALE_X];
				ftVal[Matrix.MSCALE_Y] = ftVal[Matrix.MSCALE_X] = scale;
				ftVal[Matrix.MTRANS_X] = ftVal2[Matrix.MTRANS_X];
				ftVal[Matrix.MTRANS_Y] = ftVal2[Matrix.MTRANS_Y];
			}
		}
		else {

			ftVal[Matrix.MSCALE_Y] = ftVal[Matrix.MSCALE_X] = scale;
		}

		currentScale_ = scale;

		float vW = getWidth();
		float vH = getHeight();

		float iW = contentBitmap_.getWidth();
		float iH = contentBitmap_.getHeight();

		TLog.d(TAG, "view : {" + vW + ", " + vH + "}");
		TLog.d(TAG, "image : {" + iW + ", " + iH + "}");

		iW *= scale;
		iH *= scale;

		TLog.d(TAG, "scaleImage : {" + iW + ", " + iH + "}");

		// An axis smaller than the view is centred; otherwise its translation is clamped to [view
		// − image, 0] so no gap shows, e.g. view 1000 and image 1500 turn 100 into 0 and −700 into
		// −500.
		if (iW < vW) {
			ftVal[Matrix.MTRANS_X] = (vW - iW) / 2;
		}
		else {
			if (ftVal[Matrix.MTRANS_X] < vW - iW)		ftVal[Matrix.MTRANS_X] = vW - iW;
			if (ftVal[Matrix.MTRANS_X] > 0)				ftVal[Matrix.MTRANS_X] = 0;
		}

		if (iH < vH) {
			ftVal[Matrix.MTRANS_Y] = (vH - iH) / 2;
		}
		else {
			if (ftVal[Matrix.MTRANS_Y] < vH - iH)		ftVal[Matrix.MTRANS_Y] = vH - iH;
			if (ftVal[Matrix.MTRANS_Y] > 0)				ftVal[Matrix.MTRANS_Y] = 0;
		}

		enableDragMode_ = ((iW > vW) || (iH > vH));

		// The clamped matrix becomes the new fallback, and the view is redrawn.
		matrix.setValues(ftVal);
		savedMatrix2_.set(matrix);

		this.invalidate();
	}

	public boolean inProgressGesture() {
		return (gestureMode_ != kTFXWhiteBoardGestureModeNone);
	}

	// -----------------------------------------------------------------------------------
	// event handling
	// -----------------------------------------------------------------------------------
	private void addHand(MotionEvent event) {

		int[] Pos = new int[2];
		this.getLocationInWindow(Pos);
		Point ptDrawAt = SPtoLP((int)(event.getX() - Pos[0]), (int)(event.getY() - Pos[1]));

		// 6 : 손 모양 표시
		TFDraw draw = TFDrawFactory.createDraw(6, currentDrawColor_, currentBrushSize_, true);
		if (draw == null)
			return;

		draw.setUserCode(Main.getInstance().mSessionInfo.myCode());
		draw.setUserName(Main.getInstance().mSessionInfo.myName());
		draw.setStartPoint(ptDrawAt);
		TLog.d(TAG, "add hand mark. " + draw.describe());

		addAnnotation(draw);
		// Sent through the DTS variant with content and file IDs of zero.
		Main.getInstance().sendMessageSubContentsDrawDataToDTS(0, (byte) 1, 0, 0, draw);
		redrawAnnotation();
	}

	/**
	 * Records the down point only if none is pending; returns false so the down is not reported as
	 * consumed.
	 */
	private boolean onTouchEventProcForDrawingTouchBegan(MotionEvent event) {
		if (currentDrawShape_ == 6) {
			addHand(event);
		}
		else {
			if (drawStartPoint_ == null) {
				int[] Pos = new int[2];
				this.getLocationInWindow(Pos);
				float x = (event.getX() - Pos[0]);
				float y = (event.getY() - Pos[1]);
				drawStartPoint_ = new PointF(x, y);
			}
		}
		return false;
	}

	private float twoPointDistance(PointF point1, PointF point2){
		float disX = point1.x - point2.x;
		float disY = point1.y - point2.y;
		float disPoint = (float)Math.sqrt( (double)(disX * disX + disY * disY));
		return disPoint;
	}

	/**
	 * Converts a view point to annotation coordinates: subtract the display origin, divide by the
	 * display-to-bitmap ratio, multiply by baseScale_. E.g. display left 100, width 500 for a
	 * 1000-wide bitmap gives ratio 0.5, so x 300 becomes 400 when baseScale_ is 1.
	 */
	public Point SPtoLP (float x, float y) {

		Point ptRet = new Point();

		int nRotate = getRotateSum();

		Point szContent = getContentBitmapSize();
		RectF rcDisplay = getContentDisplayPos();

		double nSZRc;
		int nSZCtn;

		// Odd rotations take the ratio from heights, even ones from widths; both come from the
		// same rotated bitmap.
		if(nRotate == 1 || nRotate == 3) {
			nSZRc = rcDisplay.height();
			nSZCtn = szContent.y;
		} else {
			nSZRc = rcDisplay.width();
			nSZCtn = szContent.x;
		}

		double mScale = nSZRc / nSZCtn;

		if(mScale==0) {
			mScale = 1; // 컨트롤 초기화 안된 상태인가...저배율인 경우로 -_-;; 예외처리 해 줌.
		}

		/* display bmp rect 좌표 기준으로 원본 문서 좌표로 변환하려면 화면비율 가져와서 mScale 로 나눠야 함. */

		ptRet.x = (int)((x - rcDisplay.left) / mScale * baseScale_);
		ptRet.y = (int)((y - rcDisplay.top) / mScale * baseScale_);

		return ptRet;
	}

	/**
	 * The first move beyond the threshold creates the shape with start and end points; later moves
	 * extend it.
	 */
	private boolean onTouchEventProcForDrawingTouchMove(MotionEvent event) {
		if (currentDrawShape_ == 6)
			return false;

		if (drawStartPoint_ == null)
			return false;

		int[] Pos = new int[2];
		this.getLocationInWindow(Pos);

		float x = (event.getX() - Pos[0]);
		float y = (event.getY() - Pos[1]);

		PointF point = new PointF(x, y);

		if (currentDraw_ == null) {

			float disX = twoPointDistance(drawStartPoint_, point);

			if (disX < MIN_DRAW_MOVE_POINT)
				return false;

			currentDraw_ = TFDrawFactory.createDraw(currentDrawShape_, currentDrawColor_, currentBrushSize_, true);
			if (currentDraw_ == null)
				return false;

			Point ptStart = SPtoLP(drawStartPoint_.x, drawStartPoint_.y);
			Point ptEnd = SPtoLP(point.x, point.y);

			TLog.d(TAG, "onTouchEventProcForDrawingTouchMove - startP : " + ptStart + "{" + drawStartPoint_.x + ", " + drawStartPoint_.y + "} / endP : " + ptEnd + "{" + point.x + ", " + point.y + "}");

			currentDraw_.setUserCode(Main.getInstance().mSessionInfo.myCode());
			currentDraw_.setUserName(Main.getInstance().mSessionInfo.myName());
			currentDraw_.setStartPoint(ptStart);
			currentDraw_.setEndPoint(ptEnd);

			drawPreviousPoint_ = point;
		}
		else {
			// This check measures from the down point to the previous move point, not to the new
			// one.
			float disX = twoPointDistance(drawStartPoint_, drawPreviousPoint_);
			if (disX < MIN_DRAW_MOVE_POINT)
				return false;

			drawPreviousPoint_ = point;

			synchronized( lockAnnotations_ ) {

				Point ptEnd = SPtoLP(point.x, point.y);

				// 1 : 곡선은 점을 추가하고, 나머지는 끝점을 옮긴다.
				if (currentDraw_.type() == 1)
					((TFDrawCurve)currentDraw_).addPoint(ptEnd);
				else
					currentDraw_.setEndPoint(ptEnd);
			}
		}

		redrawAnnotation();
		return true;
	}

	/**
	 * Clears the pending down point on every up, including for hand marks.
	 */
	private boolean onTouchEventProcForDrawingTouchUp(MotionEvent event) {

		drawStartPoint_ = null;

		if (currentDrawShape_ == 6)
			return false;

		if (currentDraw_ != null) {

			// Shapes the draw object reports as invalid are dropped without being sent or stored.
			if (currentDraw_.isValid() == false) {
				// 잘못된 객체인 경우 버린다.
				TLog.d(TAG, "!! invalid draw object. " + currentDraw_.describe());
				currentDraw_ = null;
				return false;
			}

			// 그리기 내용을 전송한다. OpenContent 에 해당하는 그리기 내용만 전송한다.
			OpenContentInfo openContent = Main.getInstance().mSessionInfo.getOpenContent(1);

			if (openContent != null) {
				Main.getInstance().sendMessageSubContentsDrawData(0, (byte) 1, openContent.contentID(), openContent.fileID(), currentDraw_);
			}
			addAnnotation(currentDraw_);
			currentDraw_ = null;

			redrawAnnotation();
			return true;
		}

		return false;
	}

	/**
	 * Only down, move and up are handled; other actions return false.
	 */
	private boolean onTouchEventProcForDrawing(MotionEvent event) {

		boolean bReturn = false;
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {

			case MotionEvent.ACTION_DOWN:
				bReturn = onTouchEventProcForDrawingTouchBegan(event);
				break;

			case MotionEvent.ACTION_MOVE:
				bReturn = onTouchEventProcForDrawingTouchMove(event);
				break;

			case MotionEvent.ACTION_UP:
				bReturn = onTouchEventProcForDrawingTouchUp(event);
				break;
		}

		return bReturn;
	}

	/**
	 * Each move rebuilds the matrix from the snapshot taken at down or pointer-down, so
	 * translation and scale never accumulate across events.
	 */
	private boolean onTouchEventProcForScroll(MotionEvent event) {

		boolean bAccept = false;

		try {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {

					synchronized (matrix_) {
						savedMatrix_.set(matrix_);
					}

					start.set(event.getX(), event.getY());
					gestureMode_ = kTFXWhiteBoardGestureModeDrag;
					break;
				}

				case MotionEvent.ACTION_UP: {
					super.performClick();
					gestureMode_ = kTFXWhiteBoardGestureModeNone;
					break;
				}

				case MotionEvent.ACTION_POINTER_DOWN: {
					// A second finger switches to zoom only when the fingers are more than 10
					// pixels apart, which also keeps the later division by oldDist away from zero.
					oldDist = spacing(event);
					if (oldDist > 10f) {
						synchronized (matrix_) {
							savedMatrix_.set(matrix_);
						}

						midPoint(mid, event);
						gestureMode_ = kTFXWhiteBoardGestureModeZoom;
						bAccept = true;
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_UP: {
					gestureMode_ = kTFXWhiteBoardGestureModeNone;
					break;
				}

				case MotionEvent.ACTION_MOVE: {

					if (gestureMode_ == kTFXWhiteBoardGestureModeDrag) {

						if (enableDragMode_) {
							synchronized (matrix_) {
								matrix_.set(savedMatrix_);
								matrix_.postTranslate(event.getX() - start.x, event.getY() - start.y);
							}
							bAccept = true;
						}

					} else if (gestureMode_ == kTFXWhiteBoardGestureModeZoom) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							synchronized (matrix_) {
								matrix_.set(savedMatrix_);
								float scale = newDist / oldDist;
								matrix_.postScale(scale, scale, mid.x, mid.y);
							}
							bAccept = true;
						}
					}

					break;
				}
			}

			// Accepted changes pass through matrixTurning with −1, keeping the gesture's scale but
			// enforcing range and edge clamping.
			if (bAccept) {
				synchronized (matrix_) {
					matrixTurning(matrix_, -1);
				}
			}
		}
		catch(Exception ex) {
			// 제스처 처리 중 예외는 무시한다.
		}

		return bAccept;
	}

	/**
	 * While drawing is enabled, every touch goes to drawing and none to pan or zoom.
	 */
	public boolean onTouchEventProc(MotionEvent event) {

		if (enableDrawing_)
			return onTouchEventProcForDrawing(event);

		return onTouchEventProcForScroll(event);
  	}

	/**
	 * Requires at least two pointers in the event.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}


	/**
	 * Both bitmaps use matrix_ so annotations stay aligned with the content.
	 */
	@Override
	public void onDraw(Canvas c) {

		super.onDraw(c);

		if (contentBitmap_ == null)
			return;

		c.save();

		c.drawBitmap(this.contentBitmap_, this.matrix_, paint_);

		// A local copy keeps a concurrent reset of the field from causing a null to be drawn after
		// the check.
		Bitmap annotationBitmap = this.annotationBitmap_;
		if (annotationBitmap != null)
			c.drawBitmap(annotationBitmap, this.matrix_, paint_);

		c.restore();
	}

	/**
	 * Zero quarter turns return the same bitmap instance; otherwise a new rotated bitmap is
	 * created.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap, int rotateCount) {

		TLog.d(TAG, "TFUAViewDrawManager:RotateBitmap rotate " + rotateCount);

		rotateCount %= 4;
		if (rotateCount == 0)
			return bitmap;

		Matrix mt = new Matrix();
		float rotate = 90f * rotateCount;
		mt.postRotate(rotate);
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), mt, true);
	}


	// -----------------------------------------------------------------------------------
	// annotations
	// -----------------------------------------------------------------------------------
	private boolean createCanvasForAnnotation() {

		if (contentBitmap_ == null)
			return false;

		annotationBitmap_ = null;

		int w = contentBitmap_.getWidth();
		int h = contentBitmap_.getHeight();

		try {
			annotationBitmap_ = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError err) {
			TLog.e(TAG, "createCanvasForAnnotation() OutOfMemoryError");
			return false;
		}

		if (annotationBitmap_ == null) {
			annotationBitmap_ = null;
			return false;
		}

		TLog.d(TAG, "createCanvasForAnnotation() {"+w+", "+h+"}");

		annotationBitmap_.eraseColor(Color.TRANSPARENT);
		annotationCanvas_ = new Canvas(annotationBitmap_);

		return true;
	}

	/**
	 * Clears and repaints everything: stored shapes, then hand marks, then the shape in progress
	 * on top, so the work grows with the number of annotations.
	 */
	public void redrawAnnotation() {

		if (contentBitmap_ == null)
			return;

		synchronized (lockAnnotations_) {

			try {

				if (this.annotationBitmap_ == null) {
					if (!createCanvasForAnnotation()) {
						TLog.e(TAG, "redrawAnnotation() Annotation canvas create fail.");
						return;
					}
				}

				this.annotationCanvas_.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				for (TFDraw draw : this.annotations_) {
					draw.draw(this.annotationCanvas_, baseScale_);
					TLog.d(TAG, "redrawAnnotation() draw " + draw.describe());
				}

				for (Map.Entry<Long, TFDraw> entry : mapHands_.entrySet()) {
					TFDraw draw = entry.getValue();
					draw.draw(this.annotationCanvas_, baseScale_);
				}

				TLog.i(TAG, "redrawAnnotation() draw finish...");

				if (currentDraw_ != null)
					currentDraw_.draw(this.annotationCanvas_, baseScale_);

				this.invalidate();
			}
			catch(Exception ex) {
				TLog.e(TAG, "redrawAnnotation() error : " + ex.toString());
			}
		}
	}

	/**
	 * Hand marks (type 6) go to the per-user map; everything else is appended to the list.
	 */
	public void addAnnotation(TFDraw draw) {
		synchronized (lockAnnotations_) {

			if (draw.type() == 6) {
				mapHands_.put(draw.userCode(), draw);
			}
			else {
				this.annotations_.add(draw);
			}

			TLog.i(TAG, "addAnnotation() " + draw.describe() + " add..count : " + this.annotations_.size() + ", Hand Map : " + mapHands_.size());
		}
	}

	/**
	 * Clears both stored shapes and hand marks without redrawing; callers need redrawAnnotation to
	 * update the screen.
	 */
	public void deleteAllAnnotation( boolean bClearHand ) {
		synchronized (lockAnnotations_) {
			this.annotations_.clear();
			mapHands_.clear();
		}
	}

	public boolean enableDrawing() {
		return enableDrawing_;
	}

	public void setEnableDrawing(boolean enableDrawing) {
		enableDrawing_ = enableDrawing;
	}

	synchronized public void changeDrawMethod(int methodType) {

		if (currentDrawShape_ != methodType) {

			currentDrawShape_ = methodType;
		}
	}

	synchronized public void changeDrawColor(int color) {
		currentDrawColor_ = color;
	}

	synchronized public void changeLineThick(int size) {
		currentBrushSize_ = size;
	}

	synchronized public void drawEnd() {
		setEnableDrawing(false);
	}

	/**
	 * −2 fits the width, −3 fits the height, and any other value uses the smaller ratio, all
	 * clamped to the zoom range; e.g. view 1000x800 and image 2000x1000 give 0.5, 0.8 and 0.5.
	 */
	private float calcScale(long lMode) {

		if (contentBitmap_ == null)
			return 1f;

		float vW = getWidth();
		float vH = getHeight();

		float iW = contentBitmap_.getWidth();
		float iH = contentBitmap_.getHeight();

		float scale;
		if (lMode == -2) {//-2 가로맞춤
			scale = vW / iW;
		}
		else if (lMode == -3) {//-3 세로맞춤
			scale = vH / iH;
		}
		else {//-1 일 경우에는 가로/세로 중에서 작은 값으로 계산
			scale = vW / iW;
			float scale2 = vH / iH;
			if (!(scale < scale2))
				scale = scale2;
		}

		if (scale > maxScale_)
			scale = maxScale_;
		else if (scale < minScale_)
			scale = minScale_;

		return scale;
	}

	/**
	 * 1 and 2 are fixed scales, −1 to −3 are fits, and 30 to 200 are percentages (150 gives 1.5);
	 * other modes are ignored after the base call. Fixed and percentage scales are not clamped to
	 * the zoom range.
	 */
	@Override
	public void setScaleMode( long mode ) {
		super.setScaleMode( mode );

		float scale = 1.0f;
		if( mode == 1 ) {
			scale = 1f;
		}
		else if( mode == 2 ) {
			scale = 2f;
		}
		else if( mode == -1
				|| mode == -2
				|| mode == -3 ) {
			scale = calcScale(mode);
		}
		else if( mode >= 30 && mode <= 200 ) {
			scale = (mode) / 100f;
		}
		else {
			return;
		}

		TLog.d(TAG, "setScaleMode - mode : " + mode + ", scale : " + scale);

		synchronized (matrix_) {
			matrixTurning(matrix_, scale);
		}
	}

	/**
	 * Writes the shape list with the annotation rotation as a byte; hand marks are not written.
	 */
	public void saveAnnotation() {
		synchronized (lockAnnotations_) {
			Main.getInstance().getContentManager();
			ContentManager.writeAnnotations( contentID(), fileID(), (byte)annotationRotate_, annotations_ );
		}
	}



	/**
	 * Translation applied by the last adjustScrollPosition move.
	 */
	float beforeMoveX = 0;
	float beforeMoveY = 0;
	/**
	 * Centres the view on a shape's start point when the image is zoomed past the fit scale. It
	 * moves only if the new translation differs from the last one by more than half the view, e.g.
	 * view 1000x800, point (1200,400) and scale 1.5 give (−1300,−200).
	 */
	public void adjustScrollPosition( TFDraw draw ) {
		if( !enableDragMode_ ) {
			return;
		}

		Point drawPos = draw.startPoint();

		// 이미 화면에 맞춰진 상태면 그냥 리턴
		if( currentScale_ == calcScale(-1) ) {
			return;
		}

		int posX = getWidth() / 2;
		int posY = getHeight() / 2;
		TLog.d(TAG, "adjustScrollPosition() 화면 중앙 x = " + posX + " y = " + posY);
		float computeX = posX - drawPos.x * currentScale_;
		float computeY = posY - drawPos.y * currentScale_;
		TLog.d(TAG, "adjustScrollPosition() 이동할 거리 x = " + computeX + " y = " + computeY + " currentScale_ =" + currentScale_);

		if( Math.abs(beforeMoveX - computeX) > posX
				|| Math.abs(beforeMoveY - computeY) > posY ) {
			synchronized( matrix_ ) {
				matrix_.setScale(currentScale_, currentScale_);
				matrix_.postTranslate(computeX, computeY);
				matrixTurning(matrix_, currentScale_);

				beforeMoveX = computeX;
				beforeMoveY = computeY;
			}
		}
	}
}
