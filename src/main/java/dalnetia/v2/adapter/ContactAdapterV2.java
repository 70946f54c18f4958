/*
 * Binds a list of contacts and groups to rows that show a name, an icon and a checkbox, and
 * reports the emails of checked contacts to a delegate. getView reuses rows through a ViewHolder
 * kept in the view tag. The checkbox listener is attached once per inflated row and finds its item
 * through a position stored in the checkbox tag, so a recycled row writes to the item it currently
 * shows. Each check change updates that item's flag and sends the delegate a fresh string from
 * getEmailsChecked.
 */
package dalnetia.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import dalnetia.v2.sharefolder.model.BaseContact;
import dalnetia.v2.sharefolder.model.Group;

import java.util.ArrayList;

import webdisk.globalgroupware.com.vn.hp.R;

public class ContactAdapterV2 extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private boolean isInvisible;
	private ArrayList<BaseContact> mListData;
	private ContactAdapterDelegate mListener;

	private boolean isMultiSelect = false;
	private ArrayList<BaseContact> baseContacts;
	private int isShare;

	public ContactAdapterV2(ArrayList<BaseContact> pListData, Context pContext) {
		mListData = pListData;
		mContext = pContext;
		mInflater = (LayoutInflater) pContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Optional; without a delegate, check changes still update the items but nothing is notified.
	 */
	public void setContactAdapterDelegate(ContactAdapterDelegate pListener) {
		mListener = pListener;
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public Object getItem(int pPosition) {
		return (mListData != null && mListData.size() > 0) ? mListData
				.get(pPosition) : null;
	}

	@Override
	public long getItemId(int pPosition) {
		return pPosition;
	}

	@Override
	public View getView(final int pPosition, View pConvertView,
			final ViewGroup pParent) {

		final ViewHolder iViewHolder;

		if (pConvertView == null) {

			pConvertView = mInflater.inflate(R.layout.contact_cell, pParent,
					false);
			iViewHolder = new ViewHolder(pConvertView);

			iViewHolder.mCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton pButton,
								boolean pIsChecked) {

							// The checkbox tag holds the position of the row it currently shows
							Integer iIdx = (Integer) iViewHolder.mCb.getTag();

							mListData.get(iIdx).setIsCheck(pIsChecked);
							if (mListener != null) {
								mListener
										.onCheckBox(getEmailsChecked(mListData));
							}
						}
					});

			pConvertView.setTag(iViewHolder);

		} else {

			iViewHolder = (ViewHolder) pConvertView.getTag();
		}

		iViewHolder.mTvName.setText(mListData.get(pPosition).name);
		// Groups get the folder icon and no checkbox, so the user can check only non-group rows.
		if (mListData.get(pPosition) instanceof Group) {

			iViewHolder.mIvIcon.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_folder_usual));
			iViewHolder.mCb.setVisibility(View.GONE);
			
		} else {

			iViewHolder.mIvIcon.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.contact_user));
			iViewHolder.mCb.setVisibility(View.VISIBLE);
		}

		// The tag must be set before setChecked, because setChecked can fire the listener, which
		// reads this tag; set afterwards, the new state would be written into the item this view
		// showed before.
		iViewHolder.mCb.setTag(Integer.valueOf(pPosition));
		iViewHolder.mCb.setChecked(mListData.get(pPosition).isCheck());
		return pConvertView;
	}

	public String getEmailsChecked(ArrayList<BaseContact> listData) {

		// Joins the emails of checked items, each followed by a semicolon, so checked contacts
		// with emails a and b give "a;b;". A null or empty list, or one with nothing checked,
		// gives an empty string.
		String str = "";

		if (listData != null && listData.size() > 0) {
			
			for (BaseContact contact : listData) {

				if (contact.isCheck) {
					str += contact.email + ";";
				}
			}
		}
		return str;
	}

	static class ViewHolder {

		TextView mTvName;
		CheckBox mCb;
		ImageView mIvIcon;

		public ViewHolder(View pView) {

			mTvName = (TextView) pView.findViewById(R.id.tv_title);
			mCb = (CheckBox) pView.findViewById(R.id.chkbox);
			mIvIcon = (ImageView) pView.findViewById(R.id.imv_icon);
		}
	}

	public interface ContactAdapterDelegate {

		public void onCheckBox(String pEmails);
	}
}
