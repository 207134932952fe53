package com.BriteTor.tommsframework.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.BriteTor.tommsframework.R;

/**
 * Small popup menu next to an anchor view: one row per ActionItem in the "tracks" list and an
 * arrow pointing at the anchor. It opens below the anchor, or above it when there is more room
 * there. Clicking a row reports it and closes the popup.
 */
public class QuickAction implements PopupWindow.OnDismissListener {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context context_;
	private final PopupWindow window_;
	private final View rootView_;
	private final ViewGroup tracks_;
	private final ScrollView scroller_;
	private final ImageView arrowUp_;
	private final ImageView arrowDown_;

	private int itemCount_ = 0;
	private int animStyle_ = 3;
	private OnActionItemClickListener itemClickListener_ = null;
	private OnDismissListener dismissListener_ = null;

	public QuickAction(Context context) {
		context_ = context;

		rootView_ = LayoutInflater.from(context).inflate(R.layout.tommsframework_layout_quickaction, null);
		tracks_ = (ViewGroup) rootView_.findViewById(R.id.tracks);
		scroller_ = (ScrollView) rootView_.findViewById(R.id.scroll);
		arrowUp_ = (ImageView) rootView_.findViewById(R.id.arrow_up);
		arrowDown_ = (ImageView) rootView_.findViewById(R.id.arrow_down);

		window_ = new PopupWindow(rootView_, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is what lets a touch outside the popup close it.
		window_.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window_.setOutsideTouchable(true);
		window_.setOnDismissListener(this);
	}

	public void addActionItem(final ActionItem action) {
		final int pos = itemCount_++;

		View row = LayoutInflater.from(context_).inflate(R.layout.tommsframework_layout_action_item, tracks_, false);
		ImageView icon = (ImageView) row.findViewById(R.id.iv_icon);
		TextView title = (TextView) row.findViewById(R.id.tv_title);

		if (action.getIcon() != null) icon.setImageDrawable(action.getIcon());
		else icon.setVisibility(View.GONE);

		if (action.getTitle() != null) title.setText(action.getTitle());
		else title.setVisibility(View.GONE);

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener_ != null) {
					itemClickListener_.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				window_.dismiss();
			}
		});

		tracks_.addView(row);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener_ = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener_ = listener;
	}

	/**
	 * Where the popup grows from: 1 the left, 2 the right, 3 the centre.
	 */
	public void setAnimStyle(int animStyle) {
		animStyle_ = animStyle;
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		scroller_.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		rootView_.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int rootWidth = rootView_.getMeasuredWidth();
		int rootHeight = rootView_.getMeasuredHeight();

		DisplayMetrics dm = context_.getResources().getDisplayMetrics();

		// Centred on the anchor and kept on the screen.
		int x = anchorRect.centerX() - rootWidth / 2;
		if (x + rootWidth > dm.widthPixels) x = dm.widthPixels - rootWidth;
		if (x < 0) x = 0;

		// Opens on the side with more room; a list taller than that room scrolls.
		int roomAbove = anchorRect.top;
		int roomBelow = dm.heightPixels - anchorRect.bottom;
		boolean onTop = roomAbove > roomBelow;
		int room = onTop ? roomAbove : roomBelow;
		if (rootHeight > room) {
			scroller_.getLayoutParams().height = scroller_.getMeasuredHeight() - (rootHeight - room);
			rootHeight = room;
		}
		int y = onTop ? anchorRect.top - rootHeight : anchorRect.bottom;

		showArrow(onTop ? arrowDown_ : arrowUp_, onTop ? arrowUp_ : arrowDown_, anchorRect.centerX() - x);

		window_.setAnimationStyle(animationStyle(onTop));
		window_.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	private void showArrow(ImageView shown, ImageView hidden, int centerX) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) shown.getLayoutParams();
		params.leftMargin = centerX - shown.getMeasuredWidth() / 2;
		shown.setVisibility(View.VISIBLE);
		hidden.setVisibility(View.INVISIBLE);
	}

	private int animationStyle(boolean onTop) {
		switch (animStyle_) {
			case 1:
				return onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left;
			case 2:
				return onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right;
			default:
				return onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center;
		}
	}

	@Override
	public void onDismiss() {
		if (dismissListener_ != null) dismissListener_.onDismiss();
	}
}
