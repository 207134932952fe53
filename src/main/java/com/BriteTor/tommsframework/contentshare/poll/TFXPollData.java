/*
 * Holds one user's poll answer: user ID, display name, elapsed time in ms and a fixed array of 0/1
 * answer bytes. It can be built in three ways: from plain values, from saved bytes in the layout
 * that makeSaveData writes, or from a network TPacket. The create factories return null when
 * parsing throws. makeResult serializes only the answers, while makeSaveData writes every field.
 */
package com.BriteTor.tommsframework.contentshare.poll;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.TPacket;
import com.BriteTor.tommsframework.data.TUser;
import com.BriteTor.tommsframework.util.ByteBuffer;

/**
 * 폴링 결과 정보
 * 서버로부터 수신한 데이터 (아님 저장할 데이터)
 */
public class TFXPollData
{
	private static final String TAG = "TFXPollData";

	/**
	 * Every init allocates answers_ at exactly this length, whatever count the source offers.
	 */
	public static final int kMaxPollItem = 7;

	/**
	 * 답변한 사용자 ID
	 */
	private String userID_;
	public synchronized String userID() { return userID_; }

	/**
	 * 답변한 사용자 Name
	 */
	private String userName_;
	public synchronized String userName() { return userName_; }

	/**
	 * 소요 시간, ms
	 */
	private long elapseTime_;
	public synchronized long elapseTime() { return elapseTime_; }

	/**
	 * 답변 결과 (0/1)
	 */
	private byte answers_[];
	public synchronized byte[] answers() { return answers_; }

	/**
	 * A shorter input leaves the remaining bytes 0, and a longer input is cut off; for example,
	 * {true,false} gives 1,0,0,0,0,0,0.
	 */
	private void init(String userID, String userName, long elapseTime, boolean answers[])
	{
		userID_ = userID;
		userName_ = userName;
		elapseTime_ = elapseTime;

		answers_ = new byte[kMaxPollItem];
		for(int i = 0; i < kMaxPollItem; i++)
		{
			if(i >= answers.length)
				break;

			answers_[i] = (byte)(answers[i] ? 1 : 0);
		}
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Poll : ").append(userName_).append(" (").append(userID_).append(") ");
		if(answers_ != null)
		{
			for(int i = 0; i < answers_.length; i++)
				sb.append(answers_[i] != 0 ? "O " : "  ");
		}
		else
		{
			sb.append("no answer");
		}
		// Elapsed ms are shown as seconds with two decimals, e.g. 1234 ms gives "1.23".
		sb.append(" sec : ").append(String.format("%.2f", elapseTime_ / 1000f));
		return sb.toString();
	}

	/**
	 * Reads in this order: DWORD elapsed time, 7 answer bytes, an int byte length followed by
	 * UTF-16LE ID bytes, then the same for the name. Any exception gives false, and fields read
	 * before the failure stay set on the object that create then discards.
	 */
	private boolean init(ByteBuffer buffer)
	{
		if(null == buffer)
			return false;

		boolean result = false;
		try
		{
			elapseTime_ = buffer.GetDWORD();

			answers_ = new byte[kMaxPollItem];
			buffer.GetBytes(answers_);

			// The length counts bytes, not characters, because UTF-16LE needs two bytes per
			// character.
			int len = buffer.GetInt();
			byte[] buff = new byte[len];
			buffer.GetBytes(buff);
			userID_ = new String(buff, "UTF-16LE" );

			len = buffer.GetInt();
			buff = new byte[len];
			buffer.GetBytes(buff);
			userName_ = new String(buff, "UTF-16LE" );

			result = true;
		} catch(Exception e) {}

		TLog.d(TAG, toString() + (result ? " success" : " fail"));
		return result;
	}

	private boolean init(TPacket packet)
	{
		if(null == packet)
			return false;

		boolean result = false;
		try
		{
			// The first byte of the packet is read and discarded before the answer fields.
			packet.GetBYTE();

			elapseTime_ = packet.readDWORD();

			answers_ = new byte[kMaxPollItem];
			packet.readBytes(answers_);

			userID_ = packet.ReadW();
			// The display name is looked up in the current session's users, and the raw ID is used
			// when no user matches.
			TUser user = Main.getInstance().mSessionInfo.getUserByID(userID_);
			if(null != user)
				userName_ = user.displayName();
			else
				userName_ = userID_;

			result = true;
		} catch(Exception e) {}

		TLog.d(TAG, toString());
		return result;
	}

	public static TFXPollData createPollData(String userID, String userName, long elapseTime, boolean answers[])
	{
		TFXPollData data = new TFXPollData();
		data.init(userID, userName, elapseTime, answers);
		return data;
	}

	public static TFXPollData create(ByteBuffer buffer)
	{
		TFXPollData data = new TFXPollData();
		if(!data.init(buffer))
			return null;
		return data;
	}

	public static TFXPollData create(TPacket packet)
	{
		TFXPollData data = new TFXPollData();
		if(!data.init(packet))
			return null;
		return data;
	}

	/**
	 * Output is exactly the answer bytes with no header, so its length is kMaxPollItem for any
	 * object built by init.
	 */
	public ByteBuffer makeResult()
	{
		ByteBuffer buffer = new ByteBuffer(answers_.length);
		buffer.Write(answers_);
		return buffer;
	}

	/**
	 * Out-of-range indexes and a missing array return false instead of throwing.
	 */
	public boolean getItem(int idx)
	{
		if(idx < 0 || idx >= kMaxPollItem || answers_ == null || idx >= answers_.length)
			return false;
		else
			return (answers_[idx] != 0);
	}

	public byte[] makeSaveData()
	{
		ByteBuffer buffer = new ByteBuffer(2048);
		// The elapsed time is narrowed to int, and the fields are written in the same order that
		// init(ByteBuffer) reads them.
		buffer.Write((int)elapseTime_);
		buffer.Write(answers_);
		buffer.writeStringWithIntSize(userID_);
		buffer.writeStringWithIntSize(userName_);

		// Only the written part of the 2048-byte buffer is copied out.
		byte[] result = new byte[buffer.getCurrentWriteIndex()];
		buffer.GetBytes(result, 0, buffer.getCurrentWriteIndex());
		
		return result;
	}
}
