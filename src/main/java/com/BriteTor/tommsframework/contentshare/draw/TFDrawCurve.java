/*
 * Freehand stroke built from a growing list of points. addPoint takes touch points one at a time,
 * and its first call also sets up the paint and the start point. draw rebuilds a scaled polyline
 * from the list on each call, with rounded joins and caps. The payload is the shared header, then
 * a 16-bit point count and 16-bit x,y pairs. readFrom replays those pairs through addPoint, so a
 * parsed curve reaches the same state as a drawn one.
 */
package com.BriteTor.tommsframework.contentshare.draw;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.ByteBuffer;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class TFDrawCurve extends TFDraw
{
    private static final String TAG = "TFDrawCurve";

    /**
     * Unscaled points in drawing order; draw and makeData both work from this list.
     */
    private ArrayList<Point> mPoints = new ArrayList<Point>();
    /**
     * Tracks the points in unscaled coordinates as they arrive; draw and makeData use mPoints
     * instead.
     */
    private Path mPath = new Path();
    private Point mPreviousPoint;
    private Point mPreviousPreviousPoint;

    private TFDrawCurve()
    {
        super(kTFXDrawShapeCurve);
    }

    private TFDrawCurve(ByteBuffer data)
    {
        super(kTFXDrawShapeCurve);

        readFrom(data);
    }

    public static TFDrawCurve create(int color, int brushSize, boolean fluor)
    {
        TFDrawCurve draw = new TFDrawCurve();
        draw.setColor(color);
        draw.setBrushSize(brushSize);
        draw.setFluor(fluor);
        return draw;
    }

    public static TFDrawCurve create(ByteBuffer data)
    {
        TFDrawCurve draw = new TFDrawCurve(data);
        return draw;
    }

    public ByteBuffer makeData()
    {
        ByteBuffer buffer = new ByteBuffer(8192);

        ByteBuffer header = super.makeHeaderWithSync(true, true);
        buffer.Write(header.GetData(), 0, header.getCurrentWriteIndex());

        // Count and coordinates are cast to short, so only values from -32768 to 32767 survive a
        // round trip.
        buffer.Write((short) mPoints.size());
        for (Point pt : mPoints)
        {
            buffer.Write((short) pt.x);
            buffer.Write((short) pt.y);
        }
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
            // The count is read as an unsigned word and the coordinates as signed shorts, matching
            // the casts in makeData.
            int count = data.GetWORD();
            for (int i = 0; i < count; i++)
            {
                Point pt = new Point();
                pt.x = data.GetShort();
                pt.y = data.GetShort();
                addPoint(pt);
            }
        } catch (Exception e)
        {
            TLog.e(TAG, "TFDrawCurve::readFrom fail.", e);
        }
        return createPaint();
    }

    public void draw(Canvas canvas, double scale)
    {
        if (!isValid())
        {
            return;
        }
        Path path = makePath(scale);
        if (path != null)
        {
            canvas.drawPath(path, mPaint);
        }
    }

    /**
     * Returns null when there are no points; the first point starts the path and each later one
     * adds a straight segment.
     */
    private Path makePath(double scale)
    {
        Path path = null;

        for (Point pt : mPoints)
        {
            if (path == null)
            {
                path = new Path();
                path.moveTo((float) (pt.x / scale), (float) (pt.y / scale));
            } else
            {
                path.lineTo((float) (pt.x / scale), (float) (pt.y / scale));
            }
        }
        return path;
    }

    protected boolean createPaint()
    {
        if (mPaint == null)
        {
            return false;
        }
        mPaint.setColor(mColor);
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
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Rounds the corners between segments with a radius of 10, smoothing the polyline.
        mPaint.setPathEffect(new CornerPathEffect(10));
        mPaint.setAntiAlias(true);
        return true;
    }

    public void addPoint(Point point)
    {
        // On the first point, the paint is set up and the start, end and previous points all
        // become this point; it is still appended and joined below, which gives a zero-length
        // first segment.
        if (mPoints.size() == 0)
        {
            createPaint();

            mPreviousPoint = point;
            mStartPoint = point;
            mEndPoint = point;
            mPath.moveTo(point.x, point.y);
        }
        mPoints.add(point);

        // Shifts the history: after points A, B, C, the previous-previous point is A, the previous
        // is B and the end is C.
        mPreviousPreviousPoint = mPreviousPoint;
        mPreviousPoint = mEndPoint;
        mEndPoint = point;
        mPath.lineTo(point.x, point.y);
    }

    public boolean isValid()
    {
        if (mPath == null)
        {
            return false;
        }
        // A single point gives no visible segment, so at least two are required.
        if (mPoints.size() < 2)
        {
            return false;
        }
        return true;
    }

    public void sendTo(long userCode, boolean showBG)
    {
    }
}
