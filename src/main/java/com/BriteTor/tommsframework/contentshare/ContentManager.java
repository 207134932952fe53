/*
 * Holds the session's shared contents in one list per content type and drives two serial phases:
 * receiving each content's file list, then downloading its files one at a time. Contents without a
 * file list wait in a queue. startContentFileListRecv requests the head's list, and each arriving
 * file entry is attached until the expected count is reached; the content is then filed and the
 * next one requested. When that queue drains, mDownloadReady is set and nextContentFileDownload
 * fills the single download slot, mCurrentDownloadContentFile. The server result and data handlers
 * act only on the file in that slot and free it through
 * setCurrentDownloadContentFileStateAndClear. Static helpers build per-session paths and read or
 * write annotation files, whose records may include one rotation record.
 */
package com.BriteTor.tommsframework.contentshare;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.R;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.TPacket;
import com.BriteTor.tommsframework.contentshare.draw.TFDraw;
import com.BriteTor.tommsframework.contentshare.draw.TFDrawFactory;
import com.BriteTor.tommsframework.data.BreakoutStatus;
import com.BriteTor.tommsframework.util.BitsByWORD;
import com.BriteTor.tommsframework.util.ByteBuffer;
import com.BriteTor.tommsframework.util.CRC32;
import com.BriteTor.tommsframework.util.Functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class ContentManager {
	
	private static final String TAG = "ContentManager";
	
	/**
	 * Content types are numbered from 1 and stored at index type minus one; every method that
	 * takes a type folds values above 7 into the last list, index 6.
	 */
	public static final int kNumberOfContentType = 7;
	
	/**
	 * One list per content type, indexed by type minus one and filled in the constructor, so no
	 * slot is ever null.
	 */
	private ArrayList<ContentInfo> [] mContentArray = new ArrayList [kNumberOfContentType];
	
	/**
	 * Created lazily by addContentToNonFileListContentArray, so each reader checks for null first;
	 * when it exists it serves as its own lock.
	 */
	private LinkedList<ContentInfo> mNonFileListContentArray = null;
	
	/**
	 * While this is non-null, startContentFileListRecv starts nothing, so only one file-list
	 * request is outstanding at a time.
	 */
	private ContentInfo mCurrentFileListRecvContent = null;
	
	/**
	 * A (content ID, file ID) pair queued so that getNextDownloadContentFile serves it before
	 * walking contents in order.
	 */
	class FirstDownloadContentFileInfo {
		private long mContentID;
		
		FirstDownloadContentFileInfo( long contentID, long fileID ) {
			mContentID = contentID;
			mFileID = fileID;
		}
		
		public long contentID() { return mContentID; }
		

		public long fileID() { return mFileID; }
		private long mFileID;
	}
	
	/**
	 * The content whose files are being fetched in order; it is cleared once getNextDownloadFile
	 * yields nothing more for it.
	 */
	ContentInfo mCurrentDownloadContent = null;
	/**
	 * The one file in flight; while it is non-null, nextContentFileDownload returns 1, and
	 * incoming results or data must match its IDs.
	 */
	ContentFileInfo mCurrentDownloadContentFile = null;
	
	/**
	 * Kept free of duplicate pairs by addContentFileToFirstDownloadContentFileArray, and consumed
	 * from the head.
	 */
	private ArrayList<FirstDownloadContentFileInfo> mFirstDownloadContentFileArray = new ArrayList<FirstDownloadContentFileInfo>();
	
	public ContentManager() {

		mDownloadReady = false;
		
		// Math.random() times 1000, truncated to long, gives a seed from 0 to 999, so
		// getUniqueNumber first returns a value from 1 to 1000.
		localUniqueNumber_ = (long)(Math.random() * 1000);
		
		for ( int i = 0; i < kNumberOfContentType; ++i ) {
			mContentArray[i] = new ArrayList<ContentInfo>();
		}
	}
//=======================================================================================================
	
	public int numberOfAllFile(){
		return 0;
	}
	
	/**
	 * Files live under the app's files directory in "docs", then a folder per session code, so
	 * sessions never share content files.
	 */
	public static String getBasePath() {
		return Main.getInstance().getAppContext().getFilesDir() + "/docs/" + Main.getInstance().mSessionInfo.sessionCodeForCSS;
	}
	
	public static String getBaseTempPath() {
		return Main.getInstance().getAppContext().getFilesDir() + "/temp/" + Main.getInstance().mSessionInfo.sessionCodeForCSS;
	}
	
	public static String getContentPath( long contentID ) {
		// IDs are written in lowercase hex, so content ID 255 maps to the folder "ff".
		return getBasePath() + "/" + Long.toHexString(contentID);
	}
	
	/**
	 * File kind codes that choose the suffix in getContentFilePath: none for the body, ".tfa" for
	 * annotations, ".tpd" for poll data.
	 */
	public static final byte kTFXContentFileTypeContent = 0x00;
	public static final byte kTFXContentFileTypeAnnotation = 0x01;
	public static final byte kTFXContentFileTypePollData = 0x02;
	
	/**
	 * Example: content 255, file 16 and the annotation kind give base/ff/10.tfa. An unknown kind
	 * code returns null, and callers such as the CRC check test for that.
	 */
	public static String getContentFilePath( long contentID, long fileID, byte tfxType ) {
		switch ( tfxType ) {
			case kTFXContentFileTypeContent:
				return getBasePath() + "/" + Long.toHexString(contentID) + "/" + Long.toHexString(fileID);
			case kTFXContentFileTypeAnnotation:
				return getBasePath() + "/" + Long.toHexString(contentID) + "/" + Long.toHexString(fileID) + ".tfa";
			case kTFXContentFileTypePollData:
				return getBasePath() + "/" + Long.toHexString(contentID) + "/" + Long.toHexString(fileID) + ".tpd";
		}
		return null;
	}
	
	public static String getContentFilePath( long contentID, long fileID, boolean isAnnotation ) {
		return ( isAnnotation )? getContentFilePath( contentID, fileID, kTFXContentFileTypeAnnotation ) : getContentFilePath( contentID, fileID, kTFXContentFileTypeContent );
	}
	
	/**
	 * Returns 0 when the file is unknown, has no annotation flag, has an empty or missing .tfa
	 * file, or its first record is not a rotation record. Only the first record is examined.
	 */
	public static byte readRotate( long contentID, long fileID  ) {
		byte rotate = 0;
		
		ContentFileInfo fileInfo = Main.getInstance().getContentManager().getContentFile( contentID, fileID );
		if ( null == fileInfo )
			return rotate ;
		
		if ( false == fileInfo.hasAnnotation() )
			return rotate ;
		
		String tfxFullPath = getContentFilePath( contentID, fileID, true );
		try {
			if ( Functions.GetFileSize( tfxFullPath ) <= 0 )
				return rotate;
			
			FileInputStream fis = new FileInputStream( tfxFullPath );
			// The whole file is read into memory in one call, sized by available().
			byte dummy[] = new byte[(int) ( fis.available() ) ];
			fis.read( dummy );
			fis.close();
			ByteBuffer bb = new ByteBuffer( dummy );
			
			if ( bb.getLeftReadBufferLength() >= 1 ) {
				int Dpngpng = bb.GetInt();
				// Each record starts with this 4-byte marker, followed by a 2-byte size and a
				// 2-byte option word read in reversed byte order.
				if ( Dpngpng == 0x7856341F ) {
					short drawSize = bb.GetShort();
					if ( drawSize < TPacket.GetMaxMessageSize() ) {
						int option = bb.getWORDReverse();
						// The low four bits of the option give the record type. Type 0x0F is the
						// rotation record, whose value sits in the 6-bit field at bit 7, the same
						// field writeAnnotations sets.
						int annType = BitsByWORD.Get( option, 0, 4 );
						if ( 0x0F == annType ) {
							rotate = (byte)BitsByWORD.Get( option, 7, 6 );
						}
					}
				}
			}
			
		} catch( Exception e ) {
			// Any read or parse exception is only logged, and the method returns the default 0.
			TLog.e( TAG, "ContentManager::readRotate() FN : " + tfxFullPath + ", Error : " + e.toString() );
		}
		
		return rotate;
	}
	
	
	/**
	 * rotate is an out-parameter of at least one slot. rotate[0] is written only if a rotation
	 * record is met, so a fresh Integer[1] stays null otherwise. Returns an empty list for zero
	 * IDs, unknown files, or files without the annotation flag.
	 */
	public static ArrayList<TFDraw> readAnnotations( long contentID, long fileID, Integer[] rotate  ) {
		ArrayList<TFDraw> draws = new ArrayList<TFDraw>();
		
		if ( contentID == 0 || fileID == 0 )
		{
			return draws;
		}
		
		ContentFileInfo fileInfo = Main.getInstance().getContentManager().getContentFile( contentID, fileID );
		if ( null == fileInfo )
			return draws ;
		
		if ( false == fileInfo.hasAnnotation() ) {
			TLog.d( TAG, "readAnnotations fileInfo.hasAnnotation() == false");
			return draws ;
		}
		
		String tfxFullPath = getContentFilePath( contentID, fileID, true );
		try {
			FileInputStream fis = new FileInputStream( tfxFullPath );
			byte data[] = new byte[ (int) ( fis.available() ) ];
			fis.read( data );
			fis.close();
			
			ByteBuffer bb = new ByteBuffer( data );
			// Parsing stops at the first record lacking the marker, at a record whose size is not
			// below the packet limit, or when the buffer is used up.
			do {
				int drawType = (int) bb.GetDWORD();
				if ( drawType != 0x7856341F )
					break;
				
				int drawSize = bb.GetWORD();
				if ( drawSize >= TPacket.GetMaxMessageSize() )
					break;
				
				int annType = bb.getWORDReverse();
				int type = BitsByWORD.Get( annType, 0, 4 );
				if ( 0x0F == type ) {
					// Only the last rotation record in the file is kept, since each one overwrites
					// slot 0.
					rotate[ 0 ] = BitsByWORD.Get( annType, 7, 6 );
					TLog.d( TAG, "readAnnotations : read rotate " + rotate[ 0 ]  );
					// The option word has already been read, so drawSize minus 2 remains. A
					// written rotation record has size 10 (option 2 plus two 4-byte markers), so 8
					// bytes are skipped.
					bb.skipRead( drawSize - 2 );
				} else {
					// Rewinds over the option word so that TFDrawFactory reads the record from its
					// option word. Draws the factory returns as null are dropped.
					bb.skipRead( -2 );
					TFDraw draw = TFDrawFactory.createDraw( type, bb );
					if ( null != draw ) {
						draws.add( draw);
					}
				}
			} while ( 0 != bb.getLeftReadBufferLength() );
		} catch( Exception e ) {
			// An exception ends parsing, but the draws read so far are still returned.
			TLog.e( TAG, "ContentManager::readAnnotations() FN : " + tfxFullPath, e );
		}
		
		TLog.d( TAG, "readAnnotations read complete. " + draws.size() );
		return draws;
	}
	
	/**
	 * Rewrites the .tfa file from scratch: it makes the folder, deletes the old file, writes an
	 * optional rotation record, then each draw's own serialized form.
	 */
	public static void writeAnnotations( long contentID, long fileID, byte rotate, ArrayList<TFDraw> draws ) {
		if ( contentID == 0 || fileID == 0 )
		{
			return;
		}
		
		ContentFileInfo fileInfo = Main.getInstance().getContentManager().getContentFile( contentID, fileID );
		if ( null == fileInfo ) {
			return;
		}
		
		String tfxFullPath = getContentFilePath( contentID, fileID, true );
		TLog.d( TAG, "Annotation file write. (" + tfxFullPath + ")" );
		Functions.MakeFolder( getContentPath( contentID) );
		// The old file is deleted first, so a failed write leaves at most a partial file rather
		// than old and new data mixed.
		Functions.DeleteFile( tfxFullPath );
		
		try {
			FileOutputStream fos = new FileOutputStream( new File( tfxFullPath ) );
			boolean isTfa = false;

			// rotate is a signed byte, so only 1 to 127 writes a record. With 0 and no draws the
			// file ends up empty and the annotation flag is cleared.
			if ( rotate > 0 ) {
				ByteBuffer bb = new ByteBuffer( 512 );
				int type = 0;
				// Builds the option word: type 0x0F in bits 0 to 3, the three single bits 4, 5 and
				// 6 cleared, and the rotation in the 6-bit field at bit 7. readRotate and
				// readAnnotations decode it the same way.
				type = BitsByWORD.Set( type, 0, 4, 0x0f );
				type = BitsByWORD.Set( type, 4, 1, 0x00 );
				type = BitsByWORD.Set( type, 5, 1, 0x00 );
				type = BitsByWORD.Set( type, 6, 1, 0x00 );
				type = BitsByWORD.Set( type, 7, 6, rotate );
				TLog.d( TAG, "writeAnnotations : option : " + Integer.toHexString( type ) );
				bb.Write( 0x7856341F );
				// Size 10 counts what follows it: the 2-byte option plus the two trailing 4-byte
				// markers, making a 16-byte record in all.
				bb.Write( ( short )( 4 + 4 + 2 ) );
				bb.WriteReverse( (short)type );
				bb.Write( 0x7856341F );
				bb.Write( 0x7856341F );
				byte[] data = bb.GetData();
				// Only the bytes written so far go to the file, not the whole 512-byte buffer.
				fos.write( data, 0, bb.getCurrentWriteIndex() );
				isTfa = true;
			}
			
			if ( null != draws ) {
				for ( TFDraw draw : draws ) {
					TLog.d( TAG, "writeAnnotations : " + draw.describe() );
					draw.saveTo( fos);
					isTfa = true;
				}
			}
			fos.close();
			// The flag is updated only after a successful close; on an exception it keeps its
			// previous value.
			fileInfo.setHasAnnotation( isTfa );
		} catch( Exception e ) {
			TLog.e( TAG, "ContentManager::writeAnnotations() FN : " + tfxFullPath, e );
		}
	}
	
//=======================================================================================================
	
	public void reset() {
		if ( null != mNonFileListContentArray ) {
			synchronized ( mNonFileListContentArray ) {
				mNonFileListContentArray.clear();
			}
		}
		mCurrentFileListRecvContent = null;
		
		if ( null != mFirstDownloadContentFileArray ) {
			synchronized ( mFirstDownloadContentFileArray ) {
				mFirstDownloadContentFileArray.clear();
			}
		}
		mCurrentDownloadContentFile = null;
		mCurrentDownloadContent = null;
		
		removeAllContent();
		mDownloadReady = false;
	}
	
//=======================================================================================================
	private long localUniqueNumber_;
	/**
	 * Synchronized so concurrent callers never get the same number; each call pre-increments the
	 * shared counter.
	 */
	public synchronized long getUniqueNumber() {
		return ++localUniqueNumber_;
	}
	
//=======================================================================================================
	public void addContent( ContentInfo contentInfo ) {	
		int contentType = kNumberOfContentType;
		if ( contentInfo.contentType() <= kNumberOfContentType ) {
			contentType = contentInfo.contentType();
		}
		
		for ( ContentInfo item : mContentArray[ contentType - 1 ] ) {
			if ( item.contentID() == contentInfo.contentID() ) {
				mContentArray[ contentType - 1 ].remove( item );
				// The break after remove is required: continuing a for-each loop after removing
				// from an ArrayList throws ConcurrentModificationException.
				break;
			}
		}
		
		TLog.d( TAG, ">>>>>> addContent : {type : " + contentInfo.contentType() + ", " + "name : " + contentInfo.contentName() + ", group : " + contentInfo.breakoutGroupNo() + "}" );
		mContentArray[ contentType - 1 ].add( contentInfo );
		Main.getInstance().postMessage( 60, contentInfo );
	}
//=======================================================================================================
	public void removeAllContent() {
		// Clears the lists without posting any message, unlike removeContentByID.
		for ( int i = 0; i < kNumberOfContentType; ++i ) {
			mContentArray[i].clear();
		}
	}
//=======================================================================================================
	public void removeContentByID( long contentID, byte contentType ) {
		if ( contentType > kNumberOfContentType )
			contentType = kNumberOfContentType;
		
		for ( ContentInfo item : mContentArray[ contentType - 1 ] ) {
			if ( item.contentID() == contentID ) {
				Main.getInstance().postMessage( 61, item );
				mContentArray[ contentType - 1].remove( item );
				break;
			}
		}
	}
//=======================================================================================================
	public void removeContent( ContentInfo contentInfo ) {
		removeContentByID( contentInfo.contentID(), contentInfo.contentType() );
	}
//=======================================================================================================
	public void removeContentByIndex( int index, byte contentType ) {
		if ( contentType > kNumberOfContentType )
			contentType = kNumberOfContentType;
				
		// ArrayList.remove throws IndexOutOfBoundsException for an index outside the list. The
		// removed object is what gets posted.
		ContentInfo contentInfo = mContentArray[ contentType - 1 ].remove( index );
		Main.getInstance().postMessage( 61, contentInfo );
	}
//=======================================================================================================
	public void removeContentAndFileByID( long contentID, long fileID, byte contentType ) {
		// Drops the whole content once removing this file leaves numberOfFile at zero.
		ContentInfo contentInfo = getContentByID( contentID, contentType );
		contentInfo.removeFile( fileID );
		if ( contentInfo.numberOfFile() == 0 )
			removeContentByID( contentID, contentType );
	}
//=======================================================================================================
	public int getContentFileIndexIgnoreContentType( long contentID, long fileID ) {
		int count = 0;
		for ( int i = 0; i < kNumberOfContentType; ++i ) {
			for ( ContentInfo item : mContentArray[i] ) {
				if ( item.contentID() == contentID ) {
					for ( int j = 0; j < item.fileCount(); ++j ) {
						if ( item.getFileByIndex( j ).fileID() == fileID )
							return count;
						++count;
					}
				}
				else {
					count += item.fileCount();
				}
			}
		}
		return -1;
	}
//=======================================================================================================
	public ContentInfo getContentByIndex( int index, byte contentType ) {
		if ( contentType > kNumberOfContentType )
			contentType = kNumberOfContentType;
		return mContentArray[ contentType - 1 ].get( index );
	}
//=======================================================================================================
	public ContentFileInfo getContentFileByIndexIgnoreContentType( int index ) {
		if ( index < 0 )
			return null;
		
		int count = 0;
		for ( int i = 0; i < kNumberOfContentType; ++i ) {
			for ( ContentInfo item : mContentArray[i] ) {
				if ( count + item.fileCount() > index ) {
					return item.getFileByIndex( index - count );
				}
				else {
					count += item.fileCount();
				}
			}
		}
		
		return null;
	}
//=======================================================================================================
	public ContentInfo getContentByID( long contentID, byte contentType ) {
		if ( contentType > kNumberOfContentType )
			contentType = kNumberOfContentType;
				
		for ( ContentInfo item : mContentArray[ contentType - 1 ] ) {
			if ( item.contentID() == contentID )
				return item;
		}
		
		return null;
	}
//=======================================================================================================
	public ContentInfo getContentByID( long contentID ) {
		for ( int i = 0; i < kNumberOfContentType; ++i ) {
			for ( ContentInfo item : mContentArray[i] ) {
				if ( item.contentID() == contentID )
					return item;
			}
		}
		
		return null;
	}
//=======================================================================================================
	public ContentFileInfo getContentFile( long contentID, long fileID ) {
		ContentInfo contentInfo = getContentByID( contentID );
		if ( null == contentInfo )
			return null;
		
		return contentInfo.getFileByID( fileID );
	}
//=======================================================================================================
	public int numberOfContent( byte contentType ) {
		if ( contentType > kNumberOfContentType )
			contentType = kNumberOfContentType;
		return mContentArray[ contentType - 1 ].size();
	}
//=======================================================================================================
	public int numberOfGeneralContent() {
		int count = 0;
		for ( int i = 0; i < kNumberOfContentType; ++i ) {
			if ( i < 6 )
				continue;
			count += mContentArray[i].size();
		}
		return count;
	}
//=======================================================================================================
	public int numberOfAllContent() {
		int count = 0;
		for ( int i = 0; i < kNumberOfContentType; ++i ) {
			count += mContentArray[i].size();
		}
		return count;
	}
//=======================================================================================================
	public void addContentToNonFileListContentArray( ContentInfo contentInfo ) {
		if ( null == mNonFileListContentArray ) {
			mNonFileListContentArray = new LinkedList<ContentInfo>();
		}
		
		synchronized ( mNonFileListContentArray ) {
			ContentInfo same = null;
			for ( ContentInfo item : mNonFileListContentArray ) {
				if ( item.contentID() == contentInfo.contentID() ) {
					same = item;
					break;
				}
			}
			if ( null != same )
				mNonFileListContentArray.remove( same );
			mNonFileListContentArray.addLast( contentInfo );
		}
	}
//=======================================================================================================
	public int numberOfNonFileListContent() {
		if ( null == mNonFileListContentArray )
			return 0;
		
		synchronized ( mNonFileListContentArray ) {
			return mNonFileListContentArray.size();
		}
	}
//=======================================================================================================	
	public ContentInfo getNextFileListRecvContent() {
		if ( null == mNonFileListContentArray )
			return null;
		
		synchronized ( mNonFileListContentArray ) {
			if ( mNonFileListContentArray.size() == 0 )
				return null;
			return mNonFileListContentArray.removeFirst();
		}
	}
//=======================================================================================================
	public void startContentFileListRecv() {
		
		if ( null != mCurrentFileListRecvContent )
			return;
		
		mCurrentFileListRecvContent = getNextFileListRecvContent();
		if ( null == mCurrentFileListRecvContent )
			return;
		
		synchronized ( mCurrentFileListRecvContent ) {
			Main.getInstance().sendContentListSubFileListRequest( mCurrentFileListRecvContent.contentID() );
		}
	}
//=======================================================================================================
	public void addContentFileToCurrentFileListRecvContent( ContentFileInfo contentFileInfo ) {
		if ( null == mCurrentFileListRecvContent )
			return;
		
		synchronized ( mCurrentFileListRecvContent ) {
			if ( mCurrentFileListRecvContent.contentID() != contentFileInfo.contentID() )
				return;
			mCurrentFileListRecvContent.addFile( contentFileInfo );
			
			// For every type except 7, the content's file ID is overwritten by each arriving file,
			// so it ends holding the last file's ID.
			if ( mCurrentFileListRecvContent.contentType() != 7 ) {
				mCurrentFileListRecvContent.setFileID( contentFileInfo.fileID() );
			}

			if ( mCurrentFileListRecvContent.fileCount() == mCurrentFileListRecvContent.numberOfFile() ) {
				addContent( mCurrentFileListRecvContent );
				mCurrentFileListRecvContent = getNextFileListRecvContent();
				if ( null != mCurrentFileListRecvContent ) {
					Main.getInstance().sendContentListSubFileListRequest( mCurrentFileListRecvContent.contentID() );
				}
				else {
					// An empty queue marks the end of the file-list phase. From here on, priority
					// requests can start downloads directly.
					mDownloadReady = true;
					Main.getInstance().getContentManager().nextContentFileDownload();
				}
			}
		}
	}	
//=======================================================================================================
	public void addContentFileToCurrentFileListRecvContentByContentID( long contentID, long fileID, String fileName, String filePath, boolean hasAnnotation, int nCRC32 ) {
		if ( null == mCurrentFileListRecvContent )
			return;
		
		synchronized ( mCurrentFileListRecvContent ) {
			if ( mCurrentFileListRecvContent.contentID() != contentID )
				return;
			ContentFileInfo fileInfo = new ContentFileInfo( contentID, fileID, fileName, filePath, mCurrentFileListRecvContent.contentType() );
			fileInfo.setHasAnnotation( hasAnnotation );
			
			if ( 0 != nCRC32 ) { // nCRC32 가 0 이면 체크하지 않는다.
				String sCRC32 = Integer.toHexString( nCRC32 );
				String sSavePath = getContentFilePath( contentID, fileID, false );
				if ( null != sSavePath ) {
					int nFileCrc32 = CRC32.calculateFromFile( sSavePath );
					String sFileCrc32 = Integer.toHexString( nFileCrc32 );
					TLog.d( TAG, "## CONTENT FILE CRC Validation : " + sCRC32 + " >> " + sFileCrc32 + " [" + sSavePath + "]" );
					if ( nFileCrc32 == nCRC32 ) {
						fileInfo.setCurrentState( 1 );
					}
				}
			}
				
			// The nested call locks the same object again, which Java's reentrant monitors allow.
			addContentFileToCurrentFileListRecvContent( fileInfo );
		}
	}
//=======================================================================================================
	public void addContentFileToFirstDownloadContentFileArray( long contentID, long fileID ) {
		synchronized ( mFirstDownloadContentFileArray ) {
			boolean isSame = false;
			for ( FirstDownloadContentFileInfo item : mFirstDownloadContentFileArray ) {
				if ( item.contentID() == contentID && item.fileID() == fileID ) {
					isSame = true;
					break;
				}
			}
			
			if ( false == isSame )
				mFirstDownloadContentFileArray.add(new FirstDownloadContentFileInfo( contentID, fileID ) );
		}
		
		if ( mDownloadReady )
			Main.getInstance().getContentManager().nextContentFileDownload();
	}
//=======================================================================================================
	public ContentInfo getNextDownloadContent() {
		final Main main = Main.getInstance();
		
		for ( int i = 0; i < ContentManager.kNumberOfContentType; ++i ) {
		synchronized ( mContentArray[i] ) {
				for ( final ContentInfo emContentInfo : mContentArray[i] ) {
					if ( emContentInfo.isDel() ) {
						continue;
					}
					if ( emContentInfo.needDownload() == false ) {
						continue;
					}
					if ( main.breakoutInfo() != null ) {
						if ( main.breakoutInfo().status() != BreakoutStatus.Started ) {
							if ( emContentInfo.breakoutGroupNo() != 0 ) {
								continue;
							}
						}
						else {
							if ( main.breakoutInfo().groupNo() != emContentInfo.breakoutGroupNo() ) {
								continue;
							}
						}
					}
					
					return emContentInfo;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * False until the file-list queue drains, and reset clears it again.
	 */
	private boolean	mDownloadReady = false;
	/**
	 * Rotations that arrived while a file's body was downloading, keyed by the file object and
	 * consumed when that download is cleared.
	 */
	private HashMap<ContentFileInfo, Byte> mPendingRotate = new HashMap<ContentFileInfo, Byte>();
//=======================================================================================================
	public ContentFileInfo getNextDownloadContentFile() {
		
		ContentFileInfo ret = null;
				
		synchronized ( mFirstDownloadContentFileArray ) {
			if ( 0 != mFirstDownloadContentFileArray.size() ) {
				FirstDownloadContentFileInfo firstDownloadContentFileInfo = mFirstDownloadContentFileArray.remove( 0 );
				if ( null != firstDownloadContentFileInfo ) {
					ret = getContentFile( firstDownloadContentFileInfo.contentID(), firstDownloadContentFileInfo.fileID() );
					if ( null != ret ) {
						ret.downloadState();
					}
				}
			}
		}
		
		if ( null != ret ) {
			return ret;
		}
		
		long currentDownloadContentID = 0;
		if ( null != mCurrentDownloadContent ) {
			currentDownloadContentID = mCurrentDownloadContent.contentID();
			
			ContentFileInfo contentFileInfo = mCurrentDownloadContent.getNextDownloadFile();
			if ( null != contentFileInfo ) {
				return contentFileInfo;
			}
			mCurrentDownloadContent = null;
		}
		
		// A non-zero ID here means the previous content just ran out of files, so message 60 is
		// posted for it before moving on.
		if ( 0 != currentDownloadContentID ) {
			ContentInfo contentInfo = getContentByID( currentDownloadContentID );
			TLog.d( TAG, "### content download complete " +  contentInfo.contentName() + " " + Long.toHexString( contentInfo.contentID() ) + " " + contentInfo.numberOfFile() + " files ");
			Main.getInstance().postMessage( 60, contentInfo );
		}
		
		mCurrentDownloadContent = getNextDownloadContent();
		if ( null == mCurrentDownloadContent ) {
			return null;
		}
		
		ContentFileInfo contentFileInfo = mCurrentDownloadContent.getNextDownloadFile();
		// A content that needs download but yields no file is dropped here, and this call returns
		// null.
		if ( null == contentFileInfo ) {
			mCurrentDownloadContent = null;
		}
		
		return contentFileInfo;
	}
//=======================================================================================================	
	// 1: 이미 다운로드 중, 100: 더 받을 파일 없음, 0: 다음 파일 다운로드 시작
	public int nextContentFileDownload() {
		if ( null != mCurrentDownloadContentFile )
			return 1;
		
		mCurrentDownloadContentFile = getNextDownloadContentFile();
		
		if ( null == mCurrentDownloadContentFile ) {
			return 100;
		}
		
		// State 0 downloads the whole file. State 1 (CRC already matched) fetches only the
		// annotation. Any other state starts nothing, frees the slot and moves to the next file.
		if ( mCurrentDownloadContentFile.currentState() == 0 ) {
			mCurrentDownloadContentFile.startDownload();
		}
		else if ( mCurrentDownloadContentFile.currentState() == 1 ) {
			mCurrentDownloadContentFile.startAnnotationDownload();
		}
		else {
			mCurrentDownloadContentFile = null;
			return nextContentFileDownload();
		}
		
		return 0;
	}
//=======================================================================================================	
	public void setCurrentDownloadContentFileStateAndClear( boolean isSuccess ) {		
		if ( null == mCurrentDownloadContentFile )
			return;
		
		if ( mCurrentDownloadContentFile.currentState() == 1 ) {
			mCurrentDownloadContentFile.setDownloadState( ( isSuccess ) ? 2 : 3 );
		}
		else if ( mCurrentDownloadContentFile.currentState() == 2 ) {
			mCurrentDownloadContentFile.setDownloadState( 2 );
		}
		
		if ( mCurrentDownloadContentFile.downloadState() == 2 ) {
			// A rotation that arrived mid-download was deferred. Rewriting it now keeps the
			// downloaded draws alongside the deferred rotation.
			if ( mCurrentDownloadContentFile.needRotate() ) {
				long contentID = mCurrentDownloadContentFile.contentID();
				long fileID = mCurrentDownloadContentFile.fileID();
				Byte pending = mPendingRotate.remove( mCurrentDownloadContentFile );
				// A deferred value wins. Otherwise the rotation already in the file is kept.
				byte rotate = ( null != pending ) ? pending : ContentManager.readRotate( contentID, fileID );
				// readAnnotations skips the rotation record, so only the chosen value is written
				// back, followed by the existing draws.
				ArrayList<TFDraw> draws = ContentManager.readAnnotations( contentID, fileID, new Integer[ 1 ] );
				ContentManager.writeAnnotations( contentID, fileID, rotate, draws );
				mCurrentDownloadContentFile.setNeedRotate( false );
			}
		}
		
		ContentInfo contentInfo = getContentByID( mCurrentDownloadContentFile.contentID() );
		contentInfo.updateDownloadState();
		
		// A file served from the priority queue may belong to a content other than the one being
		// walked, so that content's completion is announced here with message 60.
		if ( mCurrentDownloadContent != contentInfo ) {
			if ( contentInfo.needDownload() == false )
			{
				TLog.d( TAG, "### first download content download complete " +  contentInfo.contentName() + " " + Long.toHexString( contentInfo.contentID() ) + " " + contentInfo.numberOfFile() + " files ");
				Main.getInstance().postMessage( 60, contentInfo );
			}
		}
		
		mCurrentDownloadContentFile = null;
	}
//=======================================================================================================
	public void procContentListSubUpdate( long contentID, byte state, byte isAccessable, byte isDel, String contentName ) {
		ContentInfo contentInfo = null;
		if ( ( null != mCurrentFileListRecvContent ) && ( mCurrentFileListRecvContent.contentID() == contentID ) ) {
			contentInfo = mCurrentFileListRecvContent;
		}
		else {
			if ( null != mNonFileListContentArray ) {
				synchronized ( mNonFileListContentArray ) {
					for ( ContentInfo item : mNonFileListContentArray ) {
						if ( item.contentID() == contentID ) {
							contentInfo = item;
							break;
						}
					}
				}
			}
			
			for ( int i = 0; i < ContentManager.kNumberOfContentType; ++i ) {
				synchronized ( mContentArray[i] ) {
					for ( final ContentInfo item : mContentArray[i] ) {
						if ( item.contentID() == contentID ) {
							contentInfo = item;
							break;
						}
					}
				}
				if ( null != contentInfo )
					break;
			}
		}
		
		if ( null != contentInfo ) {
			TLog.d( TAG, "Content Update >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" );
			TLog.d( TAG, " is_accessable [" + contentInfo.isAccessable() + " -> " + isAccessable + "]" );
			TLog.d( TAG, " is_delete [" + contentInfo.isDel() + " -> " + isDel + "]" );
			TLog.d( TAG, " content name [" + contentInfo.contentName() + " -> " + contentName + "]" );
			TLog.d( TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" );
			
			contentInfo.update( contentName, state, isAccessable, isDel );
			Main.getInstance().postMessage( 44, contentInfo.contentID() );
		}
	}
//=======================================================================================================
	public void procContentListSubFileUpdate( long contentID, long fileID, byte isDel, String fileName ) {
	}
//=======================================================================================================
	public void procContentControlSubFileDownloadResult( long status, long contentID, long fileID, long size ) throws Exception {
		int ret;
		
		if ( mCurrentDownloadContentFile == null ||
			 mCurrentDownloadContentFile.contentID() != contentID ||
			 mCurrentDownloadContentFile.fileID() != fileID ) {
			Main.getInstance().sendContentControlSubFileDownloadAbort( contentID, fileID );
			setCurrentDownloadContentFileStateAndClear( false );
			nextContentFileDownload();
			return;
		}
		
		if ( status == 1 ) {
			ret = mCurrentDownloadContentFile.procContentControlSubFileDownloadResultPrepareSuccess( size );
		}
		else if ( status == 2 ) {
			ret = mCurrentDownloadContentFile.procContentControlSubFileDownloadResultFileComplete();
			if ( 0 == ret )
				ret = 100;
		}
		else if ( status == 9 )
		{
			Main.getInstance().sendContentControlSubFileDownloadAbort( contentID, fileID );
			ret = 100;
		}
		else {
			ret = -3;
			TLog.d( TAG, "RECV OTEHER FILE DOWNLOAD RESULT " + status );
		}
		
		// Negative results abort and fail the file. A result of exactly 100 completes it. Any
		// other non-negative result leaves the slot as it is and waits for further packets.
		if ( ret < 0 ) {
			Main.getInstance().sendContentControlSubFileDownloadAbort( contentID, fileID );
			setCurrentDownloadContentFileStateAndClear( false );
			nextContentFileDownload();
		}
		else if ( ret == 100 ) {
			setCurrentDownloadContentFileStateAndClear( true );
			
			// If view 1 is showing this exact file, message 37 is posted with the IDs and view
			// number, so the view can open the finished file.
			final OpenContentInfo openContentInfo = Main.getInstance().mSessionInfo.getOpenContent( 1 );
			if ( null != openContentInfo ) {
				if ( openContentInfo.contentID() == contentID &&
					 openContentInfo.fileID() == fileID ) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put( "contentID", contentID );
					map.put( "fileID", fileID);
					map.put( "viewNum", 1 );
					TLog.d( TAG, "procContentControlSubFileDownloadResult pos HM_OPEN_CONTENT " + map.toString() );
					Main.getInstance().postMessage( 37, map );
				}
			}
			
			nextContentFileDownload();
		}
	}
//=======================================================================================================
	public void procContentControlSubFileData( long contentID, long fileID, long index, long blockSize, TPacket packet ) throws Exception {
		if ( mCurrentDownloadContentFile == null ||
			 mCurrentDownloadContentFile.contentID() != contentID ||
			 mCurrentDownloadContentFile.fileID() != fileID ) {
			Main.getInstance().sendContentControlSubFileDownloadAbort( contentID, fileID );
			setCurrentDownloadContentFileStateAndClear( false );
			nextContentFileDownload();
		}
		else {
			int ret = mCurrentDownloadContentFile.procContentControlSubFileData( packet, index, blockSize );
			if ( ret < 0 ) {
				Main.getInstance().sendContentControlSubFileDownloadAbort( contentID, fileID );
				setCurrentDownloadContentFileStateAndClear( false );
				nextContentFileDownload();
			}
			else if ( ret == 10 ) {
				Main.getInstance().sendContentControlSubFileDownloadResult( contentID, fileID, 3 );
			}
		}
	}
//=======================================================================================================
	public void procMessageSubContentsRotate( long contentID, long fileID, byte rotate ) {
		ContentInfo contentInfo = getContentByID( contentID );
		if ( null == contentInfo ) {
			return;
		}
		
		// Types 1, 3, 5 and 6 are ignored; only types 2, 4 and 7 or above get rotation.
		if ( contentInfo.contentType() < ContentManager.kNumberOfContentType && contentInfo.contentType() != 2 && contentInfo.contentType() != 4 ) {
			return;
		}
		if ( false == contentInfo.isAccessable() ) {
			return;
		}
		if ( fileID == 0 ) {
			return;
		}
		
		ContentFileInfo fileInfo = contentInfo.getFileByID( fileID );
		if ( null == fileInfo ) {
			return;
		}
		
		// While a file's body is mid-download, the rotation is stored and flagged for
		// setCurrentDownloadContentFileStateAndClear to apply. Otherwise the file is rewritten
		// with the rotation record alone, since draws is null.
		if ( fileInfo.downloadState() == 1 ) {
			if ( fileInfo.currentState() == 2 ) {
				fileInfo.setNeedRotate( true );
				mPendingRotate.put( fileInfo, rotate );
				return;
			}
		}
		
		ContentManager.writeAnnotations( contentID, fileID, rotate, null );
	}
//=======================================================================================================
	public void procMessageSubContentsRotateAll( long contentID, byte rotate ) {
		// Unknown contents are ignored; otherwise ContentInfo handles rotating its files.
		ContentInfo contentInfo = getContentByID( contentID );
		if ( null == contentInfo ) {
			return;
		}
		
		contentInfo.procMessageSubContentsRotateAll( rotate );
	}
//=======================================================================================================
	public static boolean isImageType( byte type ) {
		if ( type > ContentManager.kNumberOfContentType ) {
			return true;
		}
		if ( type == 1 ) {
			return true;
		}
		if ( type == 2 ) {
			return true;
		}
		if ( type == 4 ) {
			return true;
		}
		return false;
	}
//=======================================================================================================
	public static String getContentTypeName( byte contentType ) {
		// Returns null for types above 7 and for 7 itself, zero or negative values, since no
		// branch covers them.
		String contentTypeName = null;
		if ( contentType > kNumberOfContentType )
			return null;
		if ( contentType == 1 ) {
			contentTypeName = Main.getInstance().getString( R.string.ids_content_list_0003 );
		}
		else if ( contentType == 2 ) {
			contentTypeName = Main.getInstance().getString( R.string.ids_content_list_0005 );
		}
		else if ( contentType == 3 ) {
			contentTypeName = Main.getInstance().getString( R.string.ids_content_list_0004 );
		}
		else if ( contentType == 4 ) {
			contentTypeName = Main.getInstance().getString( R.string.ids_content_list_0006 );
		}
		else if ( contentType == 5 ) {
			contentTypeName = Main.getInstance().getString( R.string.ids_content_list_0007 );
		}
		else if ( contentType == 6 ) {
			contentTypeName = Main.getInstance().getString( R.string.ids_content_list_0008 );
		}
		return contentTypeName;
	}
}
