/*
 * Tracks one file of a shared content item through its download: a content state (Init, File,
 * Annotation), a download state, and the output stream the bytes go to. startDownload moves to
 * File and sends the request through Main. The prepare-success handler then makes the folder,
 * picks the path, records the size and opens the stream. Data packets pass through writeData, and
 * file-complete closes the stream. If the file has annotations and the main file has just
 * finished, that handler chains startAnnotationDownload, so the same object runs a second open,
 * write and close cycle for the annotation file.
 */
package com.BriteTor.tommsframework.contentshare;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.TPacket;
import com.BriteTor.tommsframework.util.Functions;

import java.io.FileOutputStream;

public class ContentFileInfo
{
    // Content State

    /**<  FileState 입니다. 초기 상태입니다. 이때는 콘텐츠 파일이 없는 상태입니다. */
    public static final int kTFXContentFileStateInit              = 0;
    /**<  FileState 입니다. 콘텐츠 파일 다운로드 시작 신호를 보낸 상태입니다 */
    public static final int kTFXContentFileStateFile              = 1;
    /**<  FileState 입니다. 콘텐츠 파일의 Annotation 정보를 요청했거나 다운로드 중인 상태입니다.*/
    public static final int kTFXContentFileStateAnnotation        = 2;

    // Download State
    /**<  DownloadState 입니다. 다운로드 받아야 하지만 아직 다운로드를 시작하지 못한 상태입니다 */
    public static final int kTFXDownloadStateNeedDownload         = 0;
    /**<  DownloadState 입니다. 다운로드 요청을 보냈거나, 이미 다운로드를 시작한 상태입니다.*/
    public static final int kTFXDownloadStateDownloading          = 1;
    /**<  DownloadState 입니다. 다운로드가 완료된 상태 입니다. */
    public static final int kTFXDownloadStateDownloaded          = 2;
    /**<  DownloadState 입니다. 다운로드를 실패한 상태 입니다. 이 상태인 경우는 UI에서 사용자에게 다시 다운로드를 받게 할 수 있습니다*/
    public static final int kTFXDownloadStateDownloadFail          = 3;

    // Content file transfer block count

    public static final  byte    kFileTransferBlockCount                 = 10;			///< blockCount의 값에 따라 파일 전송 중 콘텐트보내기 요청, 콘텐트 주석 보내기 요청, 콘텐트 주석 받기 요청 배율을 결정한다.

    /**
     * Content and file IDs go into every download request to Main and into the ContentManager path
     * lookup.
     */
    private long               mContentID;
    private long               mFileID;
    private String             mFileName;
    private String             mDisplayName;

    private byte               mContentType;

    /**
     * Null means no file is open; openFile refuses to open a second one while this is set.
     */
    FileOutputStream           mFile = null;

    private long               mRecvSize = 0;
    /**
     * Counts blocks since the last report and goes back to 0 each time it reaches
     * kFileTransferBlockCount.
     */
    private long               mBlockCount = 0;

    private int                mDownloadState = kTFXDownloadStateNeedDownload;
    private int                mCurrentState = kTFXContentFileStateInit;
    /**
     * Set only when prepare-success arrives in the File state, so an annotation download keeps the
     * main file's size.
     */
    private long               mFileSize = 0;
    private boolean            mHasAnnotation = false;

    private boolean            mNeedRotate = false;

    private static final String TAG = "ContentFileInfo";

    public ContentFileInfo(long contentID,
                           long fileID,
                           String fileName,
                           String displayName,
                           byte type)
    {
        mContentID = contentID;
        mFileID = fileID;
        mFileName = fileName;
        mDisplayName = displayName;
        mContentType = type;

        TLog.d(TAG, "Content file created. [" + Long.toHexString(mContentID) + "/" + Long.toHexString( mFileID) +"] " + mDisplayName);
    }

    @Override
    public void finalize()
    {
        TLog.d(TAG, "Content file destructed. [" + Long.toHexString(mContentID) + "/" + Long.toHexString( mFileID) +"] " + mDisplayName);
    }

    /**
     * hasAnnotation decides whether procContentControlSubFileDownloadResultFileComplete goes on to
     * the annotation download.
     */
    public synchronized void setHasAnnotation(boolean value)
    {
        mHasAnnotation = value;
    }
    
    public synchronized boolean hasAnnotation()
    {
        return mHasAnnotation;
    }

    public long contentID()
    {
        return mContentID;
    }

    public long fileID()
    {
        return mFileID;
    }

    public String fileName()
    {
        return mFileName;
    }

    public String displayName()
    {
        return mDisplayName;
    }

    public byte contentType()
    {
        return mContentType;
    }

    /**
     * Values outside 0 to 3 are ignored with no error; for example, 5 leaves the state unchanged.
     */
    public void setDownloadState(int value)
    {
        if (value >= kTFXDownloadStateNeedDownload && value <= kTFXDownloadStateDownloadFail)
        {
            mDownloadState = value;
        }
    }

    public int downloadState()
    {
        return mDownloadState;
    }

    public int currentState()
    {
        return mCurrentState;
    }
    
    public void setCurrentState(int value)
    {
        // Only 0 to 2 are accepted; any other value keeps the current state.
        if (value >= kTFXContentFileStateInit && value <= kTFXContentFileStateAnnotation)
        {
            mCurrentState = value;
        }
    }

    /**
     * ContentInfo sets this when a rotation arrives while the annotation download is still
     * running.
     */
    public void setNeedRotate(boolean value)
    {
        mNeedRotate = value;
    }

