/*
 * Decodes incoming audio packets on a paced worker thread and plays the resulting PCM. Packets
 * enter through put() and go either to a native jitter buffer or to a plain queue, depending on
 * setEnableAudioJitter. run() wakes every 40 ms and hands one packet from the active path to
 * doDecoding. doDecoding builds an OPUS or Speex decoder and the player on first use. It then
 * either conceals a lost frame or parses, decrypts, decodes and pushes each audio block, and it
 * keeps the data source's last audio time current and seeds its last video time from it.
 */
package com.BriteTor.tommsframework.MediaCodec.audio.decoder;

import android.os.SystemClock;
import android.util.Log;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.MediaCodec.IDecodingDataSource;
import com.BriteTor.tommsframework.Native.TAudioDecoderBase;
import com.BriteTor.tommsframework.Native.TFXAudioJitter;
import com.BriteTor.tommsframework.Native.TOPUSDecoder;
import com.BriteTor.tommsframework.Native.TSpeexConst;
import com.BriteTor.tommsframework.Native.TSpeexDecoder;
import com.BriteTor.tommsframework.PlayAudio;
import com.BriteTor.tommsframework.TConfig;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.TPacket;
import com.BriteTor.tommsframework.common.TPreset;
import com.BriteTor.tommsframework.util.ConvertInt;
import com.BriteTor.tommsframework.util.JitterCtrlAudio;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RunnableAudioDecoding implements Runnable
{
	static final String TAG = "RunnableAudioDecoding";
	
	private boolean isRunning = false;
	
	// 오디오 재생 관련 데이터
	private TAudioDecoderBase audioDecoder = null;
	/**
	 * When non-null, put() feeds this buffer instead of mQueueAudio, and run() pulls from it.
	 */
	private TFXAudioJitter 	  mSpeexJitter = null;
	private JitterCtrlAudio   mJitterAudio = null;
	/**
	 * This queue has no capacity bound, so put() does not wait for space in it.
	 */
	BlockingQueue<TPacket>    mQueueAudio = new LinkedBlockingQueue<TPacket>();
	
	/**
	 * This is a multiplier on 20 ms frames: with 2, run() paces at 40 ms and the jitter buffer is
	 * created and fed with 40.
	 */
	private int 			audioSendBlockSize = 2;
	private IDecodingDataSource dataSource = null;
	
	private PlayAudio playAudio = null;
	/**
	 * This gain is applied whenever playback is not muted; setMute(false) restores it.
	 */
	private float outputGain = 0.5f;
	
	// 생성자
	public RunnableAudioDecoding()
	{
		outputGain = TConfig.getInstance().outputGain();
	}
	
	/**
	 * This must be set before run() processes a packet, because doDecoding calls dataSource
	 * without a null check.
	 */
	public RunnableAudioDecoding setDataSourceListener(IDecodingDataSource dataSource)
	{
		this.dataSource = dataSource;
		return this;
	}
	
	/**
	 * Audio Jitter 사용 여부 설정
	 */
	public RunnableAudioDecoding setEnableAudioJitter(boolean enable)
	{
		Log.d(TAG, "Audio jitter(Speex) state change : "+ (mSpeexJitter != null ? "Enable" : "Disable") +" -> "+ (enable == false ? "Disable" : "Enable"));
		// Enabling keeps any existing jitter buffer but empties the queue, so packets queued
		// before the switch are never played.
		if( enable )
		{
			if(mSpeexJitter == null)
				mSpeexJitter = new TFXAudioJitter(20 * audioSendBlockSize );
			mQueueAudio.clear();
		}else
		{
			mSpeexJitter = null;
		}
		
		return this;
	}
	
	/**
	 * A packet whose first four bytes are zero is treated as a lost frame; any other packet is
	 * parsed as an MPS media packet holding one or more audio blocks.
	 */
	private void doDecoding(TPacket p)
	{
		if (p == null)
		{
			return;
		}
		
		// init SPEEX or OPUS decoder
		if(audioDecoder == null)
		{
			HashMap<String, Object> _map = new HashMap<String, Object>();
			if(TPreset.useOPUS())
			{
				_map.put("sampleRate", 16000);
				_map.put("channels", 1);
				_map.put("useFEC", 0);
				audioDecoder = new TOPUSDecoder();
			}
			else
			{
				_map.put("sampleRate", 16000);
				_map.put("channels", 1);
				_map.put("speexModeID", TSpeexConst.kSpeexModeWB);
				audioDecoder = new TSpeexDecoder();
			}
			
			if(audioDecoder == null)
				return ;
			
			// If initialize fails, this packet is dropped without playback.
			if(audioDecoder.initialize(_map) == false)
				return ;
		}
		
		// play audio
		if(dataSource.isVideoAudioPlayRunning() && playAudio == null)
		{
			// The player is only created once playback is running, so packets decoded earlier
			// produce no sound.
			playAudio = new PlayAudio(0, 16000, 1, 16, (mSpeexJitter == null));
			TLog.d(TAG, "## output Gain : "+ outputGain);
			if(TConfig.getInstance().outputMute())
			{
				playAudio.setVolume(0.f);
			}else
			{
				playAudio.setVolume(outputGain);
			}
		}
		
		byte[] buffer = p.GetBuffer();
		// This all-zero header is the marker that run() writes when the jitter buffer returns
		// nothing. Concealment waits until a real frame has set the last audio time.
		if (buffer[0] == 0 && buffer[1] == 0 && buffer[2] == 0 && buffer[3] == 0)
		{
			// lost a packet => packet Loss Concealment (PLC)		
			if(dataSource.getLastAudioTime() == 0)
				return ;
			
			long outputtime = 0;
			// Two concealed frames fill one 40 ms cycle, and each advances the last audio time by
			// 20; for example, 1000 becomes 1020 and then 1040.
			for(int lostAudioCou=0; lostAudioCou < 2; lostAudioCou++)
			{
				outputtime = dataSource.getLastAudioTime();
				dataSource.setLastAudioTime(outputtime+20);
				
				// Video time is seeded from audio only while video decoding runs and video has no
				// time of its own yet.
				if( dataSource.isPausedVideoDecoding() == false && dataSource.getLastVideoTime()==0 )
				{
					dataSource.setLastVideoTime(dataSource.getLastAudioTime());
					TLog.d(TAG, "## mLastVideoTime first set by lost audio. ["+ dataSource.getLastVideoTime() +"]");
				}

				if(!dataSource.isPausedAudioDecoding() && !dataSource.isNoUserVoicePlayback())
				{
					short[] decodeBuffer = audioDecoder.decode(null);
					if(playAudio != null)
						playAudio.push(decodeBuffer);
				}
			}
		}else
		{
			// The layout is one count byte, then the first block's 2-byte length and data; each
			// later block carries a 4-byte time and a 2-byte length before its data.
			int FIRST_AUDIO_INFO_INDEX = (int)TPacket.GetMPSMediaAudioDataStartIndex();
			byte audioBlkCount = (byte)(buffer[FIRST_AUDIO_INFO_INDEX] & 0xFF); // audio packet count
			int nAudioDecodeBlockSize = 0;

			/*
			 * Audio Parsing..
			 */
			long audiotime = 0;
			
			short[] decodeBuffer = null;
			
			int offsetAudio = 0;
			byte bOK;
			
			// the first block is always parsed, even if the block count is 0
			for(byte i=0; i == 0 || i<audioBlkCount ; i++)
			{
				if(i==0)
				{
					audiotime = p.GetMPSMediaAudioTime();
					int FIRST_AUDIO_DATA_INDEX = FIRST_AUDIO_INFO_INDEX + 1; // audio 정보
					nAudioDecodeBlockSize = ConvertInt.GetWORD(buffer, FIRST_AUDIO_DATA_INDEX);
					
					offsetAudio = FIRST_AUDIO_DATA_INDEX + 2;
					bOK = 1;
				}else
				{				
					// A later block needs room for its 6-byte header and must start within the
					// packet's reported length.
					if(p.GetPacketLength() > offsetAudio && offsetAudio + 6 <= buffer.length)
					{
						audiotime = ConvertInt.GetDWORD(buffer, offsetAudio); offsetAudio += 4;
						nAudioDecodeBlockSize = ConvertInt.GetWORD(buffer, offsetAudio); offsetAudio += 2;
						bOK = 1;
					}else
					{
						bOK = 0;
					}					
				}
				
				// A negative size, or one that runs past the buffer, ends parsing, so a truncated
				// packet plays only its complete blocks.
				if(1 == bOK && (nAudioDecodeBlockSize < 0 || offsetAudio + nAudioDecodeBlockSize > buffer.length))
				{
					bOK = 0;
				}
				
				if(1 == bOK)
				{
					//오디오 복호화..
					Main.getInstance().decryptAudioData(buffer, offsetAudio, nAudioDecodeBlockSize);
					
					byte[] frameBuffer = new byte[nAudioDecodeBlockSize];
					System.arraycopy(buffer, offsetAudio, frameBuffer, 0, nAudioDecodeBlockSize);
					
					decodeBuffer = audioDecoder.decode(frameBuffer);
				}
				if(1 == bOK)
				{
					// The last audio time follows every parsed block, even while audio playback is
					// paused.
					dataSource.setLastAudioTime(audiotime);
					
					if( dataSource.isPausedVideoDecoding() == false && dataSource.getLastVideoTime()==0 )
					{
						dataSource.setLastVideoTime(audiotime);
						TLog.d(TAG, "## mLastVideoTime first set by audio. ["+ dataSource.getLastVideoTime() +"]");
					}
					
					if(!dataSource.isPausedAudioDecoding())
					{
						if( !dataSource.isNoUserVoicePlayback() && playAudio != null )
						{
							playAudio.push(decodeBuffer);
						}
					}
					offsetAudio += nAudioDecodeBlockSize;
				}else
				{
					break;
				}
			}
		}
	}

	/**
	 * The loop sleeps 5 ms between checks, and the deadline advances by fixed steps. So after a
	 * late wake, for example at 95 with deadline 40, the 80 and 120 cycles run close together to
	 * catch up.
	 */
	@Override
	public void run()
	{
		isRunning = true;
		try
		{
			TLog.d(TAG, "audio decoding thread start..");
			long delay = 20 * audioSendBlockSize;
			long nextProcessTime = SystemClock.elapsedRealtime()+delay;
			
			while (isRunning && !Thread.currentThread().isInterrupted())
			{
				Thread.sleep(5);
				
				if(SystemClock.elapsedRealtime() < nextProcessTime )
				{
					continue;
				}
				nextProcessTime += delay;
				
				/*
				 * Audio Jitter(Speex)
				 */
				if(mSpeexJitter != null)
				{
					try
					{
						if (mSpeexJitter.enableGet())
						{
							TPacket p = new TPacket(8192);
							byte[] sbuff = p.GetBuffer();
							int sblen = p.GetBufferLenght();
							TFXAudioJitter.OutData od = mSpeexJitter.get(sbuff, sblen);
							mSpeexJitter.tick();
							// A failed or empty get turns the packet into the lost-frame marker,
							// so doDecoding conceals that frame.
							if (od.ret == 0 && od.length >= 1)
							{
								// nothing to do
							}
							else
							{
								p.GetBuffer()[0] = 0;
								p.GetBuffer()[1] = 0;
								p.GetBuffer()[2] = 0;
								p.GetBuffer()[3] = 0;
							}
							doDecoding(p);
						}
					}
					catch(NullPointerException e)
					{
						// A null pointer skips only this cycle; the thread keeps running.
						continue;
					}
				}else
				{
					TPacket p = (TPacket)mQueueAudio.poll();
					if(p != null)
					{
						doDecoding(p);
					}else
					{
						Thread.sleep(5);
					}
				}
			}
			TLog.d(TAG, "audio decoding thread stop.");
		}
		catch (InterruptedException e)
		{	
			// An interrupt ends the thread here.
			TLog.e(TAG, "RunnableAudioDecoding::run() - " + "InterruptedException : " + e.toString());
			isRunning = false;
		}
		catch (Exception e)
		{
			TLog.e(TAG, "RunnableAudioDecoding::run() : " + e.toString());
			e.printStackTrace();
		}
	}
	
	public void setGain(float gain)
	{
		outputGain = gain;
		if(playAudio != null)
			playAudio.setVolume(gain);
	}
	
	/**
	 * Muting sets the volume to 0 without touching outputGain, so unmuting restores the last gain.
	 */
	public void setMute(boolean isMute)
	{
		if(isMute)
		{
			if(playAudio != null){
				playAudio.setVolume(0);
			}
		}else
		{
			if(playAudio != null){
				playAudio.setVolume(outputGain);
			}
		}
	}
	
	public void put(TPacket p)
	{
		if (mSpeexJitter != null)
		{
			// The jitter buffer receives the raw packet bytes, the packet's media time and the 40
			// ms frame span.
			mSpeexJitter.put
			(
					p.GetBuffer(), 
					p.GetPacketLength(), 
					p.GetMPSMediaAudioTime(), 
					20 * audioSendBlockSize 
			);
		}else
		{
			try
			{
				mQueueAudio.put(p);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This releases the player but does not end run(); a later packet that arrives while playback
	 * runs creates a new player.
	 */
	public void stop()
	{
		if(playAudio != null)
		{
			playAudio.close();
			playAudio = null;
		}
	}

	public void resetSilentAudioCount() {
		if(playAudio != null)
			playAudio.resetSilentAudioCount();
	}

}
