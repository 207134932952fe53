/*
 * Ellipse inscribed in the box between the start and end points, optionally filled. Its payload is
 * the shared header followed by the four box coordinates as ints, and readFrom reads them back in
 * that order before rebuilding both paints. Drawing strokes the border with mPaintOutLine and,
 * when fill is on, fills an inner oval with mPaint.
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

public class TFDrawCircle extends TFDraw
{
    private static final String TAG = "TFDrawCircle";

    /**
     * Stroke paint for the border, while mPaint is turned into the fill paint.
     */
    private Paint   mPaintOutLine = new Paint();

    private TFDrawCircle()
    {
        super(kTFXDrawShapeCircle);
    }

    private TFDrawCircle(ByteBuffer data)
    {
        super(kTFXDrawShapeCircle);

        readFrom(data);
    }

    public static TFDrawCircle create(int color, int brushSize, boolean fluor)
    {
        TFDrawCircle draw = new TFDrawCircle();
        draw.setColor(color);
        draw.setBrushSize(brushSize);
        draw.setFluor(fluor);
        return draw;
    }

    public static TFDrawCircle create(ByteBuffer data)
    {
        TFDrawCircle draw = new TFDrawCircle(data);
        return draw;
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
            TLog.e(TAG, "TFDrawCircle::readFrom fail.", e);
        }
        return createPaint();
    }

    protected boolean createPaint()
    {
        super.createPaint();

        // Turns the base stroke paint into a fill paint for the interior.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        mPaint.setAntiAlias(true);
        if (mFluor)
        {
            mPaint.setAlpha(128);
        } else
        {
            mPaint.setAlpha(0xFF);
        }

        mPaintOutLine.setStyle(Paint.Style.STROKE);
        if (mFill)
        {
            // With fill on, the border takes each channel scaled by 0.8 so it stands apart from
            // the fill; the default orange (255,136,0) becomes (204,108,0). Its fluor alpha is
            // 178, about 70 percent.
            int darkerColor = Color.argb(255, (int) (Color.red(mColor) * 0.8), (int) (Color.green(mColor) * 0.8), (int) (Color.blue(mColor) * 0.8));
            mPaintOutLine.setColor(darkerColor);
            if (mFluor)
            {
                mPaintOutLine.setAlpha(178); // 70%
            } else
            {
                mPaintOutLine.setAlpha(0xFF);
            }
        } else
        {
            mPaintOutLine.setColor(mColor);
            if (mFluor)
            {
                mPaintOutLine.setAlpha(128);
            } else
            {
                mPaintOutLine.setAlpha(0xFF);
            }
        }
        mPaintOutLine.setStrokeWidth(mBrushSize);
        mPaintOutLine.setAntiAlias(true);
        return true;
    }

    public void draw(Canvas canvas, double scale)
    {
        // The border uses the full box, divided by the scale.
        RectF rect = new RectF((float) (mStartPoint.x / scale), (float) (mStartPoint.y / scale), (float) (mEndPoint.x / scale), (float) (mEndPoint.y / scale));
        canvas.drawOval(rect, mPaintOutLine);
        if (mFill)
        {
            // The fill oval is inset by half the brush so it sits inside the stroke. Example:
            // brush 6, box (10,20)-(110,80), scale 2 gives the border (5,10,55,40) and the fill
            // (6.5,11.5,53.5,38.5).
            int halfBS = mBrushSize / 2;
            rect = new RectF((float) ((mStartPoint.x + halfBS) / scale), (float) ((mStartPoint.y + halfBS) / scale), (float) ((mEndPoint.x - halfBS) / scale), (float) ((mEndPoint.y - halfBS) / scale));
            canvas.drawOval(rect, mPaint);
        }
    }

    public boolean isValid()
    {
        return true;
    }

    public void sendTo(long userCode, boolean showBG)
    {
    }
}
