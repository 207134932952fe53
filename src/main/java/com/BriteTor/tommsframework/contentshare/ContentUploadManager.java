/*
 * Queues local files for upload as named contents and drives one content at a time through a
 * request-and-reply exchange with the server. addUploadFile groups files into UploadContentInfo
 * entries by content name, and startUpload sends the upload-prepare request for the first queued
 * content. The server's replies arrive at procContentControlSubUploadResult, which assigns the
 * content ID and opens the first file, and at procContentControlSubFileUploadResult, which sends
 * data in batches, moves to the next file or aborts. When every file of a content is sent, the
 * files are moved into the content folder and registered, and the next queued content starts.
 */
package com.BriteTor.tommsframework.contentshare;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.TPacket;
import com.BriteTor.tommsframework.util.Functions;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class ContentUploadManager {

	private final static String TAG = "ContentUploadManager";

	/**
	 * One content being uploaded: a name, a type, a breakout group, a queue of files still to
	 * send, the file in flight, and the files already sent. Files can be added only until
	 * setPrepareFinish is called.
	 */
	public static class UploadContentInfo {

		private long _userCode;
		private String _contentName;
		private byte _contentType;
		
		private byte				mBreakoutGroupNo;

		private boolean _isAutoDelete = false;
		private boolean _isPrepareFinish = false;

		private UploadFileInfo _currentUploadFile = null;

		private Object _lockUploadFiles = new Object();
		private LinkedList<UploadFileInfo> _uploadFiles = new LinkedList<UploadFileInfo>();
		private LinkedList<UploadFileInfo> _uploadedFiles = new LinkedList<UploadFileInfo>();

		/**
		 * Stays 0 until the server's reply to the upload-prepare request supplies an ID;
		 * setContentID writes it only while it is still 0.
		 */
		private long _contentID = 0;
		private boolean _abort = false;

		public String contentName() {
			return _contentName;
		}

		public long contentID() {
			return _contentID;
		}

		public void setContentID(long id) {
			if (_contentID == 0) _contentID = id;
		}
		
		public byte contentType() {
			return _contentType;
		}
		
		public boolean isAbort() {
			return _abort;
		}
		
		private UploadContentInfo(byte type, String name, byte breakout_group_no) {
			_contentName = name;
			_contentType = type;
			mBreakoutGroupNo = breakout_group_no;
		}
		
		public static UploadContentInfo create(byte type, String name, byte breakout_group_no) {
			UploadContentInfo newInstance = new UploadContentInfo(type, name, breakout_group_no);
			return newInstance;
		}

		/**
		 * If collected while a file is in flight, aborts that file, which also deletes its source
		 * file.
		 */
		@Override
		public void finalize() {
			if (_currentUploadFile != null) {
				_currentUploadFile.abort();
				_currentUploadFile = null;
			}
		}

		/**
		 * Returns false once preparation is finished or when a queued file already uses the same
		 * page. The manager always passes page 1, so a second file under the same content name is
		 * rejected while the first is still queued.
		 */
		public boolean addFile(long fileID, long page, String displayName, String filepath) {
			if (_isPrepareFinish)
				return false;

			if (_uploadFiles == null) {
				_uploadFiles = new LinkedList<ContentUploadManager.UploadFileInfo>();
				_uploadedFiles = new LinkedList<ContentUploadManager.UploadFileInfo>();
			}
			boolean ret = false;
			
			synchronized (_lockUploadFiles) {
				for (UploadFileInfo info : _uploadFiles) {
					if (info.page() == page) {
						ret = true;
						break;
					}
				}
				if (ret == false) {
					UploadFileInfo info = UploadFileInfo.createFile(fileID, page, displayName, filepath);
					_uploadFiles.add(info);
					TLog.d(TAG, "UploadContentInfo::addFile " + displayName);
				}
			}
			if(ret)
				return false;
			return true;
		}

		public void setPrepareFinish() {
			_isPrepareFinish = true;
		}

		//NOTE Prepare 전송.
		public void startUpload() {
			if (_isPrepareFinish == false) return;
			long fileCount = 0;
			synchronized (_lockUploadFiles) {
				fileCount = _uploadFiles.size();
			}
			
			if (fileCount == 0)
				return;
				
			Main.getInstance().sendContentControlSubUploadPrepare(_contentType, _contentName, fileCount, false, true, _isAutoDelete, mBreakoutGroupNo);	
			
					
		}

		/**
		 * Pops the head of the queue, so files go out in the order they were added; returns null
		 * when the queue is empty.
		 */
		private UploadFileInfo getNextUploadFile() {
			UploadFileInfo info = null;

			synchronized (_uploadedFiles) {
				if (_uploadFiles.size() == 0)
					return null;
				info = _uploadFiles.getFirst();
				_uploadFiles.removeFirst();
			}
			return info;
		}

		/**
		 * Creates the content folder, moves each uploaded file from its source path to its storage
		 * path and marks it as downloaded. Returns null if aborted, if the folder cannot be made
		 * or if any move fails, and the caller then aborts the content.
		 */
		public ContentInfo makeContentInfo() {
			if (_abort) return null;
			ContentInfo newInfo = ContentInfo.create(_contentID, _contentName, _contentType, mBreakoutGroupNo);
			newInfo.setFileCount(1L);

			if (!Functions.MakeFolder(ContentManager.getContentPath(_contentID)))
				return null;
			synchronized (_uploadFiles) {
				for (UploadFileInfo fileinfo : _uploadedFiles) {
					String dest_path = ContentManager.getContentFilePath(_contentID, fileinfo.fileID(), false);
					// For types below 7, the content's main file ID is the first uploaded file's
					// ID.
					if (_contentType < 7) {
						if (newInfo.fileID() == 0) {
							newInfo.setFileID(fileinfo.fileID());
						}
					}
					if (Functions.moveFile(fileinfo.filePath(), dest_path)) {
						ContentFileInfo newFileInfo = new ContentFileInfo(_contentID, fileinfo.fileID(), fileinfo.displayName(), fileinfo.displayName(), _contentType);
						// 다운로드 완료 상태
						newFileInfo.setDownloadState(2);
						newInfo.addFile(newFileInfo);
					} else {
						return null;
					}
				}
			}
			return newInfo;
		}

		/**
		 * Returns 0 when a file-prepare request was sent, 100 when no file is left, and -1 when
		 * the next file cannot be opened or is empty.
		 */
		private int nextFileUpload() {
			
			//NOTE 이전 파일은 uploadedFiles 리스트로 이동.
			if (_currentUploadFile != null) {
				synchronized (_uploadedFiles) {
					_uploadedFiles.add(_currentUploadFile);
				}
			}
			_currentUploadFile = getNextUploadFile();
			
			//NOTE _currentUploadFile 이 없다면 100 리턴 (업로드 완료).
			if (_currentUploadFile == null)
				return 100;
			
			//NOTE 다음 파일 전송
			if (_currentUploadFile.open() == false) {
				return -1;
			}

			Main.getInstance().sendContentControlSubFileUploadPrepare(_contentID, _currentUploadFile.fileID(), _currentUploadFile.page(), _currentUploadFile.fileSize(),
					(byte) 10, _currentUploadFile.displayName());
			return 0;
		}

		private void sendContentControlSubFileUploadAbort(long fileid) {
			if (_currentUploadFile != null) {
				Main.getInstance().sendContentControlSubFileUploadAbort(_contentID, fileid);
			}
		}

		/**
		 * Result codes 2 to 5, a missing current file or a file ID mismatch abort the file and
		 * return -1. Results 1 and 7 send the next batch of data. Result 6 completes the file and
		 * moves on, returning 101 when no files remain. Any other code returns -6, and 0 means
		 * wait for the next reply.
		 */
		private int procContentControlSubFileUploadResult(long result, long fileid) {
			//NOTE 비정상 상태 처리
			boolean flag = (result == 2) || (result == 3) || (result == 4) || (result == 5);
			if(_currentUploadFile == null || _currentUploadFile.fileID() != fileid || flag) {
				sendContentControlSubFileUploadAbort(fileid);
				return -1;
			}
			else if (result == 1) {
				//NOTE 파일 데이터 전송.
				int ret = _currentUploadFile.sendFileData(_contentID);
				if (ret < 0) {
					sendContentControlSubFileUploadAbort(fileid);
					return -2;
				}
			}
			else if(result == 6)
			{
				//NOTE 현재 파일이 전송 완료 되었을 경우 다음 파일 전송을 수행한다.
				Main.getInstance().sendContentControlSubFileUploadComplete(_contentID, fileid);
				int ret = nextFileUpload();
				if (ret < 0)
					return -4;
				else if (ret == 100)
					return 101;
			}
			else if(result == 7)
			{
				//NOTE 전송 되고 있는 패킷이 있을 경우 전송을 수행한다.
				int ret = _currentUploadFile.sendFileData(_contentID);
				if (ret < 0) {
					sendContentControlSubFileUploadAbort(fileid);
					return -5;
				}
			}else
				return -6;
			return 0;
		}

		/**
		 * Deletes the in-flight file's source through UploadFileInfo.abort and drops it; the
		 * queued and uploaded lists are left as they are.
		 */
		public void abort() {
			if (_currentUploadFile != null) {
				_currentUploadFile.abort();
			}
			_currentUploadFile = null;
		}

	};

	/**
	 * One file on disk streamed to the server, tracking the open stream, its total size and the
	 * bytes sent so far.
	 */
	public static class UploadFileInfo {
		private long _fileID;
		private long _page;
		private String _displayName;
		private String _filePath;

		private boolean _isUploaded = false;
		private long _sentSize = 0;

		private FileInputStream mFile = null;
		private long _fileSize = 0;
		private boolean _abort = false;

		public long page() {
			return _page;
		}

		public long fileID() {
			return _fileID;
		}

		public long fileSize() {
			return _fileSize;
		}

		public String displayName() {
			return _displayName;
		}

		public String filePath() {
			return _filePath;
		}
		
		public boolean isAbort() {
			return _abort;
		}

		private UploadFileInfo(long fileID, long page, String displayName, String filepath) {
			_fileID = fileID;
			_page = page;
			_displayName = displayName;
			_filePath = filepath;
		}

		public static UploadFileInfo createFile(long fileID, long page, String displayName, String filepath) {
			UploadFileInfo newInfo = new UploadFileInfo(fileID, page, displayName, filepath);
			return newInfo;
		}		
		
		// destructor
		@Override
		public void finalize() {
			close();
		}

		/**
		 * Returns false if the file is already open, if opening or sizing it throws, or if it is
		 * empty; an empty file is closed again.
		 */
		public boolean open() {
			if (mFile != null)
				return false;

			try {
				mFile = new FileInputStream(_filePath);
				_fileSize = Functions.GetFileSize(_filePath);
			} catch (Exception e) {
				TLog.w(TAG, "UploadFileInfo::open() - file open fail. ", e);
				return false;
			}
			
			TLog.d(TAG, "Open Content File :" + _filePath + " (size : " + _fileSize + ")");

			if (_fileSize == 0) {
				close();
				return false;
			}
			
			
			return true;
		}

		/**
		 * Any exception is swallowed, including the one thrown when no stream is open, so repeated
		 * calls do not throw.
		 */
		public void close() {
			try {
				mFile.close();
				mFile = null;
			} catch (Exception e) {
			}
		}

		public void abort() {
			_abort = true;
			close();
			//NOTE abort 시 업로드 대상 파일 삭제.
			Functions.DeleteFile(_filePath);
		}

		/**
		 * Each packet holds the content ID, the file ID and the current offset, followed by a
		 * length and the file bytes. Returns 100 once the sent count equals the file size, 0 if
		 * more remains, -1 if the file is not open and -2 on a read failure or end of file.
		 */
		public int sendNextFileData(long contentID) {
			//NOTE 파일 오픈 체크
			if (mFile == null) return -1;
			
			//NOTE 파일 로드
			try {
				TPacket pt = TPacket.CreateNewPacket((byte) -55);
				pt.write((byte) 12);
				pt.write((int) contentID);
				pt.write((int) _fileID);
				pt.write((int) _sentSize);

				// Leaves 4 bytes for the int length written before the data. For example, with
				// 1000 writable bytes left, at most 996 bytes of file data are read.
				long maxlength = pt.GetLeftWritableBufferLength() - 4;
				int read;
				// Reads straight into the packet buffer just past the length slot, so the data
				// needs no copy.
				read = mFile.read(pt.GetBuffer(), pt.GetCurrentWriteIndex() + 4, (int) maxlength);

				if (read <= 0)
					return -2;
				
				_sentSize += read;
				// The length lands in the 4-byte gap because the write index has not moved yet;
				// skipWrite then steps over the data already in the buffer.
				pt.write(read);
				pt.skipWrite(read);
				pt.MakePacketLength();
				TLog.d(TAG, "SEND TCCS_FILE_DATA filesize : " + _fileSize + " sent: " + _sentSize + "data: " +  + read);				
				Main.getInstance().sendBufferToCSS(pt);
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return (_sentSize == _fileSize ? 100 : 0);
		}

		/**
		 * Sends up to ten packets per server reply, stopping early on an error or a finished file,
		 * and closes the file when it is finished. For example, a file of 25 packets takes three
		 * calls: 10, 10, then 5, with the last call returning 100.
		 */
		public int sendFileData(long contentID) {
			int ret = 0;
			long SEND_PACKET_COUNT = 10;
			
			for (long c = 0L; c < SEND_PACKET_COUNT; c++) {
				ret = sendNextFileData(contentID);
				if (ret == 0) continue;
				
				if (ret == 100) {
					close();
				}
				return ret;
			}
			return ret;
		}

	};

	//NOTE 연속 식별자.
	private long _localContentFileID = (long) (Math.random() * 1000);

	private Object _lockUploadContents = new Object();
	private LinkedList<UploadContentInfo> _uploadContents = new LinkedList<ContentUploadManager.UploadContentInfo>();
	UploadContentInfo _currentUploadContent = null;

	public ContentUploadManager() {
	}

	public void reset() {
		synchronized (_lockUploadContents) {
			if (_uploadContents != null)
				_uploadContents.clear();
			_currentUploadContent = null;
		}
	}

	//NOTE 자원의 연속 식별자 생성
	private long generateFileID() {
		long id = 0;
		do {
			id = _localContentFileID;
			_localContentFileID += 1;
		} while (id == 0);
		return id;
	}

	
	//NOTE 업로드 자원 컨텐츠 이름으로 검색
	private UploadContentInfo findUploadContentByName(String name) {
		synchronized (_uploadContents) {
			for (UploadContentInfo content_it : _uploadContents) {
				if (content_it.contentName().compareTo(name) == 0) {
					return content_it;
				}
			}
		}
		return null;
	}

	
	//NOTE 자원 추가
	private boolean addContent(UploadContentInfo content) {
		if (content == null)
			return true;
		if (_uploadContents == null)
			_uploadContents = new LinkedList<ContentUploadManager.UploadContentInfo>();
		synchronized (_uploadContents) {
			_uploadContents.add(content);
			TLog.d(TAG, "UploadContentInfo::addContent " + content.contentName());
		}
		return true;
	}

	//NOTE 업로드 파일 추가
	public void addUploadFile(byte fileType, String fileName, String displayName, String filePath) {
		//NOTE 업로드 가능한 파일 타입만 처리
		switch (fileType) {
		case 1:
		case 4:
		case 5:
			break;
		default:
			return;
		}

		TLog.d(TAG, "addUploadFile() fileName = " + fileName + " filePath = " + filePath);

		UploadContentInfo newContent = findUploadContentByName(fileName);

		//NOTE 업로드 중 중복된 업로드 대기중 컨텐츠 파일 확인 후 없으면 새로 추가.
		if (newContent == null) {
			newContent = UploadContentInfo.create(fileType, fileName, (Main.getInstance().mSessionInfo.enableBreakout && Main.getInstance().breakoutInfo() != null && Main.getInstance().mSessionInfo.sessionCode != Main.getInstance().breakoutInfo().mainSessionID() ? (byte)Main.getInstance().breakoutInfo().groupNo() : 0));
			newContent.addFile(generateFileID(), 1, displayName, filePath);
			addContent(newContent);
		} else {
			newContent.addFile(generateFileID(), 1, fileName, filePath);
		}
	}

	//NOTE 현재 컨텐츠 업로드 중 전송 실패하였거나, 완료 됬을 경우 다음 컨텐츠 AND FILE 업로드로 이동.
	private UploadContentInfo getNextUploadContent() {
		UploadContentInfo info = null;
		synchronized (_uploadContents) {
			if (_uploadContents.size() == 0)
				return null;

			info = _uploadContents.getFirst();
			_uploadContents.removeFirst();
		}
		return info;
	}

	/**
	 * Leaves _currentUploadContent null when nothing is queued, which lets startUpload begin again
	 * later.
	 */
	private void nextContentUpload() {
		_currentUploadContent = getNextUploadContent();
		if (_currentUploadContent == null)
			return;

		_currentUploadContent.setPrepareFinish();
		_currentUploadContent.startUpload();
	}

	/**
	 * Does nothing while a content is in progress, because uploads then chain on through the
	 * result handlers.
	 */
	public void startUpload() {
		if (_currentUploadContent != null) return;
		nextContentUpload();		
	}

	/**
	 * Aborts the current content both locally and on the server, then starts the next queued
	 * content.
	 */
	private void sendContentControlSubUploadAbortAndNextContentUpload(long contentID) {
		if (_currentUploadContent != null) {
			_currentUploadContent.abort();
		}
		Main.getInstance().sendContentControlSubUploadAbort(contentID);
		nextContentUpload();
	}

	/**
	 * Acts only when contentID matches the current content; in every case it moves on to the next
	 * content. A zero ID or a failed build aborts the content. Otherwise the record is registered
	 * and posted with message 60, and if neither screen share nor MAC share is in use, message 36
	 * also posts its main file.
	 */
	private void sendContentControlSubUploadCompleteAndNextContentUpload(long contentID) {
		if (_currentUploadContent != null && _currentUploadContent.contentID() == contentID) {

			//NOTE Complete packet 전송 후 완료된 후 UploadedFiles 파일들을 이동한다.
			Main.getInstance().sendContentControlSubUploadComplete(contentID);
			
			ContentInfo newInfo = _currentUploadContent.makeContentInfo();
			if (contentID == 0 || newInfo == null) {
				_currentUploadContent.abort();
			} else {
				Main.getInstance().getContentManager().addContent(newInfo);

				Main.getInstance().postMessage(60, newInfo);

				if (Main.getInstance().mSessionInfo.isUseScreenShare() == false && Main.getInstance().mSessionInfo.isUseMACShare() == false) {
					ContentFileInfo fileInfo = Main.getInstance().getContentManager().getContentFile(newInfo.contentID(), newInfo.fileID());
					Main.getInstance().postMessage(36, fileInfo);
				}
			}
		}
		nextContentUpload();
	}

	/**
	 * Result 2, no current content, or a content that already has an ID all abort and move on.
	 * Otherwise the reply's ID is stored and the first file is prepared, and the content is
	 * aborted if no file opens or none remain.
	 */
	public void procContentControlSubUploadResult(long result, long contentID) {
		if (result == 2)
			sendContentControlSubUploadAbortAndNextContentUpload(contentID);
		else {
			if (_currentUploadContent == null || _currentUploadContent.contentID() != 0) {
				sendContentControlSubUploadAbortAndNextContentUpload(contentID);
			} else {
				_currentUploadContent.setContentID(contentID);
				int ret = _currentUploadContent.nextFileUpload();
				if (ret < 0 || ret == 100) // abort or complete
					sendContentControlSubUploadAbortAndNextContentUpload(contentID);
			}
		}
	}

	/**
	 * A content ID mismatch or a negative result aborts the content, a result of 100 or more
	 * completes it, and 0 waits for the next reply.
	 */
	public void procContentControlSubFileUploadResult(long result, long contentID, long fileID) {
		if (_currentUploadContent == null || _currentUploadContent.contentID() != contentID) {
			sendContentControlSubUploadAbortAndNextContentUpload(contentID);
		} else {
			int ret = _currentUploadContent.procContentControlSubFileUploadResult(result, fileID);
			
			if (ret < 0)
				sendContentControlSubUploadAbortAndNextContentUpload(contentID);
			// upload completed
			else if (ret >= 100) 
				sendContentControlSubUploadCompleteAndNextContentUpload(contentID);
		}
	}
}
