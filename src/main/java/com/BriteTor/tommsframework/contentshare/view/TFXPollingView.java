/*
 * Shows a shared poll: it loads the title and options from the content file, lets the local user
 * tick options and submit a vote, and shows per-option counts and percentages over all collected
 * votes. Votes are kept in pollResult_, one per user ID. They come from the saved file on
 * initialize, from the local response and from peers through onReceivePollData, and savePollData
 * writes them back together with the open flag. initialize must run before the other methods,
 * because it builds pollItems_ and the item views they rely on. Users with share control can end,
 * reset or inspect the poll; ends and resets are sent to peers, whose onReceivePollControl repeats
 * them without resending.
 */
package com.BriteTor.tommsframework.contentshare.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.R;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.contentshare.ContentManager;
import com.BriteTor.tommsframework.contentshare.poll.TFXPollContent;
import com.BriteTor.tommsframework.contentshare.poll.TFXPollData;
import com.BriteTor.tommsframework.ui.AutoResizeTextView;
import com.BriteTor.tommsframework.util.ByteBuffer;
import com.BriteTor.tommsframework.util.Functions;
import com.BriteTor.tommsframework.util.MessageBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class TFXPollingView extends TFXContentBaseView implements Main.TFXPollingReceiver {
    final static private String TAG = "TFXPollingView";

    /**
     * One answer option: its label from the poll, the local check state, the formatted result
     * text, and the views that makeView binds to it, which stay null until then.
     */
    private class PollItem {
        TextView resultView;
        public String label;
        ImageButton checkBtn;
        TextView labelView;
        public String result;
        public boolean check;
    };

    private TFXPollContent poll_;
    /**
     * Built by makePollItems in the order of poll_.items(); that index is the flag index used with
     * TFXPollData.getItem and the tag stored on each check button.
     */
    private ArrayList<PollItem> pollItems_;
    /**
     * Every known vote, with at most one per user ID (see addPollData).
     */
    private ArrayList<TFXPollData> pollResult_ = new ArrayList<>();
    /**
     * True while the poll accepts votes; saved as the first byte of the poll data file.
     */
    private boolean enablePoll_;
    /**
     * Elapsed-realtime mark taken on load or reset; a vote records the milliseconds since this
     * mark.
     */
    private long loadTime_;
    /**
     * Assigned only inside setVoted's posted runnable, so it changes after the call, once that
     * runnable runs.
     */
    private boolean voted_;

    private TFXPollingDetailDialog pollingDetailDialog_ = null;


    private OnClickListener buttonClickListener_ = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.polling_content_view_end_btn) {
                onClickPollEnd();
            } else if(view.getId() == R.id.polling_content_view_retry_btn) {
                onClickPollRetry();
            } else if(view.getId() == R.id.polling_content_view_detail_btn) {
                onClickPollDetail();
            } else if(view.getId() == R.id.polling_content_view_response_btn) {
                onClickPollResponse();
            }

        }
    };

    /**
     * Unchecks every item except the one at excludePos; -1 matches no index, so it clears them
     * all. Only the model changes; refreshCheckStatus pushes the state to the buttons.
     */
    private void clearCheckStatus(int excludePos) {
        if(pollItems_ == null) {
            return;
        }

        int count = 0;
        for(PollItem item: pollItems_) {
            if(excludePos != count) {
                item.check = false;
            }
            count++;
        }
    }

    private void refreshCheckStatus() {
        if(pollItems_ == null) {
            return;
        }

        for(PollItem item: pollItems_) {
            if(item.checkBtn != null) {
                TLog.d(TAG, item.checkBtn.getTag() + " item => " + item.check);
                item.checkBtn.setSelected(item.check);
            }
        }
    }

    /**
     * Counts every tick per option and writes "count (rate%)" to each item on the view thread.
     * totalCount counts ticks, not voters. For example, votes {0,1} and {0} give totalCount 3, so
     * option 0 shows "2 (66.7%)" and option 1 shows "1 (33.3%)".
     */
    private void refreshPollResult() {
        if(pollResult_ == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                // Seven option slots, the same fixed width that makePollData uses for its item
                // flags.
                long[] counts = new long[7];

                long totalCount = 0;
                for(TFXPollData data: pollResult_) {
                    for(int i=0; i<7; i++) {
                        if(data.getItem(i)) {
                            totalCount++;
                            counts[i]++;
                        }
                    }
                }

                for(int i=0; i<pollItems_.size() && i<7; i++) {
                    PollItem item = pollItems_.get(i);
                    if (totalCount == 0) {
                        item.result = null;
                    } else {
                        // Results are hidden from participants who have not voted while the poll is open
                        if (Main.getInstance().mSessionInfo.enableShareControl(0L) || !enablePoll_ || voted_) {
                            float rate = counts[i] * 100.0f / totalCount;
                            long lRate = (long) rate;

                            // Whole rates print without decimals. 1 of 4 gives 25.0, which equals
                            // 25, so the text is "1 (25%)"; 1 of 3 gives 33.33…, so the text is "1
                            // (33.3%)".
                            if (rate == lRate) {
                                item.result = String.format(Locale.getDefault(), "%d (%d%%)", counts[i], lRate);
                            } else {
                                item.result = String.format(Locale.getDefault(), "%d (%3.1f%%)", counts[i], rate);
                            }
                        } else {
                            item.result = null;
                        }
                    }

                    if(item.resultView != null) {
                        item.resultView.setText(item.result);
                    }

                    if(item.checkBtn != null) {
                        item.checkBtn.setSelected(item.check);
                        // Ticking is allowed only while the poll is open and the local user has
                        // not voted.
                        item.checkBtn.setEnabled(enablePoll_ && !voted_);
                    }
                }
            }
        });
    }

    /**
     * Inflates the layout only; option rows and listeners are added later by makeView from
     * initialize. clearCheckStatus returns at once here because pollItems_ is still null.
     */
    public TFXPollingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        clearCheckStatus(-1);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.tommsframework_layout_polling_content_view, this, true);
    }

    public TFXPollingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TFXPollingView(Context context) {
        this(context, null, 0);
    }

    /**
     * Fills the inflated layout from poll_ and pollItems_: the title, one inflated row per item
     * bound back into its PollItem, and the shared click listener on the four action buttons. Must
     * run after makePollItems; calling it again would append the rows a second time.
     */
    private void makeView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        TextView titleView = (TextView)findViewById(R.id.polling_content_view_title);
        titleView.setText(poll_.title());

        LinearLayout itemList = (LinearLayout)findViewById(R.id.polling_content_view_item_list);
        int count = 0;
        for(PollItem item: pollItems_) {
            View itemView = inflater.inflate(R.layout.tommsframework_layout_polling_content_view_item, null);
            if(itemView == null) {
                break;
            }

            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView resultView = (TextView)itemView.findViewById(R.id.polling_content_view_item_result);
            item.resultView = resultView;

            AutoResizeTextView labelView = (AutoResizeTextView)itemView.findViewById(R.id.polling_content_view_item_label);
            if(labelView != null) {
                labelView.setText(item.label);
                labelView.setMinTextSize(20);

                item.labelView = labelView;
            }

            ImageButton checkBtn = (ImageButton)itemView.findViewById(R.id.polling_content_view_item_select);
            item.checkBtn = checkBtn;
            if(checkBtn != null) {
                TLog.d(TAG, "Select Button #" + count);

                // The tag holds the item index, which the click handler reads back.
                checkBtn.setTag(count);
                checkBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = (int) view.getTag();

                        TLog.d(TAG, "Selected Item " + pos);
                        if (pos < 0) {
                            return;
                        }

                        if (pos > pollItems_.size()) {
                            return;
                        }

                        PollItem item = pollItems_.get(pos);
                        if (item != null) {
                            // Tapping toggles the item; in a single-answer poll every other item
                            // is then unchecked, so at most one stays ticked.
                            item.check = !item.check;
                        }

                        if(!poll_.multipleAnswer()) {
                            clearCheckStatus(pos);
                        }

                        refreshCheckStatus();
                    }
                });
            }

            itemView.setVisibility(View.VISIBLE);
            itemList.addView(itemView);
            count++;
        }

        Button object = null;
        object = (Button)findViewById(R.id.polling_content_view_end_btn);
        object.setOnClickListener(buttonClickListener_);

        object = (Button)findViewById(R.id.polling_content_view_retry_btn);
        object.setOnClickListener(buttonClickListener_);

        object = (Button)findViewById(R.id.polling_content_view_detail_btn);
        object.setOnClickListener(buttonClickListener_);

        object = (Button)findViewById(R.id.polling_content_view_response_btn);
        object.setOnClickListener(buttonClickListener_);
    }

    @Override
    public boolean initialize(long contentID, long fileID) {
        super.initialize(contentID, fileID);

        ContentManager cm = Main.getInstance().getContentManager();

        if(cm.getContentByID(contentID) == null) {
            return false;
        }

        poll_ = TFXPollContent.pollFromFile(ContentManager.getContentFilePath(contentID, fileID, false));
        loadTime_ = SystemClock.elapsedRealtime();

        enablePoll_ = true;
        makePollItems(false);

        readPollData();

        makeView();

        refreshPollResult();
        updateShowButton();

        return true;
    }

    /**
     * End, retry and detail buttons are visible only to a user with share control, and End is
     * enabled only while the poll is open. The response button is visible while the poll is open
     * and voted_ is false.
     */
    private void updateShowButton() {
        post(new Runnable() {
            @Override
            public void run() {
                boolean enableControl = Main.getInstance().mSessionInfo.enableShareControl(0L);
                Button object = null;
                object = (Button) findViewById(R.id.polling_content_view_end_btn);
                object.setVisibility(enableControl ? View.VISIBLE : View.INVISIBLE);
                object.setEnabled(enablePoll_);

                object = (Button) findViewById(R.id.polling_content_view_retry_btn);
                object.setVisibility(enableControl ? View.VISIBLE : View.INVISIBLE);

                object = (Button) findViewById(R.id.polling_content_view_detail_btn);
                object.setVisibility(enableControl ? View.VISIBLE : View.INVISIBLE);

                object = (Button) findViewById(R.id.polling_content_view_response_btn);
                object.setVisibility((enablePoll_ && !voted_) ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Replaces an existing vote with the same user ID in place and otherwise appends, so a re-vote
     * or a repeated message is not counted twice.
     */
    private void addPollData(TFXPollData pollData) {
        if(pollResult_ == null) {
            pollResult_ = new ArrayList<>();
        }

        for(int i=0; i< pollResult_.size(); i++) {
            if(pollResult_.get(i).userID().compareTo(pollData.userID()) == 0) {
                pollResult_.set(i, pollData);
                return;
            }
        }

        pollResult_.add(pollData);
    }

    /**
     * Sets the open flag and, if isSend is true, sends it to peers with operation 3, which
     * onReceivePollControl handles by closing the poll. It then saves the flag with all votes and
     * refreshes results and buttons. Does nothing before a poll is loaded.
     */
    private void setEnablePoll(byte controlID, boolean bEnable, boolean isSend) {
        if(poll_ == null) {
            return;
        }

        this.enablePoll_ = bEnable;

        if(isSend) {
            Main.getInstance().sendMessageSubContentPollControl(0L, controlID, (byte) 3, this.enablePoll_);
        }

        savePollData();

        refreshPollResult();
        updateShowButton();
    }

    /**
     * File layout: one open-flag byte, followed by each vote's makeSaveData bytes. The old file is
     * deleted first; a write error is only logged.
     */
    public void savePollData() {
        String sPath = ContentManager.getContentFilePath(this.contentID(), this.fileID(), (byte) 2);

        Functions.MakeFolder(ContentManager.getContentPath(this.contentID()));
        Functions.DeleteFile(sPath);
        try {
            FileOutputStream ofile = new FileOutputStream(new File(sPath));
            ofile.write((byte)(enablePoll_ ? 1 : 0));

            if(pollResult_ != null) {
                for (TFXPollData data: pollResult_) {
                    byte[] writeBuffer = data.makeSaveData();
                    ofile.write(writeBuffer);
                }
            }
            ofile.close();
        } catch (Exception e) {
            TLog.e(TAG, "savePollData : " + sPath, e);
        }
    }

    /**
     * Reads the layout that savePollData writes: a flag byte, then votes until TFXPollData.create
     * returns null. If bytes remain, another flag byte is read and parsing continues, so the last
     * flag read wins. A missing file leaves the results empty and the open flag unchanged. If a
     * vote carries this user's ID, its flags are copied onto the items and the user is marked as
     * voted.
     */
    private void readPollData() {
        if(pollResult_ != null) {
            pollResult_.clear();
        }

        String sPath = ContentManager.getContentFilePath(this.contentID(), this.fileID(), (byte) 2);
        try {
            FileInputStream ifile = new FileInputStream(sPath);
            byte[] buffer = new byte[ifile.available()];
            ifile.read(buffer);
            ifile.close();

            ByteBuffer readBuffer = new ByteBuffer(buffer);
            readLoop:
            while(true) {
                enablePoll_ = readBuffer.GetByte() != 0;

                while(true) {
                    TFXPollData pollData = TFXPollData.create(readBuffer);
                    if(pollData == null) {
                        if(readBuffer.getLeftReadBufferLength() == 0) {
                            break readLoop;
                        }
                        // Data left over: read the next enable flag and continue
                        break;
                    }

                    addPollData(pollData);
                }
            }
        } catch (FileNotFoundException e) {
            return;
        } catch (Exception e) {
            TLog.e(TAG, "readPollData error. ", e);
        }

        if(pollResult_ == null || pollItems_ == null) {
            return;
        }

        for(TFXPollData pollData: pollResult_) {
            if(pollData.userID().compareTo(Main.getInstance().mSessionInfo.myID()) != 0) {
                continue;
            }

            int count = 0;
            for(PollItem pollItem: pollItems_) {
                // Item i takes flag i of the saved vote, the same order makePollData writes.
                pollItem.check = pollData.getItem(count++);
            }

            setVoted(true);

            return;
        }
    }

    private void deletePollData() {
        String sPath = ContentManager.getContentFilePath(this.contentID(), this.fileID(), (byte) 2);
        Functions.DeleteFile(sPath);
    }

    /**
     * True when at least one item is ticked; a response requires this.
     */
    private boolean isChecking() {
        int count = 0;
        for(PollItem item: pollItems_) {
            if(item.check) {
                count++;
            }
        }

        return count > 0;
    }

    /**
     * Packs the item checks into seven flags by position and adds the current user's ID and name
     * and the given elapsed time.
     */
    private TFXPollData makePollData(long time) {
        boolean[] items = new boolean[7];

        int pos = 0;
        for(PollItem item: pollItems_) {
            items[pos++] = item.check;
        }

        return TFXPollData.createPollData(Main.getInstance().mSessionInfo.myID(), Main.getInstance().mSessionInfo.myName(), time, items);
    }

    /**
     * Rebuilds the items from poll_'s option labels, all unchecked and with no result. The
     * existing list object is cleared rather than replaced.
     */
    synchronized private void makePollItems(boolean isRefresh) {
        if(pollItems_ == null) {
            pollItems_ = new ArrayList<PollItem>();
        } else {
            pollItems_.clear();
        }

        for (String item: poll_.items()) {
            PollItem pollItem = new PollItem();
            pollItem.label = item;
            pollItem.result = null;
            pollItem.check = false;

            pollItems_.add(pollItem);
        }

        if(isRefresh) {
            refreshPollResult();
        }
    }

    /**
     * On the view thread, enables or disables the first seven check buttons, shows or hides the
     * response button, and then records voted_.
     */
    private void setVoted(final boolean bVoted) {
        post(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                for (PollItem item : pollItems_) {
                    if (count < 7) {
                        if (item.checkBtn != null) {
                            item.checkBtn.setEnabled(!bVoted);
                        }

                        count++;
                    } else {
                        break;
                    }
                }

                Button object = null;
                object = (Button) findViewById(R.id.polling_content_view_response_btn);
                object.setVisibility(bVoted ? View.INVISIBLE : View.VISIBLE);
                voted_ = bVoted;
            }
        });
    }

    /**
     * Only a user with share control may end the poll. Ending clears the voted state, closes the
     * poll and sends the close to peers.
     */
    private void onClickPollEnd() {
        if(!Main.getInstance().mSessionInfo.enableShareControl(0L)) {
            return;
        }

        setVoted(false);
        setEnablePoll((byte) 1, false, true);
    }

    /**
     * Deletes the saved file, clears ticks and votes, restarts the vote timer and reopens the
     * poll; setEnablePoll then rewrites the file with only the open flag. When isSend is true the
     * reset is sent with operation 2, and peers handle it by running this method with isSend
     * false.
     */
    private void resetPoll(byte controlID, boolean isSend) {
        deletePollData();

        clearCheckStatus(-1);

        if(pollResult_ != null) {
            pollResult_.clear();
        }

        loadTime_ = SystemClock.elapsedRealtime();
        setVoted(false);
        setEnablePoll(controlID, true, false);
        refreshCheckStatus();

        if(isSend) {
            Main.getInstance().sendMessageSubContentPollControl(0L, controlID, (byte) 2, enablePoll_);
        }
    }

    /**
     * Asks for confirmation before resetting the poll and broadcasting the reset; Cancel does
     * nothing.
     */
    private void onClickPollRetry() {
        if(!Main.getInstance().mSessionInfo.enableShareControl(0L)) {
            return;
        }

        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.ids_polling_0002))
                .setPositiveButton(getContext().getString(R.string.ids_app_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetPoll((byte) 1, true);
                    }
                })
                .setNegativeButton(getContext().getString(R.string.ids_app_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Reuses one dialog and passes it the anonymous flag, the option count and the live vote list
     * each time it opens.
     */
    private void onClickPollDetail() {
        if(pollingDetailDialog_ == null) {
            pollingDetailDialog_ = new TFXPollingDetailDialog(getContext());
        }
        pollingDetailDialog_.setData(poll_.anonymous(), poll_.items().size(), pollResult_);
        pollingDetailDialog_.show();
    }

    /**
     * Rejects an empty answer with a message. Otherwise it stores the vote locally, replacing any
     * earlier one from this user, and sends it to peers. refreshPollResult is posted after
     * setVoted's runnable, so it runs after voted_ is true and the results become visible.
     */
    private void onClickPollResponse() {
        if(!isChecking()) {
            MessageBox.show(getContext(), getContext().getString(R.string.ids_polling_0001), getContext().getString(R.string.ids_app_ok));
            return;
        }

        TFXPollData pollData = makePollData(SystemClock.elapsedRealtime() - loadTime_);
        addPollData(pollData);
        Main.getInstance().sendMessageSubContentsPollData(0L, (byte) 1, true, pollData);

        setVoted(true);
        refreshPollResult();
    }

    @Override
    public void onReceivePollData(long subContentID, TFXPollData pollData) {
        if(pollData == null) {
            return;
        }

        addPollData(pollData);
        refreshPollResult();
    }

    @Override
    public void onReceivePollControl(long subContentID, final byte operationID, final byte controlID) {
        if(poll_ == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                switch(operationID) {
                    case 2:
                        resetPoll((byte) 1, false);
                        break;

                    case 3:
                        setEnablePoll((byte) 1, false, false);
                        break;
                }
            }
        });
    }

    /**
     * Recomputes button visibility from the current share-control state.
     */
    public void onChangeAuthority(long contentID, long authority, long userCount) {
        updateShowButton();
    }


}
