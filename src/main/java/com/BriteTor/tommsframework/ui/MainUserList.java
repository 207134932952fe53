/*
 * Shows a user-list side menu by sliding a content panel left and the menu in from the right,
 * fills the menu's ListView from the session's user map, and keeps the moderator and presenter
 * request buttons in step with the session's authority state. showWindow makes the menu visible,
 * starts paired 300 ms animations, attaches the shared click listener to four controls, builds the
 * list and then calls refresh. hideWindow plays the reverse animations and drops the adapter.
 * While the menu is shown, onUserJoin and onUserLeave edit the adapter and call refresh, which
 * redraws the name labels and button states. onClickRequestPermission turns a button press into
 * either a direct authority request or a confirmation dialog addressed to another user.
 */
package com.BriteTor.tommsframework.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.R;
import com.BriteTor.tommsframework.data.TUser;

import java.util.ArrayList;

/**
 * Every view is looked up by id on the parent activity at each call, so the activity's current
 * layout must contain those ids for the casts and listener setup to work.
 */
public class MainUserList {
	private static final String TAG = "MainUserList";
	private Activity parent_;
	private LinearLayout mllUserList = null;
	/**
	 * True from the start of showWindow until hideWindow, so a second show or hide returns at
	 * once; setShow changes it without any animation or list work.
	 */
	private boolean mIsShow = false;
	/**
	 * Adapter and list exist only between showWindow and hideWindow; while they are null,
	 * refreshUserList, onUserJoin and onUserLeave leave the list untouched.
	 */
	private TFUserAdapter m_adapter = null;
	private ArrayList<TUser> m_listItems = null;
	private View.OnClickListener clickListener_ = null;

	public MainUserList(Activity parent, View.OnClickListener onClickListener)
	{
		this.parent_ = parent;
		this.clickListener_ = onClickListener;
	}

	public synchronized boolean isShow(){
		return mIsShow;
	}

	public synchronized void setShow(boolean isShow){
		mIsShow = isShow;
	}

	/**
	 * Builds a fresh list each time: the own entry comes first, and only when the caller is a
	 * normal user, followed by every value of the session's user map in the map's iteration order.
	 */
	private synchronized void loadUserList(){
		m_listItems = new ArrayList<TUser>();
		if( Main.getInstance().mSessionInfo.isNormalUser(0) ){
			m_listItems.add(Main.getInstance().mSessionInfo.myInfo);
		}

		// The map is copied while holding its monitor, so code that also locks the map cannot
		// change it during the copy.
		synchronized(Main.getInstance().mSessionInfo.mUserMap) {
			m_listItems.addAll(Main.getInstance().mSessionInfo.mUserMap.values());
		}
		m_adapter = new TFUserAdapter(parent_, R.layout.tommsframework_layout_main_user_list_item, m_listItems);
		ListView listView = (ListView) (parent_.findViewById(R.id.main_userlist));
		listView.setAdapter(m_adapter);
	}

	/**
	 * Remembered so hideWindow can give the content panel back this width.
	 */
	private int slidingWidth_;
	/**
	 * Set by showWindow and read later by the show animation's end callback.
	 */
	FrameLayout showMenuLayout_ = null;

	/**
	 * The shown flag makes repeated calls harmless. With hideLeftPanel true, the panel is simply
	 * set to GONE and neither animation runs.
	 */
	public synchronized void showWindow(int sliding_width, boolean hideLeftPanel, int leftPanelResourceId){
		if( mIsShow == true ){
			return;
		}
		mIsShow = true;
		slidingWidth_ = sliding_width;
		// The menu takes 45% of the sliding width, e.g. a width of 1000 gives a 450-pixel right
		// margin after the slide.
		final int nPanelWidth = (int)(sliding_width * 0.45);

		final FrameLayout slidingPanel = (FrameLayout)parent_.findViewById(leftPanelResourceId);
		final boolean bHideLeftPanel = hideLeftPanel;
		showMenuLayout_ = (FrameLayout)parent_.findViewById(R.id.right_menu_user_list_layout);
		showMenuLayout_.setVisibility(View.VISIBLE);

		if( bHideLeftPanel ){
			slidingPanel.setVisibility(View.GONE);
		}
		else {
			final FrameLayout.LayoutParams slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel
					.getLayoutParams();
			// The width is fixed before the shift so the panel keeps its full size once it is
			// moved with a margin instead of being squeezed.
			slidingPanelParameters.width = slidingWidth_;
			slidingPanel.setLayoutParams(slidingPanelParameters);

			// animate the content panel
			Animation slideLeft = new TranslateAnimation(1, 0, 1, -0.45f, 0, 0.0f, 0, 0.0f);
			// Type 1 is Animation.RELATIVE_TO_SELF and 0 is ABSOLUTE, so the panel moves from its
			// place to 45% of its own width leftward with no vertical motion, which equals
			// nPanelWidth because its width was just set to sliding_width.
			slideLeft.setDuration(300);

			slideLeft.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				// A TranslateAnimation only moves the drawing, so the right margin and right
				// gravity applied here make the shift part of the layout; without them the panel
				// would spring back when the animation ends.
				public void onAnimationEnd(Animation animation) {
					if (bHideLeftPanel == false) {
						// keep the panel shifted left by the menu width
						slidingPanelParameters.rightMargin = nPanelWidth;
						slidingPanelParameters.gravity = Gravity.RIGHT;
						slidingPanel.setLayoutParams(slidingPanelParameters);
						slidingPanel.requestLayout();
					} else {
						slidingPanel.setVisibility(View.GONE);
					}
					// Detaches the finished animation now that the layout params carry the offset.
					slidingPanel.clearAnimation();
				}

			});

