/*
 * Decodes a separate audio stream that is always OPUS, at the sample rate and channel count given
 * to the constructor, and plays it as it arrives. Packets from put() go to a native jitter buffer
 * or to a queue, and run() takes one every 40 ms and passes it to doDecoding. doDecoding builds
 * the decoder and player on first use, then conceals a lost frame or parses, decrypts and decodes
 * each block. It reads no shared timestamps; the data source is only asked whether playback is
 * running and whether audio is paused. When run() leaves its loop, it closes the player.
 */
package com.BriteTor.tommsframework.MediaCodec.audio.decoder;

import android.os.SystemClock;
import android.util.Log;

import com.BriteTor.tommsframework.Main;
import com.BriteTor.tommsframework.MediaCodec.IDecodingDataSource;
import com.BriteTor.tommsframework.Native.TAudioDecoderBase;
import com.BriteTor.tommsframework.Native.TFXAudioJitter;
import com.BriteTor.tommsframework.Native.TOPUSDecoder;
import com.BriteTor.tommsframework.PlayAudio;
import com.BriteTor.tommsframework.TConfig;
import com.BriteTor.tommsframework.TLog;
import com.BriteTor.tommsframework.TPacket;
import com.BriteTor.tommsframework.util.ConvertInt;
import com.BriteTor.tommsframework.util.JitterCtrlAudio;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RunnableMACAudioDecoding implements Runnable
{
	static final String TAG = "RunnableMACAudioDecoding";
	
	private boolean isRunning = false;
	
	private TAudioDecoderBase audioDecoder = null;
	private PlayAudio playAudio = null;
	private float outputGain = 0.5f;
	
	private BlockingQueue<TPacket>  mQueueAudio = new LinkedBlockingQueue<TPacket>();
	private TFXAudioJitter 	mSpeexJitter = null;

	private JitterCtrlAudio   mJitterAudio = null;

	private int 			audioSendBlockSize = 2;
	
	private IDecodingDataSource dataSource = null;
	
	private int sampleRate;
	private byte channels;
	
	// 생성자
	public RunnableMACAudioDecoding(int sampleRate, byte unused, byte channels)
	{
		outputGain = TConfig.getInstance().outputGain();
		this.sampleRate = sampleRate;
		this.channels = channels;
	}
	
	public RunnableMACAudioDecoding setDataSourceListener(IDecodingDataSource dataSource)
	{
		this.dataSource = dataSource;
		return this;
	}
	
	/**
	 * Audio Jitter 사용 여부 설정
	 */
	public RunnableMACAudioDecoding setEnableAudioJitter(boolean enable)
	{
		Log.d(TAG, "MAC Audio jitter(Speex) state change : "+ (mSpeexJitter != null ? "Enable" : "Disable") +" -> "+ (enable == false ? "Disable" : "Enable"));
		// Enabling keeps any existing jitter buffer and empties the queue; disabling discards the
		// buffer along with its contents.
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
	
	private void doDecoding(TPacket p)
	{
		if(p == null)
		{
			return ;
		}
		if(audioDecoder == null)
		{
			HashMap<String, Object> _map = new HashMap<String, Object>();
			// The decoder gives PCM at the sampleRate and channels that playback opens with.
			_map.put("sampleRate", sampleRate);
			_map.put("channels", (int) channels);
			_map.put("useFEC", 0);
			audioDecoder = new TOPUSDecoder();
			
			// If initialize fails, this packet is dropped without playback.
			if(audioDecoder.initialize(_map) == false)
				return ;
		}
		
		if(dataSource.isVideoAudioPlayRunning() && (playAudio == null))
		{
			// The player opens at the stream's own rate and channel count, so the decoded PCM
			// matches it.
			playAudio = new PlayAudio(1, sampleRate, channels, 16, (mSpeexJitter == null));
			TLog.d(TAG, "## MAC output Gain : "+ outputGain);
			if(TConfig.getInstance().outputMute())
			{
				playAudio.setVolume(0.f);
			}else
			{
				playAudio.setVolume(outputGain);
			}
		}
		
		byte[] buffer = p.GetBuffer();
		
		//PLC (Packet Loss Concealment)
		short[] pcmBuffer; // MAC 은 음성은 동기화 작업이 없음으로 실시간 출력 하도록 설정
		// A lost-frame marker yields one concealment frame per block in the cycle, two with
		// audioSendBlockSize 2. No prior real frame is needed.
		if(buffer[0] == 0 && buffer[1] == 0 && buffer[2] == 0 && buffer[3] == 0)
		{
			for(int lostAudioCou=0; lostAudioCou < audioSendBlockSize; lostAudioCou++)
			{		
				if(dataSource.isPausedAudioDecoding() == false)
				{
					pcmBuffer = audioDecoder.decode(null);
					if(playAudio != null)
						playAudio.push(pcmBuffer);
				}
			}
		}
		else //실제 오디오 데이터 들어왔을때..
		{
			// Block count comes from the normal option field. The first block's 2-byte length sits
			// right at the data start; each later block has a 4-byte time and a 2-byte length
			// before its data.
			int FIRST_AUDIO_INFO_INDEX = (int)TPacket.GetNormalAudioDataStartIndex();
			byte audioBlkCount = TPacket.GetNormalOption(buffer);
			int nAudioDecodeBlockSize = 0;
			long audiotime = 0;
			int offsetAudio = 0;
			byte bOK;
			
			// the first block is always parsed, even if the block count is 0
			for(byte i=0; i == 0 || i<audioBlkCount ; i++)
			{
				if(i==0)
				{
					audiotime = p.GetNormalTime();
					int FIRST_AUDIO_DATA_INDEX = FIRST_AUDIO_INFO_INDEX; // audio 정보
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
				
				// A negative size, or one that runs past the buffer, stops parsing at the last
				// complete block.
				if(1 == bOK && (nAudioDecodeBlockSize < 0 || offsetAudio + nAudioDecodeBlockSize > buffer.length))
				{
					bOK = 0;
				}
				
				if(1 != bOK)
				{
					break;
				}
				
				// While paused, a block is neither decrypted nor decoded, but the offset still
				// moves past it so later blocks stay aligned.
				if(dataSource.isPausedAudioDecoding() == false)
				{
					Main.getInstance().decryptAudioData(buffer, offsetAudio, nAudioDecodeBlockSize);
					
					byte[] frameBuffer = new byte[nAudioDecodeBlockSize];
					System.arraycopy(buffer, offsetAudio, frameBuffer, 0, nAudioDecodeBlockSize);
					
					pcmBuffer = audioDecoder.decode(frameBuffer);
					if(playAudio != null)
						playAudio.push(pcmBuffer);
				}
				offsetAudio += nAudioDecodeBlockSize;
			}
		}
	}
	
	/**
	 * This uses the same 5 ms polling and fixed 40 ms deadlines as the timed decoder, with 40
	 * written as a literal that equals 20 times audioSendBlockSize.
	 */
	public void run()
	{
		isRunning = true;
		
		try
		{
			TLog.d(TAG, "MAC audio decoding thread start..");
			
			long nextProcessTime = SystemClock.elapsedRealtime()+40;
			
			while (isRunning && !Thread.currentThread().isInterrupted())
			{
				Thread.sleep(5);
				
				if(SystemClock.elapsedRealtime() < nextProcessTime )
				{
					continue;
				}
				nextProcessTime += 40;
				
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
							// A failed or empty get becomes the lost-frame marker, so doDecoding
							// conceals that frame.
							if (od.ret == 0 && od.length >= 1)
							{
								// nothing to do
							}
							else
							{
								// 이전 프레임 사용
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
						// A null pointer skips only this cycle.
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
						continue;
					}
				}
			}
		}
		catch (Exception e)
		{
			TLog.e(TAG, "RunnableMACAudioDecoding::run() : " + e.toString());
			e.printStackTrace();
		}
		TLog.d(TAG, "MAC audio decoding thread stop..");
		
		// This runs after the loop ends normally or through a caught exception, so the player is
		// released when the thread finishes.
		if(playAudio != null)
		{
			playAudio.close();
			playAudio = null;
		}
	}
	
	public void setGain(float gain)
	{
		outputGain = gain;
		if(playAudio != null)
			playAudio.setVolume(gain);
	}
	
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
	
	/**
	 * This applies only while config mute is off, and it leaves outputGain unchanged, so a later
	 * setMute(false) goes back to the setGain value.
	 */
	public void setVolume(float gain)
	{
		if(TConfig.getInstance().outputMute() == false)
			playAudio.setVolume(gain);
	}
	
	public void clear()
	{
		// Only the plain queue is emptied; packets inside the jitter buffer remain.
		mQueueAudio.clear();
	}
	
	public void resetSilentAudioCount()
	{
		if(playAudio != null)
			playAudio.resetSilentAudioCount();
	}
	
	public void put(TPacket p)
	{
		// Jitter mode uses the normal-packet time; otherwise the packet is added to the queue,
		// which has no capacity bound and so accepts it.
		if (mSpeexJitter != null)
		{
			mSpeexJitter.put
			(
					p.GetBuffer(), 
					p.GetPacketLength(), 
					p.GetNormalTime(), 
					20 * audioSendBlockSize 
			);
		}else
		{
			mQueueAudio.add(p);
		}
	}
}
