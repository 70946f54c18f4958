package dalnetia.v2.custom.fileexplorer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dalnetia.v2.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import webdisk.globalgroupware.com.vn.hp.R;

/**
 * Lets the user browse the external storage and check files to upload. A folder row opens the
 * folder, a file row toggles its check; back goes up one folder and, at the storage root, leaves
 * without a result. Done returns the checked paths, kept across folders, as the string list extra
 * FILES_KEY with RESULT_OK, or RESULT_CANCELED when nothing is checked.
 */
public class FileChooserActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	public static final String FILES_KEY = "files";

	private ListView mLvFiles;
	private TextView mTvPath;
	private TextView mTvEmpty;
	private FileListAdapter mAdapter;
	private File mRootDir;
	private File mCurrentDir;
	/** Absolute paths in the order they were checked. */
	private final ArrayList<String> mSelectedFiles = new ArrayList<String>();

	/** Folders first, then files, each by name ignoring case. */
	private static final Comparator<File> FILE_COMPARATOR = new Comparator<File>() {
		@Override
		public int compare(File f1, File f2) {
			if (f1.isDirectory() != f2.isDirectory()) {
				return f1.isDirectory() ? -1 : 1;
			}
			return f1.getName().compareToIgnoreCase(f2.getName());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_chooser);
		initView();
		mRootDir = Environment.getExternalStorageDirectory();
		showDirectory(mRootDir);
	}

	private void initView() {
		mLvFiles = (ListView) findViewById(R.id.lv_files);
		mTvPath = (TextView) findViewById(R.id.tv_path);
		mTvEmpty = (TextView) findViewById(R.id.tv_empty);
		mAdapter = new FileListAdapter(this);
		mLvFiles.setAdapter(mAdapter);
		mLvFiles.setOnItemClickListener(this);
		findViewById(R.id.ic_header_back).setOnClickListener(this);
		findViewById(R.id.btn_done).setOnClickListener(this);
	}

	/**
	 * Lists the folder's entries, hidden ones left out. An unreadable folder shows as empty.
	 */
	private void showDirectory(File dir) {
		mCurrentDir = dir;
		List<File> files = new ArrayList<File>();
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (!child.isHidden()) {
					files.add(child);
				}
			}
		}
		Collections.sort(files, FILE_COMPARATOR);
		mAdapter.setListItems(files);
		// The adapter makes new models, so the checks chosen earlier are put back.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			ItemModel item = (ItemModel) mAdapter.getItem(i);
			item.isCheck = mSelectedFiles.contains(item.getFile().getAbsolutePath());
		}
		mAdapter.notifyDataSetChanged();
		mLvFiles.setSelection(0);
		mTvPath.setText(dir.getAbsolutePath());
		mTvEmpty.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ItemModel item = (ItemModel) mAdapter.getItem(position);
		File file = item.getFile();
		if (file.isDirectory()) {
			showDirectory(file);
			return;
		}
		String path = file.getAbsolutePath();
		item.isCheck = !item.isCheck;
		if (item.isCheck) {
			if (!mSelectedFiles.contains(path)) {
				mSelectedFiles.add(path);
			}
		} else {
			mSelectedFiles.remove(path);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ic_header_back) {
			onBackPressed();
		} else if (id == R.id.btn_done) {
			if (mSelectedFiles.size() > 0) {
				Intent data = new Intent();
				data.putStringArrayListExtra(FILES_KEY, mSelectedFiles);
				setResult(RESULT_OK, data);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		File parent = mCurrentDir != null ? mCurrentDir.getParentFile() : null;
		if (parent != null && !mCurrentDir.equals(mRootDir)) {
			showDirectory(parent);
		} else {
			super.onBackPressed();
		}
	}
}
