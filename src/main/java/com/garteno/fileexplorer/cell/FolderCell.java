package com.garteno.fileexplorer.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garteno.fileexplorer.IArrowListener;
import com.garteno.fileexplorer.R;
import com.garteno.fileexplorer.model.FileItem;
import com.garteno.fileexplorer.util.Util;

/**
 * A list row for one file or folder. Only taps on the arrow image are forwarded, and only to the
 * listener given in setData.
 */
public class FolderCell extends RelativeLayout implements View.OnClickListener {

	/**
	 * [member value] mContext: activity
	 * [member value] listener: 클릭 리스너 
	 */
	private IArrowListener listener;
	public ImageView imvIcon, imvArrow;
	public TextView tvTitle;
	public Context mContext;

	public FolderCell(Context context) {
		super(context);
		mContext = context;
		init();
	}

	
	/**
	 * Description : 셀의 내부 부품들을 정의하는 메소드
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) super.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fe_item, this, true);
		imvIcon = (ImageView) findViewById(R.id.imv_icon); // 아이콘 이미지
		imvArrow = (ImageView) findViewById(R.id.imv_arrow); // 화살표 이미지
		tvTitle = (TextView) findViewById(R.id.tv_title);	// 파일명
		imvArrow.setOnClickListener(this);
	}
	
	
	/**
	 * Description : 파일목록에 대한 셀데이터를 설정하는 메소드
	 * @param entry : 파일정보 
	 * @param l : 클릭 리스너
	 */
	public void setData(FileItem entry, IArrowListener l) {
		this.listener = l;
		tvTitle.setText(entry.getName());
		imvIcon.setImageResource(Util.getIcon(mContext, entry.getPath()));
		// The entry is stored on the arrow's tag, so onClick reports the entry this row was last
		// bound to, even after the row view is reused.
		imvArrow.setTag(entry);
	}

	@Override
	public void onClick(View v) {
		if (v == imvArrow) {
			// With no listener set, arrow taps are ignored.
			if (listener != null) {
				listener.onDetailFileFolderClick(v, (FileItem) imvArrow.getTag());
			}
		}
	}

}
