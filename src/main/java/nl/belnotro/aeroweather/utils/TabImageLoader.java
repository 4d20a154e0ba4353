package nl.belnotro.aeroweather.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

import nl.belnotro.aeroweather.R;

/**
 * Loads images into ImageViews on one background thread. The memory cache is checked first, then
 * the file cache, then the network.
 */
public class TabImageLoader {
	
	MemoryCache memoryCache=new MemoryCache();
	FileCache fileCache;

	private boolean showNoImage =true;


	/**
	 * Maps each view's unit to the url last requested for that view. The loader thread reads it,
	 * hence the synchronized wrapper. Weak keys let an entry go once nothing else references its
	 * unit.
	 */
	private Map<ImageLoaderUnit, String> imageLoaderUnits = Collections.synchronizedMap(new WeakHashMap<ImageLoaderUnit, String>());

	PhotosQueue photosQueue=new PhotosQueue();
	PhotosLoader photoLoaderThread=new PhotosLoader();

	public TabImageLoader(Context context){
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY-1);
		fileCache=new FileCache(context);
		
	}


	/**
	 * Returns -1 when url is not in the memory cache.
	 */
	public int getImageWidth(String url){
		Bitmap bitmap=memoryCache.get(url);
		if(bitmap!=null)
		return bitmap.getWidth();
		else
		return -1;	
	}
	
	public void showNoImage(boolean bValue){
		this.showNoImage = bValue;
	}
	

	public int getImageHeight(String url){
		Bitmap bitmap=memoryCache.get(url);
		if(bitmap!=null)
		return bitmap.getHeight();
		else
		return -1;
	}
	
	public void DisplayImage(String url, Activity activity,  ImageView imageView, ProgressBar tab_loading){
		
		// A new unit is made per call. Units of the same view are equal, so the map and the queue
		// keep only the view's latest request.
		ImageLoaderUnit imageLoaderUnit = new ImageLoaderUnit(imageView, tab_loading);
		
		// Recorded before queuing so the loader thread finds this url when it checks the unit. The
		// older unit's key is removed first: the weak map would otherwise keep it, and lose the
		// entry once nothing holds that unit.
		imageLoaderUnits.remove(imageLoaderUnit);
		imageLoaderUnits.put(imageLoaderUnit, url);
		
		Bitmap bitmap = memoryCache.get(url);
		
		if(bitmap!=null)
			imageView.setImageBitmap(bitmap);
		else
		{
			queuePhoto(url, activity, imageLoaderUnit);
		}
	}
	
	public void DisplayRoadOverlayImage(String url, ImageView imageView){
		Bitmap bitmap=memoryCache.get(url);
		if(bitmap!=null)
			imageView.setImageBitmap(bitmap);
	}
	
	
	public Bitmap getBitmapImage(String url){
		return memoryCache.get(url);
	}
	
	private void queuePhoto(String url, Activity activity,ImageLoaderUnit imageLoaderUnit)		{
		photosQueue.Clean(imageLoaderUnit);

		PhotoToLoad p=new PhotoToLoad(url, imageLoaderUnit);
		// Pushing and notifying under the queue's lock wakes the loader thread if it is waiting.
		synchronized(photosQueue.photosToLoad)		{
		photosQueue.photosToLoad.push(p);	
			photosQueue.photosToLoad.notifyAll();
		}
		//start thread if it's not started yet
		if(photoLoaderThread.getState()==Thread.State.NEW)
		{
			photoLoaderThread.start();
		}
	}

	/**
	 * Tries the cached file first. On a miss it downloads into that file and decodes it, returning
	 * null on any failure.
	 */
	public Bitmap getBitmap(String url)
	{
		File f=fileCache.getFile(url);
		
		//from SD cache
		Bitmap b = decodeFile(f);
		if(b!=null)
			return b;
		
		//from web
		try {
			Bitmap bitmap=null;
			Utils.downloadToFile(url, f);
			bitmap = decodeFile(f);
			return bitmap;
		} catch (Exception ex){
		   ex.printStackTrace();
		   return null;
		}
	}

	//decodes image from the cached file
	public Bitmap decodeFile(File f){
		try {
			//decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(f);
			try {
				BitmapFactory.decodeStream(fis,null,o);
			} finally {
				closeQuietly(fis);
			}
			
			//decode full image
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			FileInputStream fis2 = new FileInputStream(f);
			try {
				return BitmapFactory.decodeStream(fis2, null, o2);
			} finally {
				closeQuietly(fis2);
			}
		} catch (FileNotFoundException e) {}
		
		return null;
	}

	private static void closeQuietly(InputStream s) {
		try {
			s.close();
		} catch (IOException e) {}
	}

	//Task for the queue
	private class PhotoToLoad
	{
		public String url;
		public ImageLoaderUnit imageLoaderUnit;
		
		public PhotoToLoad(String u, ImageLoaderUnit i){
			url=u;
			imageLoaderUnit = i;
		}
	}

	
	class PhotosQueue{

		private Stack<PhotoToLoad> photosToLoad=new Stack<PhotoToLoad>();

		public void Clean(ImageLoaderUnit imageLoaderUnit)
		{

			if(photosToLoad!=null)
			{
				if(photosToLoad.size() > 0 )
				{
					// The index moves on only when nothing was removed, because remove shifts
					// later elements down.
					for(int j=0; j < photosToLoad.size();)
					{
						if(photosToLoad.get(j).imageLoaderUnit.equals(imageLoaderUnit))
						photosToLoad.remove(j);
						else ++j;
					}
				}

			}
		}
	}

	/**
	 * The single worker thread. It exits when interrupted while waiting, or when the interrupt
	 * flag is seen after a task.
	 */
	class PhotosLoader extends Thread {
		public void run() {    	
			try {
				while(true)
				{
					//thread waits until there are images in the 
					//queue to be retrieved
					synchronized(photosQueue.photosToLoad){
					if(photosQueue.photosToLoad.size()==0){
					photosQueue.photosToLoad.wait();
					}
					}
					//when we have images to be loaded
					if(photosQueue.photosToLoad.size()!=0)
					{
					PhotoToLoad photoToLoad;
					synchronized (photosQueue.photosToLoad) {
					// Being a stack, the most recently queued request is loaded first.
					photoToLoad = photosQueue.photosToLoad.pop();
					}
					Bitmap bitmap=getBitmap(photoToLoad.url);

					String tag=imageLoaderUnits.get(photoToLoad.imageLoaderUnit);

					// Displays only if this url is still the latest one asked for the unit's view. A
					// missing entry skips display.
					if(tag!=null&&tag.equals(photoToLoad.url))
					{
						BitmapDisplayer bmpDisplayer=new BitmapDisplayer(bitmap, photoToLoad.imageLoaderUnit);
			// Requires the view's context to be an Activity, so the result can be posted to the UI
			// thread.
			Activity a=(Activity)photoToLoad.imageLoaderUnit.imageView.getContext();
			a.runOnUiThread(bmpDisplayer);
					}
					}

			        // Thread.interrupted() also clears the flag.
			        if(Thread.interrupted())
			            break;
				}

			} catch (InterruptedException e) {	
				//allow thread to exit
			}
		}
	}

	//Used to display bitmap in the UI thread
	class BitmapDisplayer implements Runnable
	{
		Bitmap bitmap;
		 ImageLoaderUnit imageLoaderUnit;
		public BitmapDisplayer(Bitmap b, ImageLoaderUnit imageLoaderUnit){
			bitmap = b;
			this.imageLoaderUnit = imageLoaderUnit;
		}
		/**
		 * Runs on the UI thread. A null bitmap shows the placeholder only when showNoImage is set;
		 * the progress bar is hidden either way.
		 */
		public void run()
		{
			if(bitmap != null)
				imageLoaderUnit.imageView.setImageBitmap(bitmap);
			else { 
				if (showNoImage)
					imageLoaderUnit.imageView.setImageResource(R.drawable.tab_no_image);
			}
			
			if(imageLoaderUnit.progressBar != null)
			{
				imageLoaderUnit.progressBar.setVisibility(View.GONE);
				
			}
		}
	}

	public void stopThread()
	{
		// The thread cannot be restarted afterwards, since start is only called in the NEW state.
		photoLoaderThread.interrupt();
	}

	//clears cache
	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}

}
