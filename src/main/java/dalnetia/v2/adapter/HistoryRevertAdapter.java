/*
 * Lists file history entries in a RecyclerView with name, time, size and a thumbnail, and supports
 * a delete mode in which rows carry checkboxes. Check state lives in each
 * HistoryRevertFileResponse, so it survives view recycling. updateMode, isCheckedAll and
 * setListFile change state and then call notifyDataSetChanged to rebind. Outside delete mode a row
 * tap passes the item's key to the context when it implements HistoryRevertDelegate, and
 * getListKeys collects the keys of checked items.
 */
package dalnetia.v2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import dalnetia.v2.client.DalneTiaImageLoader;
import dalnetia.v2.client.FileThumbnailRequest;
import dalnetia.v2.model.HistoryRevertFileResponse;
import dalnetia.v2.util.IconUtils;
import dalnetia.v2.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import webdisk.globalgroupware.com.vn.hp.R;

public class HistoryRevertAdapter extends RecyclerView.Adapter<HistoryRevertAdapter.HistoryRevertHolder> {

    private final static String TAG_REQUEST = HistoryRevertAdapter.class.getSimpleName();

    private Context mContext;
    private List<HistoryRevertFileResponse> mListFile;
    private HistoryRevertDelegate mListener;
    private boolean isModeDelete;
    private ArrayList<String> mListKeys;

    public void setListFile(List<HistoryRevertFileResponse> listFile) {
        mListFile = listFile;
        notifyDataSetChanged();
    }

    public HistoryRevertAdapter(Context context, boolean delete) {
        mContext = context;
        isModeDelete = delete;
        // The delegate comes only from the context's type. With a context that doesn't implement
        // HistoryRevertDelegate, row taps in normal mode do nothing.
        if (context instanceof HistoryRevertDelegate) {
            mListener = (HistoryRevertDelegate) context;
        }
    }

    @Override
    public HistoryRevertHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cell_history_revert, parent, false);
        HistoryRevertHolder holder = new HistoryRevertHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final HistoryRevertHolder holder, final int position) {

        Log.d(TAG_REQUEST, "onBindViewHolder position == " + position);
        if (isModeDelete) {
            holder.mCbItem.setVisibility(View.VISIBLE);
        } else {
            holder.mCbItem.setVisibility(View.GONE);
        }
        holder.mTvInfor_name.setText(mListFile.get(position).getName());
        holder.mTvInfor_time.setText(TextUtils.getFullTime(mListFile.get(position).getTime()));

        holder.mTvInfor_size.setText(TextUtils.getKBFromByte(mListFile.get(position).getSize()));

        // The thumbnail is requested by the item's key, together with the icon resource chosen for
        // its extension.
        FileThumbnailRequest iFileThumbnailRequest = new FileThumbnailRequest(mContext, mListFile.get(position).getKey());

        int iResourceId = 0;
        iResourceId = IconUtils.getIconFromExtension(getExtensionOfFile(mListFile.get(position).getName()));

        // Get Image
        DalneTiaImageLoader
                .getInstance(mContext)
                .getImageLoader()
                .getImage(holder.mIvThumb, iFileThumbnailRequest, iResourceId);
        // Listeners are replaced on every bind and capture this bind's position, so a recycled
        // holder acts on the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isModeDelete) {
                    // The model is set first and then the checkbox toggles. The toggle fires the
                    // checked listener, which writes the same value again.
                    mListFile.get(position).setChecked(!holder.mCbItem.isChecked());
                    holder.mCbItem.setChecked(!holder.mCbItem.isChecked());
                } else {
                    if (mListener != null) {
                        mListener.onItemClick(mListFile.get(position).getKey());
                    }
                }
            }
        });
        holder.mCbItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListFile.get(position).setChecked(isChecked);
                holder.mCbItem.setChecked(isChecked);
            }
        });
        // This comes after the new listener is set. If setChecked fires a listener, it writes to
        // this position's item rather than to the item the holder showed before.
        holder.mCbItem.setChecked(mListFile.get(position).isChecked());
    }

    @Override
    public int getItemCount() {
        return mListFile != null ? mListFile.size() : 0;
    }

    /**
     * Returns the text after the last dot in lower case: "Report.PDF" gives "pdf" and "a.tar.gz"
     * gives "gz". Null, empty or dotless names give an empty string.
     */
    private static final String getExtensionOfFile(String pFileName) {

        if (android.text.TextUtils.isEmpty(pFileName)) {
            return "";
        }

        int iIdx = pFileName.lastIndexOf(".");

        if (iIdx < 0) {
            return "";
        }

        return pFileName.substring(iIdx + 1, pFileName.length()).toLowerCase();
    }

    public void updateMode(boolean delete) {
        isModeDelete = delete;
        notifyDataSetChanged();
    }

    /**
     * Needs a list from setListFile first; getListKeys has the same precondition.
     */
    public void isCheckedAll(boolean isChecked) {
        for (int i = 0; i < mListFile.size(); i++) {
            mListFile.get(i).setChecked(isChecked);
        }
        notifyDataSetChanged();
    }

    public ArrayList<String> getListKeys() {
        // A new list is built on each call, holding the keys of checked items in list order.
        mListKeys = new ArrayList<String>();
        for (int i = 0; i < mListFile.size(); i++) {
            if (mListFile.get(i).isChecked()) {
                mListKeys.add(mListFile.get(i).getKey());
            }
        }
        return mListKeys;
    }

    public class HistoryRevertHolder extends RecyclerView.ViewHolder {
        private ImageView mIvThumb;
        private TextView mTvInfor_name;
        private TextView mTvInfor_time;
        private TextView mTvInfor_size;
        private CheckBox mCbItem;

        public HistoryRevertHolder(View itemView) {
            super(itemView);
            mIvThumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            mTvInfor_name = (TextView) itemView.findViewById(R.id.tv_infor_name);
            mTvInfor_time = (TextView) itemView.findViewById(R.id.tv_infor_time);
            mTvInfor_size = (TextView) itemView.findViewById(R.id.tv_infor_size);
            mCbItem = (CheckBox) itemView.findViewById(R.id.cb_item);
        }
    }

    public interface HistoryRevertDelegate {
        public void onItemClick(String key);
    }
}
