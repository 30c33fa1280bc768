/*
 * Shows a splash screen, makes sure the app's main expansion file is on the device, unpacks the
 * book from it and then opens the main activity that a subclass names. onCreate checks for the
 * expansion file by name and expected size. If it is missing, DownloadAPKExtension starts the
 * download service and shows a progress dialog, which the callbacks onServiceConnected,
 * onDownloadProgress and onDownloadStateChanged keep up to date. When the download completes, or
 * the file was already there, InstallQbookTask unzips the file, opens the Book, stores it on the
 * application and then calls startMainActivity. A launch with the IsRefresh extra skips the
 * download and install and goes straight to the main activity at the given page.
 */
package com.welbebex.android.qbook.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.Constants;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.QBookDownloaderService;
import com.welbebex.android.qbook.content.Book;
import com.welbebex.android.qbook.content.Font;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Base activity; subclasses supply the activity classes, and only getMainActivityClass is used
 * here.
 */
public abstract class QBookSplashActivity extends Activity implements Constants, IDownloaderClient {
	private static final String TAG = "QBookSplashActivity";

	private static final String QBOOK_DB_VERSION_KEY = "QBookDbVersionKey";

	/**
	 * Minimum time in milliseconds the splash stays up, measured from startMillis; onCreate sets
	 * it to zero on a refresh launch.
	 */
	protected long SPLASH_DISPLAY_LENGHT = 2500L;

	protected long startMillis;

