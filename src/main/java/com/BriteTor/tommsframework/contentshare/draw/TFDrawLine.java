/*
 * A straight-line drawing item that writes its arrow flag and two endpoints after the base header,
 * and parses them back in the same order. create(color, lineSize, isFluor) builds a new line with
 * a style, while create(ByteBuffer) fills one from received or saved bytes and then builds its
 * paint. draw scales both endpoints by a ratio and strokes a round-capped line with that paint.
 */
package com.BriteTor.tommsframework.contentshare.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.ByteBuffer;

import java.io.FileOutputStream;

public class TFDrawLine extends TFDraw {
private static final String TAG = "TFDrawLine";
	
	/**
	 * Stored and sent as one byte only; draw never reads it.
	 */
	private boolean mArrow = false;
	
	private TFDrawLine() {
		super(2);
	}
	
	private TFDrawLine(ByteBuffer data) {
		super(2);
		
		// Parsing runs inside the constructor, after field initializers, so the new object is
		// fully read and has its paint before create returns it.
		readFrom(data);
	}
	
	public static TFDrawLine create(int color, int lineSize, boolean isFluor) {
		TFDrawLine drawInfo = new TFDrawLine();
		
		drawInfo.setColor(color);
		drawInfo.setBrushSize(lineSize);
		drawInfo.setFluor(isFluor);
		
		return drawInfo;
	}
	
	public static TFDrawLine create(ByteBuffer data) {
		TFDrawLine drawInfo = new TFDrawLine(data);
		
		return drawInfo;
	}
	
	@Override
	public ByteBuffer makeData() {
		ByteBuffer data = new ByteBuffer(512);

		ByteBuffer header = super.makeHeaderWithSync(false, false);
		data.Write(header.GetData(), 0, header.getCurrentWriteIndex());
		
		// readFrom treats only the byte value 1 as true, so any other value reads back as no
		// arrow.
		data.Write((byte) (mArrow ? 1:0));
		
		// Coordinates follow in the order start x, start y, end x, end y, which readFrom reads
		// back with GetDWORD; both sides must keep this order.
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
			mArrow = (data.GetByte() == 1);
			int x = (int) data.GetDWORD();
			int y = (int) data.GetDWORD();
			mStartPoint = new Point(x, y);
			
			x = (int) data.GetDWORD();
			y = (int) data.GetDWORD();
			mEndPoint = new Point(x, y);
		}catch (Exception e) {
			TLog.e(TAG, "TFDrawLine::readFrom fail.", e);
		}
		
		boolean result = createPaint();
		
		return result;
	}	
	
	@Override
	protected boolean createPaint() {
		super.createPaint();
		
		this.mPaint.setStyle(Paint.Style.STROKE);
		this.mPaint.setColor(mColor);
		this.mPaint.setAntiAlias(true);
		// setAlpha comes after setColor, so it overrides the colour's own alpha: fluorescent lines
		// draw at 127 of 255, about half opacity.
		this.mPaint.setAlpha( mFluor ? 127 : 255 );
		this.mPaint.setStrokeCap(Paint.Cap.ROUND);
		
		this.mPaint.setStrokeWidth(mBrushSize);
		
		this.mPaint.setDither(true);
		
		return true;
	}
	
	@Override
	public void draw(Canvas canvas, double ratio) {	
		// Stored coordinates are divided by ratio to reach canvas units; with ratio 2, a start
		// point of (400, 300) is drawn at (200, 150).
		canvas.drawLine(  (float) ( mStartPoint.x / ratio ),			   				  (float) ( mStartPoint.y / ratio ),
				 		  (float) ( mEndPoint.x / ratio ), 	  							  (float) ( mEndPoint.y / ratio ), 
				 		  this.mPaint);		
	}
	
	public void sendTo(long clientID, boolean forMe) {
	}
	
	@Override
	public boolean isValid() {
		return true;
	}
}
