/*
 * Binds a caller-supplied Dialog's buttons and list to the session's call-permission list. Each
 * row shows the requester's name and the request type, with an accept button tagged by its
 * position. Accepting asks for confirmation in an AlertDialog. On confirmation it removes the
 * matching session entry, refreshes the list, calls Main.doAcceptCall, and closes the dialog once
 * the list is empty. initDialog must run first, or Add and refreshList do nothing.
 */
package com.BriteTor.tommsframework.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.R;
import com.BriteTor.tommsframework.data.CallPermissionItem;

import java.util.ArrayList;

public class CallPermissionDialog implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private Activity parent_;
	private Dialog dialog_;
	private CallPermissionItemAdapter mAdapterCallPermission = null;
	/**
	 * Kept in a field because the confirmation callback reads it when clicked, not when the dialog
	 * was built.
	 */
	private CallPermissionItem mSelectedCPI = null;
	
	public CallPermissionDialog(Activity parent, Dialog dialog)
	{
		parent_ = parent;
		dialog_ = dialog;
	}
	
	public void initDialog()
	{
		dialog_.findViewById(R.id.btnCallPermissionDeleteAll).setOnClickListener(this);
		dialog_.findViewById(R.id.btnCallPermissionClose).setOnClickListener(this);
		// ArrayAdapter uses the session list as its backing store, so removals there appear after
		// notifyDataSetChanged, and Add writes into that list.
		mAdapterCallPermission = new CallPermissionItemAdapter(parent_, R.layout.tommsframework_layout_call_permission_menu_item, Main.getInstance().mSessionInfo.getCallPermissionList());
		ListView lv = (ListView)dialog_.findViewById(R.id.lstCallPermission);
		lv.setAdapter(mAdapterCallPermission);
		lv.setOnItemClickListener(this);
	}
	
	public void Add(CallPermissionItem cpi)
	{
		if(mAdapterCallPermission == null) return;
		mAdapterCallPermission.add(cpi);
	}
	
	public void refreshList()
	{
		if(mAdapterCallPermission == null) return;
		mAdapterCallPermission.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btnCallPermissionDeleteAll)
		{
			// Clears every pending request in the session before closing.
			Main.getInstance().mSessionInfo.removeAllPermissionCall();
			dialog_.dismiss();
		}
		else if(v.getId()==R.id.btnCallPermissionClose)
		{
			dialog_.dismiss();
		}
		else if(v.getId()==R.id.btnCallPermissionAccept)
		{
			// The tag is the row position set in getView, and onClickAccept range-checks it
			// against the current list.
			int index = (Integer)v.getTag();
			onClickAccept(index);
		}
	}
	
	private class CallPermissionItemAdapter extends ArrayAdapter<CallPermissionItem> {
		private ArrayList<CallPermissionItem> m_items;
		private int m_layoutview_resourceid;
		
		public CallPermissionItemAdapter(Context context, int textViewResourceId, ArrayList<CallPermissionItem> objects) {
			super(context, textViewResourceId, objects);
			this.m_items = objects;
			this.m_layoutview_resourceid = textViewResourceId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)parent_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with no parent; recycled views are reused as they are.
				v = vi.inflate(m_layoutview_resourceid, null);
			}
			CallPermissionItem cpi = m_items.get(position);
        	// A null entry returns the view without filling or tagging it.
        	if (cpi == null) return v;
        	TextView te = null;
        	te = (TextView)v.findViewById(R.id.txtCallPermissionRequestUser);
        	if(te!=null) te.setText(Main.getInstance().mSessionInfo.getUserName(cpi.mlRequestID));
        	te = (TextView)v.findViewById(R.id.txtCallPermissionType);
        	if(te!=null) te.setText(cpi.getTypeToString());
        	
        	Button btn = (Button)v.findViewById(R.id.btnCallPermissionAccept);
        	btn.setTag(position);
        	// Accept clicks come back through onClick, which tells them apart by the button id.
        	btn.setOnClickListener(getClickListerner());
            return v;
		}
	}


	private void removeItemInList(CallPermissionItem item){
		ArrayList<CallPermissionItem> callReservationList 
		= Main.getInstance().mSessionInfo.getCallPermissionList();
		if(callReservationList==null) return;
		for(int i=0; i<callReservationList.size(); i++){
			CallPermissionItem CPI = callReservationList.get(i);
			// Matches by request ID and type, and removes only the first match.
			if(CPI.mlRequestID==item.mlRequestID
					&& CPI.mlType==item.mlType){
				callReservationList.remove(i);
				break;
			}
		}
	}

	private void onClickAccept(final int nIdx){
		ArrayList<CallPermissionItem> callReservationList
		= Main.getInstance().mSessionInfo.getCallPermissionList();
		if(callReservationList==null) return;
		if(nIdx<0) return;
		if(nIdx>=callReservationList.size()) return;
		mSelectedCPI = callReservationList.get(nIdx);
		if(mSelectedCPI == null) return;
		
        String strMsg = parent_.getString(R.string.ids_permission_0005, Main.getInstance().mSessionInfo.getUserName(mSelectedCPI.mlRequestID), mSelectedCPI.getTypeToString());
        
        new AlertDialog.Builder(parent_)
        	.setMessage(strMsg)
        	.setPositiveButton(parent_.getString(R.string.ids_app_ok), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
					
    				// The entry is removed and the list refreshed before doAcceptCall runs, so the
    				// accepted request is already gone from the session list during that call.
    				removeItemInList(mSelectedCPI);
    				refreshList();
    				Main.getInstance().doAcceptCall(mSelectedCPI);

    				ArrayList<CallPermissionItem> callReservationList
    				= Main.getInstance().mSessionInfo.getCallPermissionList();
    				if(callReservationList==null) return;
    				if(callReservationList.size()==0)
    					dialog_.dismiss();
    			}
    		})
    		.setNegativeButton(parent_.getString(R.string.ids_app_cancel), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    			}
    		})
			.show();
	}

	private CallPermissionDialog  getClickListerner(){
		return this;
	}
}
