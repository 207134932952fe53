/*
 * Shows a one-button AlertDialog at once from the given Context. The overloads differ only in
 * whether the message and button label are strings or resource IDs, resolved through
 * context.getString, and in whether a listener runs. Pressing the button dismisses the dialog and
 * then calls the callback if one was given; a null callback is skipped. Nothing is returned, so
 * callers cannot close the dialog themselves.
 */
package com.BriteTor.tommsframework.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class MessageBox {

	/**
	 * The variants without a callback only dismiss on click and report nothing back.
	 */
	public static void show (Context context, String message, String positiveLabel)
	{
	
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}			
		})
		.show();			
	}
	
	public static void show (Context context, String message, int positiveLabelResId)
	{
	
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(positiveLabelResId), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}			
		})
		.show();		
	}	
	
	/**
	 * The click handler holds the listener until the button is pressed.
	 */
	public static void show (Context context, String message, String positiveLabel, final CallbackListener callback)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(positiveLabel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissal is requested first, so the callback runs after the dialog has begun
				// closing.
				dialog.dismiss();
				
				if (null != callback) {
					callback.callback();
				}				
			}			
		})
		.show();			
	}
	
	/**
	 * Both texts are looked up as resources, so an unknown ID fails before anything is shown.
	 */
	public static void show (Context context, int messageResId, int positiveLabelResId)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(messageResId));
		builder.setPositiveButton(context.getString(positiveLabelResId), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}			
		})
		.show();	
	}
	
	public static void show (Context context, int messageResId, int positiveLabelResId, final CallbackListener callback)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(messageResId));
		builder.setPositiveButton(context.getString(positiveLabelResId), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				if (null != callback) {
					callback.callback();
				}				
			}			
		})
		.show();	
	}	
	
	public static void show (Context context, String message, int positiveLabelResId, final CallbackListener callback)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(positiveLabelResId), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				if (null != callback) {
					callback.callback();
				}				
			}			
		})
		.show();		
	}		
	
    /**
     * Called with no arguments after the button closes the dialog; it carries no result.
     */
    public interface CallbackListener
    {
        public void callback();
    }

}
