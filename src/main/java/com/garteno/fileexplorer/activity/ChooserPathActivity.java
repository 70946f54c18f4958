/*
 * Lets the user browse folders and store the chosen one as the "path_storage" preference, then
 * close. onCreate reads the IS_REMOVE_ROOTFOLDER extra, fills the spinner labels, picks a start
 * folder in initRootDir and, once storage permission is held, passes that folder through
 * listContents to a LoadFolder task. setCurrentDir takes a FileLister listing, refills listFolder
 * (the list the adapter shows) and updates the action bar. currentDir and previousOpenDirChild are
 * shared by navigation, the listing, the rename dialog and the saved instance state.
 */
package com.garteno.fileexplorer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garteno.fileexplorer.IArrowListener;
import com.garteno.fileexplorer.Pref;
import com.garteno.fileexplorer.R;
import com.garteno.fileexplorer.adapter.FolderAdapter;
import com.garteno.fileexplorer.base.LoadFolder;
import com.garteno.fileexplorer.helper.ActionItemOperationCallback;
import com.garteno.fileexplorer.model.FileItem;
import com.garteno.fileexplorer.model.FileLister;
import com.garteno.fileexplorer.util.Util;
import com.garteno.widget.quickaction.QuickAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooserPathActivity extends BaseFileListActivity implements
		IArrowListener {
	/**
	 * When true, picking spinner entry 0 does nothing and the listener returns false.
	 */
	private static final boolean IGNORE_FILE_SYSTEM = true; 
	private QuickAction quickActionPopup; 
	private ListView lvFile; 

	private FolderAdapter adapter; 

	private List<FileItem> listFolder; 

	/**
	 * Read from preferences; when set, moving up scrolls the list to the folder that was just
	 * left.
	 */
	private boolean focusOnParent; 
	public static final int MENU_SAVE = Menu.FIRST;

	protected Object mCurrentActionMode; 

	protected ActionItemOperationCallback<Void> listener;
	/**
	 * Set from the intent extra. When true, a folder named "sdcard" is the top level where back
	 * and up close the screen, and a missing saved path is created.
	 */
	private boolean mIs_remove_rootfolder;
	/**
	 * Downloads folder under external storage, used when no path_storage preference is stored.
	 */
	public static final String PATH_DEFAULT = new File(Environment
			.getExternalStorageDirectory().getPath(),
			Environment.DIRECTORY_DOWNLOADS).getPath();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The flag must be read before the spinner labels are chosen, because it selects which
		// string array is used.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null
				&& bundle.containsKey("IS_REMOVE_ROOTFOLDER")) {
			mIs_remove_rootfolder = bundle
					.getBoolean("IS_REMOVE_ROOTFOLDER");
		}

		if (mIs_remove_rootfolder) {
			initNameFileToGo(getResources()
					.getStringArray(R.array.goto_sdcard_folder_chooser_path));
		} else {
			initNameFileToGo(getResources()
					.getStringArray(R.array.goto_folder_chooser_path_without_file_system));

		}

		super.onCreate(savedInstanceState); 
		setContentView(R.layout.fe_choosed_path_layout);
		prepareActionBar();

		initRootDir(savedInstanceState);

		listFolder = new ArrayList<FileItem>();
		initView(); 
		focusOnParent = getPreferenceHelper().focusOnParent();

		// Without permission nothing is listed here; onRequestPermissionsResult lists currentDir
		// once access is granted.
		if (checkStoragePermission()) {
			listContents(currentDir); 
		} else {
			requestStoragePermission();
		}

		// Both callbacks are empty, so operations reporting through this listener cause no UI
		// change.
		listener = new ActionItemOperationCallback<Void>() {

			@Override
			public Void onSuccess() {
				return null;
			}

			@Override
			public void onFailure(Throwable e) {

			}
		};
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_menu_chooser, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home moves up one level, save stores currentDir and closes, and new folder opens the
		// name dialog.
		int id = item.getItemId(); 
		if (id == android.R.id.home) {
			gotoParentPath();
			return true;
		} else if (id == R.id.menu_save) {
			savePathFile(currentDir.getAbsolutePath());
			return true;
		} else if (id == R.id.menu_new_folder) {
			confirmCreateFolder();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as a string; initRootDir reads it back only when the path_storage preference
		// lookup gives null.
		outState.putSerializable("current-dir", currentDir.getAbsolutePath());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Util.hideSoftKeyboard(this);
	}

	@Override
	public void onBackPressed() {

		// Same top-level checks as gotoParentPath, except that the external storage path itself is
		// not treated as top here.
		if (mIs_remove_rootfolder) {
			if ("sdcard".equals(currentDir.getName())) {
				finish();
			} else
				gotoParentPath();
		} else {
			if (Util.isRoot(currentDir))
				finish();
			else
				gotoParentPath();
		}

	}

	/**
	 * Try to resolve a style attribute to its resource ID
	 * 
	 * @param attr
	 *            Style attribute to be resolved
	 * 
	 * @return Resource ID of requested attribute
	 */
	@SuppressWarnings("unused")
	private int getResIdFromAttribute(final int attr) {
		// A zero attribute returns 0 without a theme lookup; an attribute that does not resolve
		// leaves resourceId at TypedValue's default.
		if (attr == 0) {
			return 0;
		}
		final TypedValue typedvalueattr = new TypedValue();
		this.getTheme().resolveAttribute(attr, typedvalueattr, true);
		return typedvalueattr.resourceId;
	}

	/**
	 * A new popup is inflated on each detail click, so listeners never carry over from an earlier
	 * item.
	 */
	private void initPopup() {
		final RelativeLayout layoutPopup = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.fe_popup_folder_menu, null);
		quickActionPopup = new QuickAction(this, R.style.PopupAnimation,
				layoutPopup, layoutPopup);
	}

	private void prepareActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Spinner entries come from gotoPosition; setCurrentDir rewrites entry 0 and then notifies
		// this adapter.
		mSpinnerAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_dropdown_item, gotoPosition);
		actionBar.setListNavigationCallbacks(mSpinnerAdapter,
				getActionbarListener(actionBar));
	}

	private void confirmCreateFolder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.fe_q_confirm_create_folder));
		final EditText input = new EditText(this);
		input.setHint(getString(R.string.fe_q_input_folder_name));
		input.setSingleLine();
		builder.setView(input);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Editable name = input.getText();
						// The list is reloaded only when mkDir reports success; a failure closes
						// the dialog without any message.
						if (Util.mkDir(currentDir.getAbsolutePath(), name)) {
							listContents(currentDir);
						}
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
	}

	private ActionBar.OnNavigationListener getActionbarListener(
			final ActionBar bar) {
		return new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				// Uses the bar's selected index rather than itemPosition. Index 1 opens the
				// external storage root, and other indexes above 1 return true without moving.
				int position = bar.getSelectedNavigationIndex();
				if (IGNORE_FILE_SYSTEM && position == 0) {
					return false;
				} else if (position == 1) {
					// goto sdcard
					File sdcard = new File(Environment
							.getExternalStorageDirectory().getPath());
					listContents(sdcard);
				}
				return true;
			}
		};
	}

	private void listContents(File file, File childOfOldDir) {
		// A null folder, such as the parent of the file system root, closes the screen.
		if (file == null) {
			finish();
			return;
		}

		// Plain files and protected folders are ignored silently; the folder being left is
		// remembered so setCurrentDir can focus it.
		if (file.isDirectory() && !Util.isProtected(file)) {
			if (childOfOldDir != null) {
				previousOpenDirChild = new File(childOfOldDir.getAbsolutePath());
			} else
				previousOpenDirChild = null;
			new LoadFolder(this).execute(file);
		}
	}

	private void listContents(File file) {
		listContents(file, null);
	}

	/**
	 * call to refresh list
	 */

	public void refreshList() {
		listContents(currentDir);
	}

	private void savePathFile(String path) {
		// The path is stored and confirmed with a toast, and the screen then closes.
		Pref.setPrefFileExplorer(this, "path_storage", path);
		Toast.makeText(this, getString(R.string.fe_q_download_path),
				Toast.LENGTH_SHORT).show();
		finish();
		finish();
	}

	private void gotoParentPath() {

		// For example, with the flag set and currentDir /storage/x/sdcard/Music, up lists
		// /storage/x/sdcard with Music focused, and a further up closes the screen.
		if (mIs_remove_rootfolder) {
			if ("sdcard".equals(currentDir.getName()))
				finish();
			else
				listContents(currentDir.getParentFile(), currentDir);
		} else if (Util.isRoot(currentDir)) {

			finish();
		} else {
			// In default mode, the external storage path or any folder named "sdcard" counts as
			// the top.
			String sdPath = Environment.getExternalStorageDirectory().getPath();
			if (currentDir.getName().equals("sdcard")
					|| currentDir.getPath().equals(sdPath))
				finish();
			else
				listContents(currentDir.getParentFile(), currentDir);
		}
	}

	private void initRootDir(Bundle savedInstanceState) {
		// Falls back to PATH_DEFAULT, so the saved-instance branch below runs only when the
		// preference lookup yields null.
		String pathSave = Pref.getPrefFileExplorer(this, "path_storage",
				PATH_DEFAULT); 
		if (pathSave != null) {
			File pathExit = new File(pathSave);
			// With the flag set, the saved folder becomes currentDir whether or not it existed
			// before mkdirs.
			if (mIs_remove_rootfolder) {
				if (!(pathExit.exists() && pathExit.isDirectory()))
					pathExit.mkdirs();

				currentDir = pathExit;
				getIntent().removeExtra("com.garteno.fileexplorer.extra.FOLDER");
			} else {

				// In default mode, a saved path is used only if it is an existing directory;
				// otherwise the preference start folder is used.
				if (pathExit.exists() && pathExit.isDirectory()) {

					currentDir = pathExit;
					getIntent().removeExtra("com.garteno.fileexplorer.extra.FOLDER");
				} else
					currentDir = getPreferenceHelper().getStartDir();
			}
		} else {

			if (savedInstanceState == null
					|| savedInstanceState.getSerializable("current-dir") == null) {
				currentDir = getPreferenceHelper().getStartDir();
			} else {
				currentDir = new File(savedInstanceState
						.getSerializable("current-dir").toString());
			}
		}
	}

	private void initView() {
		// === Initialize the folder list view ===
		lvFile = (ListView) findViewById(R.id.listView);
		adapter = new FolderAdapter(this, listFolder, this);

		lvFile.setAdapter(adapter); // init custom adaptor
		lvFile.setTextFilterEnabled(true);
		lvFile.setOnItemClickListener(listViewClick());

	}

	private AdapterView.OnItemClickListener listViewClick() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks are ignored while the list is marked not clickable.
				if (!lvFile.isClickable())
					return;
				FileItem item = (FileItem) lvFile.getAdapter().getItem(position);

				select(item.getPath());

			}
		};
	}

	/**
	 * A protected folder shows an access-denied dialog naming it; any other entry is handed to
	 * listContents.
	 */
	private void select(File f) {

		if (Util.isProtected(f)) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.fe_q_access_denie))
					.setMessage(
							getString(R.string.fe_q_can_not_open_dir,
									f.getName())).show();
		} else {
			listContents(f);
		}
	}

	/**
	 * The dialog is prefilled with the current name, and OK renames the file or folder inside its
	 * own parent.
	 */
	private void doRename(final Activity mContext, final File file) {

		final EditText edtInput = new EditText(mContext);
		edtInput.setHint(mContext.getString(R.string.fe_q_new_name_hint));
		edtInput.setText(file.getName());
		edtInput.setSingleLine(true);

		if (mContext != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(mContext.getString(
					R.string.fe_q_rename_file_dialog_title, file.getName()));
			builder.setView(edtInput);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Util.hideSoftKeyboard(ChooserPathActivity.this);

							CharSequence newName = edtInput.getText();
							try {
								File parent = file.getParentFile();
								File dirNew = new File(parent, newName.toString());
								if (file.renameTo(dirNew)) {

									// If the renamed folder was the saved path, the preference is
									// updated to follow it; for example, a saved /sdcard/Download
									// renamed to Files becomes /sdcard/Files.
									if (file.getPath()
											.equals(Pref.getPrefFileExplorer(
													mContext, "path_storage",
													PATH_DEFAULT))
											) {
										Pref.setPrefFileExplorer(mContext,
												"path_storage",
												parent + "/"
														+ newName.toString());
									}

									Toast
											.makeText(
													mContext,
													mContext
															.getString(
																	R.string.fe_q_rename_toast_success,
																	file.getName(),
																	newName),
													Toast.LENGTH_SHORT).show();
									// The list is reloaded so the new name appears.
									refreshList();
								} else {

									if (mContext != null) {
										new AlertDialog.Builder(mContext)
												.setIcon(
														android.R.drawable.ic_dialog_alert)
												.setTitle(
														mContext.getString(R.string.fe_q_error))
												.setMessage(
														mContext.getString(
																R.string.fe_q_rename_msg_fail,
																file.getName()))
												.show();
									}
								}
							} catch (Exception e) {

								// An exception during the rename, such as a SecurityException from
								// renameTo, shows the same failure dialog as a false result.
								if (mContext != null) {
									new AlertDialog.Builder(mContext)
											.setIcon(
													android.R.drawable.ic_dialog_alert)
											.setTitle(
													mContext.getString(R.string.fe_q_error))
											.setMessage(
													mContext.getString(
															R.string.fe_q_rename_msg_fail,
															file.getName()))
											.show();
								}
							}
						}
					});

			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	private void doProperty(FileItem file, Context context) {

		// Each property line comes from Util.getFileProperties, and tapping any line closes the
		// dialog.
		new AlertDialog.Builder(context)
				.setTitle(
						context.getString(R.string.fe_q_properties_for,
								file.getName()))
				.setItems(Util.getFileProperties(file, context),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/*
	 * Show the contents of the given directory
	 */
	public synchronized void setCurrentDir(File newDir, FileLister lister) {
		// currentDir changes only here in the listing path, so until a load finishes it still
		// points at the previous folder.
		currentDir = newDir;
		List<FileItem> files = lister.getListFileChild();

		TextView empty = (TextView) findViewById(android.R.id.empty);
		if (empty != null) {
			empty.setText(R.string.fe_q_end_folder);
			// The empty message is shown only when the listing has zero children.
			empty.setVisibility(files.size() > 0 ? View.GONE : View.VISIBLE);
		}
		// The list instance the adapter holds is refilled in place, so notifyDataSetChanged is
		// enough to redraw.
		listFolder.clear();
		listFolder.addAll(files);

		adapter.notifyDataSetChanged();

		getSupportActionBar().setSelectedNavigationItem(0);
		if (Util.isRoot(currentDir)) {
			// Spinner entry 0 shows the file system label at root and otherwise the folder name,
			// for example "Download" for /sdcard/Download.
			gotoPosition[0] = getString(R.string.fe_q_filesystem);
		} else {
			gotoPosition[0] = currentDir.getName();
		}

		// The folder just left is found by indexOf on a FileItem built from its absolute path; if
		// it is not found, no selection call is made.
		if (previousOpenDirChild != null && focusOnParent) {// select last
			// folder open
			FileItem item = new FileItem(previousOpenDirChild.getAbsolutePath());
			int index = listFolder.indexOf(item);
			if (index >= 0)
				lvFile.setSelection(index);
		} else {
			lvFile.setSelection(0);
		}

		// Notified after gotoPosition[0] changes so the spinner shows the new label.
		mSpinnerAdapter.notifyDataSetChanged();
		ActionBar bar = getSupportActionBar();
		bar.setSelectedNavigationItem(0);
		bar.setSubtitle(getString(R.string.fe_q_item_count_subtitle,
				files.size()));
		// At the root, or at a folder with no parent, the up arrow is hidden and the file system
		// title is shown.
		if (Util.isRoot(currentDir) || currentDir.getParentFile() == null) {
			bar.setDisplayHomeAsUpEnabled(false);
			bar.setTitle(getString(R.string.fe_q_filesystem));
		} else {
			bar.setTitle(currentDir.getName());
			bar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onDetailFileFolderClick(View v, final FileItem item) {

		initPopup();
		quickActionPopup.show(v);

		// The listeners capture this item, so property and rename act on the entry whose detail
		// button was clicked.
		quickActionPopup.findViewByID(R.id.vg_property).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doProperty(item, ChooserPathActivity.this);
						quickActionPopup.dismiss();
					}
				});
		quickActionPopup.findViewByID(R.id.vg_rename).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doRename(ChooserPathActivity.this, item.getPath());
						quickActionPopup.dismiss();
					}
				});

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1 with a single granted permission lists currentDir on the UI thread;
		// any other result shows a toast and closes the screen.
		if (requestCode == 1) {
			if (permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listContents(currentDir);
					}
				});
			} else {
				showToastMessage(R.string.fe_q_alert_permission_granted); 
				finish(); 
			}
		} else {
			showToastMessage(R.string.fe_q_alert_permission_granted); 
			finish(); 
		}
	}
}
