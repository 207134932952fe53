/*
 * A rectangle drawing item with the same byte layout as the line but no arrow byte: a header, then
 * start and end corners. It keeps two paints, a stroke paint for the border and the base mPaint
 * for the inside. draw always strokes the border and, when mFill is set, fills a rectangle inset
 * by half the brush width so the fill meets the inner edge of the stroke. readFrom must run
 * createPaint after parsing so both paints match the loaded colour, fill and fluorescent state.
 */
package com.BriteTor.tommsframework.contentshare.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.ByteBuffer;

import java.io.FileOutputStream;

public class TFDrawRect extends TFDraw {
	private static final String TAG = "TFDrawRect";
	
	/**
	 * Initialized at declaration, so it already exists when the constructor's readFrom calls
	 * createPaint.
	 */
	private Paint mPaintOutLine = new Paint();
	
	private TFDrawRect() {
		super(3);
	}
	
	private TFDrawRect(ByteBuffer data) {
		super(3);
		
		readFrom(data);
	}
	
	public static TFDrawRect create(int color, int lineSize, boolean isFluor) {
		TFDrawRect drawInfo = new TFDrawRect();
		
		drawInfo.setColor(color);
		drawInfo.setBrushSize(lineSize);
		drawInfo.setFluor(isFluor);
		
		return drawInfo;
	}

	public static TFDrawRect create(ByteBuffer data) {
		TFDrawRect drawInfo = new TFDrawRect(data);
		
		return drawInfo;
	}
	
	@Override
	public ByteBuffer makeData() {
		ByteBuffer data = new ByteBuffer(512);
	
		ByteBuffer header = super.makeHeaderWithSync(false, false);
		data.Write(header.GetData(), 0, header.getCurrentWriteIndex());
		
		// Four ints after the header and nothing else; readFrom expects exactly this sequence.
		data.Write(mStartPoint.x);
		data.Write(mStartPoint.y);
		data.Write(mEndPoint.x);
		data.Write(mEndPoint.y);
		
		return data;
	}

	@Override
	public void saveTo(FileOutputStream fos) {
		if( fos == null ) {
			return;
		}
		
		super.saveTo(fos, makeData());
	}
	
	@Override
	protected boolean readFrom(ByteBuffer data)  {
		super.readFrom(data);
		
		try {
			int x = (int) data.GetDWORD();
			int y = (int) data.GetDWORD();
			mStartPoint = new Point(x, y);
			
			x = (int) data.GetDWORD();
			y = (int) data.GetDWORD();
			mEndPoint = new Point(x, y);
		}catch (Exception e) {
			TLog.e(TAG, "TFDrawRect::readFrom fail.", e);
		}
		
		boolean result = createPaint();
		
		return result;
	}
	
	@Override
	protected boolean createPaint() {
		super.createPaint();
		
		// mPaint is used only for the inner fill in draw, never for the border.
		this.mPaint.setStyle(Paint.Style.FILL);
		this.mPaint.setColor(mColor);
		this.mPaint.setAntiAlias(true);
		this.mPaint.setAlpha( mFluor ? 128 : 255 );
		
		mPaintOutLine.setStyle(Paint.Style.STROKE);
		if( this.mFill ) {	
			// Fill 상태에서 아웃라인 컬러는 RECT COLOR에 명암만 줄여진 동일 색상의 comfortable한 컬러 사용 
			mPaintOutLine.setColor( Color.argb(0xFF, (int)(0.8*Color.red(mColor)), (int)(0.8*Color.green(mColor)), (int)(0.8*Color.blue(mColor)) ) );
			// With a fill, a fluorescent border stays more opaque (178) than the fill (128), so
			// the edge remains visible.
			mPaintOutLine.setAlpha( mFluor ? 178 : 255 );
		}
		else {
			mPaintOutLine.setColor(mColor);	
			mPaintOutLine.setAlpha( mFluor ? 128 : 255 );
		}
		// The stroke is centred on the rectangle edge, so half the brush width lies inside the
		// box.
		mPaintOutLine.setStrokeWidth(mBrushSize);
		mPaintOutLine.setAntiAlias(true);
	
		return true;
	}
	
	@Override
	public void draw(Canvas canvas, double ratio) {
		RectF rect = new RectF(	(float) ( mStartPoint.x / ratio ),			   (float) ( mStartPoint.y / ratio ),
								(float) ( mEndPoint.x / ratio ),			   (float) ( mEndPoint.y / ratio ) ); 
		
		// The border is drawn first, and the inset fill is drawn on top when filling is on.
		canvas.drawRect(rect, mPaintOutLine);
		
		if( this.mFill ) {
			// Integer half of the brush size in source units, applied before dividing by ratio:
			// brush 10 with corners (100, 100) and (300, 200) gives a fill from (105, 105) to
			// (295, 195).
			int w = (int) (mBrushSize/2);
			rect = new RectF(	(float) ( (mStartPoint.x + w) / ratio ),			   (float) ( (mStartPoint.y + w) / ratio ),
								(float) ( (mEndPoint.x - w) / ratio ),			   (float) ( (mEndPoint.y - w) / ratio ) ); 

			canvas.drawRect(rect, this.mPaint);
		}
	}	
		
	@Override
	public boolean isValid() {
		return true;
	}

	public void sendTo(long clientID, boolean forMe) {
	}
}
