/*
 * FrameLayout base for shared content views; it stores a content ID and a file ID given to
 * initialize, and its setScaleMode does nothing.
 */
package com.BriteTor.tommsframework.contentshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TFXContentBaseView extends FrameLayout
{
	private static final String TAG = "TFXContentBaseView";

	public TFXContentBaseView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private long contentId;
	private long fileId;

	public long contentID()
	{
		return contentId;
	}

	public long fileID()
	{
		return fileId;
	}

	/**
	 * TFX Content 초기화
	 * @param id  content ID
	 * @param prepare  file ID
	 * @return 항상 true
	 */
	public boolean initialize(long id, long prepare)
	{
		// Neither value is checked, and both can be replaced by calling initialize again.
		contentId = id;
		fileId = prepare;
		return true;
	}

	public void setScaleMode(long mode)
	{

	}
}