			// The menu enters from 45% of its own width to the right and settles at its layout
			// position, over the same 300 ms as the panel.
			Animation showMenuSlide = new TranslateAnimation(1, 0.45f, 1, 0.0f, 0, 0.0f, 0, 0.0f);
			showMenuSlide.setDuration(300);
			showMenuSlide.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					showMenuLayout_.clearAnimation();
				}
			});
			showMenuLayout_.startAnimation(showMenuSlide);
			slidingPanel.startAnimation(slideLeft);
		}

		// 이벤트 설정
		Button btn_presenter = (Button)parent_.findViewById(R.id.main_userlist_btn_moderator);
		// All four controls share the one listener given to the constructor; it receives the
		// clicked view and has to tell them apart by id.
		btn_presenter.setOnClickListener(clickListener_);

		Button btn_moderator = (Button)parent_.findViewById(R.id.main_userlist_btn_share);
		btn_moderator.setOnClickListener(clickListener_);

		TextView ctrlChangeToDocumentMode = (TextView)parent_.findViewById(R.id.main_userlist_change_to_doc);
		ctrlChangeToDocumentMode.setOnClickListener(clickListener_);

		ImageButton btnMenuClose = (ImageButton)parent_.findViewById(R.id.btnUserListClose);
		btnMenuClose.setOnClickListener(clickListener_);

		// The list is built before refresh so refreshUserList finds a non-null adapter.
		loadUserList();
		this.refresh();
	}

	/**
	 * Works on R.id.content_view_layer whatever panel id showWindow received, restoring its stored
	 * width and clearing both margins before the animations start.
	 */
	public synchronized void hideWindow(){
		if( mIsShow == false ){
			return;
		}
		mIsShow = false;
		final FrameLayout slidingPanel_empty = (FrameLayout)parent_.findViewById(R.id.content_view_layer);
		final FrameLayout.LayoutParams slidingPanelParameters = (FrameLayout.LayoutParams)slidingPanel_empty.getLayoutParams();

		slidingPanelParameters.width = slidingWidth_;
		slidingPanel_empty.setLayoutParams(slidingPanelParameters);

		// reset margins
		slidingPanelParameters.rightMargin = 0;
		slidingPanelParameters.leftMargin = 0;
		slidingPanel_empty.setLayoutParams(slidingPanelParameters);
		slidingPanel_empty.requestLayout();

		// The layout is already reset, so this animation starts the panel drawn 45% to the left,
		// where it appeared, and glides it to its restored position.
		Animation slideRight = new TranslateAnimation(1, -0.45f, 1, 0.0f, 0, 0.0f, 0, 0.0f);  //X 이동 -
		slideRight.setDuration(300);
		slideRight.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				slidingPanel_empty.clearAnimation();
			}
		});

		final FrameLayout showMenuLayout = (FrameLayout)parent_.findViewById(R.id.right_menu_user_list_layout);
		// The menu slides 45% of its width to the right and is set GONE only when that ends, so it
		// stays visible during the slide.
		Animation closeMenuSlide = new TranslateAnimation(1, 0.0f, 1, 0.45f, 0, 0.0f, 0, 0.0f);
		closeMenuSlide.setDuration(300);
		closeMenuSlide.setAnimationListener(new Animation.AnimationListener(){
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				showMenuLayout.clearAnimation();
				showMenuLayout.setVisibility(View.GONE);
			}

		});

		slidingPanel_empty.startAnimation(slideRight);
		showMenuLayout.startAnimation(closeMenuSlide);

		// Later join and leave events then leave the list alone until the next showWindow rebuilds
		// it from the session.
		m_adapter = null;
		m_listItems = null;
	}

	/**
	 * Only redraws: it does not re-read the session's user map, so the rows reflect whatever the
	 * adapter's list holds.
	 */
	public synchronized void refreshUserList(){
		if( null == m_adapter ){
			return;
		}
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * Runs unsynchronized, and the labels and buttons update even while the menu is hidden,
	 * because only refreshUserList is tied to the adapter.
	 */
	public void refresh()
	{
		refreshUserList();

		TextView txt_presenter = (TextView)parent_.findViewById(R.id.main_userlist_tv_moderator);
		if( null != txt_presenter ) {
			// This label gets the session's moderator name and the tv_share label below gets the
			// presenter name.
			txt_presenter.setText(Main.getInstance().mSessionInfo.getUserName(Main.getInstance().mSessionInfo.moderator));
		}

		TextView txt_moderator = (TextView)parent_.findViewById(R.id.main_userlist_tv_share);
		if( null != txt_moderator ) {
			txt_moderator.setText(Main.getInstance().mSessionInfo.getUserName(Main.getInstance().mSessionInfo.presenter));
		}

		this.updateAuthorityButtonStatus();
	}

	/**
	 * The toast appears for every user except the caller, even when the menu is hidden; the list
	 * changes only while it is shown. ArrayAdapter.add does not check for duplicates, so a user
	 * already listed is added again.
	 */
	public synchronized void onUserJoin(TUser ui){
		if( ui.code() != Main.getInstance().mSessionInfo.myCode() ) {
			String msg = Main.getInstance().getString(R.string.ids_app_0301, ui.displayName());
			Toast t = Toast.makeText(parent_, msg, Toast.LENGTH_SHORT);
			t.show();
		}

		if (false == isShow()) {
			return;
		}

		if (null == m_adapter) {
			return;
		}
		m_adapter.add(ui);
		refresh();
	}

	/**
	 * ArrayAdapter.remove drops the first entry equal to ui under TUser's equality; if none
	 * matches, nothing is removed but refresh still runs.
	 */
	public synchronized void onUserLeave(TUser ui){

		if(isShow() == false){
			return;
		}
		if(m_adapter == null) {
			return;
		}

		m_adapter.remove(ui);

		refresh();
	}

	/**
	 * Per the code's own labels, 1 is moderator and 2 is presenter; any other value does nothing.
	 * Each branch stops if the caller already holds the role or is neither normal nor observer,
	 * sends a direct request for the caller when authority is free or the caller can process it,
	 * and otherwise, when calls are enabled and a supremacy user exists, asks that user through a
	 * confirmation dialog. If none of these apply, the press is silently ignored.
	 */
	public void onClickRequestPermission(byte authority){
		if( 1 == authority ){// Moderator
			if( Main.getInstance().mSessionInfo.isModerator(0) ){//자신이 모더레이터이면
				return;
			}
			if(Main.getInstance().mSessionInfo.isNormalUser(0)==false
					&& Main.getInstance().mSessionInfo.isObserverUser(0)==false
					){
				return;
			}
			//권한변경(Accept)처리 가능 모두에게 Free Authority이면
			if(Main.getInstance().mSessionInfo.isFreeAuthority
					|| Main.getInstance().mSessionInfo.canProcessAuth(0)) {
				Main.getInstance().sendUserSubAuthorityRequest(Main.getInstance().mSessionInfo.myCode(), authority);
			} else if(Main.getInstance().mSessionInfo.enableCall==true
					&& Main.getInstance().mSessionInfo.supremacyUserKey()!=0){
				String msg = Main.getInstance().getString(R.string.ids_app_0304,
						Main.getInstance().mSessionInfo.getUserName(Main.getInstance().mSessionInfo.supremacyUserKey() )
						);
				AlertDialog.Builder alertDialog1;
				alertDialog1 = new AlertDialog.Builder(parent_);
				alertDialog1.setMessage(msg);

				alertDialog1.setPositiveButton(Main.getInstance().getString(R.string.ids_app_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// supremacyUserKey is read again at click time, so if it changed while the
						// dialog was open the message goes to the new holder, not the one named in
						// the text.
						Main.getInstance().sendMessageSubCallPermission(Main.getInstance().mSessionInfo.supremacyUserKey(), (byte)1);
					}
				});

				alertDialog1.setNegativeButton(Main.getInstance().getString( R.string.ids_app_cancel ), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog1.show();
			}
		} else if( 2 == authority )	{ // Presenter
			if(Main.getInstance().mSessionInfo.isPresenter(0)){//자신이 발표자이면
				return;
			}
			if(Main.getInstance().mSessionInfo.isNormalUser(0)==false
					&& Main.getInstance().mSessionInfo.isObserverUser(0)==false
					){
				return;
			}
			//권한변경(Accept)처리 가능 모두에게 Free Authority이면
			if(Main.getInstance().mSessionInfo.isFreeAuthority
					|| Main.getInstance().mSessionInfo.canProcessAuth(0)
					|| Main.getInstance().mSessionInfo.isModerator(0)
					){
				// Unlike the moderator branch, a current moderator may also request the presenter
				// role directly.
				Main.getInstance().sendUserSubAuthorityRequest(Main.getInstance().mSessionInfo.myCode(), authority);
			} else if(Main.getInstance().mSessionInfo.enableCall==true
					&& Main.getInstance().mSessionInfo.supremacyUserKey()!=0){
				String msg = Main.getInstance().getString(R.string.ids_app_0314,
						Main.getInstance().mSessionInfo.getUserName(Main.getInstance().mSessionInfo.supremacyUserKey() )
						);
				AlertDialog.Builder alertDialog1;
				alertDialog1 = new AlertDialog.Builder(parent_);
				alertDialog1.setMessage(msg);

				alertDialog1.setPositiveButton(Main.getInstance().getString(R.string.ids_app_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Main.getInstance().sendMessageSubCallPermission(Main.getInstance().mSessionInfo.supremacyUserKey(), (byte)2);
					}
				});

				alertDialog1.setNegativeButton(Main.getInstance().getString( R.string.ids_app_cancel ), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog1.show();
			}
		} // Presenter
	} // onClickRequestPermission

	/**
	 * main_userlist_btn_share is the button for the presenter role; a missing button is ignored,
	 * and the text colour follows the enabled state, blue when on and gray when off.
	 */
	private void setEnablePresenterButton(boolean enable){
		Button btn = (Button)parent_.findViewById(R.id.main_userlist_btn_share);
		if(null == btn) return;

		btn.setEnabled(enable);
		if (enable) {
			btn.setTextColor(Main.getInstance().getResources().getColor(R.color.font_blue_bar_color));
		} else {
			btn.setTextColor(Main.getInstance().getResources().getColor(R.color.font_gray_bar_color));
		}
	}

	private void setEnableModeratorButton(boolean enable){
		Button btn = (Button)parent_.findViewById(R.id.main_userlist_btn_moderator);
		if(null == btn) return;

		btn.setEnabled(enable);
		if (enable) {
			btn.setTextColor(Main.getInstance().getResources().getColor(R.color.font_blue_bar_color));
		} else {
			btn.setTextColor(Main.getInstance().getResources().getColor(R.color.font_gray_bar_color));
		}
	}

	/**
	 * Uses the passed flag instead of the session's isFreeAuthority, disables both buttons unless
	 * the caller is a normal user with a non-zero code, and has no call-permission fallback. For a
	 * normal user who is not moderator, with the flag false and no processing right, the moderator
	 * button ends up disabled.
	 */
	public void setFreeAuthority(boolean enableFreeAuthority) {
		if(Main.getInstance().mSessionInfo.isNormalUser(0)==false
				|| Main.getInstance().mSessionInfo.myCode()==0 ) {
			this.setEnableModeratorButton(false);
			this.setEnablePresenterButton(false);
			return;
		}
		if(Main.getInstance().mSessionInfo.isModerator(0)){
			this.setEnableModeratorButton(false);
		} else if( enableFreeAuthority==true
				|| Main.getInstance().mSessionInfo.canProcessAuth(0) ){
			this.setEnableModeratorButton(true);
		} else {
			this.setEnableModeratorButton(false);
		}

		if(Main.getInstance().mSessionInfo.isPresenter(0)) {
			this.setEnablePresenterButton(false);
		} else if( enableFreeAuthority==true
				|| Main.getInstance().mSessionInfo.canProcessAuth(0) ){
			this.setEnablePresenterButton(true);
		} else {
			this.setEnablePresenterButton(false);
		}
	}

	/**
	 * Disables both buttons for a viewer or a zero own code. Otherwise each button is off when the
	 * caller already holds that role, on when authority is free or the caller can process it, and
	 * else on only when calls are enabled and, for moderator, a moderator is set, or, for
	 * presenter, a supremacy user exists.
	 */
	public void updateAuthorityButtonStatus(){
		boolean canProcessFreeAuthority = Main.getInstance().mSessionInfo.isFreeAuthority;

		if(Main.getInstance().mSessionInfo.isViewerUer(0)
				|| Main.getInstance().mSessionInfo.myCode()==0 ) {
			this.setEnableModeratorButton(false);
			this.setEnablePresenterButton(false);
			return;
		}
		if(Main.getInstance().mSessionInfo.isModerator(0)){
			this.setEnableModeratorButton(false);
		} else if( canProcessFreeAuthority
				|| Main.getInstance().mSessionInfo.canProcessAuth(0) ){
			this.setEnableModeratorButton(true);
		} else if(Main.getInstance().mSessionInfo.enableCall==true
				&& Main.getInstance().mSessionInfo.moderator!=0 ){
			this.setEnableModeratorButton(true);
		} else {
			this.setEnableModeratorButton(false);
		}

		if(Main.getInstance().mSessionInfo.isPresenter(0)) {
			this.setEnablePresenterButton(false);
		} else if( canProcessFreeAuthority
				|| Main.getInstance().mSessionInfo.canProcessAuth(0) ){
			this.setEnablePresenterButton(true);
		} else if(Main.getInstance().mSessionInfo.enableCall==true
				&& Main.getInstance().mSessionInfo.supremacyUserKey()!=0 ){
			this.setEnablePresenterButton(true);
		} else {
			this.setEnablePresenterButton(false);
		}
	}

	/**
	 * The adapter and m_items share one list, the one passed to super, so add and remove through
	 * the adapter change the same list that getView reads by position.
	 */
	private class TFUserAdapter extends ArrayAdapter<TUser> {

		private ArrayList<TUser> m_items;
		private int m_layoutview_resourceid;

		public TFUserAdapter(Context context, int layoutResourceId, ArrayList<TUser> items) {
			super(context, layoutResourceId, items);
			this.m_items = items;
			this.m_layoutview_resourceid = layoutResourceId;
		}

		/**
		 * Recycles convertView when given one. Inflating with a null root means layout_ attributes
		 * on the row layout's root are not applied.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			 		if (v == null) {
			 			LayoutInflater vi = (LayoutInflater) parent_
			 					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 			v = vi.inflate(m_layoutview_resourceid, null);
			 			if (v == null) {
			 				return null;
			 			}
			 		}

			// A null entry returns the view unchanged, so a recycled row keeps its previous user's
			// content.
			TUser p = m_items.get(position);
			if (p == null) {
				return v;
			}

			// userList Item 1. User Permission
			//
			ImageView user_permition = (ImageView) v.findViewById(R.id.main_user_list_item_permition);
			// The first match wins: a user who is both moderator and presenter shows the host
			// icon, and role icons take priority over the app-type icons.
			if (p.code() == Main.getInstance().mSessionInfo.moderator) {
				user_permition.setImageResource(R.drawable.userlist_item1_host);
			} else if (p.code() == Main.getInstance().mSessionInfo.presenter) {
				user_permition.setImageResource(R.drawable.userlist_item1_present);
			} else if (p.appType() == 1 || p.appType() == 2) {
				user_permition.setImageResource(R.drawable.userlist_item1_mobile);
			} else if (p.appType() == 3) {	// external
				user_permition.setImageResource(R.drawable.userlist_item1_external);
			} else {
				user_permition.setImageResource(R.drawable.userlist_item1_user);
			}

			// userList Item 2. User Name
			//
			TextView tv = (TextView) v.findViewById(R.id.main_user_list_item_name);
			if (tv != null) {
				tv.setText(p.displayName());
			}

			// userList Item 3. Video
			ImageView im = (ImageView) v.findViewById(R.id.main_user_list_item_video);
			// The video icon reflects only onAir.
			if( p.onAir() ) {
				im.setImageResource(R.drawable.userlist_item3_normal);
			} else {
				im.setImageResource( R.drawable.userlist_item3_disable );
			}

			// userList Item 4. Mic
			im = (ImageView) v.findViewById(R.id.main_user_list_item_mic);
			// attendee permition audio mic
			if( p.onAir() ) {
				// On air with share control, the mic shows normal whatever its mute state; on air
				// without it, the icon follows micMute; off air always shows the none icon.
				if( Main.getInstance().mSessionInfo.enableShareControl(p.code()) ){
					im.setImageResource(R.drawable.userlist_item4_normal);
				} else {
					// Mic Mute
					if( p.micMute() ){
						im.setImageResource(R.drawable.userlist_item4_mute);
					} else {
						im.setImageResource(R.drawable.userlist_item4_normal);
					}
				}
			}
			// attendee NOT permition audio mic
			else {

				im.setImageResource(R.drawable.userlist_item4_none);
			}

			return v;
		}
	}

} // class
