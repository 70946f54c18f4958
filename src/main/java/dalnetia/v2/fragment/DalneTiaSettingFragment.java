/*
 * Builds the list of rows for one settings category and shows it in a RecyclerView with dividers.
 * The category name comes in as a fragment argument and is compared with the SETTING_TYPE names to
 * pick the localized row titles. Those titles and the type are then handed to SettingAdapter.
 * refreshData only redraws the adapter and does not rebuild the titles, so the rows stay as they
 * were chosen when the view was created.
 */
package dalnetia.v2.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalnetia.v2.activity.DalneTiaSettingActivity;
import dalnetia.v2.adapter.SettingAdapter;
import dalnetia.v2.base.BaseFragment;
import dalnetia.v2.controller.CDDigitalController;

import com.garteno.widget.DividerItemDecoration;

import java.util.ArrayList;

import webdisk.globalgroupware.com.vn.hp.R;

public class DalneTiaSettingFragment extends BaseFragment {
    private static final String TAG = "SettingCommonFragment";
    private static final String BUNDLE_TYPE = "BUNDLE_TYPE";
    private RecyclerView mRvList;
    private String mType;
    private SettingAdapter mAdapter;

    /**
     * Private, so callers go through the String overload and the arguments always hold
     * BUNDLE_TYPE.
     */
    private static DalneTiaSettingFragment createInstance(Bundle b) {
        DalneTiaSettingFragment mFragment = new DalneTiaSettingFragment();
        if (b != null) {
            mFragment.setArguments(b);
        }
        return mFragment;
    }

    /**
     * mType is compared with SETTING_TYPE names, for example SETTING_TYPE.GENERAL.name(); any
     * other value gives an empty list.
     */
    public static DalneTiaSettingFragment createInstance(String mType) {
        Bundle b = new Bundle();
        b.putString(BUNDLE_TYPE, mType);
        return createInstance(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.setting_common_fragment, container, false);
        init(mRootView);
        return mRootView;
    }

    /**
     * The type must be read before the adapter is built, because createDataFromType depends on
     * mType.
     */
    private void init(View mRootView) {
        mType = getStringArgument(BUNDLE_TYPE);
        mRvList = (RecyclerView) mRootView.findViewById(R.id.rv_common);
        mAdapter = new SettingAdapter(createDataFromType(), getActivity(), mType);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRvList.setLayoutManager(mLayoutManager);
        DividerItemDecoration mDecoration = new DividerItemDecoration(getActivity(), 1);
        mRvList.addItemDecoration(mDecoration);
        mRvList.setAdapter(mAdapter);
    }

    /**
     * A null or empty type returns an empty list, so the adapter shows no rows.
     */
    private ArrayList<String> createDataFromType() {
        ArrayList<String> mList = new ArrayList<String>();
        if (TextUtils.isEmpty(mType)) {
            return mList;
        }
        // Titles are added in display order. Example: GENERAL gives five rows on a device with
        // fingerprint support and three rows without it.
        if (mType.equals(DalneTiaSettingActivity.SETTING_TYPE.GENERAL.name())) {
            mList.add(getActivity().getResources().getString(R.string.auto_login));
            /* 如果支持指纹识别，那么在添加两条选项 */
            if(CDDigitalController.getInstance(getActivity()).getFingerLoginManager().isSupportFingerPrint()) {
                mList.add(getActivity().getResources().getString(R.string.setting_extension_fingerprint));
                mList.add(getActivity().getResources().getString(R.string.setting_extension_auto_lock_app));
            }
            mList.add(getActivity().getResources().getString(R.string.clear_downloaded_file));
            mList.add(getActivity().getResources().getString(R.string.common_delete_account));
        } else if (mType.equals(DalneTiaSettingActivity.SETTING_TYPE.CAMERA_UPLOAD.name())) {
            mList.add(getActivity().getResources().getString(R.string.camera_upload));
            mList.add(getActivity().getResources().getString(R.string.cellular_using));
        } else if (mType.equals(DalneTiaSettingActivity.SETTING_TYPE.OFFLINE_ACCESS.name())) {
            mList.add(getActivity().getResources().getString(R.string.local_access));
            mList.add(getActivity().getResources().getString(R.string.local_set_password));
        }

        return mList;
    }

    /**
     * mAdapter is created in onCreateView, so calling this before the view exists throws
     * NullPointerException.
     */
    public void refreshData() {
        mAdapter.notifyDataSetChanged();
    }
}
