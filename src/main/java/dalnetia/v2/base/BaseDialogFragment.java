/*
 * DialogFragment base with toast helpers, a network check that warns when offline, argument
 * getters with default values, and a show method that logs an IllegalStateException instead of
 * throwing it.
 */
package dalnetia.v2.base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import dalnetia.v2.util.NetworkConnection;

import com.garteno.utilities.utils.Debug;

import webdisk.globalgroupware.com.vn.hp.R;

public class BaseDialogFragment extends DialogFragment {
	// show ToastMessage

	public void showToastMessage(int stringResId) {
		Toast.makeText(getActivity(), stringResId, Toast.LENGTH_SHORT).show();
	}

	public void showToastMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the network error toast itself, so callers only need to act on the returned boolean.
	 */
	public final boolean hasConnectInternet() {
		if (!NetworkConnection.isConnectToInternet(getActivity())) {
			showToastMessage(R.string.err_network);
			return false;
		}

		return true;
	}

	/**
	 * Missing arguments or a missing key give "" for strings and -1 for ints, never null.
	 */
	public String getStringArgument(String key) {
		return getArguments() != null && getArguments().containsKey(key) ? getArguments().getString(key) : "";
	}

	public int getIntArgument(String key) {
		return getArguments() != null && getArguments().containsKey(key) ? getArguments().getInt(key) : -1;
	}

	public void show(FragmentManager fragmentManager) {
		try {
			// Every subclass uses the same fragment tag, the base class's simple name.
			super.show(fragmentManager, BaseDialogFragment.class.getSimpleName());
		} catch (IllegalStateException e) {
			Debug.e(BaseDialogFragment.class.getSimpleName(), "Exception", e);
		}
	}
}
