package com.BriteTor.tommsframework.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

/**
 * Draws multi-line stat text in green, starting 120 px below the top edge, one line per
 * "\n"-separated segment. It only draws when showStat_ is set and text is present.
 */
public class TStatView extends View {
	private TextPaint textPaint_ = null;
	private Rect bound_ = null;
	private boolean showStat_ = false;

	private String statInfo_ = null;

	public TStatView(Context context) {
		super(context);

		// At construction the view is not laid out yet, so this bound is normally empty, and
		// it is never updated afterwards.
		bound_ = new Rect((int) getX(), (int) getY(), (int) (getX() + getWidth()), (int) (getY() + getHeight()));

		textPaint_ = new TextPaint();
		textPaint_.setTextSize(30);
		textPaint_.setColor(0xff00ff00);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int textLeftMargin  = 20;
		int textTopMargin	= 20;

		int	lastX;
		int lastY;

		lastX = bound_.left + textLeftMargin;
		lastY = bound_.top + (textTopMargin * 6);
		if (showStat_ && (statInfo_ != null)) {
			String[] infoList = statInfo_.split("\n");
			for (String iter : infoList) {
				canvas.drawText(iter, lastX, lastY, textPaint_);

				float textHeight = textPaint_.descent() - textPaint_.ascent();
				lastY += textHeight;
			}
		}

		super.onDraw(canvas);
	}

	public void showStatInfo(boolean isShow) {
		showStat_ = isShow;
	}

	public void setStatInfo(String info) {
		statInfo_ = info;
	}
}
