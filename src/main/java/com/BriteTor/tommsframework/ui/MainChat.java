/*
 * Manages a slide-in chat panel that holds two message lists, the channel chat and the breakout
 * messages, and shows only the one that matches the current view mode. Incoming messages are
 * appended to each list's backing ArrayList, through the adapter once one exists, and a
 * notification is posted through Main while the panel is hidden. Views and adapters are looked up
 * lazily from the parent activity, so its layout must already be set before any method that
 * touches views runs. Typed text goes through onChatReturn, which echoes the line locally and
 * forwards it to Main for the active mode.
 */
package com.BriteTor.tommsframework.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.R;
import com.BriteTor.tommsframework.TLog;

import java.util.ArrayList;

public class MainChat implements View.OnClickListener
{
	private static final String TAG = "Main";

	// 입력 메세지 최대 길이
	private final static int CHAT_MAX_LENGTH = 3524;

	enum ChatViewMode
	{
		Chat,// 일반 채팅. keep
		Breakout// 브레이크 아웃에서 사용. init
	}

	private ChatViewMode mChatViewMode = ChatViewMode.Chat;//現在のチャットモード keep

	private boolean mEnableChat = true;// channel 메세지 전송. keep
	/**
	 * Written only when switching into Breakout, and read back only when switching to Chat.
	 */
	private boolean mEnableChatBackup = true;// breakout 들어가기 전에 상태 복구용. init

	private LinearLayout mllChat = null;// channel 채팅창. keep
	/**
	 * True from the start of showWindow until hideWindow runs; the panel stays drawn during the
	 * hide animation even after this turns false.
	 */
	private boolean mbShow = false;

	private Activity parent_;

	public MainChat(Activity parent)
	{
		parent_ = parent;
	}

	// mChatItems 를 리스트뷰에 맵핑시켜주기 위해서 사용함. keep
	private ChatAdapter mChatAdapter = null;// 메세지 저장 -> 리스트뷰 업데이트 keep
	/**
	 * Backing list shared with mChatAdapter; items added before the adapter exists go here
	 * directly and appear once getListView binds the adapter.
	 */
	private ArrayList<MainChatItem> mChatItems = new ArrayList<MainChatItem>();
	private ListView mChatListView = null;// 메세지 리스트 keep

	// breakout
	private ChatAdapter mBreakoutAdapter = null;// 메세지 저장 -> 리스트뷰 업데이트 init
	private ArrayList<MainChatItem> mBreakoutMessages = new ArrayList<MainChatItem>();// 메세지
																						// entry
																						// 모음.
																						// init
	private ListView mBreakoutListView = null;// 메세지 리스트 init

	@Override
	public void onClick(View v)
	{
		TLog.i(TAG, "MainChat::onClick() id : " + v.getId());
		// Both buttons get this listener again each time showWindow opens the panel.
		if (v.getId() == R.id.btn_chat_return) onChatReturn();
		else if (v.getId() == R.id.btn_chat_close) hideWindow();
	}

	synchronized public boolean isShow()
	{
		return mbShow;
	}

	private void changeViewMode(ChatViewMode change2)
	{
		if (mChatViewMode == change2) return;// 同じモードに切り替えるなら何もしない。

		// モードを切り替える
		mChatViewMode = change2;

		// 入力ボックスをEnableDisableする
		if (mChatViewMode == ChatViewMode.Chat) enableChat(mEnableChatBackup);
		else
		{
			// Breakout always allows input, so the Chat-mode setting is saved first and restored
			// when switching back.
			mEnableChatBackup = mEnableChat;
			enableChat(true);
		}
	}

	/**
	 * A mode change or bIsFullListForced always shows the window; otherwise a shown window hides
	 * and a hidden one shows. For example, clicking for Chat while Breakout is showing switches
	 * the mode and shows the chat list instead of hiding the panel.
	 */
	public void onClickedShowWindow(boolean bIsChat3, boolean bIsFullListForced)
	{
		// 表示するモード
		final ChatViewMode ViewMode = bIsChat3 ? ChatViewMode.Chat : ChatViewMode.Breakout;

		// モードが違うなら
		if (mChatViewMode != ViewMode) bIsFullListForced = true;

		changeViewMode(ViewMode);

		// 1) 一部表示で表示
		// 2) 全部表示で表示
		// 3) 隠す
		// となる。現在の状態と、Force表示だけ判断すれば良い。

		if (bIsFullListForced) showWindow(bIsFullListForced);
		else if (isShow()) hideWindow();
		else showWindow(bIsFullListForced);
	}

