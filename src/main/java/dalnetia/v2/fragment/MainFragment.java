/*
 * Inflates main_fragment and sends no requests, so its cancel hook is empty. The private helpers
 * place the home, favorite and search action-bar fragments into their frame layouts. Each helper
 * looks up an existing fragment by tag. If none exists, it creates one and replaces the frame with
 * it on the back stack. Otherwise it re-attaches the existing one through updateFragment. The
 * search helper also builds a new fragment whenever reset is true.
 */
package dalnetia.v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import webdisk.globalgroupware.com.vn.hp.R;

public class MainFragment extends CommonFragment {

	// ~ Ovrride Methods ========================================================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_fragment, container, false);
		init(v);
		return v;
	}

	@Override
	public void onCancelAllRequest() {

	}

	// ~ Methods =================================================================

	private void init(View v) {
	}

	private void startActionBarHomeFragment(int currentOffset, int totalDownload, String sortDate,
			String sortName, String sortSize, String dirKey, String tag) {
		// The tag only identifies the fragment in the manager; the new instance receives an empty
		// string as its last argument.
		ActionBarHomeFragment actionbarHomeFrg;
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		actionbarHomeFrg = (ActionBarHomeFragment) fragmentManager
				.findFragmentByTag(tag);
		if (actionbarHomeFrg == null) {
			actionbarHomeFrg = ActionBarHomeFragment.createInstance(currentOffset,
					totalDownload, sortDate, sortName, sortSize, dirKey, "");
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.framelayout_home,
					actionbarHomeFrg, tag);
			// The back stack entry uses the same tag, so Back undoes this replace.
			fragmentTransaction.addToBackStack(tag);
			fragmentTransaction.commit();
		} else {
			// When a fragment is found, the sort and offset arguments passed here are not applied;
			// it keeps the arguments it was created with.
			updateFragment(actionbarHomeFrg, R.id.framelayout_home, tag);
		}
	}

	private void startActionBarFavoriteFragment(int currentOffset, int totalDownload,
			String sortDate, String sortName, String sortSize, String dirKey,
			String tag) {
		ActionBarFavoriteFragment actionbarFavoriteFrg;
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		actionbarFavoriteFrg = (ActionBarFavoriteFragment) fragmentManager
				.findFragmentByTag(tag);
		if (actionbarFavoriteFrg == null) {
			actionbarFavoriteFrg = ActionBarFavoriteFragment.createInstance(
					currentOffset, totalDownload, sortDate, sortName, sortSize, dirKey, "");
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.framelayout_favorite,
					actionbarFavoriteFrg, tag);
			fragmentTransaction.addToBackStack(tag);
			fragmentTransaction.commit();
		} else {
			updateFragment(actionbarFavoriteFrg, R.id.framelayout_favorite, tag);
		}
	}

	private void startActionBarSearchFragment(String dirKey, String searchKey,
			String searchRange, boolean reset, boolean forSearchChild, String tag) {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		
		ActionBarSearchFragment actionBarSearchFrg = (ActionBarSearchFragment) fragmentManager
				.findFragmentByTag(tag);
		// With reset true, a fresh search fragment carrying the new key and range replaces any
		// existing one. Otherwise the existing fragment keeps its earlier search.
		if ((actionBarSearchFrg == null) || reset) {
			actionBarSearchFrg = ActionBarSearchFragment.createInstance(dirKey,
					searchKey, searchRange, forSearchChild, "");
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.framelayout_search,
					actionBarSearchFrg, tag);
			fragmentTransaction.addToBackStack(tag);
			fragmentTransaction.commit();
		} else {
			updateFragment(actionBarSearchFrg, R.id.framelayout_search, tag);
		}
	}

	private void updateFragment(Fragment fragment, int frameId, String tag) {
		// A null fragment makes this a no-op.
		if (fragment != null) {
			FragmentTransaction fragTransaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			fragTransaction.replace(frameId, fragment, tag);
			// Detaching and attaching in one transaction destroys and recreates the fragment's
			// view, so onCreateView runs again. This transaction is not added to the back stack.
			fragTransaction.detach(fragment);
			fragTransaction.attach(fragment);
			fragTransaction.commit();
		}
	}
}
