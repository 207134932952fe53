/*
 * A text-box drawing item that writes, after the header, the box corners, an empty font name, a
 * flag word holding bold, italic, underline and font size, eight reserved bytes, then the text.
 * readFrom reads the same fields in the same order, discarding the font name and reserved bytes.
 * draw can paint the box white when mFill is set, then wraps the text to the box width with a
 * StaticLayout placed at the box's top-left corner. The stroke colour and the paint are separate:
 * mColor colours the text, while mPaint always paints the background white.
 */
package com.BriteTor.tommsframework.contentshare.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.BitsByWORD;
import com.BriteTor.tommsframework.util.ByteBuffer;

import java.io.FileOutputStream;

public class TFDrawText extends TFDraw {
	private static final String TAG = "TFDrawText";
	
	private String mText = "";
	
	private int mFontSize = 10;
	private boolean mIsBold = false;
	private boolean mIsItalic = false;
	private boolean mIsUnderline = false;
	
	private TFDrawText() {
		super(7);
	}
	
	private TFDrawText(ByteBuffer data) {
		super(7);
		
		readFrom(data);
	}
	
	/**
	 * Sets fields directly with a fixed brush size of 1 and builds no paint; only readFrom calls
	 * createPaint here.
	 */
	private TFDrawText(String CSSEncString, int fontSize, boolean isBold, boolean isItalic, boolean isUnderline, int color, boolean isFluor) {
		super(7);

		mColor = color;
		mFluor = isFluor;
		mBrushSize = 1;
		
		mText = CSSEncString;
		mFontSize = fontSize;
		mIsBold = isBold;
		mIsItalic = isItalic;
		mIsUnderline = isUnderline;
	}
	
	public static TFDrawText create() {
		TFDrawText drawInfo = new TFDrawText();
		
		return drawInfo;
	}
	
	public static TFDrawText create(String CSSEncString, int fontSize, boolean isBold, boolean isItalic, boolean isUnderline, int color, boolean isFluor) {
		TFDrawText drawInfo = new TFDrawText(CSSEncString, fontSize, isBold, isItalic, isUnderline, color, isFluor);
		
		return drawInfo;
	}
	
	public static TFDrawText create(String CSSEncString) {
		// Defaults are size 12, no styling and colour 0, which as an Android ARGB int is fully
		// transparent black.
		TFDrawText drawInfo = new TFDrawText(CSSEncString, 12, false, false, false, 0, false);
		
		return drawInfo;	
	}
	
	public static TFDrawText create(ByteBuffer data) {
		TFDrawText drawInfo = new TFDrawText(data);
		
		return drawInfo;
	}
	
	@Override
	public ByteBuffer makeData() {
		ByteBuffer data = new ByteBuffer(512);

		ByteBuffer header = super.makeHeaderWithSync(false, false);
		data.Write(header.GetData(), 0, header.getCurrentWriteIndex());

		data.Write(mStartPoint.x);
		data.Write(mStartPoint.y);
		data.Write(mEndPoint.x);
		data.Write(mEndPoint.y);
		
		//폰트이름 쓰기
		Main.getInstance().writeCSSEncStringW("", data, true);
		
		//기본속성 쓰기
		short flag = 0;
		// Bit 0 holds bold, bit 1 italic and bit 2 underline, each 1 when set; readFrom tests each
		// for exactly 1.
		flag = (short) BitsByWORD.Set(flag, 0, 1, mIsBold ? 1:0);
		flag = (short) BitsByWORD.Set(flag, 1, 1, mIsItalic ? 1:0);
		flag = (short) BitsByWORD.Set(flag, 2, 1, mIsUnderline ? 1:0);
		// Font size takes bits 3 to 10 of the flag word. readFrom adds 8 on the way back, so the
		// size is stored less 8 and a size of 12 is written as 4.
		flag = (short) BitsByWORD.Set(flag, 3, 8, mFontSize - 8);
		
	    // Written with WriteReverse and read back with getWORDReverse, so both sides must keep the
	    // same byte order.
	    data.WriteReverse(flag);
	    
	    //reserved 8
	    byte[] resevRed = new byte[8];
	    // A fresh byte array is all zero, so the reserved block is eight zero bytes, which
	    // readFrom skips.
	    data.Write(resevRed, 0, resevRed.length);
	    
		//디스크립션 쓰기
		Main.getInstance().writeCSSEncStringW(mText, data, true);
		
		return data;
	}
	
	@Override
	public String describe() {
		// Adds the text so log lines show what a text item holds.
		return super.describe() + " " + mText;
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
			
			//폰트이름 (읽고 버림)
			Main.getInstance().readCSSEncStringW(data);
			
			//기본속성
		    int flag = data.getWORDReverse();
		    // The field is 8 bits wide and readFrom adds 8, so only sizes from 8 to 263 can come
		    // back unchanged.
		    mIsBold = BitsByWORD.Get(flag, 0, 1) == 1;
		    mIsItalic = BitsByWORD.Get(flag, 1, 1) == 1;
		    mIsUnderline = BitsByWORD.Get(flag, 2, 1) == 1;
		    mFontSize = BitsByWORD.Get(flag, 3, 8) + 8;
		    
		    //reserved 64
		    byte[] resevRed = new byte[8];
		    // Reading the eight reserved bytes keeps the reader aligned to the text string that
		    // follows.
		    data.GetBytes(resevRed);
		    
			//디스크립션
			mText = Main.getInstance().readCSSEncStringW(data);
			
		}catch (Exception e) {
			TLog.e(TAG, "TFDrawText::readFrom fail.", e);
		}
		
		boolean result = createPaint();
		
		return result;
	}
	
	@Override
	protected boolean createPaint() {
		super.createPaint();
		
		this.mPaint.setStyle(Paint.Style.FILL);
		// mPaint is only the box background and is always white; the text colour comes from mColor
		// on the TextPaint in draw.
		this.mPaint.setColor( Color.WHITE );
		this.mPaint.setStrokeWidth(1.0f);
		this.mPaint.setAntiAlias(true);
		// Fluorescent mode makes the white background about half transparent.
		this.mPaint.setAlpha( mFluor ? 127 : 255 );
	
		return true;
	}

	@Override
	public void draw(Canvas canvas, double ratio) {
		RectF rect = new RectF(	(float) ( mStartPoint.x / ratio ),			   (float) ( mStartPoint.y / ratio ),
								(float) ( mEndPoint.x / ratio ),			   (float) ( mEndPoint.y / ratio ) ); 
		
		if( mFill ) {
			canvas.drawRect(rect, this.mPaint);
		}
		
		canvas.save();
		
		// A new TextPaint is made on each draw, and mFontSize is not divided by ratio, unlike the
		// box corners.
		TextPaint textPaint = new TextPaint();
		
		textPaint.setTextSize(mFontSize);
		textPaint.setColor(mColor);

		// The wrap width is the box width in canvas units: corners at x 100 and 300 with ratio 2
		// give a width of 100. The layout height is not limited to the box, so long text runs past
		// its bottom.
		StaticLayout layout = new StaticLayout(mText,textPaint,(int)rect.width(),Layout.Alignment.ALIGN_NORMAL,1,1,false);
		
		canvas.save();
		// Moving the origin to the box's top-left lets the layout draw at its own (0, 0).
		canvas.translate(rect.left,rect.top);
		layout.draw(canvas);
		canvas.restore();
	}	
			
	@Override
	public boolean isValid() {
		return true;
	}

	public void sendTo(long clientID, boolean forMe) {
	}
}
