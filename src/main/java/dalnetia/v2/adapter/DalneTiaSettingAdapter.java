/*
 * Builds a fixed list of settings rows when it is created and binds each row's title and icon by
 * its key. A tap routes the key to one method of DalneTiaSettingAdapterListener. The first entry
 * has key -1 and no title. It is collapsed to zero size and ignored on tap, so it only separates
 * the list from its top edge. The version text "1.65" appears both in the last row's title and in
 * the onVersion callback.
 */
package dalnetia.v2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalnetia.v2.model.DalneTiaSettingModel;

import java.util.ArrayList;

import webdisk.globalgroupware.com.vn.hp.R;

/**
 * Rows of the settings screen. The context must implement DalneTiaSettingAdapterListener, or the
 * cast in the constructor throws ClassCastException.
 */
public class DalneTiaSettingAdapter extends RecyclerView.Adapter<DalneTiaSettingAdapter.DalneTiaSettingHolder> {
    private Context mContext;
    private ArrayList<DalneTiaSettingModel> mListData;
    private DalneTiaSettingAdapterListener mListener;
    /**
     * mContext must be set before createData runs, because createData formats the version row
     * through mContext.
     */
    public DalneTiaSettingAdapter(Context context) {
        mContext = context;
        mListener = (DalneTiaSettingAdapterListener) context;
        mListData = createData(context);
    }

    @Override
    public DalneTiaSettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cell_setting, parent, false);
        return new DalneTiaSettingHolder(view);
    }

    @Override
    public void onBindViewHolder(DalneTiaSettingHolder holder, int position) {
        // Position 0 is collapsed and every other row is made visible again. Both branches are
        // needed because a recycled holder may have been collapsed earlier.
        holder.setVisibility(position != 0);
        final DalneTiaSettingModel item = mListData.get(position);
        holder.mTvItem.setText(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item.getKey());
            }
        });
        // Unknown keys, including the -1 placeholder, fall back to the profile icon.
        holder.imvIcon.setImageResource(getResourceImage(item.getKey()));
    }

    @Override
    public int getItemCount() {
        return (mListData != null) ? mListData.size() : 0;
    }

    public static class DalneTiaSettingHolder extends RecyclerView.ViewHolder {
        private TextView mTvItem;
        private ImageView imvIcon;

        public DalneTiaSettingHolder(View view) {
            super(view);
            mTvItem = (TextView) view.findViewById(R.id.tv_settings);
            imvIcon = (ImageView) view.findViewById(R.id.imv_icon_setting);
        }

        /**
         * Changes both visibility and size. Showing restores WRAP_CONTENT height and MATCH_PARENT
         * width, which undoes an earlier collapse to 0 by 0.
         */
        public void setVisibility(boolean isVisible) {
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isVisible) {
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            itemView.setLayoutParams(param);
        }
    }

    private ArrayList<DalneTiaSettingModel> createData(Context context) {
        ArrayList<DalneTiaSettingModel> arrayList = new ArrayList<>();
        // The placeholder row built with key -1 has no title.
        arrayList.add(new DalneTiaSettingModel(-1)); // -1 -> size = 0, separate section;
        arrayList.add(new DalneTiaSettingModel(DalneTiaSettingModel.GENERAL, context.getString(R.string.title_general)));
        arrayList.add(new DalneTiaSettingModel(DalneTiaSettingModel.UPLOADPHOTO, context.getString(R.string.camera_upload)));
        arrayList.add(new DalneTiaSettingModel(DalneTiaSettingModel.LOCALACCSESS, context.getString(R.string.title_offline_access)));
        arrayList.add(new DalneTiaSettingModel(DalneTiaSettingModel.SYSTEMSETTING, context.getString(R.string.system_setting)));
        // The title is the localized version label followed by "(1.65)".
        arrayList.add(new DalneTiaSettingModel(DalneTiaSettingModel.VERSION, String.format("%s(%s)", mContext.getString(R.string.version), "1.65")));
        return arrayList;
    }

    /**
     * Maps each setting key to its drawable. PROFILE has an icon even though createData adds no
     * PROFILE row.
     */
    private int getResourceImage(int key) {
        if (key == DalneTiaSettingModel.PROFILE) {
            return R.drawable.ic_profiles;
        } else if (key == DalneTiaSettingModel.GENERAL) {
            return R.drawable.ic_general;
        } else if (key == DalneTiaSettingModel.UPLOADPHOTO) {
            return R.drawable.ic_upload_image;
        } else if (key == DalneTiaSettingModel.LOCALACCSESS) {
            return R.drawable.ic_offline_access;
        } else if (key == DalneTiaSettingModel.SYSTEMSETTING) {
            return R.drawable.ic_system_setting;
        } else if (key == DalneTiaSettingModel.VERSION) {
            return R.drawable.ic_version;
        }
        return R.drawable.ic_profiles;
    }
    /**
     * Key -1 and any key not listed do nothing. Each known key calls exactly one listener method.
     */
    private void onItemClick(int key) {
        if (mListener != null && -1 != key) {
            if (key == DalneTiaSettingModel.PROFILE) {
                mListener.onUserProfileClick();
            } else if (key == DalneTiaSettingModel.GENERAL) {
                mListener.onAccountSettings();
            } else if (key == DalneTiaSettingModel.UPLOADPHOTO) {
                mListener.onPhotoSetting();
            } else if (key == DalneTiaSettingModel.LOCALACCSESS) {
                mListener.onLocalFileAccess();
            } else if (key == DalneTiaSettingModel.SYSTEMSETTING) {
                mListener.onSystemSetting();
            } else if (key == DalneTiaSettingModel.VERSION) {
                mListener.onVersion("1.65");
            }
        }
    }

    /**
     * Implemented by the context passed to the constructor; each method is called when the
     * matching settings row is tapped.
     */
    public interface DalneTiaSettingAdapterListener {
        void onUserProfileClick();
        void onAccountSettings();
        void onPhotoSetting();
        void onLocalFileAccess();
        void onSystemSetting();
        void onVersion(String version);
    }
}
