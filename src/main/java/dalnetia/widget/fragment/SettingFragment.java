/*
 * Edits two widget settings: opacity through a seek bar, and the refresh period through a spinner,
 * plus a button that triggers a refresh at once. The activity stores opacity as a 0–255 alpha,
 * while the bar shows transparency as 0–100 percent, so the value is converted in both directions.
 * progressChanged keeps the latest alpha while the user drags and is handed to the activity only
 * when the drag ends, followed by a request to redraw all widgets. The refresh setting is stored
 * as the spinner position through SettingModel.
 */
package dalnetia.widget.fragment;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import dalnetia.widget.activity.SettingActivity;
import dalnetia.widget.base.WidgetUtilities;
import dalnetia.widget.model.SettingModel;
import dalnetia.widget.service.WidgetService;

import webdisk.globalgroupware.com.vn.hp.R;

public class SettingFragment extends Fragment implements
		AdapterView.OnItemSelectedListener, View.OnClickListener{

	private ImageView imvFresh;
	private Spinner spinnerTimeFresh;
	private SeekBar sbTranparence;
	private TextView tvTran;

	/**
	 * Latest opacity alpha (0–255) taken from the bar, written to the activity when tracking
	 * stops.
	 */
	int progressChanged = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container,
				false);
		init(rootView);
		return rootView;
	}

	private void init(View rootView) {
		spinnerTimeFresh = (Spinner) rootView
				.findViewById(R.id.spinner_cycle);
		sbTranparence = (SeekBar) rootView.findViewById(R.id.sb_zoom);
		tvTran = (TextView) rootView.findViewById(R.id.tvTranparency);
		imvFresh = (ImageView) rootView.findViewById(R.id.ivFresh);
		
		progressChanged = getMainActivity().getOpacity();
		// Converts alpha to transparency percent with rounding. For example, opacity 128 gives
		// 100*127/255 = 49.8, and adding 0.5 then truncating gives 50. Opacity 255 gives 0% and
		// opacity 0 gives 100%.
		double d1 = 100*(255 - progressChanged);
		double d2 = d1/255;
		int progressLast = (int)(d2 + 0.5);
		sbTranparence.setProgress(progressLast);
		tvTran.setText(progressLast + "%");
		sbTranparence.setOnSeekBarChangeListener(listenerSeekBar);
		// The stored refresh value is used directly as a spinner position, so it must stay in the
		// range of the spinner's entries.
		spinnerTimeFresh.setSelection(SettingModel.getInstance().getTimeRefresh(getActivity()));
		spinnerTimeFresh.setOnItemSelectedListener(this);

		imvFresh.setOnClickListener(this);

	}

	public SettingActivity getMainActivity() {
		return (SettingActivity) getActivity();
	}

	SeekBar.OnSeekBarChangeListener listenerSeekBar = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			// The opacity is saved only once the drag ends, so moving the bar does not rewrite
			// settings or redraw widgets on every step.
			getMainActivity().setOpacity(progressChanged);
			updateTranparencyWidget();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Inverse conversion in integer arithmetic. For example, 50% gives 50*255/100 = 127,
			// so the alpha is 255 - 127 = 128, which round-trips with the conversion in init.
			progressChanged = 255 - (progress * 255 / 100);
			tvTran.setText(progress + "%");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivFresh:
			// Spins the refresh icon as visual feedback while the refresh request is sent.
			AnimatorSet mAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.wheel_spin);
			mAnimator.setTarget(imvFresh);
			mAnimator.start();
			// Saves the spinner position before starting the service, so the service reads the
			// current period.
			SettingModel.getInstance().setTimeRefresh(getActivity(), spinnerTimeFresh.getSelectedItemPosition());
			Intent ii = new Intent(getActivity(), WidgetService.class);
			// WidgetService tells a manual refresh apart from other starts by this action string.
			ii.setAction("ACTION_REFRESH");
			getActivity().startService(ii);
			
			break;

		
		}
	}
	
	private void updateTranparencyWidget(){
		WidgetUtilities.sendRequestUpdateAllWidgetProvider(getActivity());
		
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// Persists the new period as soon as a spinner entry is picked.
		SettingModel.getInstance().setTimeRefresh(getActivity(), pos);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
