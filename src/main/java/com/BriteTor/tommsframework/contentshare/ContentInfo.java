/*
 * Models one shared content item: its type, name, access and delete flags, rotation, and the list
 * of ContentFileInfo objects for its files. Every access to the file list locks on the list
 * itself. Files are keyed by file ID, and adding a file replaces any entry with the same ID. The
 * short constructor, used by the create factories, starts with no files and no download needed;
 * the full constructor starts with download needed. getNextDownloadFile and updateDownloadState
 * drive the download queue from each file's download state, and the rotate handler passes a
 * rotation on to files that are being downloaded or are already downloaded.
 */
package com.BriteTor.tommsframework.contentshare;

import com.BriteTor.tommsframework.TLog;

import java.util.ArrayList;

public class ContentInfo
{
    private static final String TAG = "ContentInfo";

    /**
     * General is checked first with >=, so any byte from 7 to 127 maps to General. Zero and
     * negative bytes, including 0x80 to 0xFF read as signed, fall through to "Unsupported Content
     * Type".
     */
    public static String contentTypeString(byte type)
    {
        if (type >= TFXContentTypeGeneral)
        {
            return "TFXContentTypeGeneral";
        }
        else if (type == TFXContentTypeWhiteBoard)
        {
            return "TFXContentTypeWhiteBoard";
        }
        else if (type == TFXContentTypeScreenCapture)
        {
            return "TFXContentTypeScreenCapture";
        }
        else if (type == TFXContentTypePolling)
        {
            return "TFXContentTypePolling";
        }
        else if (type == TFXContentTypeImages)
        {
            return "TFXContentTypeImages";
        }
        else if (type == TFXContentTypeWebURL)
        {
            return "TFXContentTypeWebURL";
        }
        else if (type == TFXContentTypeMovie)
        {
            return "TFXContentTypeMovie";
        }

        return "Unsupported Content Type";
    }

    public static final byte    TFXContentTypeWhiteBoard     = 0x01;   ///< 화이트보드용 컨텐츠 입니다.
    public static final byte    TFXContentTypeScreenCapture  = 0x02;   ///< 화면공유용 컨텐츠 입니다.
    public static final byte    TFXContentTypePolling        = 0x03;   ///< 투표를 위한 컨텐츠 입니다.
    public static final byte    TFXContentTypeImages         = 0x04;   ///< 사진 이미지용 컨텐츠 입니다.
    public static final byte    TFXContentTypeWebURL         = 0x05;   ///< WEB URL용 컨텐츠 입니다.
    public static final byte    TFXContentTypeMovie          = 0x06;   ///< 동영상등록용 컨텐츠 입니다.
    public static final byte    TFXContentTypeGeneral        = 0x07;   ///< 파일용 컨텐츠 입니다.

    /**
     * Recomputed by updateDownloadState from the download states of the files.
     */
    private boolean            mNeedDownload;
    private long               mContentID;
    private long               mFileID;
    /**
     * A count received at creation or set by setFileCount; it is separate from numberOfFile(),
     * which counts the list.
     */
    private long               mFileCount;
    private boolean    mIsAccessable;    ///< 접근 가능한 콘텐츠 인지 판독한다. false면 접근권한이 없는 콘텐츠 입니다.
    private boolean    mIsDel;           ///< 삭제된 콘텐츠 인지 판독한다. true면 삭제된 콘텐츠 입니다.
    private byte               mBreakoutGroupNo;
    private byte       mRotate;

    private String             mContentName;
    private byte               mContentType;

    /**
     * Also serves as the lock for every method that reads or changes the file list.
     */
    private ArrayList<ContentFileInfo> mFileArray = new ArrayList<ContentFileInfo>();

    /**
     * Goes up before it is returned, so the first getLocalFileID() call returns 1.
     */
    private long               mLocalFileID = 0;

    /**
     * File count 0, accessible, not deleted, no rotation, and no download needed.
     */
    public ContentInfo(long contentID, String contentName, byte contentType, byte breakoutGroupID)
    {
        mContentID = contentID;
        mContentName = contentName;
        mContentType = contentType;
        mBreakoutGroupNo = breakoutGroupID;

        mFileCount = 0;
        mIsAccessable = true;
        mIsDel = false;
        mRotate = 0;

        mNeedDownload = false;

        TLog.i(TAG, "Create ContentInfo : [" + mContentID + "] " + mContentName + "[T:" + mContentType + "]");
    }

