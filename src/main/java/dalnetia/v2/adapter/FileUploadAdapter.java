/*
 * Provides the rows of an upload-type chooser, each showing a name and an icon glyph from a
 * FileUploadModel. The model list starts empty and is filled by buildChooserAttachTypeData. That
 * method pairs titles and icons from two string arrays by index and gives them ids 1 to 8.
 */
package dalnetia.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dalnetia.v2.model.FileUploadModel;

import com.garteno.font_awesome.AwesomeTextView;

import java.util.Vector;

import webdisk.globalgroupware.com.vn.hp.R;

public class FileUploadAdapter extends BaseAdapter{

	private Vector<FileUploadModel> mListDatas;
	private Context mContext;
	
	public FileUploadAdapter(Context context){
		mContext = context;
		mListDatas = new Vector<FileUploadModel>();
	}
	@Override
	public int getCount() {
		return mListDatas == null ? 0 : mListDatas.size();
	}

	@Override
	public FileUploadModel getItem(int position) {
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
	        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_file_upload_selector, parent, false);
	        holder = new ViewHolder(convertView);
	        convertView.setTag(holder);
	    } else {
	        holder = (ViewHolder)convertView.getTag();
	    }
		FileUploadModel model = mListDatas.get(position);
        holder.tv_name_type_attach.setText(model.getName());
        // getIconRes holds the string taken from the icon array, which is shown as text on an
        // AwesomeTextView.
        holder.tv_icon.setText(model.getIconRes());
        return convertView;
	}
	public void buildChooserAttachTypeData() {

		if (mContext == null) {
			return;
		}
		// Both arrays are read at each index of the title array. The icon array therefore needs at
		// least as many entries as the titles, and the id array fits no more than eight titles.
		String[] tittleArray = mContext.getResources().getStringArray(R.array.list_file_upload_selector);
		String[] iconArray = mContext.getResources().getStringArray(R.array.list_ic_upload_selector);
		int[] idArray = new int[] { 1, 2, 3, 4, 5, 6, 7 ,8};
		for (int i = 0; i < tittleArray.length; i++) {
			FileUploadModel model = new FileUploadModel(idArray[i], tittleArray[i], iconArray[i]);
			// Entries are appended, so a second call lists each type twice. This method issues no
			// notifyDataSetChanged.
			mListDatas.add(model);
		}
	}
	static class ViewHolder{
		com.garteno.font_awesome.AwesomeTextView tv_icon;
		TextView tv_name_type_attach; 
		ViewHolder(View v){
			tv_name_type_attach = (TextView) v.findViewById(R.id.tv_name_type_attach);
			tv_icon = (AwesomeTextView) v.findViewById(R.id.tv_icon);
		}
	}
}
