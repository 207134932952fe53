/*
 * Dialog that shows per-user poll results as a table: a header row, then one row per TFXPollData,
 * with answer columns for the first itemCount items and an elapsed-seconds column. setData must
 * run before the dialog is first shown, because onCreate builds the adapter from pollData_. The
 * adapter holds the caller's list itself, so after the caller changes that list, refreshList or
 * the refresh button redraws the rows. Anonymous mode replaces user names with a dash.
 */
package com.BriteTor.tommsframework.contentshare.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.BriteTor.tommsframework.R;
import com.BriteTor.tommsframework.contentshare.poll.TFXPollData;
import com.BriteTor.tommsframework.util.DisplayUtils;

import java.util.ArrayList;

public class TFXPollingDetailDialog extends Dialog implements View.OnClickListener
{
	private static final String TAG = "TFXPollingDetailDialog";

	private boolean anonymous_ = false;
	private int itemCount_;
	/**
	 * This is the caller's list object, shared with the adapter and not copied.
	 */
	private ArrayList<TFXPollData> pollData_;

	private PollDetailItemAdapter pollDetailItemAdapter_;

	/**
	 * Row 0 is the header, so data rows are shifted by one and getCount reports the list size plus
	 * one.
	 */
	private class PollDetailItemAdapter extends ArrayAdapter<TFXPollData>
	{
		private ArrayList<TFXPollData> items_;
		private int resourceId_;

		public PollDetailItemAdapter(Context context, int resource, ArrayList<TFXPollData> items)
		{
			super(context, resource, items);
			items_ = items;
			resourceId_ = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			if(view == null)
			{
				LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(resourceId_, null);
				if(view == null)
					return view;
			}

			// 0 번째 행은 헤더
			TFXPollData item = null;
			// Position p shows list entry p-1, so position 1 is the first answer.
			if(position != 0)
				item = items_.get(position - 1);

			Rect rect = new Rect();
			view.getDrawingRect(rect);

			view.setBackgroundColor(position == 0 ? Color.DKGRAY : Color.LTGRAY);

			TextView userNameText = (TextView)view.findViewById(R.id.polling_detail_view_user_name);
			{
				String t;
				if(position == 0)
					t = getContext().getString(R.string.ids_polling_user_name);
				else
					t = anonymous_ ? "-" : (item.userName() + "(" + item.userID() + ")");

				userNameText.setText(t);

				// The name column gets the row width minus 20 px per shown answer column and 50 px
				// for the seconds column; for example, 3 items in a 400 px row leave
				// 400-(60+50)=290.
				userNameText.setWidth(rect.width() - (itemCount_ * 20 + 50));
			}

			// Each pair is an answer TextView ID followed by its divider view ID, giving one pair
			// for each of the 7 possible items.
			int[][] res = {	{R.id.polling_detail_view_item_1, R.id.polling_detail_view_item_div_1},
							{R.id.polling_detail_view_item_2, R.id.polling_detail_view_item_div_2},
							{R.id.polling_detail_view_item_3, R.id.polling_detail_view_item_div_3},
							{R.id.polling_detail_view_item_4, R.id.polling_detail_view_item_div_4},
							{R.id.polling_detail_view_item_5, R.id.polling_detail_view_item_div_5},
							{R.id.polling_detail_view_item_6, R.id.polling_detail_view_item_div_6},
							{R.id.polling_detail_view_item_7, R.id.polling_detail_view_item_div_7}};

			for(int i = 0; i < TFXPollData.kMaxPollItem; i++)
			{
				View pollItemDiv = view.findViewById(res[i][1]);
				TextView pollItem = (TextView) view.findViewById(res[i][0]);
				// Columns past itemCount_ are hidden together with their dividers.
				if(i >= itemCount_)
				{
					pollItemDiv.setVisibility(View.GONE);
					pollItem.setVisibility(View.GONE);
				}
				else
				{
					String v;
					// The header row labels columns 1-based, so column index 0 shows "1".
					if(position == 0)
						v = String.valueOf(i + 1);
					else
						v = item.getItem(i) ? "O" : "";
					pollItem.setText(v);
					pollItem.setWidth(20);
				}
			}

			TextView reply_sec = (TextView)view.findViewById(R.id.polling_detail_view_item_sec);
			{
				// Data rows show ms converted to seconds with two decimals, e.g. 2500 gives
				// "2.50".
				String v = 	(position == 0) ? getContext().getString(R.string.ids_polling_reply_time) :
							String.format("%.2f", item.elapseTime() / 1000f);
				reply_sec.setText(v);
				reply_sec.setWidth(50);
			}

			return view;
		}

		@Override
		public int getCount()
		{
			return items_.size() + 1;
		}
	}

	public TFXPollingDetailDialog(Context context)
	{
		super(context);

		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tommsframework_layout_polling_detail_view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		pollDetailItemAdapter_ = new PollDetailItemAdapter(getContext(), R.layout.tommsframework_layout_polling_detail_view_item, pollData_);

		ListView listView = (ListView)findViewById(R.id.polling_detail_view_list);
		listView.setAdapter(pollDetailItemAdapter_);

		findViewById(R.id.polling_detail_view_close_btn).setOnClickListener(this);
		findViewById(R.id.polling_detail_view_refresh_btn).setOnClickListener(this);

		Point desktopSize = DisplayUtils.getDisplayFullSize(getContext());
		WindowManager.LayoutParams param = new WindowManager.LayoutParams();
		param.copyFrom(getWindow().getAttributes());
		// The window is 88% of the full display width and 70% of its height; for example,
		// 1920x1080 gives 1689x756.
		param.width = (int)(desktopSize.x * 0.88);
		param.height = (int)(desktopSize.y * 0.7f);
		getWindow().setAttributes(param);				
	}

	public void refreshList()
	{
		// Before onCreate the adapter is null, so early calls are ignored.
		if(pollDetailItemAdapter_ == null)
			return;
		else
			pollDetailItemAdapter_.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view)
	{
		if(view.getId() == R.id.polling_detail_view_close_btn)
		{
			dismiss();
		}
		else if(view.getId() == R.id.polling_detail_view_refresh_btn)
		{
			refreshList();
		}
	}

	/**
	 * The new values are used the next time rows are drawn, as when refreshList runs.
	 */
	public void setData(boolean anonymous, int itemCount, ArrayList<TFXPollData> data)
	{
		anonymous_ = anonymous;
		itemCount_ = itemCount;
		pollData_ = data;
	}
}
