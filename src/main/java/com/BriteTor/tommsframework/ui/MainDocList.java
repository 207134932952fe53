/*
 * Keeps the session's shared-content list and its sliding side panel. Content records arrive
 * through addContent and are stored as rows in a whole list. prepareSubListItems copies the
 * selected breakout group's rows into a sub list and adds type headers, then refreshDocList sorts
 * that list and redraws the ListView that wraps it. Tapping a file row opens a popup whose Open
 * and Delete actions look the content up in the ContentManager and post a message to Main. The
 * class also builds gallery images, single-colour whiteboard images and web-address files for
 * upload, and animates the panel in and out; the list operations are synchronized on this
 * instance.
 */
package com.BriteTor.tommsframework.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.R;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.contentshare.ContentFileInfo;
import com.BriteTor.tommsframework.contentshare.ContentInfo;
import com.BriteTor.tommsframework.contentshare.ContentManager;
import com.BriteTor.tommsframework.contentshare.ContentUploadManager;
import com.BriteTor.tommsframework.contentshare.view.TFXWebURLView;
import com.BriteTor.tommsframework.util.ByteBuffer;
import com.BriteTor.tommsframework.util.Functions;
import com.BriteTor.tommsframework.util.PathUtil;
import com.BriteTor.tommsframework.util.URL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * Instances register as the item click listener of the document ListView in Init; the callback
 * passed to the constructor handles the panel's toolbar buttons.
 */
public class MainDocList implements AdapterView.OnItemClickListener {

			
	private static final String TAG="MainDocList";

	private Activity parent_=null;
	private Spinner breakoutSessionNameSpinner;
	
	/**
	 * Action IDs given to the popup's Open and Delete items and compared in its click listener.
	 */
	private final static int ID_OPEN=1;
	private final static int ID_DELETE=2;

	/**
	 * One entry of the breakout-group spinner: a group number and its localized title.
	 */
	private class breakoutSessionNameCategory {
		private int number;
		private String title;
		
		public breakoutSessionNameCategory(int number_) {
			number = number_;
			// Group 0 gets the main-group title; any other number is formatted into the group
			// title string, so group 3 shows that template with 3 filled in.
			if(number_==0) {
				title = Main.getInstance().getString(R.string.tfx_content_list_breakout_maingroup_title);
			}
			else {
				title = Main.getInstance().getString(R.string.tfx_content_list_breakout_group_title, number_);
			}
		}
	}

	/**
	 * Orders list rows by one underscore-joined string key, so rows group by breakout number, then
	 * content type, content ID, row kind, file ID and name.
	 */
	Comparator<DocListItem> mComparator = new Comparator<DocListItem>() {
		@Override
		public int compare(DocListItem lhs, DocListItem rhs) {
			// Keys compare as text, not as numbers. A generated type header has content ID -1, and
			// '-' sorts before every digit, so "0_2_-1_0_-1_Docs" lands before "0_2_57_1_9_a.pdf".
			// For a per-content header, row kind 0 beats the files' 1 at the same content ID,
			// keeping the header above its files.
			String source1 = lhs.breakoutGroupNo()+"_"+lhs.contentType() + "_" + lhs.contentID() + "_" + lhs.itemType()+"_"+lhs.fileID()+"_"+lhs.displayName();
			String source2 = rhs.breakoutGroupNo()+"_"+rhs.contentType() + "_" + rhs.contentID() + "_" + rhs.itemType()+"_"+rhs.fileID()+"_"+rhs.displayName();
			return source1.compareTo(source2);
		}
	};
	
	/**
	 * Sorts spinner categories by ascending group number, which puts the main group 0 first.
	 */
	Comparator<breakoutSessionNameCategory> comparatorCategory = new Comparator<breakoutSessionNameCategory>() {
		
		@Override
		public int compare(breakoutSessionNameCategory object1, breakoutSessionNameCategory object2) {
			if(object1.number>object2.number) {
				return 1;
			}
			else {
				return -1;
			}
		}
	};
			
	/**
	 * Backing list of the spinner adapter; the adapter is built on this same list, so edits here
	 * appear after notifyDataSetChanged.
	 */
	private ArrayList<breakoutSessionNameCategory> breakoutSessionNameCategoryList = new ArrayList<breakoutSessionNameCategory>();
	private SpinnerAdapter breakoutSessionNameAdapter = null;
	
