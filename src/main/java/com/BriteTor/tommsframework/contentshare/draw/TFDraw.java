/*
 * Base type for the shared-drawing shapes. It holds the common style (type code, color, fluor
 * flag, brush size, fill) and the start and end points, and it builds the header that every
 * shape's byte payload begins with. Subclasses override makeData to append their geometry after
 * makeHeaderWithSync, and readFrom to parse their fields after super.readFrom. They also override
 * createPaint, draw and isValid for rendering. saveTo wraps a payload in a marked, length-prefixed
 * record, and no field in the payload is labelled, so writing and reading must keep the same field
 * order.
 */
package com.BriteTor.tommsframework.contentshare.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.BitsByWORD;
import com.BriteTor.tommsframework.util.ByteBuffer;
import com.BriteTor.tommsframework.util.COLOR_REF;

import java.io.FileOutputStream;

public class TFDraw
{
    private static final String TAG = "TFDraw";

    public static final int kTFXDrawDefaultColor = Color.rgb(0xFF, 0x88, 0x00);

    /**
     * Shape codes kept in mType; TFDrawFactory builds objects for codes 1 to 7 and returns null
     * for the rest.
     */
    public static final int kTFXDrawShapeNone = -1;
    public static final int kTFXDrawShapeCurve = 1;
    public static final int kTFXDrawShapeLine = 2;
    public static final int kTFXDrawShapeRect = 3;
    public static final int kTFXDrawShapeCircle = 4;
    public static final int kTFXDrawShapeErase = 5;
    public static final int kTFXDrawShapeHand = 6;
    public static final int kTFXDrawShapeText = 7;
    public static final int kTFXDrawShapeArrow = 8;

    public static final int kTFXDrawShapeViewNameTag = 0x000C;
    public static final int kTFXDrawShapeViewMode = 0x000D;
    public static final int kTFXDrawShapeRotate = 0x000F;

    /**
     * Marker that saveTo writes at the front of each saved record.
     */
    public static final int TFX_DRAW_SAVE_HEADER = 0x7856341F;

    public static final int kTFXDrawDefaultShape = kTFXDrawShapeCurve;
    public static final int kTFXDrawDefaultBrushSize = 3;

    /**
     * Set once by the constructor; readFrom leaves it alone, so a parsed shape keeps the type of
     * the subclass that read it.
     */
    protected int mType = kTFXDrawShapeNone;
    protected int mColor = kTFXDrawDefaultColor;
    protected boolean mFluor = false;
    protected int mBrushSize = kTFXDrawDefaultBrushSize;
    protected boolean mFill = false;

    /**
     * Unscaled coordinates; draw methods divide them by the scale they receive. The setters keep
     * the caller's Point object itself, so later changes to that object show through.
     */
    protected Point mStartPoint = new Point(0, 0);
    protected Point mEndPoint = new Point(0, 0);

    protected long mUserCode = 0;
    protected String mName = "";

    /**
     * Shared paint that createPaint rebuilds from the style fields; it must run again after the
     * color, brush or fluor changes.
     */
    protected Paint mPaint = new Paint();

    public TFDraw(int type)
    {
        mType = type;
    }

    public int type()
    {
        return mType;
    }

    public void setColor(int color)
    {
        mColor = color;
    }

    public int color()
    {
        return mColor;
    }

    public void setFluor(boolean fluor)
    {
        mFluor = fluor;
    }

    public boolean fluor()
    {
        return mFluor;
    }

    public void setBrushSize(int size)
    {
        mBrushSize = size;
    }

    public int brushSize()
    {
        return mBrushSize;
    }

    public void setFill(boolean fill)
    {
        mFill = fill;
    }

    public boolean fill()
    {
        return mFill;
    }

    public void setStartPoint(Point pt)
    {
        mStartPoint = pt;
    }

    public Point startPoint()
    {
        return mStartPoint;
    }

    public void setEndPoint(Point pt)
    {
        mEndPoint = pt;
    }

    public Point endPoint()
    {
        return mEndPoint;
    }

    public void setUserCode(long id)
    {
        mUserCode = id;
    }

    public long userCode()
    {
        return mUserCode;
    }

    public void setUserName(String name)
    {
        mName = name;
    }

    public String userName()
    {
        return mName;
    }

