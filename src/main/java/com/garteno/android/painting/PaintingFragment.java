/*
 * Hosts a PaintingWorld canvas, acts as its delegate, and moves its content between note files,
 * temporary PNG files and an in-memory bitmap cache. When the canvas reports that it is ready, a
 * note path passed in the arguments is opened in view mode; with no path the fragment goes
 * straight to edit mode. Picked photos and typed text are first placed on floating mover views
 * under a support action mode. Applying them saves a bitmap to a temp file, whose absolute path
 * becomes both the cache key and the shape model's bitmap reference, and then inserts the shape
 * into the canvas. Bitmaps are later looked up by that path, first in the cache and then by
 * decoding the file.
 */
package com.garteno.android.painting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.garteno.android.painting.imageview.EditTextMoverView;
import com.garteno.android.painting.imageview.ImageMoverView;
import com.garteno.android.painting.imageview.PaintingWorld;
import com.garteno.android.painting.model.BitmapShapeModel;
import com.garteno.android.painting.model.FileSaveValue;
import com.garteno.android.painting.model.MemoShapeModel;
import com.garteno.android.painting.utils.BitmapUtils;
import com.garteno.android.painting.utils.FileName;
import com.garteno.android.painting.utils.StorageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public class PaintingFragment extends Fragment implements PaintingWorld.PaintingWorldDelegate {
	/**
	 * Request code that startTakePhoto sends and onActivityResult checks before resolving the
	 * picked image.
	 */
	public static final int TAKE_PHOTO_REQUESR_CODE = 1;
	public static final String KEY_FILE_PATH = "path";

	private ActionMode actionMode;
	private boolean isEditMode;
	/**
	 * Mover border thickness in pixels, truncated from the dimension resource in onAttach; all
	 * mover sizing and screen-to-canvas offsets below depend on it.
	 */
	private int BORDER_WIDTH;

	private PaintingWorld paintingWorld;
	private PaintingFragmentDelegate delegate;
	private static final long TIME_FOR_DOUBLE_CLICK = 200;

	private ImageMoverView imageMoverView;
	private EditTextMoverView editTextMoverView;
	
	/**
	 * Absolute paths of the temp PNG files holding the two layers of an opened note; each path is
	 * also that bitmap's key in mMemoryCache.
	 */
	private String drawingBitmapKey;
	private String imageBitmapKey;
	private String virtualName;
	
	/**
	 * Cache sized in kilobytes: the limit is in KB and the sizeOf override reports KB.
	 */
	private LruCache<String, Bitmap> mMemoryCache; 

	/**
	 * Packs the path (null for a new note) and the virtual name into the arguments that
	 * onInitFinished and prepareOptionMenu read later.
	 */
	public static PaintingFragment createInstance(String path, String virtualName) { 
		PaintingFragment fragment = new PaintingFragment();
		Bundle b = new Bundle(); 
		b.putString(KEY_FILE_PATH, path); 
		b.putString("key_virtual_name", virtualName); 
		fragment.setArguments(b);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	/**
	 * Swaps the read-only preview for the editing container and rebuilds the options menu so that
	 * items can follow the new mode.
	 */
	public void setEdittingMode(boolean isEdit) {
		isEditMode = isEdit;
		if(getActivity() instanceof ActivityPainter) {
			getAct().imv_preview.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
			getAct().container.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		}
		getActivity().invalidateOptionsMenu();
	}
	public boolean isEditingMode() {
		return isEditMode;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof PaintingFragmentDelegate) {
			delegate = (PaintingFragmentDelegate) activity;
		}
		// Read here rather than in a field initializer because resources need an attached
		// activity.
		BORDER_WIDTH = (int) getResources().getDimension(R.dimen.mover_view_border_width);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.painting_fragment_layout, null, true);
		paintingWorld = (PaintingWorld) view.findViewById(R.id.paintingWorld);
		// Style 1 is a starting value; when a delegate is present its default paint and style
		// replace it through onSelectStyle.
		paintingWorld.setStyle(1);
		paintingWorld.setDelegate(this);
		if(delegate != null)
			onSelectStyle(delegate.getDefaultPaint(), delegate.getDefaultStyle());

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if(getActivity() instanceof ActivityPainter){
			paintingWorld.setPaintErase(((ActivityPainter)getActivity()).getDefaultErasePaint());
			paintingWorld.setPaintPen(((ActivityPainter)getActivity()).getDefaultPaint());
			paintingWorld.setPaintText(((ActivityPainter)getActivity()).getDefaultPaint());
			paintingWorld.setCurrentState(2);
		}

		// Example: a 64 MB heap gives maxMemory 65536 KB and a cache of 8192 KB; a 1000x800
		// ARGB_8888 bitmap (3,200,000 bytes) then counts as 3125 KB.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;

		// The cache is created here, so addBitmapToMemoryCache and getBitmapFromMemCache need
		// onViewCreated to have run.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return PaintingFragment.this.sizeOf(bitmap) / 1024;
			}
		};
	}

	@Override
	public void onInitFinished(int width, int height) {
		// Called back by the canvas once it has a size. A stored path opens that note in view
		// mode, no path starts a blank note in edit mode, and missing arguments leave the mode
		// unchanged.
		if(getArguments() != null) {
			String str = getArguments().getString(KEY_FILE_PATH);
			virtualName = getArguments().getString("key_virtual_name");
			if(str != null) {
				onOpen(str);
				setEdittingMode(false);
			} else {
				setEdittingMode(true);
			}
		} 
	}

	/**
	 * Set option menu
	 */
	public void prepareOptionMenu(Menu menu) {
		// While another application is active only Save is shown. Otherwise Delete and Save swap
		// with edit mode, Move and Search are disabled while editing, and Write Text is offered
		// only for a new note, meaning no path in the arguments.
		if(((ActivityPainter)getActivity()).isAnotherApplicationActive()){
			menu.findItem(R.id.mnu_Save).setVisible(true);
			menu.findItem(R.id.mnu_confirm_delete).setVisible(false);
			menu.findItem(R.id.mnu_move).setVisible(false);
			menu.findItem(R.id.mnu_search).setVisible(false);
			menu.findItem(R.id.mnu_logout).setVisible(false);
			menu.findItem(R.id.mnu_write_text).setVisible(false);
			menu.findItem(R.id.mnu_more).setVisible(false);
		} else {
			menu.findItem(R.id.mnu_confirm_delete).setVisible(!isEditMode);
			menu.findItem(R.id.mnu_Save).setVisible(isEditMode);
			menu.findItem(R.id.mnu_move).setEnabled(!isEditMode);
			menu.findItem(R.id.mnu_search).setEnabled(!isEditMode);
			if(getArguments() != null) {
				String $path = getArguments().getString(KEY_FILE_PATH);
				menu.findItem(R.id.mnu_write_text).setVisible($path == null);
			} else {
				menu.findItem(R.id.mnu_write_text).setVisible(false);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) { // if the result is not OK then return
			return;
		}
		// Path resolution runs off the UI thread; onSelectBitmapCompleted then posts the decode
		// and mover creation back to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(requestCode == TAKE_PHOTO_REQUESR_CODE && data != null){
					// Tries getRealPath first and falls back to getImagePath when it yields null
					// or empty; if both fail, nothing is inserted.
					String $realPathFile = StorageHelper.getRealPath(data.getData(), getActivity());
					if(TextUtils.isEmpty($realPathFile))
					{
						$realPathFile = StorageHelper.getImagePath(data.getData(), getActivity());
					}
					if(!TextUtils.isEmpty($realPathFile))
						onSelectBitmapCompleted($realPathFile);
				}
			}
		}).start();

	}

	/**
	 * The first bitmap stored under a key wins; later puts for a key that is already present are
	 * skipped.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		if(key == null) return null;
		return mMemoryCache.get(key);
	}

	/**
	 * get size of a bitmap (in bytes)
	 */
	protected int sizeOf(Bitmap data) {
		// Before API 12, getByteCount is unavailable, so the size is computed as row bytes times
		// height.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			return data.getRowBytes() * data.getHeight();
		} else {
			return data.getByteCount();
		}
	}

	public void doBack() {
		getActivity().finish();
		paintingWorld.releaseAllMemory();
	}

	private final class ActionModeCallback implements ActionMode.Callback {


		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.painter_context_menu, menu);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			int itemId = item.getItemId();
			if (itemId == R.id.menuCancel) {
				if(imageMoverView != null) {
					paintingWorld.removeMover(imageMoverView);
					imageMoverView = null;
				} else if(editTextMoverView != null) {
					paintingWorld.removeMover(editTextMoverView);
					editTextMoverView = null;
				}
			} else if (itemId == R.id.menuSave) {
				applyImage();
				applyText();
			}

			mode.finish();
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			actionMode = null;
			applyImage();
			applyText();
		}
	}

	/**
	 * Decodes the picked file bounded by the canvas size minus one border width and opens it in an
	 * image mover; OutOfMemoryError is caught both around posting and inside the UI runnable.
	 */
	public void onSelectBitmapCompleted(final String filePath) {
		try {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						int []size = paintingWorld.getBitmapWithSize();
						Bitmap  bm = BitmapUtils.getBitmap(filePath, size[0] - BORDER_WIDTH, size[1] - BORDER_WIDTH);
						File f = new File(filePath);
						if(f.exists() && bm != null) {
							onInsertImage(bm);
						} 
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			});
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	public void onOpen(String filePath)  {
		InputStream is = null;
		try {
			FileName fileName = new FileName(filePath);
			FileSaveValue save;
			// Only extensions beginning with "hbr" are parsed as saved notes; for other files only
			// the virtual name and the preview are set.
			if(fileName.extension().startsWith("hbr")) {
				is = new FileInputStream(filePath); 
				save = new FileSaveValue(is);
				// saveBitmap already caches a copy under each returned key, so the two puts that
				// follow find the keys present and are skipped.
				drawingBitmapKey = saveBitmap(save.getBmpBufferDrawing());
				imageBitmapKey = saveBitmap(save.getBmpBufferDrawingImage());
				addBitmapToMemoryCache(drawingBitmapKey, save.getBmpBufferDrawing());
				addBitmapToMemoryCache(imageBitmapKey, save.getBmpBufferDrawingImage());
				// An empty or absent stored name falls back to the file name, e.g. "/notes/a.hbr"
				// gives "a.hbr".
				if(save.getVirtualName() == null || save.getVirtualName().equals("") ) {
					virtualName = new File(filePath).getName();
				} else {
					virtualName = save.getVirtualName();
				}
				paintingWorld.onOpenNote(save);
			} else {
				virtualName = new File(filePath).getName();
			}
			if(getActivity() instanceof ActivityPainter){
				// The preview is read from a sibling file with the same name and a png extension,
				// written separately from the note itself.
				Bitmap bm = BitmapFactory.decodeFile(fileName.changeExtension("png"));
				((ActivityPainter)getActivity()).imv_preview.setImageBitmap(bm);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the canvas image as PNG to the given path, creating the file if needed; a null or
	 * empty path does nothing, and a null image is only logged.
	 */
	public void onExportImage(String path) {
		if(path == null || path.equals("")) return;  
		Bitmap bm = paintingWorld.getImage();
		File f = new File(path);
		if(bm != null) {
			try {
				if(!f.exists()) f.createNewFile(); 
				FileOutputStream fos = new FileOutputStream(f);
				try {
					bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.v("Error Saving Bitmap");
		}
	}

	public String getName() {
		return paintingWorld.getFistText();
	}

	public boolean needSave() {
		return paintingWorld.needSave();
	}

	public void onOpenChooser(View v) {
	}

	public void onOpenPenSelector(View v) {
		paintingWorld.setCurrentState(2);
	}

	public void onOpenImageSelector(View v) {
		paintingWorld.setCurrentState(4);
		startTakePhoto();
	}

	public void onOpenMemoSelector(View v) {
		paintingWorld.setCurrentState(1);
	}

	public void onOpenErase(View v) {
		paintingWorld.setCurrentState(3);
	}

	public void onOpenSave(View v) {
	}

	/**
	 * Keeps the current state across undo so the active tool stays selected after the undo.
	 */
	public void onUndo(View v) {
		int currentState = paintingWorld.getCurrentState();
		paintingWorld.undo();
		paintingWorld.setCurrentState(currentState);
	}

	/**
	 * Open the system image picker
	 */
	public void startTakePhoto() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, TAKE_PHOTO_REQUESR_CODE);
	}

	/**
	 * Styles 1 and 2 set the pen paint, plainly or through setPaintPenAlpha, and style 3 sets the
	 * eraser; any other value only records the style.
	 */
	public void onSelectStyle(Paint backgroundPaint, int style) {
		switch(style){
		case 1:
			paintingWorld.setCurrentState(2);
			paintingWorld.setPaintPen(backgroundPaint);
			break;
		case 2:
			paintingWorld.setCurrentState(2);
			paintingWorld.setPaintPenAlpha(backgroundPaint);
			break;
		case 3:
			paintingWorld.setCurrentState(3);
			onSelectedEraseStyle(backgroundPaint);
			break;

		}
		paintingWorld.setStyle(style);
	}

	public void onSelectedEraseStyle(Paint backgroundPaint) {
		paintingWorld.setPaintErase(backgroundPaint);
	}

	public void onSelectTextStyle(Paint primaryPaint) {
		paintingWorld.setPaintText(primaryPaint);
	}

	public void onClearAll() {
		// Clearing the key makes hasBackground report false afterwards.
		imageBitmapKey = null;
		paintingWorld.clearAll();
	}
	
	private void customizeActionModeCloseButton() {
	}
	/**
	 * Starts the action mode only once; ActionModeCallback.onDestroyActionMode clears the field so
	 * the next mover can start a new one.
	 */
	private void initActionMode() {
		if (actionMode == null) {
			actionMode = getAct().startSupportActionMode(new ActionModeCallback());
		}
		customizeActionModeCloseButton();
	}
	
	/**
	 * Returns null for a null bitmap. Otherwise a full copy is cached under the new temp file's
	 * absolute path, the original is written there as PNG, and that path is returned as the key.
	 */
	private String saveBitmap(Bitmap bitmap) throws IOException {
		if(bitmap == null) return null;
		File fileImage = StorageHelper.getUniqueFileInTemp(getActivity());
		String key = fileImage.getAbsolutePath();
		Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), null, true);
		addBitmapToMemoryCache(key, bm);
		FileOutputStream fos = new FileOutputStream(fileImage);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
		return key;
	}

	/**
	 * Returns true after inserting the pending image. With no image mover, or after any exception,
	 * it calls backState and returns false.
	 */
	private boolean applyImage() {
		try {
			if (imageMoverView != null) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageMoverView.getLayoutParams();
				Bitmap bm = imageMoverView.getImageBitMap();
				BitmapShapeModel model = new BitmapShapeModel();
				try {
					model.bitmap = saveBitmap(bm);
				} catch (IOException e) {
					// Not saved: the mover is dropped as Cancel drops it, and no shape without a key is inserted.
					paintingWorld.removeMover(imageMoverView);
					imageMoverView = null;
					if(actionMode != null)
						actionMode.finish();
					throw e;
				}
				// Converts the mover's top-left corner to canvas coordinates, stepping past the
				// left border and the top border plus the rotation handle strip that onInsertImage
				// added to the mover's size.
				PointF point = paintingWorld.coordinateScreenToGraphics(params.leftMargin + BORDER_WIDTH,
						params.topMargin + BORDER_WIDTH + imageMoverView.getRotationPartHeight());
				
				model.x = point.x;
				model.y = point.y;
				model.width = bm.getWidth();
				model.height = bm.getHeight();
				// Passes the saved key inside the model so the canvas can reload this bitmap later
				// through getBitmap.
				paintingWorld.onInsertBitmap(bm, model, true);
				paintingWorld.removeMover(imageMoverView);
				imageMoverView = null;
				if(actionMode != null)
					actionMode.finish();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		paintingWorld.backState();
		return false;
	}

	/**
	 * Empty text inserts nothing, yet the mover is still removed and the action mode finished; a
	 * failed save also skips insertion. With no text mover it calls backState and returns false.
	 */
	private boolean applyText() {
		if (editTextMoverView != null) {
			MemoShapeModel model = (MemoShapeModel) editTextMoverView.getTag();
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editTextMoverView.getLayoutParams();
			String text = editTextMoverView.getString();
			if(text != null && !"".equals(text)) {
				Bitmap bm = editTextMoverView.getImageBitMap();
				String key = null;
				try {
					key = saveBitmap(bm);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (key != null) {
					model.bitmap = key;
					// The vertical offset of three border widths undoes addMoverEditText's
					// topMargin offset. Example with BORDER_WIDTH 4 and a screen point (100, 50):
					// margins 96 and 38 convert back from (100, 50).
					PointF point = paintingWorld.coordinateScreenToGraphics(params.leftMargin + BORDER_WIDTH,
							params.topMargin + (BORDER_WIDTH << 1) + BORDER_WIDTH);
					model.x = (int)point.x ;
					model.y = (int)point.y ;
					model.text = text;
					model.width = bm.getWidth();
					// The stored height is five pixels taller than the captured bitmap.
					model.height = bm.getHeight() + 5;
					paintingWorld.onInsertBitmap(bm, model, true);
				}
			} 
			
			paintingWorld.removeMover(editTextMoverView);
			editTextMoverView = null;
			if(actionMode != null)
				actionMode.finish();
			return true;
		}
		paintingWorld.backState();
		return false;
	}

	private void onInsertImage(Bitmap bm) {
		// Switches the canvas into a distinct state while the picked image floats in its mover,
		// and starts the action mode that applies or cancels it.
		paintingWorld.setCurrentState(6);
		initActionMode();
		imageMoverView = new ImageMoverView(getActivity(), bm);
		// The mover is the bitmap plus a border on each side plus the rotation handle strip in
		// height; e.g. a 300x200 bitmap with BORDER_WIDTH 4 gives 308 by 208 plus the strip.
		FrameLayout.LayoutParams fillParent = new FrameLayout.LayoutParams(bm.getWidth() + (BORDER_WIDTH << 1), bm.getHeight() + (BORDER_WIDTH << 1) + imageMoverView.getRotationPartHeight());
		fillParent.gravity = Gravity.NO_GRAVITY;
		imageMoverView.setLayoutParams(fillParent);
		paintingWorld.addMover(imageMoverView);


	}

	private void addMoverEditText(MemoShapeModel model) {
		editTextMoverView = new EditTextMoverView(getActivity());
		editTextMoverView.setTag(model);
		editTextMoverView.getEditText().setTextColor(model.color);
		editTextMoverView.getEditText().setTextSize(model.textSize);
		if(model.text != null) {
			editTextMoverView.getEditText().setText(model.text);
		}
		// A new memo takes its size from the EditText's measured size; an existing memo keeps its
		// stored width and height.
		Point size = model.text == null ? editTextMoverView.getEditTextSize() : new Point(model.width, model.height);
		FrameLayout.LayoutParams fillParent = new FrameLayout.LayoutParams(size.x + (BORDER_WIDTH << 1), size.y + (BORDER_WIDTH << 2));
		fillParent.gravity = Gravity.NO_GRAVITY;
		PointF point = paintingWorld.coordinateGraphicsToScreen(model.x,  model.y);
		// Places the mover so its content starts at the memo's screen point, shifted left by one
		// border and up by three.
		fillParent.leftMargin = (int)point.x - BORDER_WIDTH;
		fillParent.topMargin = (int)point.y - (BORDER_WIDTH << 1) - BORDER_WIDTH;
		editTextMoverView.setLayoutParams(fillParent);
		editTextMoverView.setOnTouchListener(new MoveViewListener());
		paintingWorld.addMover(editTextMoverView);

	}

	@Override
	public void onSizeChanged(int newWidth, int newHeight) {
		// Only one mover is repositioned, and an image mover takes precedence over a text mover.
		if(imageMoverView != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageMoverView.getLayoutParams();
			PointF point = paintingWorld.convertPointOnSizeChange(params.leftMargin, params.topMargin);
			params.leftMargin = (int)point.x;
			params.topMargin = (int)point.y;
			imageMoverView.setLayoutParams(params);
		} else if(editTextMoverView != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editTextMoverView.getLayoutParams();
			PointF point = paintingWorld.convertPointOnSizeChange(params.leftMargin, params.topMargin);
			params.leftMargin = (int)point.x;
			params.topMargin = (int)point.y;
			editTextMoverView.setLayoutParams(params);
		}

	}

	@Override
	public void insertNewText(MemoShapeModel model) {
		// Ignored while a text mover is already open, so only one text edit can be pending.
		if (editTextMoverView == null) {
			paintingWorld.setCurrentState(5);
			initActionMode();
			addMoverEditText(model);
		}
	}

	@Override
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = getBitmapFromMemCache(key);
		if(bitmap == null) {
			bitmap = BitmapFactory.decodeFile(key);
		}
		return bitmap;
	}

	@Override
	public void insertExistText(final MemoShapeModel memo) {
		final EditText editText = new EditText(getActivity());
		editText.setDrawingCacheEnabled(true);
		editText.setTextSize(memo.textSize);
		editText.setBackgroundDrawable(null);
		editText.setTextColor(memo.color);
		editText.setText(memo.text);
		editText.setPadding(0, 0, 0, 0);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(memo.width, memo.height);
		PointF point = paintingWorld.coordinateGraphicsToScreen(memo.x, memo.y);
		params.leftMargin = (int)point.x;
		params.rightMargin = (int)point.y;
		editText.setLayoutParams(params);
		paintingWorld.addView(editText);
		paintingWorld.postDelayed(new Runnable() {
			public void run() {
				Bitmap bm = editText.getDrawingCache();
				if(bm != null) {
					try {
						memo.bitmap = saveBitmap(bm);
						paintingWorld.onInsertBitmap(bm, memo, false);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				paintingWorld.removeView(editText);

			}
		}, 100);
	}

	/**
	 * Returns the drawing layer background
	 */
	@Override
	public Bitmap getDrawingBackground() {
		// Both layer getters go through getBitmap, which already decodes the file on a cache miss;
		// a null key yields null.
		Bitmap bm = getBitmap(drawingBitmapKey);
		if(bm == null) {
			bm = BitmapFactory.decodeFile(drawingBitmapKey);
		}
		return bm;
	}

	@Override
	public Bitmap getImagesBackground() {
		Bitmap bm = getBitmap(imageBitmapKey);
		if(bm == null) {
			bm = BitmapFactory.decodeFile(imageBitmapKey);
		}
		return bm;
	}

	@Override
	public boolean hasBackground() {
		// True only while an opened note's image layer key is set.
		return imageBitmapKey != null;
	}

	/**
	 * Save 2 layer witch add or edit text or image before.
	 */
	public void applyItem() {
		// Applies image before text; when only one kind of mover is pending, the other call just
		// runs paintingWorld.backState().
		applyImage();
		applyText();
	}
	public interface PaintingFragmentDelegate{
		public int getDefaultStyle();
		public Paint getDefaultPaint();
	}

	public boolean isActionModeOpenning() {
		return actionMode != null;
	}

	public PaintingFragmentDelegate getDelegate() {
		return delegate;
	}
	private ActivityPainter getAct() {
		return ((ActivityPainter)getActivity());
	}

	public void setDelegate(PaintingFragmentDelegate delegate) {
		this.delegate = delegate;
	}
	
	// Drags the mover view; a double tap applies the pending text
	class MoveViewListener implements View.OnTouchListener{
		/**
		 * Raw screen coordinates of the previous event and the time of the last down, used for
		 * dragging and double-tap detection.
		 */
		private int lastX, lastY;
		private long lastTime;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				lastX = (int)event.getRawX();
				lastY = (int) event.getRawY();
				long currentTime = System.currentTimeMillis();
				// Two downs within 200 ms call applyText. With no text mover present, applyText
				// only calls paintingWorld.backState().
				if(currentTime - lastTime < TIME_FOR_DOUBLE_CLICK)
					applyText();
				lastTime = currentTime;
				break;

			case MotionEvent.ACTION_MOVE:
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
				// Moves the view by the raw-coordinate delta since the last event; e.g. last (200,
				// 300) and now (210, 295) shift the margins by +10 and -5.
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				int left = layoutParams.leftMargin + dx;
				int top = layoutParams.topMargin + dy;

				layoutParams.leftMargin = left;
				layoutParams.topMargin = top;

				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();

				v.setLayoutParams(layoutParams);
				break;
			}
			// Always consumes the event, so the mover receives the rest of the gesture.
			return true;
		}
	}

}
