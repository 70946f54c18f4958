/*
 * Records microphone audio to an MP3 file through RecMicToMp3 and plays the file back with
 * MediaPlayer. One CheckableImageView acts as the record toggle, and a status label serves as the
 * play, stop and replay control. The file path reaches the fragment through its arguments via
 * createInstance, and onCreate and the replay branch both read it from there. onClick decides what
 * to do by the label's current text, so startRecording, stopRecording, startPlaying and
 * stopPlaying each set that text. Saving from the options menu stops whatever is running, sets the
 * activity result from the file's size and then finishes the host activity.
 */
package com.bririto;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import com.base.BaseRecorderFragment;
import com.uraroji.garage.android.mp3recvoice.RecMicToMp3;

import java.io.File;
import java.io.IOException;

public class RecoderFragment extends BaseRecorderFragment implements View.OnClickListener, MediaPlayer.OnCompletionListener{
	
	private static final String TAG = "RecorderFragment";
	private static final String KEY_FILE_PATH = "data";
	private CheckableImageView cbStart;
	private TextView recorder_status;
	private File audiofile = null;
	private MediaPlayer mediaPlayer;
	private String file_path;
	private Chronometer timeRecord;
	private RecMicToMp3 mRecMicToMp3;
	
	/**
	 * Callers should create the fragment through this factory, because onCreate reads the path
	 * from getArguments(), and that is null when the fragment is built without arguments.
	 */
	public static RecoderFragment createInstance(String path){
		RecoderFragment mFragment = new RecoderFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_FILE_PATH, path);
		mFragment.setArguments(bundle);
		return mFragment;
	}
	
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// Needed so that onCreateOptionsMenu is called and the save item appears.
    	setHasOptionsMenu(true);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recorder_fragment, null);
		if (!checkStoragePermission()) {
			requestStoragePermission();
		}
		cbStart   = (CheckableImageView) view.findViewById(R.id.ivIcon);
		recorder_status   = (TextView) view.findViewById(R.id.record_status);
		timeRecord   = (Chronometer) view.findViewById(R.id.record_time);
		cbStart.setOnClickListener(this);
		recorder_status.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopRecording();
		if (mRecMicToMp3 != null) {
			mRecMicToMp3.stop();
		}
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If no path was passed, no recorder is built, so mRecMicToMp3 stays null and the null
		// checks in stopRecording, onStop, onDestroy and save are reached.
		file_path = getArguments().getString(KEY_FILE_PATH);
		if (file_path != null ) {
			audiofile = new File(file_path);
			if (!audiofile.exists()) {
				try {
					// An empty file is created up front, and save() later reads a length of zero
					// as nothing recorded and returns RESULT_CANCELED.
					audiofile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mRecMicToMp3 = new RecMicToMp3(audiofile.getAbsolutePath(), getValidSampleRates());
			// The handler given to the recorder ignores every message it receives.
			mRecMicToMp3.setHandle(new Handler(){
				@Override
				public void handleMessage(Message msg) {
				}
			});
		}
	}

  // highest listed sample rate the device accepts, falling back to 8000
  private int getValidSampleRates(){
  	int valuse = 8000;
  	int[]  rates = {8000,11025,16000,22050,44100,48000};
  	for(int i = 0; i< rates.length;i++){
  		int rate = rates[i];
  		int n = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_LEFT, AudioFormat.ENCODING_PCM_16BIT);
  		// Negative results are error codes, so those rates are skipped, and a later accepted rate
  		// overwrites an earlier one. For example, if 44100 returns 3584 and 48000 returns -2, the
  		// loop ends with 44100.
  		if (n >0) {
  			valuse = rate;
  		}
  	}
	return valuse;
  }
	private void startPlaying(String path) {
		recorder_status.setVisibility(View.VISIBLE);
		recorder_status.setText(R.string.recorder_stop);
		// Resetting the base to the current time makes the chronometer count from zero for each
		// playback.
		timeRecord.setBase(SystemClock.elapsedRealtime());
		timeRecord.start();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Each failure path goes through stopPlaying, which releases the half-built player and
			// puts the label back to replay.
			stopPlaying();
		} catch (SecurityException e) {
			e.printStackTrace();
			stopPlaying();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			stopPlaying();
		} catch (IOException e) {
			e.printStackTrace();
			stopPlaying();
		}
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		stopPlaying();
		recorder_status.setText(R.string.recorder_replay);
	}
	private void stopPlaying(){
		recorder_status.setText(R.string.recorder_replay);
		timeRecord.stop();
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			// Clearing the field lets save(), onStop and the next startPlaying tell that no player
			// is active.
			mediaPlayer = null;
		}
	}
	private void startRecording() throws IOException {
		recorder_status.setVisibility(View.VISIBLE);
		recorder_status.setText(R.string.recorder_recording);
		timeRecord.setBase(SystemClock.elapsedRealtime());
		timeRecord.start();
		mRecMicToMp3.start();
	}

	public void stopRecording() {
		recorder_status.setVisibility(View.VISIBLE);
		timeRecord.stop();
		// Setting the replay text here means the next click on the label plays the file.
		recorder_status.setText(R.string.recorder_replay);
		// Only a recorder that exists and is running is stopped here, so this method is safe to
		// call from the lifecycle methods before any recording has started.
		if (mRecMicToMp3 != null && mRecMicToMp3.isRecording()) {
			mRecMicToMp3.stop();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.e("record","onStop");
		stopRecording();
		if (mRecMicToMp3 != null) {
			mRecMicToMp3.stop();
		}
		// onStop releases the player and sets it to null, so the block in onDestroy is skipped
		// when onStop has already run.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				
			}
			
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.sign_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menuSave)
		  {
			// The activity finishes even if save throws, and the exception is only printed.
			try {
				save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		    getActivity().finish();
		  }
		return super.onOptionsItemSelected(item);
	}
	
	long save_time = 0;
	@Override
	public void onClick(View view) {
		// ignore clicks that come within 2 seconds of the previous one
		if (save_time == 0) {
			// The first click only records its time. Clicks at 0, 1500 and 2100 ms: the one at
			// 1500 returns early without updating save_time, and the one at 2100 passes because
			// 2100 - 0 is at least 2000.
			save_time = System.currentTimeMillis();
		}else {
			if (System.currentTimeMillis() - save_time < 2000) {
				return;
			}
			save_time = System.currentTimeMillis();
		}
		if (view == cbStart) {
			// The storage flags are refreshed before every toggle, so the check on the next line
			// reflects the current mount state.
			ExternalStorageHelper.updateExternalStorageState();
			if (ExternalStorageHelper.isExternalStorageAvailable()) {
				// A checked button means a recording is in progress. Starting a new recording
				// stops any playback first, so the recorder and the player never run at the same
				// time.
				if (cbStart.isChecked()) {
					cbStart.setChecked(false);
					stopRecording();
				} else {
					cbStart.setChecked(true);
					stopPlaying();
					try {
						startRecording();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				showToastMessage(R.string.no_sd_card);
			}
		}else if (view == recorder_status) {
			// The label's text acts as the state: replay starts playback of the argument path,
			// stop ends playback, and recording unchecks the button and stops the recorder.
			if (TextUtils.equals(recorder_status.getText().toString(),  getResources().getString(R.string.recorder_replay))) {
				stopRecording();
				startPlaying(getArguments().getString(KEY_FILE_PATH));
			}else if (TextUtils.equals(recorder_status.getText().toString(),  getResources().getString(R.string.recorder_stop))) {
				stopPlaying();
			}else if (TextUtils.equals(recorder_status.getText().toString(),  getResources().getString(R.string.recorder_recording))) {
				cbStart.setChecked(false);
				stopRecording();
			}
		}
	}
	
	public void back(){
        stopRecording();
        getActivity().finish();
	}

	
	public void save() throws Exception {
		// Stops playback if the player is running, and otherwise stops any recording.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			stopPlaying();
		}else {
			stopRecording();
		}
		File audio_file = new File(file_path);
		Intent data = new Intent();
		// A file with data returns RESULT_OK with the path under the "data" extra. A zero-length
		// file returns RESULT_CANCELED with an empty intent.
		if (audio_file.length() != 0) {
			data.putExtra("data", file_path);
			getActivity().setResult(Activity.RESULT_OK, data);
		} else {
			getActivity().setResult(Activity.RESULT_CANCELED, data);
		}
		if (mRecMicToMp3 != null) {
			mRecMicToMp3.stop();
		}
	}
}
