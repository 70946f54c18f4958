/*
 * A list row view that shows one folder or file item (icon, title, size, time, share marker,
 * history badge, transfer state) and passes taps to an ICellListener. setFileItemData is the entry
 * point: it stores the item in mCurrentBaseItem, which doUpdateUI, isChecked, setChecked and the
 * status tap read later, so they only act on a bound item. For a file with no cached thumbnail,
 * the cell hands itself to the ImageDownloader. getBitmapData fetches a thumbnail over HTTP,
 * caches it with FileThumbManager and falls back to an extension icon. The resize helpers run
 * through the hosting Activity's UI thread, so the context must be an Activity.
 */
package dalnetia.v2.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dalnetia.v2.controller.ExtMapping;
import dalnetia.v2.controller.FileFolderManager;
import dalnetia.v2.controller.FileThumbManager;
import dalnetia.v2.controller.IImageCell;
import dalnetia.v2.controller.ImageDownloader;
import dalnetia.v2.http.HTTPController;
import dalnetia.v2.http.RequestBuilder;
import dalnetia.v2.log.Log;
import dalnetia.v2.model.BaseItem;
import dalnetia.v2.model.FileItemModel;
import dalnetia.v2.model.FolderItemModel;
import dalnetia.v2.pref.Prefs;
import com.garteno.android.painting.GraphicsUtil;
import dalnetia.v2.util.HTTPUtils;
import dalnetia.v2.xmlparser.XMLParserFactory;
import dalnetia.v2.xmlparser.XMLThumbnailParser;

import com.garteno.font_awesome.AwesomeTextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import webdisk.globalgroupware.com.vn.hp.R;

