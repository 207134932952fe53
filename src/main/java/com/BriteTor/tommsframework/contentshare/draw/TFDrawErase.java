/*
 * Erase region: a rectangle between the start and end points that is cleared when drawn. The
 * payload is the shared header and the four box coordinates as ints, read back in the same order.
 * Its paint uses the CLEAR transfer mode, so draw sets each pixel inside the scaled box to
 * transparent instead of painting a color.
 */
package com.BriteTor.tommsframework.contentshare.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.ByteBuffer;

import java.io.FileOutputStream;

public class TFDrawErase extends TFDraw
{
    private static final String TAG = "TFDrawErase";

    public static TFDrawErase create()
    {
        TFDrawErase draw = new TFDrawErase();
        return draw;
    }

    public static TFDrawErase create(ByteBuffer data)
    {
        TFDrawErase draw = new TFDrawErase(data);
        return draw;
    }

    /**
     * The clear paint ignores color and brush, so neutral values are set; a parsed erase takes
     * them from the header instead.
     */
    private TFDrawErase()
    {
        super(kTFXDrawShapeErase);
        mColor = 0;
        mFluor = false;
        mBrushSize = 1;
    }

    private TFDrawErase(ByteBuffer data)
    {
        super(kTFXDrawShapeErase);

        readFrom(data);
    }

    public ByteBuffer makeData()
    {
        ByteBuffer buffer = new ByteBuffer(512);
        ByteBuffer header = super.makeHeaderWithSync(false, false);
        buffer.Write(header.GetData(), 0, header.getCurrentWriteIndex());

        buffer.Write(mStartPoint.x);
        buffer.Write(mStartPoint.y);
        buffer.Write(mEndPoint.x);
        buffer.Write(mEndPoint.y);

        return buffer;
    }

    public void saveTo(FileOutputStream fileStream)
    {
        if (fileStream == null)
        {
            return;
        }
        super.saveTo(fileStream, makeData());
    }

    protected boolean readFrom(ByteBuffer data)
    {
        super.readFrom(data);

        try
        {
            int x = (int) data.GetDWORD();
            int y = (int) data.GetDWORD();
            mStartPoint = new Point(x, y);
            x = (int) data.GetDWORD();
            y = (int) data.GetDWORD();
            mEndPoint = new Point(x, y);
        } catch (Exception e)
        {
            TLog.e(TAG, "TFDrawErase::readFrom fail.", e);
        }
        return createPaint();
    }

    protected boolean createPaint()
    {
        super.createPaint();

        // Full alpha and fill style make the whole rectangle clear, not just its outline.
        mPaint.setAlpha(0xFF);
        mPaint.setStrokeWidth(mBrushSize);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        // CLEAR writes transparent pixels whatever the paint's color.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return true;
    }

    public void draw(Canvas canvas, double scale)
    {
        RectF rect = new RectF((float) (mStartPoint.x / scale), (float) (mStartPoint.y / scale), (float) (mEndPoint.x / scale), (float) (mEndPoint.y / scale));
        // Unlike the other shapes, this has no validity check; isValid is always true.
        canvas.drawRect(rect, mPaint);
    }

    public boolean isValid()
    {
        return true;
    }

    public void sendTo(long userCode, boolean showBG)
    {
    }
}