	/**
	 * Created only in DownloadAPKExtension when a download is needed, so it stays null when the
	 * file already exists; onStop checks for that.
	 */
	private IStub downloaderClientStub;

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress){
		// The percentage is only logged; for example 50 MB done of 200 MB total gives 25.
		int percents = (int) (progress.mOverallProgress*100/progress.mOverallTotal);
		try {
			downloadDialog.setProgressNumberFormat("%1d MB / %2d MB");
			// Byte counts become whole megabytes for the dialog, so 157286400 bytes shows as 150;
			// any exception from the dialog here is ignored.
			downloadDialog.setMax((int)(progress.mOverallTotal) / 1024 / 1024);
			downloadDialog.setProgress((int)(progress.mOverallProgress) / 1024 / 1024);
		} catch (Exception e) {

		}
		Log.d(TAG, "Download Progress: " + percents);
	};
	
	@Override
	public void onServiceConnected(Messenger messenger){
		Log.d(TAG, "Service Connected: " + messenger.toString());
		// The proxy must exist before onClientUpdated can hand the service this client's
		// messenger, which the service uses to send progress and state callbacks.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
		mRemoteService.onClientUpdated(downloaderClientStub.getMessenger());
		
	};

	@Override
	public void onDownloadStateChanged(int newState) {
		String dialogMessage = "The download of the content failed. Try it again?";

		Log.d(TAG, "New State: " + newState);

		switch (newState) {
		case IDownloaderClient.STATE_DOWNLOADING:
			downloadDialog.setMessage("Downloading expansion files...");
			break;
		case IDownloaderClient.STATE_COMPLETED:
			try {
				downloadDialog.setTitle("Installing...");
				downloadDialog.setMessage("Installing database...");
			} catch (Exception e) {

			}
			// The progress dialog stays open during installation, and the install task dismisses
			// it once the book is opened.
			new InstallQbookTask(this).execute(this);
			break;
		case IDownloaderClient.STATE_PAUSED_ROAMING:
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
		case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
		case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
			downloadDialog.setMessage("Download paused...");
			break;
		case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
			// There is no break here, so the SD-full case falls into the shared failure handling
			// below with its own message, while the other failure states keep the default message.
			dialogMessage = "The download of the content failed (SD full). Try it again?";
		case IDownloaderClient.STATE_FAILED_CANCELED:
		case IDownloaderClient.STATE_FAILED:
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
			try {
				if (downloadDialog != null && downloadDialog.isShowing())
					downloadDialog.dismiss();
			} catch (Exception e) {
			}
			
			
			// Yes starts the download again through DownloadAPKExtension; No finishes the activity
			// and ends the whole process.
			new AlertDialog.Builder(QBookSplashActivity.this).setTitle("Download failed").setMessage(dialogMessage)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					DownloadAPKExtension();
				}

			}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// just exit
					QBookSplashActivity.this.finish();
					System.exit(0);
				}
			}).show();

			break;
		}
	};

	private ProgressDialog downloadDialog;
	private Boolean isRefresh;
	private int refreshPageNumber;

	/**
	 * Removes the app cache directory and everything in it, including the directory itself, and
	 * ignores any exception.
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
	 * Deletes depth-first and returns false at the first child that cannot be deleted, leaving the
	 * remaining entries in place; for a plain file it is simply dir.delete().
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

		return dir.delete(); 

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Intent intent = getIntent();
		// Without extras this is a normal launch (false) with page 1.
		isRefresh  = intent.getBooleanExtra("IsRefresh", false);
		refreshPageNumber  = intent.getIntExtra("RefreshPageNumber", 1);

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);		
		super.onCreate(savedInstanceState);
		startMillis = System.currentTimeMillis();
		
		// The cache is cleared on every launch, before any download or install starts.
		trimCache(this);

		if(!isRefresh)
			setContentView(R.layout.activity_splash);
		else
		{
			// On refresh the main activity starts at once with no splash wait, at the refresh page,
			// and no download or install is started.
			SPLASH_DISPLAY_LENGHT = 0L;
			startMainActivity();
		}

		// The state holder survives a configuration change through
		// onRetainNonConfigurationInstance; otherwise a fresh one is made.
		Object retained = getLastNonConfigurationInstance();
		if (retained instanceof StateHolder) {
			mStateHolder = (StateHolder) retained;
		} else {
			mStateHolder = new StateHolder();
		}

		
		//Downloading the main expansion file
		
		int VersionCode = 1;
		
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// If the lookup fails, VersionCode stays 1, which then decides the expansion file
			// name.
			VersionCode = pInfo.versionCode;			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if(!isRefresh)
		{

			String mainFileName = Helpers.getExpansionAPKFileName(this, true, VersionCode);


			String apkExpansionSizeString = QBookApplication.getConfigManager().APKExpansionSize();
			// The configured size must be a numeric string, because parseLong throws on anything
			// else.
			Long apkExpansionSize = Long.parseLong(apkExpansionSizeString);

			Log.d("Test", mainFileName + " Size : " + apkExpansionSize);

			File fileForNewFile = new File(Helpers.generateSaveFileName(this,mainFileName));

			Log.d("Test", mainFileName + " FileName : " + fileForNewFile.getAbsolutePath());
			Log.d("Test", mainFileName + " FileName-Size : " + fileForNewFile.length());

			// The file counts as present only when its name and its size both match the configured
			// size; otherwise a download is started.
			boolean fileExists = Helpers.doesFileExist(this, mainFileName,apkExpansionSize ,false);
			String filePath = Helpers.getSaveFilePath(this);
			Log.d("Test", "File Path: " + filePath);


			Log.d("File Exists:" , " " + fileExists);
			
			String packageName = getPackageName();
			String dbName = "";

			// The book file is named after the last package segment, for example
			// "com.example.reader" gives "reader"; with no dot, or a dot at index 0, the name
			// stays empty.
			int start = packageName.lastIndexOf('.');

			if (start > 0) {
				dbName = packageName.substring(start + 1);
			}
			String outputPath = Helpers.getSaveFilePath(this) + "/";
			File qBookPath = new File(outputPath + dbName);
			
			if(!fileExists)
			{
				// Any previously extracted book is deleted so that the install task extracts it
				// again from the new download.
				if(qBookPath.exists())
					qBookPath.delete();
				DownloadAPKExtension();
			}
			else
			{			

				new InstallQbookTask(this).execute(this);			
			}
		}

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return mStateHolder;
	}

	protected void DownloadAPKExtension() {

		Log.d("Gravity:" , "Here it comes.....in DowloAD APK");
		Intent launchIntent = getIntent();

		// This intent reopens this activity from the download notification, reusing a running
		// instance through CLEAR_TOP and copying the original launch's action and categories.
		Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());

		intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

		if (launchIntent.getCategories() != null) {
			for (String category : launchIntent.getCategories()) {
				intentToLaunchThisActivityFromNotification.addCategory(category);
			}
			Log.d("Gravity:" , "Here it comes.....in DowloAD APK");
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);

		try {
			Log.d("Gravity:" , "Here it comes.....in DowloAD APK");
			int result = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, QBookDownloaderService.class);
			Log.d("Gravity:" , "4 Here it comes.....in DowloAD APK" + " result: " +  result);
			
			Log.d("Gravity:" , "5 Here it comes.....in DowloAD APK" + "  " +  DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED);
			// A nonzero result means a download is needed: the stub connects to the service for
			// callbacks, and a progress dialog the user cannot cancel is shown.
			if (result != 0) {
				downloaderClientStub = DownloaderClientMarshaller.CreateStub(this, QBookDownloaderService.class);
				downloaderClientStub.connect(this);
				Log.d("Gravity:" , "Here it comes.....in DowloAD APK");
				downloadDialog = new ProgressDialog(this);
				downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				downloadDialog.setTitle("Download progress");
				downloadDialog.setMessage("Downloading expansion files...");
				downloadDialog.setCancelable(false);
				downloadDialog.setCanceledOnTouchOutside(false);
				downloadDialog.show();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("apk-expansion-files", "NameNotFoundException occurred. " + e.getMessage(), e);
		}
	}

	/**
	 * The only object kept across configuration changes; mIsShowingDialog decides whether onResume
	 * shows the dialog again.
	 */
	private static class StateHolder {
		boolean mIsShowingDialog;

		public StateHolder() {
		}
	}

	private StateHolder mStateHolder;

	@Override
	public void onPause() {
		
		super.onPause();
		// The dialog is closed whenever the activity pauses.
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}

	}
	@Override
	protected void onResume() {

		super.onResume();

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		if (mStateHolder.mIsShowingDialog) {
			downloadDialog.show();
		}
	}

	private void startMainActivity() {
		// Waits only for the rest of the splash time: with 2500 ms and 900 ms already passed it
		// waits 1600 ms, and if installing took 3000 ms it waits 0 ms.
		long interval = System.currentTimeMillis() - startMillis;
		long delta = SPLASH_DISPLAY_LENGHT - interval;
		if(delta <= 0)
			delta = 0;

		Log.i(TAG, "Will start MainActivity in " + delta + "ms.");

		// Uses the decor view's handler when the view is attached; otherwise a new Handler on the
		// calling thread, which is the UI thread in onCreate and onPostExecute.
		Handler h = getWindow().getDecorView().getHandler();
		if(h == null) h = new Handler();

		h.postDelayed(new Runnable() {
			public void run() {
				Intent mainIntent = new Intent(getApplicationContext(), getMainActivityClass());
				
				// Only refresh launches pass the page number and flag on to the main activity.
				if(isRefresh)
				{
					mainIntent.putExtra("RefreshPageNumber", refreshPageNumber);					
					mainIntent.putExtra("IsRefresh", isRefresh);
				}
					

				startActivity(mainIntent);
			}
		}, delta);
	}

	private IDownloaderService mRemoteService;

	protected abstract Class<?> getDownloadActivityClass();

	protected abstract Class<?> getMainActivityClass();

	@Override
	protected void onStop() {
		super.onStop();
		if (downloaderClientStub != null)
			downloaderClientStub.disconnect(this);
		// Finishing in onStop means the splash is not kept in the back stack once it is no longer
		// visible.
		finish();
	}

	/**
	 * Deletes only the direct children of the cache directory; a subdirectory that is not empty
	 * stays.
	 */
	private void cleanCacheDir() {
		File cacheDir = getCacheDir();
		File[] children = cacheDir.listFiles();
		for(File f : children) {
			f.delete();
		}
	}

	/**
	 * Runs extraction and book loading off the UI thread, then starts the main activity on the UI
	 * thread.
	 */
	private class InstallQbookTask extends AsyncTask<Context, Integer, String> {

		private Context mContext;

		public InstallQbookTask(Context context) {
			mContext = context;
		}

		@Override
		protected String doInBackground(Context... arg0) {

			String packageName = getPackageName();
			// Here the fallback name is "qbook" when the package name gives no last segment.
			String dbName = "qbook";
			int VersionCode = 0;
			
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				VersionCode = pInfo.versionCode;			
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}


			int start = packageName.lastIndexOf('.');

			if (start > 0) {
				dbName = packageName.substring(start + 1);
			}
			Log.d("Saad", "Here it is*******: ");

			String outputPath = Helpers.getSaveFilePath(mContext) + "/";
			String mainFileName = Helpers.getExpansionAPKFileName(mContext, true, VersionCode);
			String mainFileName2 = Helpers.getExpansionAPKFileName(mContext, true, VersionCode);
			// Full path of the downloaded main expansion file, which is the zip that gets
			// extracted.
			String parameter = Helpers.generateSaveFileName(mContext, mainFileName2);
			
			
			Log.d("Saad" , "outputPath: " + outputPath);
			Log.d("Saad" , "Parameter: " + outputPath + mainFileName);

			File qBookPath = new File(outputPath + dbName);
			
			// Extraction runs only when the book file is missing and the expansion file exists;
			// otherwise the existing book is opened as it is.
			if(!qBookPath.exists())
			{
				if(new File(parameter).exists())
				{
					
					try (InputStream is = new FileInputStream(parameter);
						ZipInputStream zis = new ZipInputStream(
								new BufferedInputStream(is)))
					{
						ZipEntry ze;
						while ((ze = zis.getNextEntry()) != null) 
						{
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							byte[] buffer = new byte[1024];
							int count;
							String filename = ze.getName();
							// Canonical paths are compared so that an entry name such as "../x"
							// cannot write outside the output directory; such entries are skipped.
							if (!isInsideDirectory(new File(outputPath), new File(outputPath + filename))) {
								Log.w(TAG, "Skipping zip entry outside of output path: " + filename);
								zis.closeEntry();
								continue;
							}
							try (FileOutputStream fout = new FileOutputStream(outputPath + filename)) {
							
								Log.d("Saad" , "File Name: " + filename);
							
								File lastfile = new File(outputPath + filename);
								// reading and writing
							
								while ((count = zis.read(buffer)) != -1) 
								{
									// Each chunk of up to 1024 bytes goes through the byte buffer
									// into the file, and the buffer is reset for the next chunk.
									baos.write(buffer, 0, count);
									byte[] bytes = baos.toByteArray();
									fout.write(bytes);             
									baos.reset();
								}
							}
							zis.closeEntry();

						}
					}
					catch(IOException e)
					{
						e.printStackTrace();
						// A partly extracted book is not kept, so the next launch extracts it again.
						qBookPath.delete();
					}
				}
			}

			if(!qBookPath.exists()) {
			}

			// The full screen size in pixels is given to Book.openBook.
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int usableWidth = metrics.widthPixels;
			int usableHeight = metrics.heightPixels;

			Log.d("Saad", "QBook Path: Here it comes first time??????? : " + qBookPath.getPath());
			Book book = Book.openBook(outputPath + dbName, usableWidth, usableHeight, QBookSplashActivity.this);
			// The Book is stored under the attribute "Book" only if it opened; if it did not, the
			// main activity is still started.
			if (book != null) {
				Font.loadFonts(book);
				QBookApplication application = (QBookApplication) getApplication();
				application.addAttribute("Book", book);
			}
			try {
				if (downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
			} catch (Exception e) {
			}

			return "OK";
		}

		/**
		 * Runs on the UI thread after the install, so the splash wait begins only after the book
		 * is loaded.
		 */
		protected void onPostExecute(String result) {
			startMainActivity();
			Log.i("TAG", "finished installation thread");
		}
	}

	/**
	 * Adding the trailing separator keeps prefix matches exact: "/data/bookX/a" is not treated as
	 * inside "/data/book", but "/data/book/a" is.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Copies the asset that has the same file name as qBookPath to that path, creating parent
	 * directories first; any failure is only logged.
	 */
	private void installBook(File qBookPath) {		

		try {
			File dataDir = qBookPath.getParentFile();

			Log.i(TAG, "Directory to create: " + qBookPath.getParentFile());
			if(!dataDir.exists()) {
				dataDir.mkdirs();
			}

			
			InputStream assetsDB = getAssets().open(qBookPath.getName());
			OutputStream dbOut = new FileOutputStream(qBookPath);

			byte[] buffer = new byte[1024];
			int length;

			// Copying stops when read returns 0 or -1.
			while ((length = assetsDB.read(buffer)) > 0){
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
	 * Reads the integer meta-data value under QBOOK_DB_VERSION_KEY; returns -1 when the package
	 * lookup fails or the application has no meta-data.
	 */
	int getDbVersion() {
		int version = -1;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo( getPackageName(), PackageManager.GET_META_DATA );
			Bundle bundle = ai.metaData;
			version = bundle.getInt(QBOOK_DB_VERSION_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		return version;
	}

	/**
	 * Returns the installed versionCode, or 1 if the package lookup fails.
	 */
	int getAppVersion() {
		int version = 1;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return version;
	}
}
