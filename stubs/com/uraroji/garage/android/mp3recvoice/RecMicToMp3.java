/*
 * Stand-in of com.uraroji.garage.android.mp3recvoice.RecMicToMp3 for running the app under
 * Robolectric on the JVM. It records mono 16-bit PCM from the microphone with android.media.AudioRecord
 * on a worker thread and encodes it to an MP3 file with the LAME encoder of de.sciss:jump3r.
 * While recording, the handler gets a message each time another whole second has been recorded;
 * its "what" is the number of seconds recorded so far.
 */
package com.uraroji.garage.android.mp3recvoice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RecMicToMp3 {

	private static final String TAG = "RecMicToMp3";

	/** MP3 bit rate in kbit/s; enough for speech. */
	private static final int BIT_RATE = 32;

	private final String mFilePath;
	private final int mSampleRate;

	private Handler mHandler;

	private volatile boolean mIsRecording = false;
	private Thread mThread;

	public RecMicToMp3(String filePath, int sampleRate) {
		if (sampleRate <= 0) {
			throw new IllegalArgumentException("Invalid sample rate specified.");
		}
		mFilePath = filePath;
		mSampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		mHandler = handler;
	}

	public boolean isRecording() {
		return mIsRecording;
	}

	/** Starts recording on a worker thread; does nothing while already recording. */
	public synchronized void start() {
		if (mIsRecording) {
			return;
		}
		mIsRecording = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					record();
				} finally {
					mIsRecording = false;
				}
			}
		}, TAG);
		mThread.start();
	}

	/** Stops recording and waits until the MP3 file is complete. Safe to call at any time. */
	public synchronized void stop() {
		mIsRecording = false;
		Thread thread = mThread;
		mThread = null;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void record() {
		int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (minBufferSize <= 0) {
			Log.e(TAG, "sample rate " + mSampleRate + " not supported");
			return;
		}
		// The recorder holds one second; each read takes a tenth of a second or at least the minimum.
		int bufferSize = Math.max(minBufferSize, mSampleRate * 2);
		short[] pcm = new short[Math.max(minBufferSize / 2, mSampleRate / 10)];

		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		LameEncoder encoder = null;
		OutputStream out = null;
		try {
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				Log.e(TAG, "audio recorder could not be initialised");
				return;
			}
			encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(mSampleRate, 16, 1, true, false),
					BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
			out = new FileOutputStream(mFilePath);
			byte[] pcmBytes = new byte[pcm.length * 2];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int chunk = encoder.getPCMBufferSize();

			audioRecord.startRecording();
			long samples = 0;
			int seconds = 0;
			while (mIsRecording) {
				int read = audioRecord.read(pcm, 0, pcm.length);
				if (read < 0) {
					Log.e(TAG, "audio recorder read failed: " + read);
					break;
				}
				if (read == 0) {
					continue;
				}
				// 16-bit little-endian, as the encoder's source format says
				for (int i = 0; i < read; i++) {
					pcmBytes[2 * i] = (byte) pcm[i];
					pcmBytes[2 * i + 1] = (byte) (pcm[i] >> 8);
				}
				int length = read * 2;
				for (int offset = 0; offset < length; offset += chunk) {
					int written = encoder.encodeBuffer(pcmBytes, offset, Math.min(chunk, length - offset), mp3);
					out.write(mp3, 0, written);
				}
				samples += read;
				int recordedSeconds = (int) (samples / mSampleRate);
				if (recordedSeconds > seconds) {
					seconds = recordedSeconds;
					Handler handler = mHandler;
					if (handler != null) {
						handler.sendEmptyMessage(seconds);
					}
				}
			}
			int written = encoder.encodeFinish(mp3);
			out.write(mp3, 0, written);
		} catch (IOException e) {
			Log.e(TAG, "could not write " + mFilePath, e);
		} finally {
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				audioRecord.stop();
			}
			audioRecord.release();
			if (encoder != null) {
				encoder.close();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "could not close " + mFilePath, e);
				}
			}
		}
	}
}
