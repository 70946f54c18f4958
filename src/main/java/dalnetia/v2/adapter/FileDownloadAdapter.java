/*
 * Lists local files with name, size, date and a preview, using the image itself when the file
 * decodes as a bitmap and a type icon from ExtMapping otherwise. The list starts null and is
 * supplied through setList, which refreshes the view. bitmapFromFilePath decodes in two passes: it
 * reads only the bounds first to pick a sampling factor, then decodes the image and scales it down
 * to the requested width.
 */
package dalnetia.v2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dalnetia.v2.controller.ExtMapping;
import dalnetia.v2.util.TextUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import webdisk.globalgroupware.com.vn.hp.R;

public class FileDownloadAdapter extends BaseAdapter{

	List<File> list;
	Context context;

	public FileDownloadAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// getCount tolerates a null list, but getItem and getView do not, so rows exist only after
		// setList.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.cell_file_downloaded, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		File file = list.get(position);
		holder.tvTitle.setText(file.getName());
		holder.tvFileSize.setText(TextUtils.getKBFromByte(file.length() + ""));
		holder.tvDate.setText(stringDateTimeFromMilliseconds(context, file.lastModified()));
		// The preview is decoded again on every bind, with no cache; a null result means the file
		// did not decode as an image.
		Bitmap bitmap = bitmapFromFilePath(file.getAbsolutePath(), 150 , 150);
		if(bitmap != null){
			holder.imvIcon.setImageBitmap(bitmap);
		} else {
			int resourceExt = ExtMapping.getResourceExt(file.getName());
			holder.imvIcon.setImageResource(resourceExt);
		}
		return convertView;
	}

	private static class ViewHolder{
		ImageView imvIcon;
		TextView tvTitle, tvDate, tvFileSize;
		public ViewHolder(View view){
			imvIcon = (ImageView)view.findViewById(R.id.imv_icon);
			tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvFileSize = (TextView)view.findViewById(R.id.tv_file_size);
			tvDate = (TextView)view.findViewById(R.id.tv_file_date);
		}
	}
	public static String stringDateTimeFromMilliseconds(Context context, long milliseconds){
		// Uses the device's date format, so only the date is shown, not the time of day.
		java.text.DateFormat dateFormatter = DateFormat.getDateFormat(context);
		return dateFormatter.format(new Date(milliseconds));
	}
	public List<File> getList() {
		return list;
	}

	public void setList(List<File> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (width > reqWidth) {
			// Example: a 600x400 image with a 150x150 request is wider than 150, so the factor is
			// round(400/150) = 3. An image no wider than the request keeps a factor of 1.
			inSampleSize = Math.round((float)height / (float)reqHeight);
		}
		return inSampleSize;
	}
	public static Bitmap bitmapFromFilePath(String pathName, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		// Any exception during decoding is swallowed and yields null, which getView turns into the
		// type icon.
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(pathName, options);
			// Images no wider than reqWidth are kept as decoded. Wider ones are scaled to reqWidth
			// with the aspect ratio kept, so 200x134 becomes 150x100 through integer division.
			if (bitmap != null && bitmap.getWidth() > reqWidth) {
				bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, (reqWidth * bitmap.getHeight()) / bitmap.getWidth(), false);
			}
		} catch (Exception e) {}
		return bitmap;
	}
}
