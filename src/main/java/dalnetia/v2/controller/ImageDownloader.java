/*
 * Loads bitmaps for list cells on AsyncTasks and drops stale results when a cell is reused. Each
 * request puts a transparent DownloadedDrawable into the cell's ImageView, and that drawable
 * weakly points at its task. A new request for the same object is skipped, while a different one
 * cancels the old task. A finished task sets its bitmap only if the view still points at it. The
 * loading itself runs on the background thread through the cell's getBitmapData.
 */
package dalnetia.v2.controller;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import java.lang.ref.WeakReference;

public class ImageDownloader {
	
	public void download(Object object, IImageCell imageDownload) {
		forceDownload(object, imageDownload);
	}

	private void forceDownload(Object object, IImageCell imageDownload) {
		if (object == null) {
			// A null object clears the image and starts no task.
			imageDownload.getImageView().setImageDrawable(null);
			return;
		}

		// False means this view is already loading the same object, so no new task starts.
		if (cancelPotentialDownload(object, imageDownload)) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(imageDownload);
			DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
			imageDownload.getImageView().setImageDrawable(downloadedDrawable);
			// The placeholder keeps a 156 px minimum height until the bitmap arrives.
			imageDownload.getImageView().setMinimumHeight(156);
			task.execute(object);
		}
	}

	
	private static boolean cancelPotentialDownload(Object object, IImageCell imageDownload) {
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageDownload);

		if (bitmapDownloaderTask != null) {
			Object url = bitmapDownloaderTask.data;
			// data is set only once doInBackground runs, so a task still waiting in the queue has
			// null and is cancelled even for the same object.
			if ((url == null) || (!url.equals(object))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	private static BitmapDownloaderTask getBitmapDownloaderTask(IImageCell imageDownload) {
		if (imageDownload != null) {
			Drawable drawable = imageDownload.getImageView().getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}
	
	private Bitmap downloadBitmap(IImageCell imageDownload, Object object) {
		return imageDownload.getBitmapData(imageDownload, object);
	}
	
	
	class BitmapDownloaderTask extends AsyncTask<Object, Void, Bitmap> {
		private Object data;
		private final WeakReference<IImageCell> imageViewReference;
		private IImageCell cell;

		public BitmapDownloaderTask(IImageCell imageView) {
			this.cell = imageView;
			imageViewReference = new WeakReference<IImageCell>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			// Recorded on the background thread so that cancelPotentialDownload can compare it
			// with later requests.
			data = params[0];
			return downloadBitmap(cell, data);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}
			if (imageViewReference != null) {
				IImageCell imageView = imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// Only the task the view's current drawable points at may write, so results meant
				// for a recycled cell are dropped.
				if (this == bitmapDownloaderTask) {
					imageView.getImageView().setImageBitmap(bitmap);
					imageView.getLoadingView().setVisibility(View.GONE);
				}
			}
		}
	}
	
	static class DownloadedDrawable extends ColorDrawable {
		/**
		 * The reference is weak so the placeholder does not keep a task object reachable.
		 */
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
			super(Color.TRANSPARENT);
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(
					bitmapDownloaderTask);
		}

		public  BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}
	
	
}
