/*
 * Lists delete-time choices from ChooseTimeAdapter in a vertical RecyclerView with dividers.
 * Picking one stores its position and the millisecond value from
 * Constant.getDeleteTimeInMilisecond in Prefs, then calls the delegate's onRefresh and dismisses.
 * The delegate comes from the Context passed to the constructor or, failing that, from the
 * Activity in onAttach.
 */
package dalnetia.v2.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import dalnetia.v2.Constant;
import dalnetia.v2.adapter.ChooseTimeAdapter;
import dalnetia.v2.base.BaseDialogFragment;
import dalnetia.v2.pref.Prefs;

import com.garteno.widget.DividerItemDecoration;

import webdisk.globalgroupware.com.vn.hp.R;

public class ChooseTimeDialog extends BaseDialogFragment implements ChooseTimeAdapter.ChooseTimeDelegate {

	private ChooseTimeAdapter mAdapter;

	private RecyclerView mRcList;

	private ChooseTimeDialogDelegate mListener;

	public interface ChooseTimeDialogDelegate {
		void onRefresh();
	}

	public ChooseTimeDialog() {
		super();
	}

	/**
	 * Only a Context that implements ChooseTimeDialogDelegate is kept; with the no-argument
	 * constructor, onAttach supplies the delegate instead.
	 */
	public ChooseTimeDialog(Context context) {
		super();
		if (context != null && context instanceof ChooseTimeDialogDelegate) {
			mListener = (ChooseTimeDialogDelegate) context;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (mListener == null && activity instanceof ChooseTimeDialogDelegate) {
			mListener = (ChooseTimeDialogDelegate) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_choose_time, container, false);
		// Window features must be requested before the dialog's content is set, and a
		// DialogFragment sets that content only after onCreateView returns.
		this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		init(v);
		return v;
	}

	private void init(View v) {
		mRcList = (RecyclerView) v.findViewById(R.id.rc_list);
		mAdapter = new ChooseTimeAdapter(getActivity(), this);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		// 1 = vertical list orientation
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), 1);
		mRcList.setLayoutManager(layoutManager);
		mRcList.addItemDecoration(dividerItemDecoration);
		mRcList.setAdapter(mAdapter);
		v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void onItemClick(int position) {
		// Both preferences are written before onRefresh is called, so the new values are already
		// stored when it runs.
		Prefs.setPreferren(getActivity(), "delete_time", position);
		Prefs.setPreferren(getActivity(), "delete_time_milisecond", Constant.getDeleteTimeInMilisecond(getActivity(), position));
		if (mListener !=  null) {
			mListener.onRefresh();
		}
		dismiss();
	}
}
