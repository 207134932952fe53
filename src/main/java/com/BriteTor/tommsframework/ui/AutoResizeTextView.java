/*
 * Gives the text the largest size that fits the view's padded content area by binary search
 * between _minTextSize (12sp by default) and _maxTextSize. The search calls a tester that lays the
 * text out at a candidate size and answers -1 for fits and 1 for too big. The size, line, typeface
 * and spacing setters and the text and size callbacks lead to adjustTextSize, which recomputes the
 * available rect and applies the result in pixels through the base setTextSize. Results are cached
 * by text length in _textCachedSizes, which is cleared when the size bounds, typeface, view size
 * or cache setting change. Nothing is adjusted until the constructor finishes and the measured
 * width is positive.
 */
package com.BriteTor.tommsframework.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 텍스트 크기를 사이즈에 따라서 조절하는 클래스.
 */
public class AutoResizeTextView extends TextView
{
    public AutoResizeTextView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        // _maxLines has no initializer, so it keeps any value set by the overridden line setters
        // during the TextView constructor; 0 means none was set.
        if(_maxLines==0 ) _maxLines = NO_LINE_LIMIT;
        _sizeTester = new SizeTester()
        {
            final RectF textRect = new RectF();
            public int onTestSize(final int suggestedSize, final RectF availableSpace)
            {
                paint.setTextSize(suggestedSize);
                final String text = getText().toString();
                // A single line is measured as font spacing high and measureText wide, with no
                // wrapping.
                if (getMaxLines() == 1)
                {
                    textRect.bottom = paint.getFontSpacing();
                    textRect.right = paint.measureText(text);
                } 
                else
                {
                    // Wraps at _widthLimit, so only the height and the widest line decide the fit.
                    // Exceeding a set line count counts as too big at once.
                    final StaticLayout layout = new StaticLayout(text, paint, _widthLimit, Layout.Alignment.ALIGN_NORMAL, _spacingMult, _spacingAdd, true);

                    if (getMaxLines() != NO_LINE_LIMIT && layout.getLineCount() > getMaxLines())
                        return 1;

                    textRect.bottom = layout.getHeight();
                    int maxWidth = -1;
                    for (int i = 0; i < layout.getLineCount(); i++)
                    {
                        if (maxWidth < layout.getLineRight(i) - layout.getLineLeft(i)) 
                        {
                            maxWidth = (int) layout.getLineRight(i) - (int)layout.getLineLeft(i);
                        }
                    }
                    textRect.right = maxWidth;
                }
                // The measured rect is placed at the origin so contains() compares sizes only.
                textRect.offsetTo(0, 0);
                if (availableSpace.contains(textRect))
                {
                    // May be too small, don't worry we will find the best match
                    return -1;
                }
                // else, too big
                return 1;
            }
        };
        _initiallized = true;
    }


    public AutoResizeTextView(final Context context)
    {
        this(context, null);
    }

    public AutoResizeTextView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @Override
    public void setTypeface(final Typeface tf)
    {
        // Can run from the TextView constructor before the field initializers. That is why paint
        // is created lazily, and why the cache clear waits for _initiallized while
        // _textCachedSizes may not be assigned yet.
        if(paint == null)
        {
            paint = new TextPaint(getPaint());
        }
        paint.setTypeface(tf);
        if (_initiallized) _textCachedSizes.clear();
        adjustTextSize();
        super.setTypeface(tf);
    }

    @Override
    public void setTextSize(final float size)
    {
        // Stored as given as the pixel upper bound, with no unit conversion, unlike the
        // two-argument overload.
        _maxTextSize = size;
        _textCachedSizes.clear();
        adjustTextSize();
    }

    @Override
    public void setMaxLines(final int maxlines)
    {
        super.setMaxLines(maxlines);
        _maxLines = maxlines;
        reAdjust();
    }

    @Override
    public int getMaxLines()
    {
        return _maxLines;
    }

    @Override
    public void setSingleLine()
    {
        super.setSingleLine();
        _maxLines = 1;
        reAdjust();
    }

    @Override
    public void setSingleLine(final boolean singleLine)
    {
        super.setSingleLine(singleLine);
        if (singleLine)
        {
            _maxLines = 1;
        }
        else
        {
            _maxLines = NO_LINE_LIMIT;
        }
        reAdjust();
    }

    @Override
    public void setLines(final int lines)
    {
        super.setLines(lines);
        _maxLines = lines;
        reAdjust();
    }

    @Override
    public void setTextSize(final int unit, final float size)
    {
        final Context c = getContext();
        Resources r;
        if (c == null)
        {
            r = Resources.getSystem();
        }
        else
        {
            r = c.getResources();
        }
        _maxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        _textCachedSizes.clear();
        adjustTextSize();
    }

    @Override
    public void setLineSpacing(final float add, final float mult)
    {
        super.setLineSpacing(add, mult);
        _spacingMult = mult;
        // Stored without readjusting; the tester uses these values on the next adjustment.
        _spacingAdd = add;
    }
    
    public void setMinTextSize(final float minTextSize)
    {
        _minTextSize = minTextSize;
        reAdjust();
    }

    private void reAdjust()
    {
        adjustTextSize();
    }
    
    private void adjustTextSize()
    {
        if (!_initiallized)
        {
            return;
        }
        // The bounds are truncated to int pixels. heightLimit is not checked, but a width of zero
        // or less skips the adjustment, as it does before first layout.
        int startSize = (int)(_minTextSize);
        int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        _widthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if(_widthLimit<=0) return;

        _availableSpaceRect.right = _widthLimit;
        _availableSpaceRect.bottom = heightLimit;
        superSetTextSize(startSize);
   }
    private void superSetTextSize(int startSize)
    {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, efficientTextSizeSearch(startSize, (int) _maxTextSize, _sizeTester, _availableSpaceRect));
    }
    
    public void setEnableSizeCache(final boolean enable)
    {
        _enableSizeCache = enable;
        _textCachedSizes.clear();
        adjustTextSize();
    }

    private int efficientTextSizeSearch(final int start, final int end, final SizeTester sizeTester, final RectF availableSpace)
    {
        if (!_enableSizeCache)
        {
            return binarySearch(start, end, sizeTester, availableSpace);
        }
        final String text = getText().toString();
        final int key = text == null ? 0 : text.length();
        // SparseIntArray returns 0 for a missing key, so 0 means not cached. Two texts of the same
        // length share a cached size until the cache is cleared.
        int size = _textCachedSizes.get(key);
        if (size != 0)
        {
            return size;
        }
        size = binarySearch(start, end, sizeTester, availableSpace);
        _textCachedSizes.put(key, size);
        return size;
    }
    private int binarySearch(int start, final int end, final SizeTester sizeTester, final RectF availableSpace)
    {
        int lastBest = start;
        int lo = start;
        // end itself is never tested. Example: start 10, end 20 gives lo 10 and hi 19. If 14 fits,
        // lo is 15; if 17 is too big, hi is 16. If 15 fits, lo is 16; if 16 is too big, hi and
        // lastBest are 15, and 15 is returned.
        int hi = end - 1;
        int mid = 0;
        while (lo <= hi)
        {
            mid = (lo + hi) >>> 1;
            final int midValCmp = sizeTester.onTestSize(mid, availableSpace);
            if (midValCmp < 0)
            {
                lastBest = lo;
                lo = mid + 1;
            }
            else if (midValCmp > 0)
            {
                hi = mid - 1;
                lastBest = hi;
            }
            else
            {
                return mid;
            }
        }
        // make sure to return last best
        // this is what should always be returned
        return lastBest;

    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after)
    {
        super.onTextChanged(text, start, before, after);
        // The cache is not cleared here, so a new text of an already cached length reuses that
        // size.
        reAdjust();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        // Cleared before any early exit, because cached sizes depend on the old bounds.
        _textCachedSizes.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
        {
            reAdjust();
        }
    }

    // Specific size tester object
    private interface SizeTester
    {
        public int onTestSize(int suggestedSize, RectF availableSpace);
    }

    private final RectF _availableSpaceRect = new RectF();
    private final SizeTester _sizeTester;
    private float _maxTextSize = getTextSize(), _minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, getResources().getDisplayMetrics());
    private TextPaint paint;
    private int _widthLimit;

    // Cached values for only once used text
    private final SparseIntArray _textCachedSizes = new SparseIntArray();

    // Attributes
    private float _spacingMult = 1.0f;
    private float _spacingAdd = 0.0f;
    private boolean _enableSizeCache = true;
    private boolean _initiallized = false;
    private static final int NO_LINE_LIMIT = -1;
    private int _maxLines;
}