public class SubFolderFileCell extends RelativeLayout 
					implements IImageCell, View.OnClickListener, Checkable{
	
	public ProgressBar progressBar;
	public ImageView imvIcon;
	public TextView tvTitle;
	public ImageView imvCheckBox;
	public ProgressBar progressBarDownloadUpload;
	public TextView tvWaitingDownloadUpload;

	public AwesomeTextView tvSubArrow;
	public AwesomeTextView tvSubDelete;
	private BaseItem mCurrentBaseItem;
	private Context mContext;
	private ICellListener listener;

	public ImageView imvShare;
	public TextView tvSizeFile;
	public TextView tvCreateTimeFile;

	public TextView mTvStatus; 
	
	/**
	 * Read by setFileItemData to decide whether the checkbox is shown. A change takes effect only
	 * at the next bind.
	 */
	private boolean bEditMode;
	private RelativeLayout mainLayout;

	public void setEditMode( boolean bMode ) {
		bEditMode = bMode;
	}

	public boolean isEditMode() {
		return bEditMode;
	}
	
	/**
	 * The context is later cast to Activity by getActivity, so a non-Activity context makes the
	 * resize helpers throw ClassCastException.
	 */
	public SubFolderFileCell(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater lf = (LayoutInflater) super.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true makes the layout's views children of this cell, so the
		// findViewById lookups below resolve against it.
		lf.inflate(R.layout.sub_folder_file_item_cell, this, true);
		imvIcon = (ImageView) findViewById(R.id.imv_icon);

		tvSubArrow = (AwesomeTextView) findViewById(R.id.tv_sub_arrow);
		tvSubDelete = (AwesomeTextView) findViewById(R.id.tv_sub_delete);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		mTvStatus = (TextView) findViewById(R.id.tv_status_revert);

		tvSizeFile = (TextView) findViewById(R.id.tv_file_size);
		tvCreateTimeFile = (TextView) findViewById(R.id.tv_file_create_time);
		
		progressBar = (ProgressBar) findViewById(R.id.processBar);
		imvCheckBox = (ImageView) findViewById(R.id.imv_checkbox);
		
		progressBarDownloadUpload = (ProgressBar) findViewById(R.id.progressBarDownloading);
		tvWaitingDownloadUpload = (TextView) findViewById(R.id.tv_waiting_download);
		
		imvShare = (ImageView)findViewById(R.id.image_view_share);

		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

		// The arrow, delete, checkbox and status views all report to onClick, which tells them
		// apart by identity.
		tvSubArrow.setOnClickListener(this);
		tvSubDelete.setOnClickListener(this);
		imvCheckBox.setOnClickListener(this);

		mTvStatus.setOnClickListener( this );

		setEditMode( false );

		// Until a bind, isChecked returns false and setChecked does nothing.
		mCurrentBaseItem = null;
	}
	
	/**
	 * Toggles the item's flag only while the checkbox is VISIBLE. A box hidden by an action or
	 * permission check, or by view mode, leaves the flag unchanged.
	 */
	public void doCheckedBoxEvent( BaseItem baseItem ) {
		if ( imvCheckBox.getVisibility() == VISIBLE ) {
			baseItem.isChecked = !baseItem.isChecked;
			if (baseItem.isChecked) {
				imvCheckBox.setImageResource(R.drawable.main_chech_box);
			} else {
				imvCheckBox.setImageResource(R.drawable.main_un_chech_box);
			}
		}
	}

	/**
	 * Binds in a fixed order: share marker, notification icon, checkbox, click tags, then a folder
	 * or file branch. iCurrentAction picks which permission check enables the checkbox (5
	 * download, 3 delete, 7 copy, 8 move; 2 and 11 always). fullpath is the parent path used to
	 * build a file's missing fullPath.
	 */
	public void setFileItemData( BaseItem baseItem, ImageDownloader imageDownloader, 
			ICellListener listener, int iCurrentAction, String fullpath ) {

		boolean isFolder = (baseItem instanceof FolderItemModel);
		if (isFolder) {
			FolderItemModel folderItemModel = (FolderItemModel)baseItem;
			// Only folders with mShare exactly 1 show the share icon; files never do.
			if (folderItemModel.mShare == 1) {
				imvShare.setVisibility(VISIBLE);
			} else {
				imvShare.setVisibility(GONE);
			}
		} else {
			imvShare.setVisibility(GONE);
		}

		if ( baseItem.isNotification() ) {
			Resources res = getContext().getResources();
			Drawable mNotificationIcon = res.getDrawable( R.drawable.ic_notification );
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, mNotificationIcon, null);
			tvTitle.setCompoundDrawablePadding( 5 );
		} else {
			// Clears a trailing icon left over if this cell showed a notification item before.
			tvTitle.setCompoundDrawables(null, null, null, null);
		}

		this.listener = listener;
		if( isEditMode() ) {
			imvCheckBox.setVisibility(VISIBLE);
			if( baseItem.isChecked ) {
				imvCheckBox.setImageResource(R.drawable.main_chech_box);
			}
			else {
				imvCheckBox.setImageResource(R.drawable.main_un_chech_box);
			}
			// Download selection applies only to files that pass BaseItem.canDownload.
			if( iCurrentAction == 5 && BaseItem.canDownload( baseItem ) 	&& (baseItem instanceof FileItemModel)) {
				
				Log.e(this.getClass().getName() + " fullPath :: " + baseItem.fullPath);
								
				// Strips one leading ".../". For example ".../Docs/A" becomes "Docs/A", and a file
				// named "r.pdf" with no fullPath then gets "Docs/A/r.pdf".
				if( fullpath.startsWith(".../") ) {
					fullpath = fullpath.replaceFirst(".../", "");
				}
				
				if( TextUtils.isEmpty(baseItem.fullPath) ) {
					baseItem.fullPath = fullpath + "/" + baseItem.mName;
				}
				
				if( baseItem.fullPath != null && !baseItem.fullPath.equals("") ) {
					// mSize must parse as a long for the size comparison below.
					FileFolderManager.getInstance( super.getContext() ).setDefault();
					// Already downloaded with the same size: nothing to select
					if( FileFolderManager.getInstance( super.getContext() ).isExist( baseItem.fullPath ) && 
							FileFolderManager.getInstance( super.getContext() ).getSizeFile( baseItem.fullPath ) == Long.parseLong(baseItem.mSize) ) {
						// INVISIBLE rather than GONE keeps the box's space, so titles stay aligned
						// with selectable rows.
						imvCheckBox.setVisibility( INVISIBLE );
					}
					else {
						imvCheckBox.setEnabled( true );
					}	
				}
				else {
					imvCheckBox.setEnabled( true );
				}
			}
			else if( iCurrentAction == 3 && BaseItem.canDelete(baseItem) ) {
				imvCheckBox.setEnabled(true);
			}			
			else if( iCurrentAction == 7 && BaseItem.canCopy(baseItem) ) {
				imvCheckBox.setEnabled(true);
			}			
			else if( iCurrentAction == 8 && BaseItem.canMove(baseItem) ) {
				imvCheckBox.setEnabled(true);
			}			
			else if(  iCurrentAction == 2 ) {
				imvCheckBox.setEnabled( true );
			} 
			else if( iCurrentAction == 11 ) {
				imvCheckBox.setEnabled( true );
			} 
			else {
				// Any other action, or a failed permission check, hides the box but keeps its
				// space. Outside edit mode it is GONE instead.
				imvCheckBox.setVisibility( INVISIBLE );
			}
		}
		else {
			imvCheckBox.setVisibility( GONE );
		}

		tvTitle.setTextColor( -16444841 );

		// Each tag carries the item, so onClick and doCheckedBoxEvent read the item from the
		// tapped view.
		tvSubArrow.setTag( baseItem );
		tvSubDelete.setTag( baseItem );
		imvCheckBox.setTag( baseItem );
		
		Bitmap bitmap = null;
		// Folders never fetch a thumbnail or show the history badge; transfer views are hidden
		// directly rather than through doUpdateUI.
		if( isFolder ) {
			tvSubArrow.setVisibility( VISIBLE );	
			mTvStatus.setVisibility( GONE );

			tvSubDelete.setVisibility( GONE );
			
			FolderItemModel folderModel = (FolderItemModel)baseItem;
			this.mCurrentBaseItem = baseItem;
			
			// An unmatched folder type sets no icon, so the ImageView keeps whatever image it last
			// had.
			String strFolderType = folderModel.checkFolderType();
			if (strFolderType.equals("CLOUD")) {
				imvIcon.setImageResource(R.drawable.main_folder_cloud);
			} else if (strFolderType.equals("MY")) {
				imvIcon.setImageResource(R.drawable.main_folder_my);
			} else if (strFolderType.equals("COMPANY")) {
				imvIcon.setImageResource(R.drawable.main_folder_company);
			} else if (strFolderType.equals("PUBLIC")) {
				imvIcon.setImageResource(R.drawable.main_folder_shared);
			} else if (strFolderType.equals("TRASH")) {
				imvIcon.setImageResource(R.drawable.main_folder_trash);
			} 
			
			doResizeImageViewWithIconResource( imvIcon );
			
			tvTitle.setText( folderModel.mName );
			tvSizeFile.setText( dalnetia.v2.util.TextUtils.getKBFromByte(baseItem.mSize) );
			
			String strTime = folderModel.mTime;
			tvCreateTimeFile.setText( dalnetia.v2.util.TextUtils.getTimeOfString(strTime) );

			progressBar.setVisibility(GONE);			
			progressBarDownloadUpload.setVisibility(GONE);
			tvWaitingDownloadUpload.setVisibility(GONE);

			tvCreateTimeFile.setVisibility(VISIBLE);
			tvSizeFile.setVisibility(VISIBLE);
			
		} else {

			FileItemModel fileModel = (FileItemModel)baseItem;

			this.mCurrentBaseItem = baseItem;
			
			FileThumbManager fileThumbManager = FileThumbManager
							.getInstance( super.getContext() );
			
			// Uses the cached thumbnail only when the cache file is non-empty and decodes. An
			// empty file or a null read falls back to the extension icon in the 50x35 dp frame.
			if (fileThumbManager.isExist( mCurrentBaseItem.mKey)) {
				
				if( fileThumbManager.getSizeFile( mCurrentBaseItem.mKey ) > 0 ) {
					bitmap = fileThumbManager.readFile( mCurrentBaseItem.mKey );
				}
				
				if(bitmap == null) {
					doResizeImageViewWithIconResource( imvIcon );
					imvIcon.setImageResource( ExtMapping.getResourceExt(mCurrentBaseItem.mName) );
				}
				else {
					doResizeImageViewWithBitmapServer( imvIcon );
					imvIcon.setImageBitmap(bitmap);
				}
				
				progressBar.setVisibility(GONE);

			} else {

				// With no cache entry, the spinner stays visible while the downloader works on
				// this cell.
				doResizeImageViewWithIconResource( imvIcon );
				
				progressBar.setVisibility(VISIBLE);
				imageDownloader.download(mCurrentBaseItem, this);
			}
			
			// A missing or non-numeric mHistory leaves count at 0, so the badge is hidden. For
			// example "150" shows "99" with a superscript "+" at 12sp, and "7" shows "7" at 13sp.
			int count = 0;
			try {				
				if( !TextUtils.isEmpty(fileModel.mHistory)) {
					count = Integer.parseInt(fileModel.mHistory);
				}
			} catch ( Exception e) {
				e.printStackTrace();
			}
			
						
			if( count > 99 ) {
				mTvStatus.setVisibility( View.VISIBLE );
				mTvStatus.setTextSize( TypedValue.COMPLEX_UNIT_SP, 12 );
				mTvStatus.setText( Html.fromHtml( "99<sup>+</sup>" ) );
			} else if( count > 0 ) {
				mTvStatus.setVisibility( View.VISIBLE );
				mTvStatus.setTextSize( TypedValue.COMPLEX_UNIT_SP, 13 );
				mTvStatus.setText( fileModel.mHistory );
			} else {
				mTvStatus.setVisibility( View.GONE );
			}
			
			tvTitle.setText( fileModel.mName );
			
			tvSizeFile.setText( dalnetia.v2.util.TextUtils.getKBFromByte(baseItem.mSize) );		
			String strTime = fileModel.mTime;		
			tvCreateTimeFile.setText( dalnetia.v2.util.TextUtils.getTimeOfString(strTime) );
			
			// Files finish with doUpdateUI, which may hide the size and time again while a
			// transfer is active or waiting.
			doUpdateUI();
		}
	}

	@Override
	public ImageView getImageView() {
		return imvIcon;
	}

	@Override
	public ProgressBar getLoadingView() {
		return progressBar;
	}
	
	/**
	 * Sets the transfer bar directly; it is visible only while doUpdateUI is in the
	 * active-transfer state.
	 */
	public void setProgressDownloadUpload (int data) {
		progressBarDownloadUpload.setProgress( data );
	}

	/**
	 * Chooses one of three states in priority order: an active download or upload, then a waiting
	 * one, then idle. An item both transferring and waiting shows as active. In the waiting state,
	 * the download text wins when both waiting flags are set.
	 */
	public void doUpdateUI() {
	
		if ( mCurrentBaseItem.mDownloadToSDCard || mCurrentBaseItem.mUploadToSDCard ) {
			tvSubArrow.setVisibility( INVISIBLE );
			tvSubDelete.setVisibility( VISIBLE );

			progressBarDownloadUpload.setVisibility(VISIBLE);
			tvWaitingDownloadUpload.setVisibility(GONE);

			tvCreateTimeFile.setVisibility(GONE);
			tvSizeFile.setVisibility(GONE);
			
		} else if (mCurrentBaseItem.mWaitingDownloadToSDCard || mCurrentBaseItem.mWaitingUploadToSDCard) {
			
			tvSubArrow.setVisibility( INVISIBLE );
			tvSubDelete.setVisibility( VISIBLE );

			progressBarDownloadUpload.setVisibility(GONE);
			tvWaitingDownloadUpload.setVisibility(VISIBLE);

			tvCreateTimeFile.setVisibility(GONE);
			tvSizeFile.setVisibility(GONE);
			
			if( mCurrentBaseItem.mWaitingDownloadToSDCard ) {
				tvWaitingDownloadUpload.setText( super.getContext().getString( R.string.download_waiting ) );
			} else {
				tvWaitingDownloadUpload.setText( super.getContext().getString( R.string.upload_waiting ) );
			}
			
		} else {
			tvSubArrow.setVisibility( VISIBLE );
			tvSubDelete.setVisibility( GONE );
			
			progressBarDownloadUpload.setVisibility(GONE);
			tvWaitingDownloadUpload.setVisibility(GONE);
			
			tvCreateTimeFile.setVisibility(VISIBLE);
			tvSizeFile.setVisibility(VISIBLE);
			
		}		
	}

	/**
	 * Returns a bitmap for the given cell's item. It uses the FileThumbManager cache if present.
	 * Otherwise, unless mIsDownloading is already set, it posts a thumbnail request to the domain
	 * stored under "cloudisk_domain", parses the XML reply, stores the bytes and reads them back.
	 * It falls back to the extension icon, and sizes the target ImageView to match the result.
	 */
	@Override
	public Bitmap getBitmapData(IImageCell view, Object data) {

		BaseItem baseItem = (BaseItem) data;
		Bitmap bitmap = null;
		if (baseItem != null) {

			// Items without a key skip both the cache and the network and go straight to the
			// extension icon.
			if (baseItem.mKey != null && !baseItem.mKey.equals("")) {
				FileThumbManager fileThumbManager = FileThumbManager
						.getInstance( super.getContext() );
				if (fileThumbManager.isExist( baseItem.mKey)) {
					
					if( fileThumbManager.getSizeFile( baseItem.mKey ) > 0 ) {
						bitmap = fileThumbManager.readFile( baseItem.mKey );
					}
				}
				else {
					// mIsDownloading is set only after the store and read succeed. A failed
					// request leaves it false, so a later call tries again.
					if(!baseItem.mIsDownloading){
						try {
							byte[] buff = RequestBuilder.createPostThumnail( baseItem.mKey ).getBytes();

							String strURL = RequestBuilder.getURL( Prefs.getPreferren( super.getContext(), "cloudisk_domain" ) );
							InputStream inputStream = HTTPController.getInstance().requestDirectly( strURL, buff);

							String strResponse;
							try {
								strResponse = HTTPUtils.stringFromInputStream( inputStream );
								Log.v( strResponse );
							} finally {
								// The response stream is closed even when reading it fails.
								try {
									inputStream.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							XMLThumbnailParser iParser = new XMLThumbnailParser();
							new XMLParserFactory().parserXML( strResponse, iParser );
							// Whatever thumbnail bytes the parser collected are written to the
							// cache under the item's key. The bitmap returned is the one decoded
							// back from that file.
							ByteArrayInputStream byteInputStream = new ByteArrayInputStream(iParser.getThumdata());

							fileThumbManager.storeFile( baseItem.mKey, byteInputStream);
							bitmap = fileThumbManager.readFile( baseItem.mKey);

							baseItem.mIsDownloading = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}					
				}
			}
		}
		
		// The extension icon is decoded here rather than set as a resource, because the caller
		// expects a Bitmap.
		if (bitmap == null) {
			doResizeImageViewWithIconResource( view.getImageView() );
			bitmap = BitmapFactory.decodeResource(getResources(), ExtMapping.getResourceExt( baseItem.mName));
		} else {
			doResizeImageViewWithBitmapServer( view.getImageView() );
		}
		
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		// The arrow and delete taps are dropped when no listener is set. The checkbox tap is
		// handled locally, so it works without one.
		if ( v == tvSubArrow ) {
			if ( listener != null )
				listener.onDetailFileFolderClick(tvSubArrow, (BaseItem) tvSubArrow.getTag());
		} else if ( v == tvSubDelete ) {
			if ( listener != null )
				listener.onRemoveDownloadUpload((BaseItem) tvSubDelete.getTag());
		} else if (v == imvCheckBox) {
			doCheckedBoxEvent( (BaseItem) v.getTag() );
		} else if ( v == mTvStatus ) {
			if( listener != null ) {
				// The status badge reports the bound item rather than a view tag.
				listener.onClickStatusRevert( mCurrentBaseItem );
			}
		}
	}

	private Activity getActivity() {
		return (Activity) super.getContext();
	}

	/**
	 * The default frame is 50x35 dp for type icons. runOnUiThread runs the change at once on the
	 * UI thread, and otherwise posts it there.
	 */
	private void doResizeImageViewWithIconResource( final ImageView imv ) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imv.setBackgroundResource( R.drawable.frame_image_view_default );
				imv.getLayoutParams().width = GraphicsUtil.dpToPixel( getActivity(), 50 );
				imv.getLayoutParams().height = GraphicsUtil.dpToPixel( getActivity(), 35 );
			}
		});
	}

	/**
	 * Server thumbnails get a square 50x50 dp frame with their own background.
	 */
	private void doResizeImageViewWithBitmapServer( final ImageView imv ) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imv.getLayoutParams().width = GraphicsUtil.dpToPixel( getActivity(), 50 );
				imv.getLayoutParams().height = GraphicsUtil.dpToPixel( getActivity(), 50 );
				imv.setBackgroundResource( R.drawable.frame_image_view );
			}
		});
	}

	@Override
	public boolean isChecked() {
		if (mCurrentBaseItem != null) {
			return mCurrentBaseItem.isChecked;
		}
		return false;
	}

	/**
	 * Stores the state on the bound item and highlights mainLayout. The checkbox image is not
	 * changed here; it is only updated by doCheckedBoxEvent or the next bind.
	 */
	@Override
	public void setChecked(boolean checked) {
		if (mCurrentBaseItem != null) {
			mCurrentBaseItem.isChecked = checked;
			if (mCurrentBaseItem.isChecked == true) {
				mainLayout.setBackgroundColor(getResources().getColor(R.color.item_selected_bg));
			} else {
				mainLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		}
	}

	@Override
	public void toggle() {
		
	}
}
