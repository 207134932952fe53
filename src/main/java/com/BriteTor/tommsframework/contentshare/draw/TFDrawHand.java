/*
 * Pointer marker: a hand bitmap drawn at the start point, with a small bar in the user's color
 * along its lower edge. The payload is the shared header, the start point as two ints and the user
 * code narrowed to an int, and readFrom reads back the point. The fill paint takes the color, and
 * the outline paint draws a black hairline around the bar.
 */
package com.BriteTor.tommsframework.contentshare.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.R;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.util.ByteBuffer;

import java.io.FileOutputStream;

public class TFDrawHand extends TFDraw
{
    private static final String TAG = "TFDrawHand";

    private Paint mPaintOutLine = new Paint();

    public static TFDrawHand create(int color)
    {
        TFDrawHand draw = new TFDrawHand();
        draw.setColor(color);
        draw.createPaint();
        return draw;
    }

    public static TFDrawHand create(ByteBuffer data)
    {
        TFDrawHand draw = new TFDrawHand(data);
        return draw;
    }

    private TFDrawHand()
    {
        super(kTFXDrawShapeHand);
        // Fluor is off and the brush is fixed at 1; only the color varies between markers.
        mFluor = false;
        mBrushSize = 1;
    }

    private TFDrawHand(ByteBuffer data)
    {
        super(kTFXDrawShapeHand);

        readFrom(data);
    }

    public ByteBuffer makeData()
    {
        ByteBuffer buffer = new ByteBuffer(512);
        ByteBuffer header = super.makeHeaderWithSync(false, false);
        buffer.Write(header.GetData(), 0, header.getCurrentWriteIndex());

        buffer.Write(mStartPoint.x);
        buffer.Write(mStartPoint.y);
        // The cast keeps only the low 32 bits of the user code.
        buffer.Write((int)mUserCode);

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
        } catch (Exception e)
        {
            TLog.e(TAG, "TFDrawHand::readFrom fail.", e);
        }
        return createPaint();
    }

    public boolean createPaint()
    {
        super.createPaint();

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        mPaint.setAlpha(0xFF);

        mPaintOutLine.setStyle(Paint.Style.STROKE);
        mPaintOutLine.setARGB(255, 0, 0, 0);
        // Width 0 is Android's hairline, one pixel wide at any scale.
        mPaintOutLine.setStrokeWidth(0);
        mPaintOutLine.setAntiAlias(true);
        return true;
    }

    public void draw(Canvas canvas, double scale)
    {
        float left = (float) (mStartPoint.x / scale);
        float top = (float) (mStartPoint.y / scale);

        // The bitmap is decoded from resources on each draw call, and only its position is scaled,
        // not its size.
        Bitmap bitmap = BitmapFactory.decodeResource(Main.getInstance().getResources(), R.drawable.draw_hand);
        canvas.drawBitmap(bitmap, left, top, null);

        // The bar is 9 pixels tall, ends 2 above the bitmap's bottom, and is inset 5 on the left
        // and 2 on the right. Example: a 40 by 50 bitmap at (10,20) gives the bar (15,59)-(48,68).
        RectF rect = new RectF(left + 5, top + bitmap.getHeight() - 2 - 9, bitmap.getWidth() - 7 + (left + 5), top + bitmap.getHeight() - 2);
        canvas.drawRect(rect, mPaint);
        canvas.drawRect(rect, mPaintOutLine);
    }

    public boolean isValid()
    {
        return true;
    }

    public void sendTo(long userCode, boolean showBG)
    {
    }
}
