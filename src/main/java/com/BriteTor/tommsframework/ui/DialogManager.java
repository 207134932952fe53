/*
 * Holds the app's open dialogs in public fields so they can be closed together. Each DismissDialog
 * overload dismisses a non-null dialog and returns null, so callers write field =
 * DismissDialog(field) to close and clear it in one step. createProgressDialog builds a
 * ProgressDialog and shows it only when asked.
 */
package com.BriteTor.tommsframework.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogManager {
	/**
	 * 네트워크에 접속 하지 못했고 재접속을 요청 받았을때
	 * 출력하는 다이얼로그
	 */
	public AlertDialog dialogAskRetryConnect = null;
	/**
	 * 잠시만 기다리세요 같은 메세지 출력용
	 */
	public ProgressDialog dialogWaitMessage = null;
	public AlertDialog dialogCheckWifi = null;
	
	public AlertDialog mAlertdialogDeleteDocFile = null;
	public AlertDialog mAlertdialogExitProgram = null;
	public AlertDialog mAlertdialogRequestDraw = null;
	public AlertDialog mAlertdialogReconnect = null;
	public Dialog mDialogDrawMenu = null;
	public Dialog dialogCallPermission = null;
	
	public void DismissAllDialog()
	{
		dialogAskRetryConnect = DismissDialog(dialogAskRetryConnect);
		dialogWaitMessage = DismissDialog(dialogWaitMessage);
		mAlertdialogExitProgram = DismissDialog(mAlertdialogExitProgram);
		mAlertdialogReconnect = DismissDialog(mAlertdialogReconnect);
		mAlertdialogRequestDraw = DismissDialog(mAlertdialogRequestDraw);
		mAlertdialogDeleteDocFile = DismissDialog(mAlertdialogDeleteDocFile);
		mDialogDrawMenu = DismissDialog(mDialogDrawMenu);
		dialogCallPermission = DismissDialog(dialogCallPermission);
	}
	
	public void OnFinish()
	{
		DismissAllDialog();
	}
    
	/**
	 * The overloads return the argument's own static type, so AlertDialog and ProgressDialog
	 * fields take the result without a cast. ProgressDialog arguments pick the ProgressDialog
	 * overload.
	 */
	public static AlertDialog 
	DismissDialog(AlertDialog dlg)
	{
		if( dlg != null )
		{
			dlg.dismiss();
		}
		return null;
	}
	
	public static ProgressDialog 
	DismissDialog(ProgressDialog dlg)
	{
		if( dlg != null )
		{
			dlg.dismiss();
		}
		return null;
	}

	public static ProgressDialog 
	createProgressDialog(Context context,  
					final String message, 
					final String title, 
					boolean 	 indeterminate, 
					boolean      cancelable,
					boolean      fShow )
	{
        ProgressDialog progDialog = new ProgressDialog(context);
        // The title is set only when non-null; the message is always set.
        if (title != null) {
            progDialog.setTitle(title);
        }
        progDialog.setMessage(message);
        progDialog.setIndeterminate(indeterminate);
        progDialog.setCancelable(cancelable);
        // With fShow false, the caller must show the dialog itself.
        if( fShow == true )progDialog.show();
        return progDialog;
	}
	
	public static Dialog
	DismissDialog(Dialog openDialog)
	{
		if(openDialog != null)
		{
			openDialog.dismiss();
		}
		return null;
	}
}
