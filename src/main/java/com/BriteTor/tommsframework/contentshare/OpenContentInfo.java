/*
 * Holds a content ID and a file ID, both set once in the constructor and read through two
 * accessors.
 */
package com.BriteTor.tommsframework.contentshare;

public class OpenContentInfo
{
	public OpenContentInfo(long contentID, long fileID)
	{
		mContentID = contentID;
		mFileID = fileID;
	}
	private long mContentID;
	private long mFileID;

	public long contentID()
	{
		return mContentID;
	}
	
	public long fileID()
	{
		return mFileID;
	}
}
