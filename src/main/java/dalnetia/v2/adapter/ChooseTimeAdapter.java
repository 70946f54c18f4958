/*
 * Lists the delete-time choices from R.array.delete_time in a RecyclerView. The row whose index
 * equals the integer preference "delete_time" is highlighted. A tap reports the row position to
 * ChooseTimeDelegate. The preference is read on each bind, so callers must refresh the adapter
 * after changing it for the highlight to move.
 */
package dalnetia.v2.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dalnetia.v2.pref.Prefs;

import webdisk.globalgroupware.com.vn.hp.R;

public class ChooseTimeAdapter extends RecyclerView.Adapter<ChooseTimeAdapter.ChooseTimeViewHolder>{
    private Context mContext;
    private ChooseTimeDelegate mListener;
    private String[] mListData;
    public interface ChooseTimeDelegate {
        void onItemClick(int position);
    }

    public ChooseTimeAdapter(Context context, ChooseTimeDelegate delegate) {
        this.mContext = context;
        this.mListener = delegate;
        this.mListData = context.getResources().getStringArray(R.array.delete_time);
    }

    @Override
    public ChooseTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.cell_setting, parent, false);
        return new ChooseTimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChooseTimeViewHolder holder, final int position) {
        // The stored value is an index into the array. For example, a value of 2 highlights the
        // third option.
        if (position == Prefs.getIntegerPreferren(mContext, "delete_time")) {
            holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.layout_path_bg_color));
        } else {
            // Restores the row's original background, saved in the holder, because a recycled row
            // may still carry the highlight.
            holder.itemView.setBackgroundDrawable(holder.mDefaultBackground);
        }
        holder.mTvItem.setText(mListData[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Reports the position passed to this bind, which is final so the listener can
                    // capture it.
                    mListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListData != null ? mListData.length : 0;
    }

    public static class ChooseTimeViewHolder extends RecyclerView.ViewHolder {
        TextView mTvItem;
        ImageView imvIcon;
        Drawable mDefaultBackground;

        public ChooseTimeViewHolder(View view) {
            super(view);
            // Saved before any highlight is applied, so it is the layout's own background.
            mDefaultBackground = view.getBackground();
            mTvItem = (TextView) view.findViewById(R.id.tv_settings);
            imvIcon = (ImageView) view.findViewById(R.id.imv_icon_setting);
            // The shared cell layout has an icon that this list does not use.
            imvIcon.setVisibility(View.GONE);
        }
    }
}
