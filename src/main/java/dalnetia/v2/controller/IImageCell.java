/*
 * Contract a list cell gives ImageDownloader: the views to fill, plus background loading of a
 * bitmap for a data object.
 */
package dalnetia.v2.controller;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

public interface IImageCell {
	
	ProgressBar getLoadingView();
	ImageView getImageView();
	Bitmap getBitmapData(IImageCell imageDownload, Object object) ;

}