    public boolean needRotate()
    {
        return mNeedRotate;
    }

    public void update(String fileName, byte hasAnnotation)
    {
        // A Java byte ranges from -128 to 127, so the value is masked before it is compared with
        // 255, which keeps the stored flag.
        if ((hasAnnotation & 0xFF) != 255)
        {
            // Only exactly 1 gives true, so a value such as 2 clears the flag.
            mHasAnnotation = (hasAnnotation == 1) ? true : false;
        }
        // fileName must not be null, because length() on null throws NullPointerException; an
        // empty name keeps the stored one.
        if (fileName.length() != 0)
        {
            mFileName = fileName;
        }
    }

    public void startDownload()
    {
        // The state is set before the request so that the prepare-success reply opens the main
        // file path and records the size.
        mCurrentState = kTFXContentFileStateFile;
        Main.getInstance().sendContentControlSubFileDownloadRequest(mContentID, mFileID, false, kFileTransferBlockCount);
    }

    public void startAnnotationDownload()
    {
        mCurrentState = kTFXContentFileStateAnnotation;
        // The third argument true asks for the annotation data instead of the file itself.
        Main.getInstance().sendContentControlSubFileDownloadRequest(mContentID, mFileID, true, kFileTransferBlockCount);
    }

    /**
     * Returns 0 on success, -1 if a stream is already open, and -2 if the file cannot be created.
     * FileOutputStream replaces any existing file at the path, and the counters are reset only on
     * success.
     */
    public int openFile(String path) throws Exception {
        if (mFile != null)
        {
            // 다른 파일이 이미 열려 있습니다.
            return -1;
        }

        try {
            mFile = new FileOutputStream(new java.io.File(path));
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
            return -2;
        }

        mRecvSize = 0;
        mBlockCount = 0;

        return 0;
    }

    public void closeFile()
    {
        if (mFile != null)
        {
            try {
                // If close throws, the error is printed and the stream is still dropped, so
                // isOpen() turns false either way.
                mFile.close();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            mFile = null;
        }

        mRecvSize = 0;
        mBlockCount = 0;
    }

    public boolean isOpen()
    {
        return mFile != null;
    }

    /**
     * Writes dataLen bytes from the packet buffer, starting at its read position. It returns -1
     * with no open file and -2 for zero length or a failed write (which also closes the file).
     * Otherwise it returns 100 once the total equals mFileSize, 10 on every tenth block, or else
     * 0. Example: with 1000-byte blocks and a 25000-byte file, blocks 10 and 20 return 10 and
     * block 25 returns 100.
     */
    public int writeData(TPacket packet, long dataLen, long dataIndex) throws Exception
    {
        if (mFile == null)
        {
            return -1;
        }

        if (dataLen == 0)
        {
            return -2;
        }

        try
        {
            mFile.write(packet.GetBuffer(), packet.GetCurrentReadPos(), (int)dataLen);
            mFile.flush();
        }
        catch (Exception e)
        {
            closeFile();
            return -2;
        }
        mRecvSize += dataLen;
        mBlockCount++;

        // The completion check runs first, so if the last block is also a tenth block it returns
        // 100 and leaves the block counter unreset.
        if (mRecvSize == mFileSize)
        {
            return 100;
        }
        else if (mBlockCount == kFileTransferBlockCount)
        {
            mBlockCount = 0;
            return kFileTransferBlockCount;
        }
        return 0;
    }

    public int procContentControlSubFileDownloadResultPrepareSuccess(long fileSize) throws Exception {
        boolean isAnnotation = false;
        TLog.d(TAG, "content path : " + ContentManager.getContentPath(mContentID));
        TLog.d(TAG, "make path : " + Functions.GetPath(ContentManager.getContentPath(mContentID)) );
        // The folder must exist before openFile creates the file inside it.
        Functions.MakeFolder(ContentManager.getContentPath(mContentID));
        if (mCurrentState == kTFXContentFileStateAnnotation)
        {
            isAnnotation = true;
        }
        String path = ContentManager.getContentFilePath(mContentID, mFileID, isAnnotation);

        // In the Init state no request is in progress, so the reply is refused with -2 and the
        // download state stays as it was.
        if (mCurrentState == kTFXContentFileStateFile || mCurrentState == kTFXContentFileStateAnnotation)
        {
            mDownloadState = kTFXDownloadStateDownloading;
            if (mCurrentState == kTFXContentFileStateFile)
            {
                mFileSize = fileSize;
            }

            // The openFile result (0, -1 or -2) is passed straight to the caller.
            return openFile(path);
        }
        else
        {
            TLog.d(TAG, "RECV FDR_PREPARE_SUCCESS [unknown status]");
            return -2;
        }
    }

    public int procContentControlSubFileDownloadResultFileComplete()
    {
        // 여기서 열려 있어야 마땅하다!.
        closeFile();

        // Returns 1 only when an annotation download has been started. After that download
        // completes, the state is Annotation, so the next call returns 0 and does not chain again.
        if (mHasAnnotation && mCurrentState == kTFXContentFileStateFile)
        {
            startAnnotationDownload();
            return 1;
        }

        return 0;
    }

    public int procContentControlSubFileData(TPacket packet, long blockID, long dataSize) throws Exception
    {
        // The block ID is passed on as writeData's data index.
        return writeData(packet, dataSize, blockID);
    }

}