	/**
	 * Finds the list view on first use and binds an adapter over that mode's backing list; the
	 * adapter is created only once, so items added earlier straight to the list appear once it is
	 * bound.
	 */
	synchronized private ListView getListView(ChatViewMode mode)
	{
		if (mode == ChatViewMode.Chat)
		{
			if (mChatListView == null)
			{
				mChatListView = (ListView) parent_.findViewById(R.id.main_chat);

				if (mChatAdapter == null)
					mChatAdapter = new ChatAdapter(parent_, R.layout.tommsframework_layout_main_chat_item, mChatItems);

				mChatListView.setAdapter(mChatAdapter);
			}

			return mChatListView;
		}

		if (mBreakoutListView == null)
		{
			mBreakoutListView = (ListView) parent_.findViewById(R.id.main_breakout_message);

			if (mBreakoutAdapter == null)// 초기 등록이면 리스트 형식으로 만들어야한다.
				mBreakoutAdapter = new ChatAdapter(parent_, R.layout.tommsframework_layout_main_chat_item,
													mBreakoutMessages);
			mBreakoutListView.setAdapter(mBreakoutAdapter);
		}

		return mBreakoutListView;
	}

	private void showListView()
	{
		if (mChatViewMode == ChatViewMode.Chat)
		{
			getListView(ChatViewMode.Breakout).setVisibility(View.GONE);

			ListView lv = getListView(ChatViewMode.Chat);
			lv.setVisibility(View.VISIBLE);
			// Selecting at the item count moves the list to its end so the newest messages are in
			// view.
			lv.setSelection(mChatItems.size());

			TextView tv = (TextView) parent_.findViewById(R.id.main_chat_title_text);
			tv.setText(R.string.ids_chat_title);
		}
		else
		{
			getListView(ChatViewMode.Chat).setVisibility(View.GONE);

			ListView lv = getListView(ChatViewMode.Breakout);
			lv.setVisibility(View.VISIBLE);
			lv.setSelection(mBreakoutMessages.size());

			TextView tv = (TextView) parent_.findViewById(R.id.main_chat_title_text);
			tv.setText(R.string.tfx_chat_title_2);
		}
	}