	/**
	 * Binds the spinner found in the activity layout; choosing a group stores its number and
	 * rebuilds the visible list. It uses findViewById, so the activity's content view must already
	 * be set.
	 */
	private synchronized void setSpinner() {
		breakoutSessionNameSpinner = (Spinner)parent_.findViewById(R.id.tfx_main_doc_list_session_spinner);
		breakoutSessionNameAdapter = new SpinnerAdapter(parent_, R.layout.tframework_doc_list_breakout_group_selector, breakoutSessionNameCategoryList);
		breakoutSessionNameAdapter.setDropDownViewResource(R.layout.tframework_doc_list_breakout_group_dropdown);
		breakoutSessionNameSpinner.setAdapter(breakoutSessionNameAdapter);
		breakoutSessionNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The group number is narrowed to a byte to match DocListItem.breakoutGroupNo,
				// which prepareSubListItems compares against.
				mSelectedBroupNo = (byte) breakoutSessionNameCategoryList.get(arg2).number;
				refreshDocList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});		
	}

	/**
	 * Registers a breakout group in the spinner once; a number already present is ignored.
	 */
	private synchronized void setBreakoutSessionNameCategoryList(int groupNo) {
		boolean exist = false;
		for(breakoutSessionNameCategory data : breakoutSessionNameCategoryList) {
			if(data.number==groupNo) {
				exist = true;
				break;
			}
		}
		if(exist) return;
		
		breakoutSessionNameCategoryList.add(new breakoutSessionNameCategory(groupNo));
		Collections.sort(breakoutSessionNameCategoryList, comparatorCategory);
		// The adapter is null until Init has run setSpinner, so only the list is updated before
		// then.
		if(breakoutSessionNameAdapter!=null) breakoutSessionNameAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Draws spinner entries from breakoutSessionNameCategory titles, inflating its own layouts
	 * when no view is recycled.
	 */
	public class SpinnerAdapter extends ArrayAdapter<breakoutSessionNameCategory> {

		public SpinnerAdapter(Context context, int resource, ArrayList<breakoutSessionNameCategory> items) {
			super(context, resource, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View convertView_ = convertView;

	        if(getCount() < 1) return null;
	        if (convertView_ == null) {
	        	LayoutInflater layoutInflater = LayoutInflater.from(getContext());
	        	convertView_ = layoutInflater.inflate(R.layout.tframework_doc_list_breakout_group_selector, parent, false);
	        }

			TextView textView = (TextView)convertView_.findViewById(R.id.tfx_main_doc_list_breakout_group_name);
			textView.setText(getItem(position).title);
            // With exactly one group, the click listener on the collapsed view is cleared.
            if(getCount()==1) {
            	convertView_.setOnClickListener(null);
            }
	        return convertView_;
		}

		@Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View convertView_ = convertView;

	        if(getCount() < 1) return null;
	        if (convertView_ == null) {
	        	LayoutInflater layoutInflater = LayoutInflater.from(getContext());
	        	convertView_ = layoutInflater.inflate(R.layout.tframework_doc_list_breakout_group_dropdown, parent, false);
	        }

			TextView textView = (TextView)convertView_.findViewById(R.id.tfx_main_doc_list_breakout_group_name);
			textView.setText(getItem(position).title);
	        return convertView_;
        }
	}
	
	
	/**
	 * One row of the document list, either a section header or a file entry, tagged with content
	 * type, content ID, file ID, display name and breakout group.
	 */
	public class DocListItem {
		
		public final static byte kDocListItemTypeSection = 0;
		public final static byte kDocListItemTypeFile = 1;
		
		private byte mItemType;			// doclist_item_type_section
		private byte mContentType;	
		private long mContentID;
		/**
		 * -1 for section rows; type headers built in prepareSubListItems also use -1 as the
		 * content ID.
		 */
		private long mFileID;
		private String mDisplayName;
		private byte mBreakoutGroupNo;

		public byte contentType() { return mContentType; }
		public byte itemType() { return mItemType; }
		public long contentID() { return mContentID; }
		public long fileID() { return mFileID; }
		public String displayName() { return mDisplayName; }
		public byte breakoutGroupNo() { return mBreakoutGroupNo; }
		
		public DocListItem(byte itemType, byte contentType, long contentID, long fileID, String displayName, byte breakoutGroupNo) {
			mItemType = itemType;
			mContentType = contentType;
			mContentID = contentID;
			mFileID = fileID;
			mDisplayName = displayName;
			mBreakoutGroupNo = breakoutGroupNo;
		}
	}

				
//----------------------------------
// sliding 
//----------------------------------			
	private boolean mIsShow = false;

	/**
	 * Every row received through addContent across all breakout groups, including section rows for
	 * types 7 and up.
	 */
	private ArrayList<DocListItem> mWholeListItems = new ArrayList<DocListItem>();
	/**
	 * The rows actually shown: the selected group's rows from mWholeListItems plus generated type
	 * headers. DocListAdapter wraps this exact list, so clearing or sorting it changes the
	 * ListView directly.
	 */
	private ArrayList<DocListItem> mSubListItems = new ArrayList<DocListItem>();

	/**
	 * Renders mSubListItems rows: sections as bold white text on grey and files as black text,
	 * with the tapped row highlighted.
	 */
	private class DocListAdapter extends ArrayAdapter<DocListItem> {
		private ArrayList<DocListItem> mItems;		
		private int m_layoutview_resourceid = -1;
		
		/**
		 * Index of the highlighted row in mSubListItems; -1 means none.
		 */
		private int mSeletectedPosition = -1;
		
		public void setSelectedPosition(int pos) {
			// Redraws only when the selection actually changes.
			if ( mSeletectedPosition != pos ) {
				mSeletectedPosition = pos;
				notifyDataSetChanged();
			}
		}
		
		public int getmSeletectedPosition() {
			return mSeletectedPosition;
		}
		
		public DocListAdapter(Context context, int textViewResourceId, ArrayList<DocListItem> objects ) {
            super(context, textViewResourceId, objects);
            // mItems and the ArrayAdapter's own list are the same mSubListItems instance, so
            // mAdapter.sort reorders it in place.
            mItems = objects ;
            m_layoutview_resourceid = textViewResourceId;
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled views are reused; new rows are inflated from the layout ID given to the
            // constructor.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)parent_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(m_layoutview_resourceid, null);
                if(v == null) return null;
            }

            
            DocListItem p = mItems.get(position);
            if (p == null) return v;

            TextView ctv = (TextView) v.findViewById(R.id.main_doc_list_item_title);
            int viewBackColor = Color.WHITE;
            if (ctv != null ) {
            	// Leading spaces indent the title: one for a section header and three for a file,
            	// so files appear nested under their header.
            	if(p.itemType()==DocListItem.kDocListItemTypeSection) {	// section
            		ctv.setText(" "+p.displayName());
            		ctv.setTextColor(Color.WHITE);	
            		ctv.setTypeface(Typeface.DEFAULT_BOLD);
            		viewBackColor = 0xff888888;
            	}
            	else {	// file
            		ctv.setText("   "+p.displayName());
            		ctv.setTextColor(Color.BLACK);
            		ctv.setTypeface(Typeface.DEFAULT);
            	}
            }
        	// The selected row's light grey overrides both the white file background and the
        	// darker grey section background.
        	v.setBackgroundColor(position==mSeletectedPosition?0xffcccccc:viewBackColor);

            return v;
        }			
	}	

	private LinearLayout mllDocList = null;
	private DocListAdapter mAdapter = null;
	private QuickAction mQuickAction = null;
	/**
	 * Position in mSubListItems of the row whose popup was last opened; -1 until the first tap.
	 */
	int mnPosition = -1;
	/**
	 * Content and file IDs captured when the delete confirmation is shown. The OK handler reads
	 * the content ID back, and Cancel resets both to -1.
	 */
	long mSelectedContentID = -1;
	long mSelectedContentFileID = -1;
	/**
	 * Breakout group whose rows are shown; it starts at the main group 0.
	 */
	private byte mSelectedBroupNo = 0;
					
	/**
	 * Only stores the activity and the toolbar click callback; Init must run before any rows can
	 * be shown.
	 */
	public MainDocList(Activity parent, View.OnClickListener callback)
	{		
		parent_=parent;		
		clickListener_=callback;		
	}
	
   	public synchronized void setShow(boolean bVisible) {
		mIsShow = bVisible;		
	}
				
	/**
	 * True if the visible list already holds any row of this type. prepareSubListItems calls it
	 * while filling the list, so the first row of a type triggers that type's header.
	 */
	public synchronized boolean hasSection(byte contentType) {

		// Types 7 and up carry their own section rows from insertContent, so no type-level header
		// is ever reported for them.
		if(contentType>=7) return false;
		
		for(int i = 0; i < mSubListItems.size(); i++) {
			DocListItem p = mSubListItems.get(i);
			if(p.contentType()==contentType) {
				return true;
			}
		}
		
		return false;
	}
		
	/**
	 * Matches on content ID only and skips section rows, so a type-7-or-up content counts as
	 * present once any of its file rows is stored.
	 */
	public synchronized boolean hasContentFromWhole(ContentInfo info) {
		for(int i = 0; i < mWholeListItems.size(); i++) {
			DocListItem p = mWholeListItems.get(i);
			if(p.itemType()==DocListItem.kDocListItemTypeSection) continue;
			if(p.contentID()==info.contentID()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Counts file rows under a header in the visible list: by content type below 7, and by content
	 * ID for per-content headers.
	 */
	public synchronized int numberOfSectionItems(DocListItem pSection) {
		if(pSection==null) return 0;
		
		int ret = 0;
		if(pSection.contentType()<7) {
			for(int i = 0; i < mSubListItems.size(); i++) {
				DocListItem p = mSubListItems.get(i);
				if(p.itemType()==DocListItem.kDocListItemTypeFile && p.contentType()==pSection.contentType()) {
					++ret;
				}
			}
		}
		else {
			for(int i = 0; i < mSubListItems.size(); i++) {
				DocListItem p = mSubListItems.get(i);
				if(p.itemType()==DocListItem.kDocListItemTypeFile && p.contentID()==pSection.contentID()) {
					++ret;
				}
			}
		}
		
		return ret; 
	}
	
	/**
	 * Returns the first whole-list row with the same type and content, whether section or file.
	 */
	public synchronized DocListItem getDocListItemFromWhole(ContentInfo info) {
		for(int i = 0; i < mWholeListItems.size(); i++) {
			DocListItem p = mWholeListItems.get(i);
			if(p.contentType()==info.contentType() && p.contentID()==info.contentID()) {
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Like the whole-list lookup, but searches only the visible file rows.
	 */
	public synchronized DocListItem getDocListItem(ContentInfo info) {
		for(int i = 0; i < mSubListItems.size(); i++) {
			DocListItem p = mSubListItems.get(i);
			if(p.itemType()==DocListItem.kDocListItemTypeSection) continue;
			if(p.contentType()==info.contentType() && p.contentID()==info.contentID()) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Narrows the match to a single file of the content.
	 */
	public synchronized DocListItem getDocListItemFromWhole(ContentInfo info, ContentFileInfo fileInfo) {
		for(int i = 0; i < mWholeListItems.size(); i++) {
			DocListItem p = mWholeListItems.get(i);
			if(p.contentType()==info.contentType() && p.contentID()==info.contentID() && p.fileID()==fileInfo.fileID()) {
				return p;
			}
		}
		return null;
	}
	
	public synchronized DocListItem getDocListItem(ContentInfo info, ContentFileInfo fileInfo) {
		for(int i = 0; i < mSubListItems.size(); i++) {
			DocListItem p = mSubListItems.get(i);
			if(p.itemType()==DocListItem.kDocListItemTypeSection) continue;
			if(p.contentType()==info.contentType() && p.contentID()==info.contentID() && p.fileID()==fileInfo.fileID()) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Finds the visible header for a content: the type header below 7, or that exact content's
	 * header from 7 up. Returns null if the group filter hid it.
	 */
	public synchronized DocListItem getDocListSectionItem(ContentInfo info) {
		
		if(info.contentType()<7) {
			for(int i = 0; i < mSubListItems.size(); i++) {
				DocListItem p = mSubListItems.get(i);
				if(p.itemType()==DocListItem.kDocListItemTypeSection && p.contentType()==info.contentType()) {
					return p;
				}
			}
		}
		else {
			for(int i = 0; i < mSubListItems.size(); i++) {
				DocListItem p = mSubListItems.get(i);
				if(p.itemType()==DocListItem.kDocListItemTypeSection && p.contentType()==info.contentType() && p.contentID()==info.contentID()) {
					return p;
				}
			}
		}
		return null;
	}
	
	/**
	 * Types below 7 have one entry per content. Types 7 and up have one section plus one entry per
	 * file, and all of them are removed.
	 */
	public synchronized void removeContent(ContentInfo info) {

		TLog.d(TAG, "MainDocList::removeContent contentID : " + info.contentID() + " contentType : " + ContentInfo.contentTypeString(info.contentType()) + " " + info.contentName());
		
		if(info.contentType()<7) {
			DocListItem item = getDocListItemFromWhole(info);
			if(item!=null) {
				mWholeListItems.remove(item);
			}
		}		
		else {
			// The section and every file entry of the content are removed, including files that
			// are no longer in its file list.
			Iterator<DocListItem> iterator = mWholeListItems.iterator();
			while(iterator.hasNext()) {
				DocListItem p = iterator.next();
				if(p.contentType()==info.contentType() && p.contentID()==info.contentID()) {
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Appends rows for a content to mWholeListItems without refreshing the view; callers need
	 * refreshDocList to see the change.
	 */
	public synchronized void insertContent(ContentInfo info) {

		if(Main.getInstance().mSessionInfo.enableBreakout) {
			// The content is skipped when breakout info exists, the current session code differs
			// from its main session ID, and the group numbers differ. Content that passes has its
			// group added to the spinner before its rows are stored.
			if(Main.getInstance().breakoutInfo()!=null && 
					Main.getInstance().mSessionInfo.sessionCode!=Main.getInstance().breakoutInfo().mainSessionID()
					&& Main.getInstance().breakoutInfo().groupNo() != info.breakoutGroupNo() ) {
				return;
			}
			setBreakoutSessionNameCategoryList(info.breakoutGroupNo());
		}

		// Below type 7, one file row stands for the whole content, taking its file ID from the
		// content itself. prepareSubListItems creates its header later.
		if(info.contentType()<7) {
			DocListItem item = new DocListItem(DocListItem.kDocListItemTypeFile, info.contentType(), info.contentID(), info.fileID(), info.contentName(), info.breakoutGroupNo());
			mWholeListItems.add(item);
		}
		else {
			// From type 7 up, a section row with file ID -1 is followed by one file row per
			// non-null file, in file-list order. Content already present is left untouched.
			if(!hasContentFromWhole(info)) {
				DocListItem item = new DocListItem(DocListItem.kDocListItemTypeSection, info.contentType(), info.contentID(), -1, info.contentName(), info.breakoutGroupNo());
				mWholeListItems.add(item);
				TLog.d(TAG, " --> (*) "+ info.contentName() + ", id : " + info.contentID());
				for(int j = 0; j < info.numberOfFile(); j++) {
					ContentFileInfo fileInfo = info.getFileByIndex(j);
					if(fileInfo==null) {
						TLog.d(TAG, " --> #" + j + " null");
						continue;
					}
					item = new DocListItem(DocListItem.kDocListItemTypeFile, info.contentType(), info.contentID(), fileInfo.fileID(), fileInfo.displayName(), info.breakoutGroupNo());
					mWholeListItems.add(item);
					TLog.d(TAG, " --> #" + j + " " + fileInfo.displayName());
				}
			}
		}
	}
	
	/**
	 * Applies one content update: deleted content is removed, and any other content replaces its
	 * previous rows. It always returns true and, like insertContent, does not refresh the view.
	 */
	public synchronized boolean addContent(ContentInfo info) {

		TLog.d(TAG, "MainDocList::addContent contentID : " + info.contentID() + " contentType : " + ContentInfo.contentTypeString(info.contentType()) + " " + info.contentName());

		// 컨텐츠 삭제 처리할 경우 
		if(info.isDel()) {
			removeContent(info);
			return true;
		}
		
		// Removing first stops a re-sent content from gaining duplicate rows, since the below-7
		// insert path has no duplicate check.
		if(hasContentFromWhole(info)) {
			removeContent(info);
		}
		insertContent(info);
		return true;
	}
		
	/**
	 * Empties the stored rows and spinner groups; mSubListItems keeps its rows until the next
	 * refreshDocList.
	 */
	public synchronized void removeAllContent() {
		TLog.d(TAG,"컨텐츠 목록 전체 항목 삭제");
		mWholeListItems.clear();
		if(breakoutSessionNameCategoryList!=null) {
			breakoutSessionNameCategoryList.clear();
		}
		if(breakoutSessionNameAdapter!=null) {
			breakoutSessionNameAdapter.clear();
		}
	}

	public synchronized boolean isShow() {
		return mIsShow;
	}

	/**
	 * Only hides the panel; showing it needs sizes and a layout ID, so it goes through showWindow.
	 */
	public void onClickedShowWindow() {
		if(isShow()) {
			hideWindow();
		}		
	}
	
	@Override
	public synchronized void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		// Taps do nothing without share control, or while isUseScreenShare or isUseMACShare is on.
		if(!Main.getInstance().mSessionInfo.enableShareControl(0)) return;
		if(Main.getInstance().mSessionInfo.isUseScreenShare()) return;	// 화면 공유시 제어 안됨
		if(Main.getInstance().mSessionInfo.isUseMACShare()) return;	// MAC 공유시 제어 안됨
		
		if(mSubListItems==null) return;
		// ListView positions index mSubListItems directly, since the adapter wraps that list.
		DocListItem pDoc = mSubListItems.get(position);
		if(pDoc==null) return;
		
		// Header rows get no popup.
		if(pDoc.itemType()==DocListItem.kDocListItemTypeSection) return;  // section 
		
		mAdapter.setSelectedPosition(position);
		
		// The popup is created on the first file tap and reused after that.
		if ( mQuickAction == null ) {			
			initAction();
		}
				
		// Saved so that onOpen and onDelete, which run later from the popup, know which row was
		// chosen.
		mnPosition = position;
		mQuickAction.setAnimStyle(3);
		mQuickAction.show(v);	
	}
	
	/**
	 * Builds the two-item popup and routes each item to onOpen or onDelete by its action ID.
	 */
	private void initAction(){
		ActionItem openItem = new ActionItem(ID_OPEN, "Open", parent_.getResources().getDrawable(R.drawable.doclist_pop_open));
		ActionItem delItem = new ActionItem(ID_DELETE, "Delete", parent_.getResources().getDrawable(R.drawable.doclist_pop_del));
		mQuickAction = new QuickAction(parent_);
		mQuickAction.addActionItem(openItem);
		mQuickAction.addActionItem(delItem);
	
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionID) {
				if ( actionID ==  ID_OPEN )
				{
					onOpen();
				}
				else if ( actionID == ID_DELETE )
				{				
					onDelete();
				}
			}
		});
	
		mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {			
			@Override
			public void onDismiss() {
			}
		});
	}
	

	/**
	 * Re-reads the chosen row. It then requires Main.mUseCSS, plus a known, undeleted and
	 * accessible content whose file the ContentManager holds. Only then is message 36 posted to
	 * Main with that file; any failed check logs and returns.
	 */
	private synchronized void onOpen() {
		if ( mnPosition < 0 ) return;
		
		DocListItem pDoc = mSubListItems.get(mnPosition);
		if(pDoc==null) {
			TLog.e(TAG,  "MainDocList::OnOpen() pDoc == null mnPosition : " + mnPosition);
			return;
		}
				
		// 컨텐츠 서버를 사용하지 않은 경우는 열지 않음
		if (!Main.getInstance().mUseCSS)
			return;
		
		TLog.d(TAG, "MainDocList::onOpen item contentID : " + pDoc.contentID() + " fileID : " + pDoc.fileID() + " contentType : " + ContentInfo.contentTypeString(pDoc.contentType()) + " " + pDoc.displayName());
		ContentManager cm = Main.getInstance().getContentManager();
		// The content is looked up again by the row's ID; a missing entry ends the open.
		ContentInfo info = cm.getContentByID(pDoc.contentID());
		if(info==null) {
			TLog.e(TAG, "MainDocList::onOpen item find fail. contentID : " + pDoc.contentID() + " fileID : " + pDoc.fileID() + " contentType : " + ContentInfo.contentTypeString(pDoc.contentType()) + " " + pDoc.displayName());
			return;
		}
		if(info.isDel() || !info.isAccessable()) {
			TLog.i(TAG, "MainDocList::onOpen item cannot access. isDel : " + info.isDel() + " isAccessable : " + info.isAccessable());
			return;
		}
		
		
		// 공유된 컨텐츠 리스트 중 해당 아이템의 컨텐츠 파일 정보 
		ContentFileInfo file = cm.getContentFile(pDoc.contentID(), pDoc.fileID());
		if(file==null) {
			TLog.e(TAG, "MainDocList::OnOpen() file == null mnPostion : " + mnPosition);
			return;
		}
		

		Main.getInstance().postMessage(36, file);
	}
	
	/**
	 * Runs the same checks as onOpen, then asks for confirmation. Only OK posts message 35, with
	 * the content looked up again by the saved ID.
	 */
	private synchronized void onDelete()
	{
		if ( mnPosition < 0 ) return;
		
		DocListItem pDoc = mSubListItems.get(mnPosition);
		if(pDoc==null) {
			TLog.e(TAG, "MainDocList::onDelete() pDoc == null mnPosition : " + mnPosition);
			return;
		}
						
		// 컨텐츠 서버를 사용하지 않은 경우는 삭제 안함 
		if (!Main.getInstance().mUseCSS)
			return;

	
		ContentManager cm = Main.getInstance().getContentManager();
		ContentInfo info = cm.getContentByID(pDoc.contentID());
		if(info==null) return;
		// 공유된 컨텐츠 리스트 중 해당 아이템의 컨텐츠 파일 정보 
		if(info.isDel() || !info.isAccessable()) return;
		
		ContentFileInfo file = cm.getContentFile(pDoc.contentID(), pDoc.fileID());
		if(file==null) {
			TLog.e(TAG, "MainDocList::onDelete() file == null mnPostion : " + mnPosition);
			return;
		}

		// Stored in fields because the dialog callbacks run after this method has returned.
		mSelectedContentID = file.contentID();
		mSelectedContentFileID = file.fileID();
		String docName;
		// The prompt depends on the type: below 7 it shows the type name and content name, and
		// from 7 up the content name and its file count.
		if(info.contentType()<7) {
			// 파일 단위 삭제 
			docName = Main.getInstance().getString(R.string.ids_content_list_0002, ContentManager.getContentTypeName(info.contentType()), info.contentName());
		}
		else {
			// 컨텐츠 단위 삭제 
			docName = Main.getInstance().getString(R.string.ids_content_list_0001, info.contentName(), info.numberOfFile());
		}

		// The previous delete dialog held by the dialog manager is passed to DismissDialog, and
		// its slot is replaced by the new dialog.
		Main.getInstance().dialogManager.mAlertdialogDeleteDocFile = DialogManager.DismissDialog(Main.getInstance().dialogManager.mAlertdialogDeleteDocFile);
		
		Main.getInstance().dialogManager.mAlertdialogDeleteDocFile  = new AlertDialog.Builder(parent_)
		.setMessage(docName)
		.setPositiveButton(Main.getInstance().getString(R.string.ids_app_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				ContentManager cm = Main.getInstance().getContentManager();
				// Uses the ID saved before the dialog opened, not mnPosition.
				ContentInfo info = cm.getContentByID(mSelectedContentID);
				Main.getInstance().postMessage(35, info);
			}
		})
		.setNegativeButton(Main.getInstance().getString(R.string.ids_app_cancel),
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel clears the saved IDs before closing.
				mSelectedContentID = -1;
				mSelectedContentFileID = -1;			
				
				dialog.dismiss();
				return;
			}	
	 	}).show();						
	}

	
	/**
	 * Wires the adapter over mSubListItems into the ListView and binds the spinner; refreshDocList
	 * does nothing until this has run.
	 */
	public synchronized void Init() {
		mAdapter = new DocListAdapter(parent_, R.layout.tommsframework_layout_main_doc_list_item, (ArrayList<DocListItem>)mSubListItems);
		ListView listview = (ListView) parent_.findViewById(R.id.main_doclist);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		
		setSpinner();
	}
	
	
	 /**
	  * Rebuilds mSubListItems from scratch. It keeps only rows of mSelectedBroupNo, in whole-list
	  * order, and inserts a type header before the first row of each type below 7. The result is
	  * unsorted; refreshDocList sorts it.
	  */
	 public synchronized  void prepareSubListItems() {		
		mSubListItems.clear();
		for(DocListItem p : mWholeListItems) {
			// breakout group 처리
			if(p.breakoutGroupNo()!=mSelectedBroupNo) {
				continue;
			}
			
			// Example: two type-2 contents in group 0 give header(2), fileA, fileB. The header is
			// added only once, because hasSection finds it on the second row.
			if(p.contentType()<7) {
				if(!hasSection(p.contentType())) {
					DocListItem item = new DocListItem(DocListItem.kDocListItemTypeSection, p.contentType(), -1, -1, ContentManager.getContentTypeName(p.contentType()), p.breakoutGroupNo());
					mSubListItems.add(item);
					TLog.d(TAG, "+ " + ContentManager.getContentTypeName(p.contentType()));
				}
			}
			mSubListItems.add(p);
			TLog.d(TAG, " --> " + (p.contentType()<7?"(*) ":"") + p.displayName() );
		}
    }	
	 
	 /**
	  * Refills the list, sorts it with mComparator and redraws it. The sort keeps each header
	  * directly above its own rows.
	  */
	 public synchronized void refreshDocList() {
		 if(mAdapter == null) return;
		 
		 prepareSubListItems();

		 mAdapter.sort(mComparator);
		 
	     mAdapter.notifyDataSetChanged();
	 }
	 
	 private View.OnClickListener clickListener_ = null;

    public synchronized void onFinish() { }
    
    /**
     * Runs only when breakout info exists. It discards every row outside group 0, leaves only the
     * main group in the spinner, selects it and redraws.
     */
    public synchronized void forceMainGroupList() {
    	if(Main.getInstance().breakoutInfo()==null) return;
    	
    	Iterator<DocListItem> iterator = mWholeListItems.iterator();
    	while(iterator.hasNext()) {
    		DocListItem t = iterator.next();
    		if(t.breakoutGroupNo()!=0) {
    			iterator.remove();
    		}
    	}
    	
    	breakoutSessionNameCategoryList.clear();
    	breakoutSessionNameCategoryList.add(new breakoutSessionNameCategory(0));
    	Collections.sort(breakoutSessionNameCategoryList, comparatorCategory);
		breakoutSessionNameAdapter.notifyDataSetChanged();
    	mSelectedBroupNo = 0;
    	refreshDocList();
    }
    
    /**
     * Encodes the bitmap as PNG and writes it encrypted to tempFilePath through Main. The file is
     * queued for upload only if that write succeeded.
     */
    private void encryptAndUpload(Bitmap bmp, byte contentType, String contentName, String shareDisplayName, String tempFilePath) {

        ByteArrayOutputStream bao = Functions.bitmapToPNGByteArray(bmp);
        // encrypt to temp file
        if(Main.getInstance().contentDataToEncryptedFile(bao, tempFilePath)) {
        	// Upload execute
        	TLog.d(TAG, "MainDocList::encryptAndUpload contentDataToEncryptedFile success");
        	
            ContentUploadManager uploadMgr = Main.getInstance().getContentUploadManager();
            uploadMgr.addUploadFile(contentType, contentName, shareDisplayName, tempFilePath);
            uploadMgr.startUpload();
        }
        else {
        	TLog.d(TAG, "MainDocList::encryptAndUpload contentDataToEncryptedFile fail");
        }
    }

    /**
     * Same as the bitmap version, but encrypts an existing file, and passes shareDisplayName for
     * both name arguments of addUploadFile.
     */
    private void encryptAndUpload(String convertedFilepath, byte contentType, String shareDisplayName, String tempFilePath) {

        // encrypt to temp file
        if(Main.getInstance().contentDataToEncryptedFile(convertedFilepath, tempFilePath)) {
        	// Upload execute
        	TLog.d(TAG, "MainDocList::encryptAndUpload contentDataToEncryptedFile success");
        	
            ContentUploadManager uploadMgr = Main.getInstance().getContentUploadManager();
            uploadMgr.addUploadFile(contentType, shareDisplayName, shareDisplayName, tempFilePath);
            uploadMgr.startUpload();
        }
        else {
        	TLog.d(TAG, "MainDocList::encryptAndUpload contentDataToEncryptedFile fail");
        }
    }

	// Image 공유
	// use encryption.
	public void appendImageFromGallery(String galleryFilepath) {
		// Shares a gallery file by path as content type 4; without share control it shows a toast
		// instead.
		if(galleryFilepath==null) return;

		if(!Main.getInstance().mSessionInfo.enableShareControl(0)) {
			Main.getInstance().ToastMessage(R.string.ids_app_0308);
			return;
		}
		
		String filename = Functions.GetOnlyFileName(galleryFilepath);
		// The name always ends in .jpg, whatever the source extension.
		String displayName = filename+".jpg";
		String shareDisplayName = displayName;
		// A random UUID prefix keeps temp files with the same display name from overwriting each
		// other.
		String tempFilePath = ContentManager.getBaseTempPath() + "/" + UUID.randomUUID().toString()+ "_" + displayName;
		TLog.d(TAG, "MainDocList::appendImageFromGallery temp file path " + tempFilePath);

		try {
            // By argument order, displayName becomes the content name and the bare file name the
            // share display name. Load and upload errors are only printed.
            encryptAndUpload(Functions.loadRescaledImageFile(galleryFilepath).mBitmap, (byte) 4, shareDisplayName, filename, tempFilePath);
		} catch (Exception e) { 
		    e.printStackTrace(); 
		}
	}

	/**
	 * Same as the path version, but the name comes from the URI through PathUtil and is used
	 * unchanged for both names.
	 */
	public void appendImageFromGallery(Context context, Uri fileUri) {
		if(fileUri==null) return;

		if(!Main.getInstance().mSessionInfo.enableShareControl(0)) {
			Main.getInstance().ToastMessage(R.string.ids_app_0308);
			return;
		}
		
		String displayName = PathUtil.getDisplayName(context, fileUri);
		String shareDisplayName = displayName;
		String tempFilePath = ContentManager.getBaseTempPath() + "/" + UUID.randomUUID().toString()+ "_" + displayName;
		TLog.d(TAG, "MainDocList::appendImageFromGallery temp file path " + tempFilePath);

		try {
            encryptAndUpload(Functions.loadRescaledImageFile(context, fileUri).mBitmap, (byte) 4, shareDisplayName, displayName, tempFilePath);
		} catch (Exception e) { 
		    e.printStackTrace(); 
		}
	}

	
	// 화이트보드 
	// use encryption.
	public void appendWhiteBoard(int r, int g, int b) {
		// Creates a 1024 by 768 image filled with one opaque colour, each channel 0 to 255. It is
		// uploaded as content type 1 and named after the current time.
		if(!Main.getInstance().mSessionInfo.enableShareControl(0)) {
			Main.getInstance().ToastMessage(R.string.ids_app_0308);
			return;
		}
		
		String displayName;
		try {
			// The quoted W is literal; the rest is month-day-hour.minute.second in the default
			// locale.
			SimpleDateFormat format = new SimpleDateFormat("'W'MM-dd-HH.mm.ss");		
			String timeStamp = format.format(new Date());
			displayName = timeStamp + ".jpg";
			String tempFilePath = ContentManager.getBaseTempPath() + "/" + UUID.randomUUID().toString()+ "_" + displayName;
			TLog.d(TAG, "MainDocList::appendWhiteBoard temp file path " +  tempFilePath);
			
			Bitmap canvasBitmap = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(canvasBitmap);
			Paint paint = new Paint();
			paint.setARGB(255, r, g, b);
			canvas.drawPaint(paint);
	        
			// The content name is the timestamp plus .jpg; the share display name is the bare
			// timestamp.
			encryptAndUpload(canvasBitmap, (byte) 1, displayName, timeStamp, tempFilePath);
    	} catch (Exception e) {
    		TLog.e(TAG, "MainDocList::appendWhiteBoard() Error : "  + e.toString());
    		e.printStackTrace();
    	}		
	}
		
	
	/**
	 * Fraction of its own width by which each panel is shifted in the slide animations.
	 */
	static final float  PART_SCREEN_SIZE=0.45f;
	private int slidingWidth_; 
		
	FrameLayout showMenuLayout_;
	/**
	 * Checks share control, screen sharing and MAC sharing, and each refused case shows its own
	 * toast. It then sends the close request with argument 1, sets video frame mode 2, sends
	 * conference mode 2 and posts message 38 with viewNum 1 to Main.
	 */
	public void onContentClose() {

		if(!Main.getInstance().mSessionInfo.enableShareControl(0)) {
			Main.getInstance().ToastMessage(R.string.ids_app_0308);
			return;
		}
		
		if(Main.getInstance().mSessionInfo.isUseScreenShare()) {
			Main.getInstance().ToastMessage(R.string.ids_content_list_0009);
			return;
		}

		if(Main.getInstance().mSessionInfo.isUseMACShare()) {
			Main.getInstance().ToastMessage(R.string.ids_content_list_0010);
			return;
		}

		Main.getInstance().sendMessageSubContentsClose(1);
		Main.getInstance().mSessionInfo.videoFrameMode = 2;
		Main.getInstance().sendMediaControlSubSetConferenceMode((byte) 2);
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("viewNum", 1);
		Main.getInstance().postMessage(38, info);
	}
	
	/**
	 * Slides the list panel in. It shows the spinner only when breakout is enabled, animates the
	 * content panel and menu, and wires the toolbar buttons. A second call while shown does
	 * nothing.
	 */
	public synchronized void showWindow(int slidingWidth, final boolean isMenuHide, int layoutId ) {
		
		if(isShow()) return;
		
		mIsShow = true;
		
		if(!Main.getInstance().mSessionInfo.enableBreakout) {
			parent_.findViewById(R.id.tfx_main_doc_list_session_spinner).setVisibility(View.GONE);
		}
		else {
			parent_.findViewById(R.id.tfx_main_doc_list_session_spinner).setVisibility(View.VISIBLE);
		}
		
		slidingWidth_ = slidingWidth; 
		
		// 패널 너비 비율 ( 0.0 < width < 1.0 )
		double width = 0.45;
		// Example: a slidingWidth of 1000 gives a panelWidth of 450, the right margin the content
		// panel keeps after sliding.
		final int panelWidth = (int) (slidingWidth_ * width);
		
		// SlidingPanel의 Layout
		final FrameLayout slidingPanel = (FrameLayout) parent_.findViewById(layoutId);		
		showMenuLayout_= (FrameLayout) parent_.findViewById(R.id.right_menu_doc_list_layout);
			
		// 메뉴 Layout 의 Visibility 설정.
		showMenuLayout_.setVisibility(View.VISIBLE);		
		
		// With isMenuHide the content panel is hidden at once and nothing is animated; the menu
		// still becomes visible.
		if(isMenuHide) {
			slidingPanel.setVisibility(View.GONE);
			
		}else {		
			// The content panel gets the full sliding width before it is moved.
			final FrameLayout.LayoutParams slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
			slidingPanelParameters.width = slidingWidth_;
			slidingPanel.setLayoutParams(slidingPanelParameters);
			
			// Moves the content panel left by 45% of its own width over 300 ms. A
			// TranslateAnimation only moves the drawing, so onAnimationEnd sets the matching right
			// margin and gravity to keep the panel there.
			TranslateAnimation slideLeftAnimation= new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF,-PART_SCREEN_SIZE ,  Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			slideLeftAnimation.setDuration(300);
			slideLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) { }
				
				@Override
				public void onAnimationRepeat(Animation arg0) { }
				
				@Override
				public void onAnimationEnd(Animation arg0) {
						
					if(!isMenuHide){
						slidingPanelParameters.rightMargin = panelWidth;					
						slidingPanelParameters.gravity = Gravity.RIGHT;
						
						slidingPanel.setLayoutParams(slidingPanelParameters);
						slidingPanel.requestLayout();
						
					}else {							
						slidingPanel.setVisibility(View.GONE);
					}
					slidingPanel.clearAnimation();	
				}
			});
			
			// The menu enters from 45% of its width to the right and ends at its laid-out
			// position, so it needs no layout change afterwards.
			TranslateAnimation showMenuAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, PART_SCREEN_SIZE,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
			showMenuAnimation.setDuration(300);
			showMenuAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					showMenuLayout_.clearAnimation();					
				}
			});
			
			showMenuLayout_.startAnimation(showMenuAnimation);	
			slidingPanel.startAnimation(slideLeftAnimation);		
		}
		
		// The add, whiteboard, web and close buttons are enabled and linked to the callback only
		// when isNormalUser(0) holds; otherwise they are disabled.
		if(Main.getInstance().mSessionInfo.isNormalUser(0)) {
			// 일반 사용자만 공유 버튼 사용 가능

			ImageButton imgBtnDocAdd = (ImageButton) parent_.findViewById(R.id.main_doclist_add);
			imgBtnDocAdd.setEnabled(true);
			imgBtnDocAdd.setOnClickListener(clickListener_);

			ImageButton imgBtnDocWhiteboard = (ImageButton) parent_.findViewById(R.id.main_doclist_whboard);
			imgBtnDocWhiteboard.setEnabled(true);
			imgBtnDocWhiteboard.setOnClickListener(clickListener_);
			
			ImageButton imgBtnDocWeb = (ImageButton) parent_.findViewById(R.id.main_doclist_web);
			imgBtnDocWeb.setEnabled(true);
			imgBtnDocWeb.setOnClickListener(clickListener_);
			
			ImageButton imgBtnDocClose = (ImageButton) parent_.findViewById(R.id.main_doclist_close);
			imgBtnDocClose.setEnabled(true);
			imgBtnDocClose.setOnClickListener(clickListener_);

		}
		else {
			ImageButton imgBtnDocAdd = (ImageButton) parent_.findViewById(R.id.main_doclist_add);
			imgBtnDocAdd.setEnabled(false);

			ImageButton imgBtnDocWhiteboard = (ImageButton) parent_.findViewById(R.id.main_doclist_whboard);
			imgBtnDocWhiteboard.setEnabled(false);

			ImageButton imgBtnDocWeb = (ImageButton) parent_.findViewById(R.id.main_doclist_web);
			imgBtnDocWeb.setEnabled(false);

			ImageButton imgBtnDocClose = (ImageButton) parent_.findViewById(R.id.main_doclist_close);
			imgBtnDocClose.setEnabled(false);
		}

		// The list close button and the change-to-user text get the callback whatever the user's
		// role.
		ImageButton imgBtnDocList= (ImageButton)parent_.findViewById(R.id.btnDocListClose);
		imgBtnDocList.setOnClickListener(clickListener_);
		
		TextView tvChangeToUser = (TextView)parent_.findViewById(R.id.main_doclist_change_to_user);
		tvChangeToUser.setOnClickListener(clickListener_);
	}
	
	/**
	 * Reverses showWindow and does nothing when already hidden. The content panel is laid out back
	 * at full width with no margins and animated into place. The menu slides out and is hidden
	 * when its animation ends.
	 */
	public synchronized void hideWindow() {
		
		if(!mIsShow) return;
		
		mIsShow = false;
		
 		final FrameLayout leftLayout = (FrameLayout) parent_.findViewById(R.id.content_view_layer);		
		final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) leftLayout.getLayoutParams();		
		// The layout is reset before animating, and the animation starts at -45%, so the panel is
		// first drawn where it was and then slides back.
		layoutParams.width = slidingWidth_;
		leftLayout.setLayoutParams(layoutParams);
		
		layoutParams.rightMargin = 0;
		layoutParams.leftMargin = 0;
		leftLayout.setLayoutParams(layoutParams);
		
		leftLayout.requestLayout();		 
		
		TranslateAnimation slideLeftAnimation= new TranslateAnimation(Animation.RELATIVE_TO_SELF, -PART_SCREEN_SIZE,  Animation.RELATIVE_TO_SELF,0 ,  Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		slideLeftAnimation.setDuration(300);		
		slideLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) { }
			
			@Override
			public void onAnimationRepeat(Animation arg0) { }
			@Override
			public void onAnimationEnd(Animation arg0) {				
				leftLayout.clearAnimation();					
			}
		});
		
		final FrameLayout rightLayout = (FrameLayout) parent_.findViewById(R.id.right_menu_doc_list_layout);
		
		TranslateAnimation rightSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,  Animation.RELATIVE_TO_SELF, PART_SCREEN_SIZE,  Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		rightSlide.setDuration(300);
		
		rightSlide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) { }
			
			@Override
			public void onAnimationRepeat(Animation arg0) { }
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				rightLayout.clearAnimation();
				// Set to GONE only after the slide, so the menu stays visible while it moves.
				rightLayout.setVisibility(View.GONE);
			}
		});
		
		leftLayout.startAnimation(slideLeftAnimation);
		rightLayout.startAnimation(rightSlide);
	}
	
	/**
	 * Asks for a web address in a dialog. After normalizing it, an address that passes
	 * URL.IsValidURL is shared through appendWebShareFile.
	 */
	public void showEditDialogWebURL() {
		
		if(!Main.getInstance().mSessionInfo.enableShareControl(0)) {
			Main.getInstance().ToastMessage(R.string.ids_app_0308);
			return;
		}
		
		
		final EditText editTextWebURL = new EditText(parent_);
		
		AlertDialog.Builder ad = new AlertDialog.Builder(parent_);
		ad.setMessage(parent_.getString(R.string.ids_content_list_0013));
		ad.setView(editTextWebURL);
		
		ad.setPositiveButton(parent_.getString(R.string.ids_content_list_0014), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = editTextWebURL.getText().toString().trim();
				if(!(url.startsWith("http://") || url.startsWith("https://"))) {
					url = "http://" + url;
				}
				while(url.endsWith("/")) {
					url = url.substring(0, url.length()-1);
				}
				// Invalid input shows a toast instead of being shared.
				if(URL.IsValidURL(url)) {
					appendWebShareFile(url);
					dialog.dismiss();
				}
				else {
					Main.getInstance().ToastMessage(parent_.getString(R.string.ids_content_list_0012));
				}
			}
		});
		
		ad.show();
		
		return;
	}
	
	/**
	 * Shares a web address as content type 5. A small .tfw file holding the name and address is
	 * written to temp storage and queued for upload; any failure is printed or ends silently.
	 */
	public void appendWebShareFile(String url) {
		if(url==null) return;

		try {
			SimpleDateFormat format = new SimpleDateFormat("'Web'MM-dd HH.mm.ss");		
			String timeStamp = format.format(new Date());
			// The name is "Web" plus month-day hour.minute.second and .tfw. It becomes the content
			// name, and the address is passed as the share display name.
			String fileName = timeStamp + ".tfw";
	
			String tempFilePath = makeWebShareFile(fileName, url);
			TLog.d(TAG, "appendWebShareFile() temp file path " + tempFilePath + ", contentName " + fileName);
			// makeWebShareFile returns null on any error, which ends the share.
			if(tempFilePath==null) return;
			
			String shareDisplayName = fileName;
			ContentUploadManager uploadMgr = Main.getInstance().getContentUploadManager();
			uploadMgr.addUploadFile((byte) 5, shareDisplayName, url, tempFilePath);
			uploadMgr.startUpload();
	
		} catch (Exception e) { 
		    e.printStackTrace(); 
		}
	}
	
	/**
	 * Writes the header, then fileName and url through Main.writeCSSEncStringW, into a new temp
	 * file. Returns the file's path, or null on any exception.
	 */
	public String makeWebShareFile(String fileName, String url) {
		String filePath = null;
		Main app = Main.getInstance();

		try {
			SimpleDateFormat format = new SimpleDateFormat("'WebTemp'MM-dd HH.mm.ss");		
			String timeStamp = format.format(new Date());
			String tempFileName = timeStamp + ".tfw";
			// The temp name is separate from fileName: it uses the WebTemp prefix and a random
			// UUID, while fileName is what gets stored inside the file.
			filePath = ContentManager.getBaseTempPath() + "/" + UUID.randomUUID().toString()+ "_" + tempFileName;

			Functions.MakeFolder(ContentManager.getBaseTempPath());
			// The folder is created and any file already at the path is removed before writing.
			Functions.DeleteFile(filePath);
			
			TLog.d(TAG, "makeWebShareFile() filePath = " + filePath);
		
			FileOutputStream fos = new FileOutputStream(new File(filePath));
			ByteBuffer bb = new ByteBuffer(2048);
			bb.writeString(TFXWebURLView.kTFXWebURLHeader, false);
			app.writeCSSEncStringW(fileName, bb, false);
			app.writeCSSEncStringW(url, bb, false);
			// Only the bytes written so far are saved, up to the buffer's current write index.
			fos.write(bb.GetData(), 0, bb.getCurrentWriteIndex());
			fos.close();

		} catch (Exception e) {
			filePath = null;
		}
		return filePath;
	}
	
}
