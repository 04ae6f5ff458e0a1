package com.lorrirex.common.util.cache.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorrirex.common.log.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class wraps up completing some arbitrary long running work when loading
 * a bitmap to an ImageView. It handles things like using a memory and disk
 * cache, running the work in a background thread and setting a placeholder
 * image.
 */
public abstract class ImageWorker {
	/**
	 * Log tag shared by this class and its tasks.
	 */
	private static final String TAG = "ImageWorker";
	/**
	 * Fade-in duration in milliseconds, passed to TransitionDrawable.startTransition.
	 */
	private static final int FADE_IN_TIME = 200;

	/** 线程池最大可执行的任务数目 */
	private static final int MAX_TASK_NUM = 15;

	/**
	 * Target size passed to ImageResizer when decoding from the disk cache.
	 */
	private int mImageWidth;
	private int mImageHeight;

	private ImageCache mImageCache;
	private Bitmap mLoadingBitmap;
	private boolean mFadeInBitmap = true;
	private boolean mExitTasksEarly = false;
	protected boolean mPauseWork = false;
	/**
	 * Lock objects only. The pause lock also carries the wait and notifyAll between setPauseWork
	 * and paused tasks.
	 */
	private final byte[] mPauseWorkLock = new byte[0];
	private final byte[] mTaskListLock = new byte[0];

	/** 按加入顺序保存的任务列表 */
	private Map<String, WeakReference<BitmapWorkerTask>> mTaskList = new LinkedHashMap<String, WeakReference<BitmapWorkerTask>>();

	protected Resources mResources;
	private ICacheImage mCacheImageImpl;

	private Context mContext;

	protected ImageWorker(Context context, ImageCache imageCache, int width,
			int height) {
		// The application context is kept so this worker never holds an Activity alive.
		mContext = context.getApplicationContext();
		mResources = mContext.getResources();
		mImageCache = imageCache;
		this.mImageWidth = width;
		this.mImageHeight = height;
	}