	synchronized public void showWindow(boolean bDisplayList)
	{
		// When the panel is already shown, no animation restarts and bDisplayList only refreshes
		// which list is visible.
		if (mbShow)
		{
			if (bDisplayList) showListView();// 이미 표시하고있으면 리스트 동기화
			return;
		}

		mbShow = true;

		if (mllChat == null) mllChat = (LinearLayout) parent_.findViewById(R.id.main_chat_mainframe);

		Animation anim = AnimationUtils.loadAnimation(parent_, R.anim.translate_left_right_in);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation arg0)
			{
				mllChat.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{

			}

			@Override
			public void onAnimationStart(Animation arg0)
			{

			}
		});
		// Made visible before animating so that the slide-in is drawn.
		mllChat.setVisibility(View.VISIBLE);
		mllChat.startAnimation(anim);

		// attach button callback

		final ImageButton btnChatReturn = (ImageButton) parent_.findViewById(R.id.btn_chat_return);
		btnChatReturn.setOnClickListener(this);

		final ImageButton btnChatClose = (ImageButton) parent_.findViewById(R.id.btn_chat_close);
		btnChatClose.setOnClickListener(this);

		showListView();
	}

	synchronized public void hideWindow()
	{
		if (!mbShow) return;

		// Cleared at once, so isShow reports hidden and incoming messages start posting
		// notifications while the slide-out still plays.
		mbShow = false;

		if (mllChat == null) mllChat = (LinearLayout) parent_.findViewById(R.id.main_chat_mainframe);

		Animation anim = AnimationUtils.loadAnimation(parent_, R.anim.translate_right_left_out);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation arg0)
			{
				mllChat.clearAnimation();
				mllChat.setVisibility(View.GONE);// animation 이 끝난 후에 숨김.
			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{

			}

			@Override
			public void onAnimationStart(Animation arg0)
			{

			}
		});

		mllChat.startAnimation(anim);
	}

	public void appendChatItem(String name, String chat)
	{
		MainChatItem item = new MainChatItem();

		item.mszName = name;
		item.mszChat = chat;

		appendChatItem(item);
	}

	public void appendChatItem(MainChatItem item)
	{
		if (item == null) return;

		// Adding through the adapter writes to the same list and refreshes the view; before any
		// adapter exists the list is filled directly.
		if (mChatAdapter != null)
		{
			mChatAdapter.add(item);

			if (mChatListView != null) mChatListView.setSelection(mChatItems.size());
		}
		else mChatItems.add(item);

		// The item is stored in either case; only the notification depends on the panel being
		// hidden.
		if (!isShow())
		{
			Main main = Main.getInstance();

			// 알림
			main.postMessage(19, item.mszName + " : " + item.mszChat);
		}
	}

	public void appendBreakoutMessage(String name, String chat)
	{
		MainChatItem item = new MainChatItem();

		item.mszName = name;
		item.mszChat = chat;

		appendBreakoutMessage(item);
	}

	/**
	 * Same flow as appendChatItem but on the breakout list, with the same notification text
	 * format.
	 */
	public void appendBreakoutMessage(MainChatItem item)
	{
		if (item == null) return;

		if (mBreakoutAdapter != null)
		{
			mBreakoutAdapter.add(item);

			if (mBreakoutListView != null) mBreakoutListView.setSelection(mBreakoutMessages.size());
		}
		else mBreakoutMessages.add(item);

		if (!isShow())
		{
			Main main = Main.getInstance();

			// 알림
			main.postMessage(19, item.mszName + " : " + item.mszChat);
		}
	}

	private void onChatReturn()
	{
		EditText editInput = (EditText) parent_.findViewById(R.id.edit_chat_input);
		String sz2 = editInput.getText()
				.toString();

		// Empty input is ignored and the box is left as it is; otherwise the box is cleared before
		// truncating and sending.
		if (sz2.length() < 1) return;

		editInput.setText("");

		// For example, a 4000-character entry is cut down to its first 3524 characters.
		if (sz2.length() > CHAT_MAX_LENGTH) sz2 = sz2.substring(0, CHAT_MAX_LENGTH);

		if (mChatViewMode == ChatViewMode.Chat)
		{
			// Commands must match the whole line and ignore case, so "/STAT/" also works; they are
			// neither echoed nor sent as chat, and Breakout mode has no commands.
			if (sz2.compareToIgnoreCase("/stat/") == 0)
			{
				Main.getInstance()
						.showStat();
			}
			else if (sz2.compareToIgnoreCase("/change audio/") == 0)
			{
				Main.getInstance()
						.sendUserSubRequestAudioDataSocketChange();
			}
			else
			{
				// The local echo comes first, so the sender's own line appears in the list as well
				// as being sent through Main.
				this.appendChatItem(Main.getInstance().mSessionInfo
										.myName(), sz2);
				Main.getInstance()
						.sendMessageSubUserChat(sz2, 0L);
			}
		}
		else
		{
			this.appendBreakoutMessage(Main.getInstance().mSessionInfo
										.myName(), sz2);
			Main.getInstance()
					.sendBreakoutSubMessage2(sz2);
		}
	}

	public void enableChat(boolean bEnable)// keep
	{
		// Stored so that changeViewMode can save and restore it.
		mEnableChat = bEnable;
		EditText editInput = (EditText) parent_.findViewById(R.id.edit_chat_input);
		editInput.setEnabled(mEnableChat);

		ImageButton btn = (ImageButton) parent_.findViewById(R.id.btn_chat_return);
		btn.setEnabled(mEnableChat);
	}

	// keep
	public void resizeChat(boolean bExpand)
	{
		// Expanding hides the empty spacer layouts above and below the chat so that it takes their
		// space.
		if (bExpand)
		{
			((LinearLayout) parent_.findViewById(R.id.main_chat_emptyTop)).setVisibility(View.GONE);
			((LinearLayout) parent_.findViewById(R.id.main_chat_emptyBottom)).setVisibility(View.GONE);
		}
		else
		{
			((LinearLayout) parent_.findViewById(R.id.main_chat_emptyTop)).setVisibility(View.VISIBLE);
			((LinearLayout) parent_.findViewById(R.id.main_chat_emptyBottom)).setVisibility(View.VISIBLE);
		}
	}

	// 채팅 항목을 리스트뷰에 표시하는 어댑터.
	// keep
	private class ChatAdapter extends ArrayAdapter<MainChatItem>
	{
		/**
		 * Same list object as the adapter's backing storage, so getView reads the items that the
		 * adapter holds.
		 */
		private ArrayList<MainChatItem> items;
		private int layoutResourceId;

		public ChatAdapter(Context context, int textViewResourceId, ArrayList<MainChatItem> list)
		{
			super(context, textViewResourceId, list);

			this.items = list;
			this.layoutResourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertedView, ViewGroup parent)
		{
			View view = convertedView;

			// A recycled row is reused when one is given; a new one is inflated only otherwise.
			if (view == null)// 처음 생성인 경우.
			{
				LayoutInflater vi = (LayoutInflater) parent_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(layoutResourceId, null);

				if (view == null) return view;
			}

			MainChatItem item = items.get(position);

			// 뷰초기화 등 예외처리 - 필요 시
			if (item == null) return view;
			{
				TextView textChatLine = (TextView) view.findViewById(R.id.main_chat_item_text);
				if (textChatLine != null)
				{
					// Row text is the one-on-one prefix, then the bracketed name, a space and the
					// message.
					SpannableStringBuilder styledText = new SpannableStringBuilder(item.mszOneOnOne + "[" + item.mszName + "]"
																					+ " " + item.mszChat);

					// The grey span ends at the name length plus 3, covering the two brackets and
					// the space; for the name "Kim" it ends at 6, matching "[Kim] " when
					// mszOneOnOne adds nothing.
					styledText.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, item.mszName.length() + 3,
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					textChatLine.setText(styledText);
				}
			}

			return view;
		}
	}
}