    /**
     * Debug text; codes outside 1 to 8 print as Unknown, and the color prints as full ARGB hex, so
     * the default color gives ffff8800.
     */
    public String describe()
    {
        String strType = "Unknown";
        if (mType == TFDraw.kTFXDrawShapeCurve)
        {
            strType = "Curve";
        } else if (mType == TFDraw.kTFXDrawShapeLine)
        {
            strType = "Line";
        } else if (mType == TFDraw.kTFXDrawShapeRect)
        {
            strType = "Rect";
        } else if (mType == TFDraw.kTFXDrawShapeCircle)
        {
            strType = "Circle";
        } else if (mType == TFDraw.kTFXDrawShapeErase)
        {
            strType = "Erase";
        } else if (mType == TFDraw.kTFXDrawShapeHand)
        {
            strType = "Hand";
        } else if (mType == TFDraw.kTFXDrawShapeText)
        {
            strType = "Text";
        } else if (mType == TFDraw.kTFXDrawShapeArrow)
        {
            strType = "Arrow";
        }
        String strColor = Integer.toHexString(mColor);
        return "Draw type : " + strType + " color : " + strColor + " brushSize : " + mBrushSize + "{" + mStartPoint.x + ", " + mStartPoint.y + "}" + " - {" + mEndPoint.x + ", " + mEndPoint.y + "}" + " - " + mName;
    }

    protected boolean createPaint()
    {
        if (mPaint == null)
        {
            return false;
        }
        mPaint.setColor(mColor);
        // setColor also replaces the alpha, so the alpha must be set after it; fluor gives 127,
        // about half transparent.
        if (mFluor)
        {
            mPaint.setAlpha(127);
        } else
        {
            mPaint.setAlpha(0xFF);
        }
        mPaint.setStrokeWidth(mBrushSize);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        return true;
    }

    public boolean isValid()
    {
        return false;
    }


    public void draw(Canvas canvas, double scale)
    {
    }

    public ByteBuffer makeData()
    {
        return null;
    }

    /**
     * Packs the style into one option word, each field at the given bit offset and width: type in
     * bits 0-3, background flag 4, wrap flag 5, fluor 6, brush size in six bits from 7, fill 13.
     * Example: a curve (1) with both flags on, brush 3 and no fill gives 1 + 16 + 32 + 3*128 =
     * 433, hex 1b1.
     */
    public int makeHeaderOption(boolean isWrapString, boolean isShowBackground)
    {
        int val = 0;
        val = BitsByWORD.Set(val, 0, 4, mType);
        val = BitsByWORD.Set(val, 4, 1, isShowBackground ? 1 : 0);
        val = BitsByWORD.Set(val, 5, 1, isWrapString ? 1 : 0);
        val = BitsByWORD.Set(val, 6, 1, mFluor ? 1 : 0);
        val = BitsByWORD.Set(val, 7, 6, mBrushSize);
        val = BitsByWORD.Set(val, 13, 1, mFill ? 1 : 0);
        return val;
    }

    public ByteBuffer makeHeaderWithSync(boolean isWrapString, boolean isShowBackground)
    {
        ByteBuffer buffer = new ByteBuffer(512);
        TLog.d(TAG, ">>>> makeHeaderWithSync : " + Integer.toHexString(makeHeaderOption(isWrapString, isShowBackground)));
        // Header order is option word, color, then user name; readFrom reads them back in this
        // order, with getWORDReverse pairing this reversed write.
        buffer.WriteReverse((short) makeHeaderOption(isWrapString, isShowBackground));
        buffer.Write(COLOR_REF.FromAndroidColor(mColor));
        Main.getInstance().writeCSSEncStringW(mName, buffer, true);
        return buffer;
    }

    public void saveTo(FileOutputStream fileStream)
    {

    }

    /**
     * Record layout: the 4-byte marker, a 2-byte payload length, then the payload bytes. Write
     * errors are logged and not passed to the caller.
     */
    protected void saveTo(FileOutputStream fileStream, ByteBuffer data)
    {
        ByteBuffer buffer = new ByteBuffer(4 + 2 + data.getCurrentWriteIndex() + 4);
        buffer.Write(TFX_DRAW_SAVE_HEADER);
        buffer.Write((short) data.getCurrentWriteIndex());
        buffer.Write(data.GetData(), 0, data.getCurrentWriteIndex());

        try
        {
            fileStream.write(buffer.GetData(), 0, buffer.getCurrentWriteIndex());
        } catch (Exception e)
        {
            TLog.e(TAG, "TFDraw::saveTo() Error : " + e.toString());
        }
    }

    protected boolean readFrom(ByteBuffer data)
    {
        try
        {
            int drawOption = data.getWORDReverse();
            // Only the fluor, brush and fill bits are restored; the type, background and wrap bits
            // are skipped.
            mFluor = ((BitsByWORD.Get(drawOption, 6, 1) == 1) ? true : false);
            mBrushSize = BitsByWORD.Get(drawOption, 7, 6);
            mFill = ((BitsByWORD.Get(drawOption, 13, 1) == 1) ? true : false);

            mColor = COLOR_REF.ToAndroidColor(data.GetDWORD());
            mName = Main.getInstance().readCSSEncStringW(data);
        } catch (Exception e)
        {
            // Parsing stops at the first failing read, so later fields keep their earlier values;
            // the result is true on every path, and a failure shows only in the log.
            TLog.e(TAG, "TFDraw::readFrom error.", e);
            return true;
        }
        return true;
    }
}
