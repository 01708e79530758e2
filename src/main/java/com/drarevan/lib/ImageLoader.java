/*
 * Loads bitmaps by URL into ImageViews, with a disk cache that survives restarts.
 * offthreadedImageForPath posts a request to the main thread, and addAndProcess drops or cancels
 * overlapping requests for the same view before running ProcessRequest on the pool. ProcessRequest
 * tries the disk cache, then downloads, falling back to a default image. requestFinished posts the
 * result back to the main thread, and processFinishedRequest shows it unless a newer request
 * targets the same view. Downloads are scaled, written as JPEG files and indexed in shared
 * preferences as JSON. setup must run before anything else, because it creates the context,
 * request list, cache index and executor.
 */
package com.drarevan.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.drarevan.lib.util.AnimationUtils;
import com.drarevan.lib.util.BitmapUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader {
	
	/**
	 * Prefix added to any URL that lacks "http"; static, though setup writes it through this.
	 */
	public static String basePath;
	private static ImageLoader instance = null; 
	/**
	 * Created in setup; every ProcessRequest runs on it.
	 */
	public ExecutorService executorService;
	
	/**
	 * Global switches read in processFinishedRequest for every displayed image.
	 */
	public static boolean doFadeIn = false;
	public static boolean doCropCircle = false;
	
   public static synchronized ImageLoader getInstance() {
        if (instance == null) {
        	instance = new ImageLoader();
        }
        return instance;
    }
	
	/**
	 * Fraction of width and height kept when caching to disk: 0.5 stores an 800x600 download as
	 * 400x300.
	 */
	public float scaleFactor = 0.5f;
	/**
	 * Static context used for preferences, file directories and resources, so calls before setup
	 * fail.
	 */
	public static Context activeContext;
	/**
	 * Cache index, one entry per saved file, restored in setup and appended by saveImage.
	 */
	public ArrayList<ImageData> savedImageData;
	/**
	 * Shown for unusable URLs and returned when a download fails.
	 */
	public Drawable defaultImage;
	
	/**
	 * A URL is added each time it is displayed, so fade-in happens only the first time a URL
	 * appears.
	 */
	public ArrayList<String> loadedImages = new ArrayList<String>(); 
	
	public SharedPreferences sharedPrefs() {
		return activeContext.getSharedPreferences("ImageLoader", 0);
	}
	
	/**
	 * Recent requests, scanned for duplicates and newer requests on the same view, and trimmed
	 * after each finish.
	 */
	public ArrayList<ImageLoadRequest> loadRequests;
	
	
	private ImageLoader() {
		
	}
	
	/**
	 * These overloads set optional fields and then delegate, so they must precede nothing else
	 * that reads those fields.
	 */
	public void setup(Context context, String basePath, Drawable defaultImage) {
		this.defaultImage = defaultImage;
		this.setup(context, basePath);
	}
	
	public void setup(Context context, String basePath, float scaleFactor) {
		this.scaleFactor = scaleFactor;
		this.setup(context, basePath);
	}
	
	public void setup(Context context, String basePath, Drawable defaultImage, float scaleFactor) {
		this.defaultImage = defaultImage;
		this.scaleFactor = scaleFactor;
		this.setup(context, basePath);
	}
	
	// Run this at the beginning of your application to start it up.
	// Restores the saved image data from the shared preferences.
	@SuppressLint("NewApi")
	public void setup(Context context, String basePath) {
		activeContext = context;
		this.basePath = basePath;
		  
		// Replaces the request list, so requests from before a repeated setup are no longer
		// checked.
		loadRequests = new ArrayList<ImageLoadRequest>();
		
		  savedImageData = new ArrayList<ImageLoader.ImageData>();
		  // Each stored JSON object becomes one ImageData; a parse error stops the loop but keeps
		  // entries already read.
		  String str = sharedPrefs().getString("savedImageData", "");
		  
		  if (str != null) {
			  
			  try {
				
				  if (str != "") {
					  JSONArray jsonArray = new JSONArray(str);
					  
					  int len = jsonArray.length();
					  for (int i = 0; i < len; i++) {
						  savedImageData.add(new ImageData(jsonArray.getJSONObject(i)));
					  }
				  }
			  
				  
			} catch (JSONException e) {

				e.printStackTrace();
			}
		  }
		  
			  	// The core count is only logged; it does not size the pool.
			  	int numCores = Runtime.getRuntime().availableProcessors();
			  	Log.d("IMAGE", "" + String.valueOf(numCores) + " Cores");
		    	
		    	// 200 core and up to 400 threads with a fair queue of 100; when full, the oldest
		    	// queued task is discarded.
		    	executorService = new ThreadPoolExecutor(200, 400, 3L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(100, true), new ThreadPoolExecutor.DiscardOldestPolicy()) ;
		  
	}
	
	/**
	 * After a request finishes the list is cut to fewer than this: 10 entries become 9.
	 */
	public static final int MAX_REQUESTS_TO_STORE = 10;
	
	/**
	 * Delivers its result through requestFinished instead of onPostExecute, so doInBackground
	 * returns null.
	 */
	public class ProcessRequest extends AsyncTask<Void, Void, Bitmap> {
		
		private ImageLoadRequest ilr;
		
		public ProcessRequest(ImageLoadRequest ilr) {
			this.ilr = ilr;
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {

	
			
			// A disk hit is reported with fromCache true, a download or fallback with false.
			Bitmap image = savedImage(ilr.urlString);
			
			if (image != null) {
				
				ilr.loadedImage = image;
				
				requestFinished(ilr, true);
			}
			else {
				ilr.loadedImage = ImageForPath(ilr.urlString);
				
				requestFinished(ilr, false);
			}
			
			return null;
		}
		
	}
	
	@SuppressLint("NewApi")
	public void saveData() throws JSONException {
		
		saveDataOperation();
		
	}
	
	
	/**
	 * Rewrites the whole index as one JSON array; commit writes synchronously on the calling
	 * thread.
	 */
	@SuppressLint("NewApi")
	public void saveDataOperation() throws JSONException {
		ArrayList<JSONObject> saveData = new ArrayList<JSONObject>();
		
		for (int i = 0; i < savedImageData.size(); i++) {
			ImageData imageData = savedImageData.get(i);
			saveData.add(imageData.getDictionary());
		}
		
		JSONArray jsArray = new JSONArray(saveData);

		sharedPrefs().edit().putString("savedImageData", jsArray.toString()).commit();
	}
	
	/**
	 * Never returns null while a default or the system resource decodes, so callers always get
	 * something to show.
	 */
	public Bitmap ImageForPath(String urlString) {
		
		Bitmap image = imageFromWeb(urlString);
		
		Bitmap def = null;
		
		if (image == null) {
			if (defaultImage != null) {
				
				// DEFAULT IMAGE
				if (defaultImage instanceof BitmapDrawable) {
				     def =  ((BitmapDrawable)defaultImage).getBitmap();
				}
				else {
					// A non-bitmap drawable is drawn onto a new bitmap at its intrinsic size.
					def = Bitmap.createBitmap(defaultImage.getIntrinsicWidth(),
							defaultImage.getIntrinsicHeight(),
					                Bitmap.Config.ARGB_8888);
				    Canvas canvas = new Canvas(def); 
				    defaultImage.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				    defaultImage.draw(canvas);
				}
				
				image = def;
			}
			else {
				// With no default set, a built-in Android report icon is decoded instead.
				InputStream is = activeContext.getResources().openRawResource(android.R.drawable.ic_menu_report_image);
				
				image = BitmapFactory.decodeStream(is);		

			}
		}
		
		return image; 
		
	}
	
	// List entries are cancellable and smartly check for duplicate requests
	
	public class ImageLoadRequest {
		public String urlString;
		public ImageView destinationView;
		public ImageLoadingFunction finishedFunction;
		/**
		 * Cleared by makeInvalid and after processing; processFinishedRequest ignores invalid
		 * requests.
		 */
		public boolean isValid = true;
		public Bitmap loadedImage;
		/**
		 * Set by addAndProcess right after the task starts.
		 */
		public AsyncTask<Void, Void, Bitmap> task;
		
		/**
		 * Whole seconds, so two requests made in the same second compare equal and neither counts
		 * as newer.
		 */
		public long requestDate;
		
		public void UpdateLoadingTime() {
			requestDate = System.currentTimeMillis() / 1000;
		}
		
		public void makeInvalid() {
			isValid = false;
			if (task != null) {
				// Cancelling alone would not stop display, since doInBackground posts its own
				// result; isValid is what makes processFinishedRequest skip it.
				task.cancel(true);
			}
		}
		
	}
	
	/**
	 * Matches exact URL strings; an entry whose file fails to decode is passed over and later
	 * entries are tried.
	 */
	public Bitmap savedImage(String urlString) {
		
		Bitmap image = null;
		
		for (int i = 0; i < savedImageData.size(); i++) {
			ImageData imageData = savedImageData.get(i);
		
			if (imageData.imageURL.equals(urlString)) {
				
				image = imageFromDisk(imageData);		
				
				if (image != null) {
					return image;
				}
				
			}
		}
		
		return null; 
		
	}
	
	@SuppressLint("NewApi")
	public Bitmap imageFromWeb(String urlString) {
		
		String urlToActuallyLoad = urlString;
		
		if (urlToActuallyLoad == null) {
			return null;
		}
		
		// Relative paths are resolved against basePath, e.g. "a.png" becomes basePath + "a.png".
		if (urlToActuallyLoad.contains("http") == false) {
			urlToActuallyLoad = basePath + urlToActuallyLoad;
		}
		
		  try {
			  
			  URL imageUrl = new URL(urlToActuallyLoad);
			  
			  HttpURLConnection con = (HttpURLConnection) imageUrl.openConnection();
			  
			  con.setDoInput(true);
			  con.connect();
			  
			    if (con != null)
			      {
			       InputStream is = con.getInputStream();
			       
			       BufferedInputStream bis = new BufferedInputStream(is);
			       
			       Bitmap image = BitmapFactory.decodeStream(bis);
			       
			       // Only images with more than 100 bytes of pixels are cached and returned: a 5x5
			       // ARGB_8888 image is exactly 100 bytes and falls to the default.
			       if (image != null ? image.getByteCount() > 100 : false)
			         {
			        	 // Keyed by the URL as passed, not the prefixed one, so savedImage lookups
			        	 // match what callers send.
			        	 saveImage(image, urlString);
			        	 
			        	 return image;
			         }
			       
			      }
			  	
		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		
		  return null;
		
	}
	
	@SuppressLint("NewApi")
	public void saveImage(Bitmap image, String urlString) {
		
		ImageData imageData = new ImageData();
		imageData.imageURL = urlString;
		imageData.bytes = image.getByteCount();
		
		String imageName = urlString;
		// The file name is the URL without slashes, e.g. "img/a.png" is stored as "imga.png".
		imageName = imageName.replace("/", "");
		
		imageData.imageName = imageName;
		
		imageData.updateLoastLoadedDate();
		// Added before the file is written; if writing fails the entry stays only in memory and
		// lookups fall through to downloading.
		savedImageData.add(imageData);
		
		Log.d("LOADER", "Saving Image");
		
		String storageDirectory;
		
		// External files dir when available, else internal; imageFromDisk repeats this choice so
		// the paths match.
		if (activeContext.getExternalFilesDir(null) == null) {
    		
    		storageDirectory = activeContext.getFilesDir().toString();
    		
    	}
    	else {
    		storageDirectory = activeContext.getExternalFilesDir(null).toString();
    	}
		
		try {         
			
			
			      File file = new File(storageDirectory, imageName);  
			      
			      OutputStream outStream = new FileOutputStream(file);
			   
			      // Cache hits therefore return the scaled-down image, not the original download.
			      Bitmap scaledImage = Bitmap.createScaledBitmap(image, (int)(image.getWidth()*scaleFactor), (int)(image.getHeight()*scaleFactor), false);
			   
			        
			    
			      // JPEG at quality 100; any transparency is not kept in the cached copy.
			      scaledImage.compress(Bitmap.CompressFormat.JPEG, 100, outStream); 
				  

				  outStream.flush();
				  outStream.close();


				  Log.d("LOADER", "Did Save Image");

				// Persists the full index after every saved image.
				saveData();
				  
			} catch (Exception e) { 
				// Any failure here is only logged; the caller still gets the downloaded image.
				Log.d("LOADER",e.getMessage());
			  }		
	}
	
	public Bitmap imageFromDisk(ImageData imageData) {
		
		String path;
		
		// Same directory choice as saveImage
		if (activeContext.getExternalFilesDir(null) == null) {
			path = activeContext.getFilesDir().toString();
		}
		else {
			path = activeContext.getExternalFilesDir(null).toString();
		}
		
		if (path != null) {
			Bitmap image = BitmapFactory.decodeFile(path + File.separator + imageData.imageName);
			
			if (image != null) {
				return image;
			}		
		}
		
		return null;
		
	}
	
	/**
	 * Callers subclass this and override execute, which receives the loaded Bitmap.
	 */
	public static class ImageLoadingFunction {
		 
		public void execute(Object object) {
			Log.w("Command", "You must implement your own execute method!");
		}
	}
	
	
	/**
	 * Any path containing "facebook" or "https" gets no thumbnail name; null must be checked
	 * first, as getImageThumbnailPath does.
	 */
	public static boolean isValidPathToGetThumbnail(String baseImagePath) {
		
		
		if (baseImagePath.contains("facebook")) {
			return false;
		}
		else if (baseImagePath.contains("https")) {
			return false;
		}
		
		return true;
	}
	
	public static String getImageThumbnailPath(String baseImagePath) {
		
		if (baseImagePath == null) {
			return baseImagePath;
		}
		
		if (ImageLoader.isValidPathToGetThumbnail(baseImagePath)) {
			// Every dot is replaced: "cat.png" becomes "cat_Thumb.png", but "a.b.png" becomes
			// "a_Thumb.b_Thumb.png".
			return baseImagePath.replace(".", "_Thumb.");
		}
		
		return baseImagePath;

	}
	
	public void offthreadedImageForPath(String urlString, ImageView destinationView, final ImageLoadingFunction finishedFunction) {
		
		// Null or shorter than 4 characters: the default is set directly, no request is made and
		// finishedFunction is not called.
		if (urlString == null ? true : urlString.length() < 4) {
			if (defaultImage != null && destinationView != null) {
				destinationView.setImageDrawable(defaultImage);
			}
			return;
		}
		
		final ImageLoadRequest ilr = new ImageLoadRequest();
		
		ilr.urlString = urlString;
		ilr.destinationView = destinationView;
		ilr.finishedFunction = finishedFunction;
		
		// Stamped at creation, before posting; processFinishedRequest compares these times.
		ilr.UpdateLoadingTime();	
		
		
		Runnable task = new Runnable() {

			@Override
			public void run() {	
				
				ImageLoader.this.addAndProcess(ilr);
				
			}
			
		};
		
		
		// Runs addAndProcess on the main thread, the same thread processFinishedRequest uses to
		// read and trim loadRequests.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(task);
	}
	
	@SuppressLint("NewApi")
	public void addAndProcess(ImageLoadRequest ilr) {
		
		if (ilr == null) {
			return;
		}
		
		for (int x = 0; x < loadRequests.size(); x++) {
			
			ImageLoadRequest existingRequest = loadRequests.get(x);
			
			if (existingRequest != null) {
				
				//			 Check to see if the existing request is being loaded to the exact same position
				if (existingRequest.destinationView != null) {
					// Only requests with the same view are compared; requests with no view are
					// never treated as duplicates.
					if (existingRequest.destinationView == ilr.destinationView) {
						if (existingRequest.isValid == true) {
							// Same view and URL, ignoring case, means the new request is dropped;
							// a different URL invalidates the old one.
							if (existingRequest.urlString.equalsIgnoreCase(ilr.urlString)) {
								// ABOUT TO DO THE EXACT SAME THING
								return;
							}
							else {
								// DIFFERENT IMAGE - CANCEL PREVIOUS
								
								existingRequest.makeInvalid();
							}
						}
					}
				}
				
				
			}

			
		}
		
			// The Void array is ignored by doInBackground.
			AsyncTask<Void, Void, Bitmap> task = new ProcessRequest(ilr).executeOnExecutor(executorService, (Void[]) new Void[] {null, null});
			
			ilr.task = task;

			loadRequests.add(ilr);
		
	}
	
	/**
	 * Same steps as ProcessRequest.doInBackground, but on the calling thread.
	 */
	public void processAndLoad(ImageLoadRequest ilr) {
		
		Bitmap image = savedImage(ilr.urlString);
		
		if (image != null) {
			
			ilr.loadedImage = image;
			
			requestFinished(ilr, true);
		}
		else {
			ilr.loadedImage = ImageForPath(ilr.urlString);
			
			requestFinished(ilr, false);
		}
		
		
	}
	
	/**
	 * Posted to the main thread because processFinishedRequest sets views.
	 */
	public void requestFinished(final ImageLoadRequest ilr, final boolean fromCache) {
		
		
		Runnable task = new Runnable() {

			@Override
			public void run() {	
				
				try {
					ImageLoader.this.processFinishedRequest(ilr, fromCache);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		};
		
		
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(task);
		
		
	}
	
	public void processFinishedRequest(ImageLoadRequest ilr, boolean fromCache) throws JSONException {
		
		// A request is skipped if a newer request targets the same view
		
		if (ilr.isValid == true) {
			
			boolean newerOneFound = false;
			
			for (int x = 0; x < loadRequests.size(); x++) {
				ImageLoadRequest r = loadRequests.get(x);
				
				if (r != null) {
					if (r != ilr) {
						if (r.destinationView != null) {
							
							if (ilr != null) {
								if (ilr.destinationView != null) {
									if (r.destinationView == ilr.destinationView) {
										// Newer means a strictly later request time: a result
										// requested at 100 s is dropped if a request from 101 s
										// for that view is still listed.
										if  (r.requestDate > ilr.requestDate) {

											
											newerOneFound = true;
											
										}									
									}
								}
							}
						}
					}
					
				}
				
			}
			
			if (newerOneFound == false) {
				if (ilr.destinationView != null) {
					if (doCropCircle) {
						// Cropping replaces loadedImage, so the callback also receives the cropped
						// bitmap.
						ilr.loadedImage = BitmapUtils.getCircleCroppedBitmap(ilr.loadedImage);
						
					}
					
					ilr.destinationView.setImageBitmap(ilr.loadedImage);
					
					if (doFadeIn) {
						if (!loadedImages.contains(ilr.urlString)) {
							AnimationUtils.fadeIn(ilr.destinationView, 500);
						}
						
					}
					
					loadedImages.add(ilr.urlString);
				}
				
				// Runs even when there is no view, but not when a newer request was found.
				if (ilr.finishedFunction != null) {
					ilr.finishedFunction.execute(ilr.loadedImage);
					
				}
			}else {
				Log.d("Loader", "Newer One Found" + ilr.urlString);
			}
			
			// Marking it invalid also stops it blocking later requests for the same view and URL.
			ilr.loadedImage = null;
			ilr.isValid = false;
			
			// Keep only the most recent requests
			if (loadRequests.size() >= MAX_REQUESTS_TO_STORE) {
				// Removes from the front, where the earliest-added requests are.
				while(loadRequests.size() >= MAX_REQUESTS_TO_STORE) {
					loadRequests.remove(0);
				}
			}
			
		}
		
	}
	
	/**
	 * Metadata for one cached file, stored in preferences as a JSON object with four keys.
	 */
	public class ImageData {
		public String imageURL;
		public long bytes;
		public long dateSaved;
		public String imageName;

		public ImageData() {
			
		}
		
		/**
		 * All four keys must be present; a missing one throws JSONException.
		 */
		public ImageData(JSONObject dict) throws JSONException {

			imageURL =  dict.get("imageURL").toString();
			bytes = Long.parseLong(dict.get("bytes").toString());
			dateSaved = Long.parseLong(dict.get("dateSaved").toString());
			imageName = dict.get("imageName").toString();
			
		}
		
		public JSONObject getDictionary() throws JSONException {
			
			JSONObject dict = new JSONObject();
			
			dict.put("imageURL", imageURL);
			dict.put("imageName", imageName);
			dict.put("bytes", bytes);
			dict.put("dateSaved", dateSaved);
			
			return dict;
		}
		
		
		
		
		
		public void updateLoastLoadedDate() {
			// Whole seconds; set only when an image is saved.
			dateSaved = System.currentTimeMillis() / 1000;
		}
	}
}
