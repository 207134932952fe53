/*
 * Maps a shape code to the matching TFDraw subclass, either parsing it from a payload or creating
 * a fresh one with a style. Codes with no case, such as kTFXDrawShapeArrow, kTFXDrawShapeNone and
 * the view and rotate codes, give null, so callers must check the result.
 */
package com.BriteTor.tommsframework.contentshare.draw;

import com.BriteTor.tommsframework.util.ByteBuffer;

public class TFDrawFactory
{
    /**
     * The payload must begin with the shared header; the type is taken from the argument, not read
     * from the bytes.
     */
    public static TFDraw createDraw(int type, ByteBuffer data)
    {
        TFDraw draw = null;
        switch (type)
        {
            case TFDraw.kTFXDrawShapeCurve:
                draw = TFDrawCurve.create(data);
                break;
            case TFDraw.kTFXDrawShapeLine:
                draw = TFDrawLine.create(data);
                break;
            case TFDraw.kTFXDrawShapeRect:
                draw = TFDrawRect.create(data);
                break;
            case TFDraw.kTFXDrawShapeCircle:
                draw = TFDrawCircle.create(data);
                break;
            case TFDraw.kTFXDrawShapeErase:
                draw = TFDrawErase.create(data);
                break;
            case TFDraw.kTFXDrawShapeHand:
                draw = TFDrawHand.create(data);
                break;
            case TFDraw.kTFXDrawShapeText:
                draw = TFDrawText.create(data);
                break;
        }
        return draw;
    }

    /**
     * Not every kind uses every argument: erase ignores all three, hand keeps only the color and
     * text takes none.
     */
    public static TFDraw createDraw(int type, int color, int brushSize, boolean fluor)
    {
        TFDraw draw = null;
        switch (type)
        {
            case TFDraw.kTFXDrawShapeCurve:
                draw = TFDrawCurve.create(color, brushSize, fluor);
                break;
            case TFDraw.kTFXDrawShapeLine:
                draw = TFDrawLine.create(color, brushSize, fluor);
                break;
            case TFDraw.kTFXDrawShapeRect:
                draw = TFDrawRect.create(color, brushSize, fluor);
                break;
            case TFDraw.kTFXDrawShapeCircle:
                draw = TFDrawCircle.create(color, brushSize, fluor);
                break;
            case TFDraw.kTFXDrawShapeErase:
                draw = TFDrawErase.create();
                break;
            case TFDraw.kTFXDrawShapeHand:
                draw = TFDrawHand.create(color);
                break;
            case TFDraw.kTFXDrawShapeText:
                draw = TFDrawText.create();
                break;
        }
        return draw;
    }
}
