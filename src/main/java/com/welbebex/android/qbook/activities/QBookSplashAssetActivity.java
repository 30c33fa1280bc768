/*
 * Runs an abstract splash screen that installs a book file from the app's bundled assets, opens
 * it, and then hands off to the subclass's main activity. onCreate records the start time, clears
 * the cache and launches InstallQbookTask. That task copies the assets in the background when the
 * stored version is older or the book file is absent, then opens the Book at screen size and
 * stores it on the application under "Book". onPostExecute calls startMainActivity, which waits
 * out the rest of the minimum splash time. NewInstall and InstallQBook run the same sequence
 * synchronously, and InstallQBook extracts from an APK expansion zip.
 */
package com.welbebex.android.qbook.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.android.vending.expansion.zipfile.ZipResourceFile.ZipEntryRO;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.Constants;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.content.Book;
import com.welbebex.android.qbook.content.Font;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class QBookSplashAssetActivity extends Activity implements
		Constants {

	/**
	 * Meta-data key that getDbVersion reads from the application's manifest entry.
	 */
	private static final String QBOOK_DB_VERSION_KEY = "QBookDbVersionKey";

	private static final String TAG = "QBookSplashActivity";
	
	/**
	 * Refresh request copied from the launching intent. It is forwarded to the main activity only
	 * when true.
	 */
	private Boolean isRefresh;	
	/**
	 * Page forwarded along with a refresh. It is 1 when the extra is absent.
	 */
	private int refreshPageNumber;
	private ProgressDialog downloadDialog;
	private IStub downloaderClientStub;
	private IDownloaderService mRemoteService;

	/**
	 * Minimum time in milliseconds that the splash stays up, counted from startMillis. Subclasses
	 * may change it before startMainActivity runs.
	 */
	protected long SPLASH_DISPLAY_LENGHT = 2500;

	/**
	 * Handed on through onRetainNonConfigurationInstance, so the dialog flag survives a
	 * configuration change.
	 */
	private StateHolder mStateHolder;

	/**
	 * Set in onCreate. startMainActivity subtracts it from the current time to get how long the
	 * splash has already shown.
	 */
	protected long startMillis;

	private static class StateHolder {
		boolean mIsShowingDialog;

		public StateHolder() {
		}
	}
	
	/**
	 * Deletes the whole cache directory, the directory itself included, through deleteDir. Any
	 * exception is swallowed so startup goes on.
	 */
	public static void trimCache(Context context) {
		  try {
		    File dir = context.getCacheDir();
		    if (dir != null && dir.isDirectory()) {
		    	deleteDir(dir);
		    }
		  } catch (Exception e) {
		  }
		}

	/**
	 * Works depth-first, deleting children before their directory. The first child that fails
	 * stops the walk and returns false, leaving the rest in place. A plain file goes straight to
	 * delete.
	 */
	public static boolean deleteDir(File dir) {
	  if (dir != null && dir.isDirectory()) {
	    String[] children = dir.list();
	    for (int i = 0; i < children.length; i++) {
	      boolean success = deleteDir(new File(dir, children[i]));
	      if (!success) {
	        return false;
	      }
	    }
	  }

	  // The directory is now empty so delete it
	  return dir.delete();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The extras are read here so that startMainActivity can forward them to the main activity
		// later.
		Intent intent = getIntent();
	    isRefresh = intent.getBooleanExtra("IsRefresh", false);
	    refreshPageNumber = intent.getIntExtra("RefreshPageNumber", 1);

		
		super.onCreate(savedInstanceState);
		// Taken before the install task starts, so the install time counts toward the splash
		// length.
		startMillis = System.currentTimeMillis();
		setContentView(R.layout.activity_splash);
		
		trimCache(this);

		// Restore preserved state.
		Object retained = getLastNonConfigurationInstance();
		// A StateHolder comes back only after a configuration change. A fresh launch gets a new
		// one with the dialog flag false.
		if (retained != null && retained instanceof StateHolder) {
			mStateHolder = (StateHolder) retained;
		} else {
			mStateHolder = new StateHolder();
		}
		
		int version = 0;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			 version = pInfo.versionCode;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Load Book in background
		new InstallQbookTask(this).execute(this); 
	}

	/**
	 * The book file is named after the last package segment: package "a.b.mybook" gives "mybook"
	 * in the parent of the external files directory, where CopyDBFromAssets puts the assets. The
	 * assets are copied only when that file is missing.
	 */
	protected void NewInstall(Context mContext) {
		String packageName = this.getPackageName();
		int version = 0;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = pInfo.versionCode;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		String databaseNameExtract = "";
		// Extracting qbook database name from the last package name segment
		int len = packageName.lastIndexOf(".");
		// With no dot, or a dot at index 0, the name stays empty and the path points at the output
		// directory itself.
		if (len > 0) {
			databaseNameExtract = packageName.substring(len + 1);
		}

		// Uses the parent of the app's external files directory, so the book sits beside that
		// folder, not inside it.
		String outputPath = getExternalFilesDir(null).getParent();
		outputPath += "/";

		Log.d("Robin", "Here it is*******: ");
		Log.d("Robin", "outputPath: " + outputPath);

		File qBookPath = new File(outputPath + databaseNameExtract);

		// If the book file does not exist, copy it from the assets
		if (!qBookPath.exists()) {
			CopyDBFromAssets();
		}

		// Get device screen width/height
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		Log.d("Robin", "QBook Path: Here it comes first time??????? : "
				+ qBookPath.getPath());

		// A null Book is not stored, but the main activity still starts.
		Book book = Book.openBook(outputPath + databaseNameExtract,
				screenWidth, screenHeight, this);
		if (book != null) {
			Font.loadFonts(book);
			QBookApplication application = (QBookApplication) getApplication();
			application.addAttribute("Book", book);
		}

		startMainActivity();
	}
	
	/**
	 * Copies every entry listed at the asset root into the parent of the external files directory
	 * under the same name, overwriting what is there. A failed listing leaves files null, so
	 * nothing is copied. A failure on one entry is logged and the loop moves on to the next.
	 */
	public void CopyDBFromAssets()
	{
		AssetManager assetManager = getAssets();
	    String[] files = null;
	    try {
	        files = assetManager.list("");
	    } catch (IOException e) {
	        Log.e("tag", "Failed to get asset file list.", e);
	    }
	    if (files != null) {
	    for(String filename : files) {
	        InputStream in = null;
	        OutputStream out = null;
	        try {
	          in = assetManager.open(filename);
	          File outFile = new File(getExternalFilesDir(null).getParent(), filename);
	          out = new FileOutputStream(outFile);
	          copyFile(in, out);
	        } catch(IOException e) {
	            Log.e("tag", "Failed to copy asset file: " + filename, e);
	        }       
	        finally {
	            // Each stream is closed in its own try, so a failure closing the input still lets
	            // the output close.
	            if (in != null) {
	                try {
	                    in.close();
	                } catch (IOException e) {
	                    // NOOP
	                }
	            }
	            if (out != null) {
	                try {
	                    out.close();
	                } catch (IOException e) {
	                    // NOOP
	                }
	            }
	        }  


	    }		
	    }
	}
	/**
	 * Moves bytes in 1024-byte chunks until read returns -1. Neither stream is closed here; the
	 * caller's finally block does that.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}

	/**
	 * Expansion-file variant that stores the book as <last package segment>_<versionCode> under
	 * the expansion save path. For example, package a.b.mybook at version 7 gives "mybook_7".
	 * Extraction runs only when that file is missing.
	 */
	public void InstallQBook(Context mContext) {
		File root = Environment.getExternalStorageDirectory();

		String packageName = this.getPackageName();
		int version = 0;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = pInfo.versionCode;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// Unlike the two asset-based paths, this one defaults to "qbook" when the package name has
		// no usable dot.
		String databaseNameExtract = "qbook";
		// Extracting qbook database name from the last package name segment
		int len = packageName.lastIndexOf(".");
		if (len > 0) {
			databaseNameExtract = packageName.substring(len + 1);
		}

		String databaseName = databaseNameExtract;
		databaseName += "_" + version;
		String databaseOutput = Helpers.generateSaveFileName(mContext,
				databaseName);
		String outputPath = Helpers.getSaveFilePath(mContext);
		String originalFile = Helpers.getExpansionAPKFileName(mContext, true,
				version);
		outputPath += "/";

		File qBookPath = new File(databaseOutput);

		// If the book file does not exist, extract it from the APK expansion file
		if (!qBookPath.exists()) {

			ZipResourceFile expansionFile = null;

			try {

				// Requests the main expansion file for this version code, with patch version 1. A
				// null result becomes an IOException, so all extraction below is skipped.
				expansionFile = APKExpansionSupport.getAPKExpansionZipFile(
						mContext, version, 1);
				if (expansionFile != null)
					Log.d("Robin", databaseName);
				else
					throw new IOException("No expansion file " + originalFile);

				// Opens the entry named after databaseName and closes it at once, without reading
				// from it.
				InputStream bookQBookFileStream = expansionFile
						.getInputStream(databaseName);
				if (bookQBookFileStream != null)
					bookQBookFileStream.close();

				ZipEntryRO[] entries = expansionFile.getAllEntries();

				// Writes each entry flat into outputPath under its last path segment. Entries with
				// the same file name in different folders therefore overwrite one another. Any
				// existing file is deleted first.
				for (ZipEntryRO entry : entries) {
					Log.v(TAG, "name:" + entry.mFileName);
					DataInputStream is = new DataInputStream(
							expansionFile.getInputStream(entry.mFileName));

					String assetfilediscripter = entry.mCompressedLength + "";
					Log.v("assetfilediscripter", assetfilediscripter + "");

					String filePathItem[] = null;
					filePathItem = entry.mFileName.split("/");
					String fileName = filePathItem[filePathItem.length - 1];

					Log.v(TAG, "path:" + outputPath + ":" + fileName);
					File newfile = new File(outputPath + fileName);
					if (newfile.exists()) {
						newfile.delete();
					}

					int bufferSize = 1024;
					// The try-with-resources on the existing stream variable closes both streams
					// even when a write throws.
					try (is; OutputStream o = new BufferedOutputStream(
							new FileOutputStream(outputPath + fileName))) {
						byte data[] = new byte[bufferSize];
						int count = 0;
						while ((count = is.read(data)) != -1) {
							o.write(data, 0, count);
						}
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			// Renames the extracted <segment> file to <segment>_<version>, the name that
			// databaseOutput expects. Any leftover target is deleted first.
			try {
				File fileold = new File(outputPath + databaseNameExtract);
				File fileNew = new File(outputPath + databaseName);
				if (fileNew.exists()) {
					fileNew.delete();
				}
				fileold.renameTo(fileNew);
			} catch (Exception e) {
				e.printStackTrace();
			}

			qBookPath = new File(databaseOutput);
		}

		// Get device screen width/height
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		Book book = Book.openBook(qBookPath.getPath(), screenWidth, screenHeight, this);
		if (book != null) {
			Font.loadFonts(book);

			QBookApplication application = (QBookApplication) getApplication();
			application.addAttribute("Book", book);
		}

		startMainActivity();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mStateHolder;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismiss the dialog window so it does not leak when the activity goes away.
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LOW_PROFILE);
		// Shows the download dialog again when the retained flag records that it was showing
		// before onPause dismissed it.
		if (mStateHolder.mIsShowingDialog) {
			downloadDialog.show();
		}
	}

	/**
	 * Example: with the default 2500 ms and 900 ms already spent installing, the main activity
	 * starts 1600 ms later. After 3000 ms the delay would be negative, so it is clamped to 0 and
	 * the start runs on the next handler turn.
	 */
	private void startMainActivity() {
		long currentMillis = System.currentTimeMillis();
		long elapsedTime = currentMillis - startMillis;

		long startMainActivityDelay = SPLASH_DISPLAY_LENGHT - elapsedTime;

		if (startMainActivityDelay <= 0) {
			startMainActivityDelay = 0;
		}
		Log.i(TAG, "Will start MainActivity in " + startMainActivityDelay
				+ "ms.");
		// The decor view's handler is null until the view is attached to a window. A new Handler
		// then binds to the calling thread's looper, which is the main thread when called from
		// onPostExecute.
		Handler h = getWindow().getDecorView().getHandler();
		if (h == null) {
			h = new Handler();
		}
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent mainIntent = new Intent(getApplicationContext(),
						getMainActivityClass());
				
                // Pass the refresh request on to the main activity
                if (isRefresh)
                {
                	mainIntent.putExtra("RefreshPageNumber", refreshPageNumber);
    				mainIntent.putExtra("IsRefresh", isRefresh);
                }
				startActivity(mainIntent);
			}
		}, startMainActivityDelay);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop removes the splash from the back stack once the main activity covers
		// it, so Back does not return to it.
		finish();
	}

	/**
	 * Deletes only the top-level entries of the cache directory. File.delete fails on a non-empty
	 * subdirectory, which is then left in place.
	 */
	private void cleanCacheDir() {
		File f = getCacheDir();
		File[] files = f.listFiles();
		for (File file : files) {
			file.delete();
		}
	}

	/**
	 * Copies the asset whose name matches bookFile's name into bookFile, creating parent
	 * directories first. Any exception is only logged.
	 */
	private void installBook(File bookFile) {
		try {
			File parentDir = bookFile.getParentFile();
			Log.i(TAG, "Directory to create: " + bookFile.getParentFile());
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}

			// Load the DB file located in the assets
			InputStream assetsDB = this.getAssets().open(bookFile.getName());
			// Set the DB file as the output
			OutputStream dbOut = new FileOutputStream(bookFile);
			byte buffer[] = new byte[1024];
			int length;
			// Write it to the book file
			while ((length = assetsDB.read(buffer)) > 0) {
				dbOut.write(buffer, 0, length);
			}
			dbOut.flush();
			dbOut.close();
			assetsDB.close();
		} catch (Exception e) {
			Log.e(TAG, "Installation of DB -> " + e.getMessage());
		}
	}

	/**
	 * Returns the int stored under QBOOK_DB_VERSION_KEY in the manifest meta-data. It returns -1
	 * when the package lookup fails or no meta-data exists (the NullPointerException case). It
	 * returns 0 when meta-data exists but lacks the key, which is Bundle.getInt's default.
	 */
	int getDbVersion() {
		int dbVersion = -1;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			dbVersion = metaData.getInt(QBOOK_DB_VERSION_KEY);
		} catch (NameNotFoundException e) {
			Log.e(TAG, "Failed to load meta-data, NameNotFound: "
					+ e.getMessage());
		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to load meta-data, NullPointer: "
					+ e.getMessage());
		}
		return dbVersion;
	}

	/**
	 * Falls back to 1 when the package lookup fails.
	 */
	int getAppVersion() {
		int appVersion = 1;
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			appVersion = pInfo.versionCode;
		} catch (NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return appVersion;
	}

	protected abstract Class<?> getDownloadActivityClass();
	
	// return the entry point to the app to redirect on it after the installation is finished
	protected abstract Class<?> getMainActivityClass();

	 /**
	  * Runs the version check, asset copy and book opening off the UI thread, then starts the main
	  * activity from onPostExecute on the UI thread.
	  */
	 private class InstallQbookTask extends AsyncTask<Context, Integer, String> {
	     private Context mContext ;
	     

	     public InstallQbookTask(Context context){
	         mContext = context;
	     }

	     @Override
	     protected String doInBackground(Context... params) {
	     
	 		String packageName = QBookSplashAssetActivity.this.getPackageName();
	 		// Defaults to 1, so even a failed lookup compares above the stored default of 0 and
	 		// forces a copy on the first run.
	 		int version = 1;
	 		try {
	 			PackageInfo pInfo = QBookSplashAssetActivity.this.getPackageManager().getPackageInfo(
	 					QBookSplashAssetActivity.this.getPackageName(), 0);
	 			version = pInfo.versionCode;

	 		} catch (NameNotFoundException e) {
	 			e.printStackTrace();
	 		}

	 		String databaseName = "";
	 		// Extracting qbook database name from the last package name segment
	 		int len = packageName.lastIndexOf(".");
	 		if (len > 0) {
	 			databaseName = packageName.substring(len + 1);
	 		}

	 		String outputPath = QBookSplashAssetActivity.this.getExternalFilesDir(null).getParent();
	 		
	 		outputPath += "/";

	 		File qBookPath = new File(outputPath + databaseName);
	 		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Version code recorded after the last copy. It is 0 on a first run, which always
			// triggers the copy.
			int currentappversion = settings.getInt("Book.CheckVersion", 0);
			
			// A newer app version replaces the installed book
			if (currentappversion<version){
				// Example: stored 3 and app now at 4 means the old file is deleted here and the
				// assets are copied again below.
				qBookPath.delete();
			}

			// If the book file does not exist, copy it from the assets
			if (!qBookPath.exists()) {
				QBookSplashAssetActivity.this.CopyDBFromAssets();
				
				// With the version recorded, later launches with the same version code skip the
				// copy for as long as the file exists.
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("Book.CheckVersion", version);
				// commit writes to disk synchronously, here on the background thread.
				editor.commit();

			}

	 		DisplayMetrics metrics = QBookSplashAssetActivity.this.getResources().getDisplayMetrics();
	 		int screenWidth = metrics.widthPixels;
	 		int screenHeight = metrics.heightPixels;

	 		Log.d("Robin", "QBook Path: Here it comes first time??????? : "
	 				+ qBookPath.getPath());

	 		// Book.openBook and Font.loadFonts run on the background thread. The Book is then
	 		// shared through the application attribute "Book".
	 		Book book = Book.openBook(outputPath + databaseName,
	 				screenWidth, screenHeight, QBookSplashAssetActivity.this);
	 		if (book != null) {
	 			Font.loadFonts(book);
	 			QBookApplication application = (QBookApplication) QBookSplashAssetActivity.this.getApplication();
	 			application.addAttribute("Book", book);
	 		}
	         return "OK";
	     }
	     @Override
	     protected void onPostExecute(String result) {
	    	 QBookSplashAssetActivity.this.startMainActivity();
	         Log.i("TAG", "finished installation thread");
	     }
	 }
	    	
}