    /**
     * All flags come from the caller, and download is marked as needed.
     */
    public ContentInfo(long contentID, String contentName, byte contentType, long fileCount,
                        boolean isDel, boolean isAccessable, byte rotate, byte breakoutGroupNo)
    {
        mContentID = contentID;
        mContentName = contentName;
        mContentType = contentType;
        mFileCount = fileCount;
        mBreakoutGroupNo = breakoutGroupNo;
        mIsDel = isDel;
        mIsAccessable = isAccessable;
        mRotate = rotate;

        mNeedDownload = true;

        TLog.i(TAG, "Create ContentInfo : [" + mContentID + "] " + mContentName + "[T:" + mContentType + ", P:" + mFileCount +"]");
    }

    public byte breakoutGroupNo()
    {
        return mBreakoutGroupNo;
    }

    public static ContentInfo create(long contentID, String contentName, byte breakoutGroupNo)
    {
        // Without a type argument, the content is created as General.
        return new ContentInfo(contentID, contentName, TFXContentTypeGeneral, breakoutGroupNo);
    }

    public static ContentInfo create(long contentID, String contentName, byte contentType, byte breakoutGroupNo)
    {
        return new ContentInfo(contentID, contentName, contentType, breakoutGroupNo);
    }

    public static ContentInfo createWhiteboard(long contentID, String contentName, byte breakoutGroupNo)
    {
        return new ContentInfo(contentID, contentName, TFXContentTypeWhiteBoard, breakoutGroupNo);
    }

    public String contentName()
    {
        // 일반 컨텐츠 가 아닌, 컨텐츠 이름을 변경할수없는 컨텐츠의 타입인 경우는 첫번째 파일의 이름과 컨텐츠 이름이 일치하면서 파일명이 화이트보드, 화면공유 같은 이름이 위치하므로, 해당 파일명으로 표시한다.
        // 예) 화이트보드, 화면 공유....
        synchronized (mFileArray)
        {
            // Types below General (1 to 6) take their name from the first file, if there is one.
            if (mContentType < TFXContentTypeGeneral)
            {
                // An empty list falls through to the stored content name.
                ContentFileInfo fileInfo = mFileArray.isEmpty() ? null : mFileArray.get(0);
                if (fileInfo != null)
                {
                    return fileInfo.displayName();
                }
            }

            return mContentName;
        }
    }

    public byte contentType()
    {
        return mContentType;
    }

    public long contentID()
    {
        return mContentID;
    }

    public long fileID()
    {
        return mFileID;
    }

    public void setFileID(long value)
    {
        mFileID = value;
    }

    public void setFileCount(long value)
    {
        mFileCount = value;
    }

    public long fileCount()
    {
        return mFileCount;
    }

    public boolean isDel()
    {
        return mIsDel;
    }

    public boolean needDownload()
    {
        return mNeedDownload;
    }

    public boolean isAccessable()
    {
        return mIsAccessable;
    }

    public byte rotate()
    {
        return mRotate;
    }

    public void addFile(ContentFileInfo contentFileInfo)
    {
        // A file that belongs to another content ID is dropped silently.
        if (contentFileInfo.contentID() != mContentID)
        {
            return;
        }

        synchronized (mFileArray)
        {
            // 동일한 FileID의 기존 파일 정보는 새 정보로 교체한다.
            for (ContentFileInfo searchFile : mFileArray)
            {
                if (searchFile.fileID() == contentFileInfo.fileID())
                {
                    // The loop stops right after removing, so the for-each loop never steps on
                    // after the list has changed, which would throw
                    // ConcurrentModificationException.
                    mFileArray.remove(searchFile);
                    break;
                }
            }

            // A replaced file moves to the end of the list, which changes the order seen by
            // getFileByIndex, getNextDownloadFile and contentName.
            mFileArray.add(contentFileInfo);
        }
    }

    public void removeAllFile()
    {
        synchronized (mFileArray)
        {
            mFileArray.clear();
        }
    }