	/**
	 * Load an image specified by the data parameter into a view. If
	 * needDiskCache is set and the image file already exists in the disk cache
	 * directory, it is decoded and set immediately; otherwise
	 * {@link ImageWorker#loadImage(Object, View)} is used.
	 * 
	 * @param data
	 *            The image key; the part after the '\u2005' separator is the
	 *            path or URL of the image.
	 * @param view
	 *            The view to bind the image to.
	 */
	public boolean loadImage(Object data, View view, boolean needDiskCache) {
		/** 未设置缓存实现 */
		if (mCacheImageImpl == null) {
			// Without an ICacheImage this overload returns false, even when needDiskCache is
			// false.
			return false;
		}

		/** 参数校验 */
		if (view == null) {
			return false;
		}

		// String.valueOf yields "null" for a null object, so keys built by concatenating a null
		// are rejected too.
		if (data == null || "".equalsIgnoreCase(String.valueOf(data))
				|| "null".equalsIgnoreCase(String.valueOf(data))) {
			return false;
		}

		if (!needDiskCache) {
			return loadImage(data, view);
		}

		String key = String.valueOf(data);
		String url;
		try {
			url = key.split("\u2005", -1)[1];
		} catch (Exception ex) {
			Logger.e(TAG, "", ex);
			return false;
		}

		String dirPath = mCacheImageImpl.getBitmapDirPath();
		// The file name is the url hash followed by the name and extension from the ICacheImage.
		// For example, dir "/c", hash -12, name "img" and extension ".png" give "/c/-12img.png".
		// The hash can be negative, so names may start with '-'.
		String cachePath = dirPath + File.separator + url.hashCode()
				+ mCacheImageImpl.getFileNameNoExtension(key)
				+ mCacheImageImpl.getFileExtension(key);
		File file = new File(cachePath);

		/** 如果硬盘缓存不存在 */
		if (!file.exists() || file.length() == 0) {
			/** 异步加载 */
			return loadImage(data, view);
		}

		// This decode runs on the calling thread.
		Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(
				file.toString(), mImageWidth, mImageHeight);

		/** 加载图片 */
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else if (view instanceof ImageButton) {
			((ImageButton) view).setImageBitmap(ImageResizer
					.decodeSampledBitmapFromFile(file.toString(), mImageWidth,
							mImageHeight));
		} else if (view instanceof Button) {
			((Button) view).setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else if (view instanceof LinearLayout) {
			((LinearLayout) view).setBackgroundDrawable(new BitmapDrawable(
					bitmap));
		} else if (view instanceof RelativeLayout) {
			((RelativeLayout) view).setBackgroundDrawable(new BitmapDrawable(
					bitmap));
		} else {
			// Only these view types are supported. Any other view throws here and in every other
			// dispatch in this class.
			throw new IllegalArgumentException("Not support view: "
					+ view.getClass().getSimpleName());
		}
		return true;
	}

	/**
	 * Same as {@link ImageWorker#loadImage(Object, View, boolean)}, but a
	 * bitmap decoded from the disk cache is also added to the memory cache
	 * when needMemoryCache is set.
	 * 
	 * @param data
	 *            The image key; the part after the '\u2005' separator is the
	 *            path or URL of the image.
	 * @param view
	 *            The view to bind the image to.
	 */
	public boolean loadImage(Object data, View view, boolean needDiskCache,
			boolean needMemoryCache) {
		/** 未设置缓存实现 */
		if (mCacheImageImpl == null) {
			return false;
		}

		/** 参数校验 */
		if (view == null) {
			return false;
		}

		if (data == null || "".equalsIgnoreCase(String.valueOf(data))
				|| "null".equalsIgnoreCase(String.valueOf(data))) {
			return false;
		}

		if (!needDiskCache) {
			return loadImage(data, view);
		}

		// Key parsing and the cache path are the same as in the three-argument overload.
		String key = String.valueOf(data);
		String url;
		try {
			url = key.split("\u2005", -1)[1];
		} catch (Exception ex) {
			Logger.e(TAG, "", ex);
			return false;
		}

		String dirPath = mCacheImageImpl.getBitmapDirPath();
		String cachePath = dirPath + File.separator + url.hashCode()
				+ mCacheImageImpl.getFileNameNoExtension(key)
				+ mCacheImageImpl.getFileExtension(key);
		File file = new File(cachePath);

		/** 如果硬盘缓存不存在 */
		if (!file.exists() || file.length() == 0) {
			/** 异步加载 */
			return loadImage(data, view);
		}

		Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(
				file.toString(), mImageWidth, mImageHeight);

		/** 是否添加至内存缓存 */
		if (needMemoryCache) {
			// Uses the same key that loadImage(Object, View) looks up, so a later call hits
			// memory.
			mImageCache.addBitmapToCache(key, bitmap);
		}

		/** 加载图片 */
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else if (view instanceof ImageButton) {
			((ImageButton) view).setImageBitmap(ImageResizer
					.decodeSampledBitmapFromFile(file.toString(), mImageWidth,
							mImageHeight));
		} else if (view instanceof Button) {
			((Button) view).setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else if (view instanceof LinearLayout) {
			((LinearLayout) view).setBackgroundDrawable(new BitmapDrawable(
					bitmap));
		} else if (view instanceof RelativeLayout) {
			((RelativeLayout) view).setBackgroundDrawable(new BitmapDrawable(
					bitmap));
		} else {
			throw new IllegalArgumentException("Not support view: "
					+ view.getClass().getSimpleName());
		}
		return true;
	}

	/**
	 * Load an image specified by the data parameter into a view (override
	 * {@link ImageWorker#processBitmap(Context, Object, String)} to define the
	 * processing logic). If the image is found in the memory cache, it is set
	 * immediately, otherwise a task will be created to asynchronously load the
	 * bitmap.
	 * 
	 * @param data
	 *            The image key; the part after the '\u2005' separator is the
	 *            path or URL of the image.
	 * @param view
	 *            The view to bind the image to.
	 */
	public boolean loadImage(Object data, View view) {
		/** 参数校验 */
		if (view == null) {
			return false;
		}

		if (data == null || "".equalsIgnoreCase(String.valueOf(data))
				|| "null".equalsIgnoreCase(String.valueOf(data))) {
			return false;
		}

		// The memory cache key is String.valueOf(data), the same key that BitmapWorkerTask stores
		// under.
		Bitmap bitmap = mImageCache.getBitmapFromMemCache(String.valueOf(data));
		if (bitmap != null) {
			// Bitmap found in memory cache
			if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(bitmap);
			} else if (view instanceof ImageButton) {
				((ImageButton) view).setImageBitmap(bitmap);
			} else if (view instanceof Button) {
				((Button) view).setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else if (view instanceof LinearLayout) {
				((LinearLayout) view).setBackgroundDrawable(new BitmapDrawable(
						bitmap));
			} else if (view instanceof RelativeLayout) {
				((RelativeLayout) view).setBackgroundDrawable(new BitmapDrawable(
						bitmap));
			} else {
				throw new IllegalArgumentException("Not support view: "
						+ view.getClass().getSimpleName());
			}
			// True only on a memory hit. Every asynchronous or skipped load returns false.
			return true;
		}

		// False when the view already runs a task whose data equals this data. No new task starts
		// in that case.
		if (cancelPotentialWork(data, view)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(view);
			if (view instanceof ImageView) {
				final AsyncImageDrawable asyncDrawable = new AsyncImageDrawable(
						mResources, mLoadingBitmap, task);
				((ImageView) view).setImageDrawable(asyncDrawable);
			} else if (view instanceof ImageButton) {
				final AsyncImageDrawable asyncDrawable = new AsyncImageDrawable(
						mResources, mLoadingBitmap, task);
				((ImageButton) view).setImageDrawable(asyncDrawable);
			} else if (view instanceof Button) {
				final AsyncLayoutDrawable asyncDrawable = new AsyncLayoutDrawable(
						mResources, mLoadingBitmap, task);
				((Button) view).setBackground(asyncDrawable);
			} else if (view instanceof LinearLayout) {
				final AsyncLayoutDrawable asyncDrawable = new AsyncLayoutDrawable(
						mResources, mLoadingBitmap, task);
				((LinearLayout) view).setBackground(asyncDrawable);
			} else if (view instanceof RelativeLayout) {
				final AsyncLayoutDrawable asyncDrawable = new AsyncLayoutDrawable(
						mResources, mLoadingBitmap, task);
				((RelativeLayout) view).setBackground(asyncDrawable);
			} else {
				throw new IllegalArgumentException("Not support view: "
						+ view.getClass().getSimpleName());
			}

			// The placeholder drawable holds the task before it runs. getAttachedImageView relies
			// on this binding.
			executeTask(task, data);
		}
		/** 请求网络图片，无需立即刷新UI */
		return false;
	}

	/**
	 * 设置锁并执行异步任务
	 * 
	 * @param task
	 *            任务
	 * @param data
	 *            数据
	 */
	private void executeTask(BitmapWorkerTask task, Object data) {
		// Eviction, insertion and execute happen under one lock, so the list never exceeds
		// MAX_TASK_NUM entries.
		synchronized (mTaskListLock) {
			/** 任务数达到上限时取消最早加入的任务 */
			if (mTaskList.size() >= MAX_TASK_NUM) {
				// The oldest entry is dropped even if its task was already collected.
				String oldestKey = mTaskList.keySet().iterator().next();
				WeakReference<BitmapWorkerTask> taskRef = mTaskList.get(oldestKey);
				if (taskRef != null) {
					BitmapWorkerTask oldestTask = taskRef.get();
					if (oldestTask != null) {
						oldestTask.cancel(true);
					}
				}
				mTaskList.remove(oldestKey);
			}
			mTaskList.put(task.toString(), new WeakReference<BitmapWorkerTask>(
					task));

			try {
				// A failure to execute is only logged. The task stays listed until evicted or
				// cleared.
				task.execute(data);
			} catch (Exception e) {
				Logger.e(TAG, "ExecuteTask error.");
			}
		}
	}

	/**
	 * Return the {@link Context} this task is associated with.
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * Set placeholder bitmap that shows when the the background thread is
	 * running.
	 * 
	 * @param bitmap
	 */
	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	/**
	 * Set placeholder bitmap that shows when the the background thread is
	 * running.
	 * 
	 * @param resId
	 */
	public void setLoadingImage(int resId) {
		// Decoded at full size from resources.
		mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
	}

	public void setOnCacheImageListener(ICacheImage icacheImpl) {
		mCacheImageImpl = icacheImpl;
	}

	public ICacheImage getOnCacheImageListener() {
		return mCacheImageImpl;
	}

	/**
	 * If set to true, the image will fade-in once it has been loaded by the
	 * background thread.
	 */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * Subclasses should override this to define any processing work that must
	 * happen to produce the final bitmap. This will be executed in a background
	 * thread. For example, you could resize a large bitmap here, or pull down
	 * an image from the network.
	 * 
	 * @param data
	 *            The data to identify which image to process, as provided by
	 *            {@link ImageWorker#loadImage(Object, View)}
	 * @param url
	 *            The path or URL part of the data
	 * @return The processed bitmap
	 */
	protected abstract Bitmap processBitmap(Context context, Object data,
			String url);

	/**
	 * Cancels the task bound to the view if it loads different data.
	 * 
	 * @return false if the view is already loading the same data, true
	 *         otherwise.
	 */
	public boolean cancelPotentialWork(Object data, View view) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(view);

		if (bitmapWorkerTask != null) {
			// mData is set only in doInBackground. A task that has not started yet has null data
			// and is always cancelled and replaced.
			final String bitmapData = bitmapWorkerTask.mData;
			// mData is a String, so equals matches only when data is a String with the same
			// content.
			if (bitmapData == null || !bitmapData.equals(data)) {
				// cancel(true) interrupts a paused task, which ends its wait loop.
				bitmapWorkerTask.cancel(true);
				synchronized (mTaskListLock) {
					mTaskList.remove(bitmapWorkerTask.toString());
				}
			} else {
				/** 防止两次重复下载 */
				return false;
			}
		}
		return true;
	}

	/**
	 * @param view
	 *            Any supported view
	 * @return Retrieve the currently active work task (if any) associated with
	 *         this view. null if there is no such task.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(View view) {
		// A null view yields null rather than an exception.
		if (view != null) {
			if (view instanceof ImageView) {
				final Drawable drawable = ((ImageView) view).getDrawable();
				if (drawable instanceof AsyncImageDrawable) {
					final AsyncImageDrawable asyncDrawable = (AsyncImageDrawable) drawable;
					// The task is held weakly, so this may be null once the task has been
					// collected.
					return asyncDrawable.getBitmapWorkerTask();
				}
			} else if (view instanceof ImageButton) {
				final Drawable drawable = ((ImageView) view).getDrawable();
				if (drawable instanceof AsyncImageDrawable) {
					final AsyncImageDrawable asyncDrawable = (AsyncImageDrawable) drawable;
					return asyncDrawable.getBitmapWorkerTask();
				}
			} else if (view instanceof Button) {
				final Drawable drawable = ((Button) view).getBackground();
				if (drawable instanceof AsyncLayoutDrawable) {
					final AsyncLayoutDrawable asyncDrawable = (AsyncLayoutDrawable) drawable;
					return asyncDrawable.getBitmapWorkerTask();
				}
			} else if (view instanceof LinearLayout) {
				final Drawable drawable = ((LinearLayout) view).getBackground();
				if (drawable instanceof AsyncLayoutDrawable) {
					final AsyncLayoutDrawable asyncDrawable = (AsyncLayoutDrawable) drawable;
					return asyncDrawable.getBitmapWorkerTask();
				}
			} else if (view instanceof RelativeLayout) {
				final Drawable drawable = ((RelativeLayout) view)
						.getBackground();
				if (drawable instanceof AsyncLayoutDrawable) {
					final AsyncLayoutDrawable asyncDrawable = (AsyncLayoutDrawable) drawable;
					return asyncDrawable.getBitmapWorkerTask();
				}
			} else {
				throw new IllegalArgumentException("Not support view: "
						+ view.getClass().getSimpleName());
			}
		}
		return null;
	}

	/**
	 * Called when the processing is complete and the final bitmap should be set
	 * on the view.
	 * 
	 * @param view
	 * @param bitmap
	 */
	private void setImageBitmap(View view, Bitmap bitmap) {
		// A transparent layer fades to the bitmap over FADE_IN_TIME, with the loading bitmap set
		// as background beneath it.
		if (mFadeInBitmap) {
			final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mResources, bitmap) });
			// Set background to loading bitmap
			view.setBackgroundDrawable(new BitmapDrawable(mResources,
					mLoadingBitmap));

			if (view instanceof ImageView) {
				((ImageView) view).setImageDrawable(td);
			} else if (view instanceof ImageButton) {
				((ImageButton) view).setImageDrawable(td);
			} else if (view instanceof Button) {
				((Button) view).setBackgroundDrawable(td);
			} else if (view instanceof LinearLayout) {
				((LinearLayout) view).setBackgroundDrawable(td);
			} else if (view instanceof RelativeLayout) {
				((RelativeLayout) view).setBackgroundDrawable(td);
			} else {
				throw new IllegalArgumentException("Not support view: "
						+ view.getClass().getSimpleName());
			}

			td.startTransition(FADE_IN_TIME);
		} else {
			// Show bitmap.
			if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(bitmap);
			} else if (view instanceof ImageButton) {
				((ImageButton) view).setImageBitmap(bitmap);
			} else if (view instanceof Button) {
				((Button) view).setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else if (view instanceof LinearLayout) {
				((LinearLayout) view).setBackgroundDrawable(new BitmapDrawable(
						bitmap));
			} else if (view instanceof RelativeLayout) {
				((RelativeLayout) view).setBackgroundDrawable(new BitmapDrawable(
						bitmap));
			} else {
				throw new IllegalArgumentException("Not support view: "
						+ view.getClass().getSimpleName());
			}
		}
	}

	/**
	 * The actual {@link ImageAsyncTask} that will asynchronously process the
	 * image.
	 */
	private class BitmapWorkerTask extends ImageAsyncTask<Object, Void, Bitmap> {
		private String mData;
		private String mDiskPathOrUrl;
		private final WeakReference<View> mImageViewReference;

		public BitmapWorkerTask(View view) {
			mImageViewReference = new WeakReference<View>(view);
		}

		/**
		 * Background processing.
		 */
		@Override
		protected Bitmap doInBackground(Object... params) {
			// Blocks while paused. An interrupt from cancel(true) or a notify from setPauseWork
			// rechecks the loop condition.
			synchronized (mPauseWorkLock) {
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}

			// Stored before any other work so cancelPotentialWork can compare it.
			mData = String.valueOf(params[0]);
			Bitmap bitmap = null;

			try {
				mDiskPathOrUrl = mData.split("\u2005", -1)[1];
			} catch (Exception ex) {
				Logger.e(TAG, "Data.split error, data: " + mData);
				return null;
			}

			// Skips the expensive work if the view has been rebound to another task or tasks
			// should exit early.
			if (!isCancelled() && getAttachedImageView() != null
					&& !mExitTasksEarly) {
				bitmap = processBitmap(getContext(), mData, mDiskPathOrUrl);
			}

			if (bitmap != null) {
				// The result is cached even when the view is no longer attached, so a later load
				// hits memory.
				mImageCache.addBitmapToCache(mData, bitmap);
			}

			return bitmap;
		}

		/**
		 * Once the image is processed, associates it to the view
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Tasks that finish after setExitTasksEarly(true) leave the view untouched.
			if (isCancelled() || mExitTasksEarly) {
				bitmap = null;
			}

			if (isCancelled() || bitmap == null) {
				return;
			}

			/** 防止多线程引起异常 */
			if (isCancelled() || bitmap.isRecycled()) {
				mImageCache.removeCache(mData);
				return;
			}

			final View imageView = getAttachedImageView();

			// Only the task currently bound to the view sets its result.
			if (imageView != null) {
				setImageBitmap(imageView, bitmap);
			}
		}

		@Override
		protected void onCancelled(Bitmap bitmap) {
			super.onCancelled(bitmap);
			synchronized (mPauseWorkLock) {
				// Wakes any task still waiting on the pause lock so it can see it is cancelled.
				mPauseWorkLock.notifyAll();
			}
		}

		/**
		 * Returns the view associated with this task as long as the view's
		 * task still points to this task as well. Returns null otherwise.
		 */
		private View getAttachedImageView() {
			// If the view is gone, getBitmapWorkerTask(null) returns null and so does this method.
			final View view = mImageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(view);

			if (this == bitmapWorkerTask) {
				return view;
			}

			return null;
		}
	}

	/**
	 * A custom drawable that will be attached to the view while the work is in
	 * progress. Contains a reference to the actual worker task, so that it can
	 * be stopped if a new binding is required, and makes sure that only the
	 * last started worker task can bind its result.
	 */
	private static class AsyncImageDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> mBitmapWorkerTaskReference;

		public AsyncImageDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			mBitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return mBitmapWorkerTaskReference.get();
		}
	}

	private static class AsyncLayoutDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> mBitmapWorkerTaskReference;

		public AsyncLayoutDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			mBitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return mBitmapWorkerTaskReference.get();
		}
	}

	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			// Waiting tasks are notified only on resume. Pausing affects tasks when they next
			// reach the wait loop.
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * Cancels every listed task and recycles the bitmap of each bound view's current drawable,
	 * except the shared loading bitmap, then empties the list.
	 */
	private void clearCacheInternal() {
		mImageCache.clearCache();
		synchronized (mTaskListLock) {
			if (mTaskList.size() == 0) {
				return;
			}

			Iterator<WeakReference<BitmapWorkerTask>> iterator = mTaskList
					.values().iterator();
			while (iterator.hasNext()) {
				WeakReference<BitmapWorkerTask> ref = iterator.next();
				BitmapWorkerTask task = ref.get();
				if (task == null) {
					iterator.remove();
					continue;
				}
				task.cancel(true);

				// Entries whose task or view was collected are just removed.
				View view = task.mImageViewReference.get();
				if (view == null) {
					iterator.remove();
					continue;
				}

				Drawable bd;
				if (view instanceof ImageView) {
					bd = ((ImageView) view).getDrawable();
				} else if (view instanceof ImageButton) {
					bd = ((ImageButton) view).getDrawable();
				} else if (view instanceof Button) {
					bd = ((Button) view).getBackground();
				} else if (view instanceof LinearLayout) {
					bd = ((LinearLayout) view).getBackground();
				} else if (view instanceof RelativeLayout) {
					bd = ((RelativeLayout) view).getBackground();
				} else {
					throw new IllegalArgumentException("Not support view: "
							+ view.getClass().getSimpleName());
				}

				if (bd == null) {
					iterator.remove();
					continue;
				}

				// A fade-in load leaves a TransitionDrawable whose second layer holds the bitmap.
				if (bd instanceof TransitionDrawable) {
					bd = ((TransitionDrawable) bd).getDrawable(1);
				}
				Bitmap bitmap = ((BitmapDrawable) bd).getBitmap();
				// A view still waiting shows the shared loading bitmap, which that view and later
				// loads keep drawing, so it is not recycled.
				if (bitmap == null || bitmap == mLoadingBitmap) {
					iterator.remove();
					continue;
				}

				// The view keeps its drawable. Only the underlying bitmap is recycled.
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				iterator.remove();
			}

		}
	}

	/**
	 * 清除所有的临时缓存
	 */
	public void clearCache() {
		// Runs on a new thread, so this returns before the cache is cleared.
		new Thread(new Runnable() {

			@Override
			public void run() {
				clearCacheInternal();
			}
		}, "ClearCache_Thread").start();
	}
}