    public void removeFile(long fileID)
    {
        synchronized (mFileArray)
        {
            for (ContentFileInfo fileInfo : mFileArray)
            {
                if (fileInfo.fileID() == fileID)
                {
                    // The loop breaks right after removing for the same reason as addFile; an
                    // unknown ID leaves the list unchanged.
                    mFileArray.remove(fileInfo);
                    break;
                }
            }
        }
    }

    public ContentFileInfo getFileByIndex(int index)
    {
        synchronized (mFileArray)
        {
            // An index outside 0 to size-1 throws ArrayList's IndexOutOfBoundsException.
            return mFileArray.get(index);
        }
    }

    public ContentFileInfo getFileByID(long fileID)
    {
        synchronized (mFileArray)
        {
            // A linear search in list order that returns the first match, or null if none matches.
            for (ContentFileInfo fileInfo : mFileArray)
            {
                if (fileInfo.fileID() == fileID)
                {
                    return fileInfo;
                }
            }
        }
        return null;
    }

    public long getLocalFileID()
    {
        return ++mLocalFileID;
    }

    public int numberOfFile()
    {
        synchronized (mFileArray)
        {
            return mFileArray.size();
        }
    }

    /**
     * Returns the first file in list order still in NeedDownload. Files in the Downloading,
     * Downloaded or DownloadFail state are skipped, so a failed file is not picked again until its
     * state is set back to 0.
     */
    public ContentFileInfo getNextDownloadFile()
    {
        synchronized (mFileArray)
        {
            for (ContentFileInfo info : mFileArray)
            {
                if (info.downloadState() != ContentFileInfo.kTFXDownloadStateNeedDownload)
                {
                    continue;
                }

                return info;
            }

            return null;
        }
    }

    /**
     * Example: files in the Downloaded and NeedDownload states give true, all Downloaded gives
     * false, and an empty list gives false. The flag is written after the lock is released.
     */
    public void updateDownloadState()
    {
        boolean downloadRequest = false;
        synchronized (mFileArray)
        {
            for (ContentFileInfo info : mFileArray)
            {
                if (info.downloadState() == ContentFileInfo.kTFXDownloadStateNeedDownload)
                {
                    downloadRequest = true;
                    break;
                }
            }
        }
        mNeedDownload = downloadRequest;
    }

    public void update(String contentName, byte contentOrder, byte accessable, byte del)
    {
        // The values are masked before they are compared with 255, which keeps the stored flag.
        // Any other non-zero value counts as true.
        if ((accessable & 0xFF) != 255)
        {
            mIsAccessable = (accessable == 0) ? false : true;
        }
        if ((del & 0xFF) != 255)
        {
            mIsDel = (del == 0) ? false : true;
        }

        // A null or empty name keeps the current name.
        if (contentName != null && contentName.length() != 0)
        {
            mContentName = contentName;
        }
    }

    /**
     * Stores the new rotation, then goes over the files. A file whose annotation is still
     * downloading is only flagged with setNeedRotate. A downloaded file has its annotations
     * written again with its own stored rotation, read back from ContentManager. Files in any
     * other state are left alone.
     */
    public void procMessageSubContentsRotateAll(byte rotate)
    {
        mRotate = rotate;

        // 컨텐트 파일들 회전
        synchronized (mFileArray)
        {
            for (ContentFileInfo contentFileInfo : mFileArray)
            {
                // 파일 다운로드가 진행 중일 때,
                if (contentFileInfo.downloadState() == ContentFileInfo.kTFXDownloadStateDownloading &&
                        contentFileInfo.currentState() == ContentFileInfo.kTFXContentFileStateAnnotation)
                {
                    contentFileInfo.setNeedRotate(true);
                }
                else if (contentFileInfo.downloadState() == ContentFileInfo.kTFXDownloadStateDownloaded)
                {
                    byte fileRotation = ContentManager.readRotate(mContentID, contentFileInfo.fileID());  // 현재 페이지에 대한 회전값 가져오기

                    ContentManager.writeAnnotations(mContentID, contentFileInfo.fileID(), fileRotation, null);
                }
            }
        }
    }
}
