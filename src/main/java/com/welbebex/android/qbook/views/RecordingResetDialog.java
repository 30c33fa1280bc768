/*
 * Shows a title-less confirmation dialog with Reset and Cancel buttons. Reset deletes the current
 * language's saved recordings from the app's folder under external storage. It probes files named
 * recording_<language>_<page>.mp4 for pages 1 to 100 and deletes each one that exists. Cancel only
 * closes the dialog. On creation it also tries to load a Lato typeface, first from the app assets
 * and then from the expansion-file save path.
 */
package com.welbebex.android.qbook.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.QBookApplication;

import java.io.File;

public class RecordingResetDialog extends Dialog implements android.view.View.OnClickListener{

	  public Activity activity;
	  public Dialog d;
	  public Button btnReset, btnCancel;

	  public RecordingResetDialog(Activity activity){
	    super(activity, R.style.ThemeDialogCustom);
	    /** Save a reference to the Activity. **/
	    this.activity = activity;
	  }

	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // This has to come before setContentView, as in the paused dialog.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.recording_reset);

        TextView txtTitle = (TextView)findViewById(R.id.txtTitle); 

	    btnReset = (Button) findViewById(R.id.btnReset);
	    btnCancel = (Button) findViewById(R.id.btnCancel);
	    btnReset.setOnClickListener(this);
	    btnCancel.setOnClickListener(this);

        Typeface tfl = null;
        try {
            // The bundled asset is tried first. Any failure leaves tfl null, which triggers the
            // file-path fallback below.
            tfl = Typeface.createFromAsset(getContext().getAssets(), "lato.ttf");
        }
        catch (Exception ignored) {
        	
        }
        //If the font is not in the assets, load it directly through the expansion files path.
        String fullFilePath = Helpers.getSaveFilePath(getContext()) + "/" + "Lato-Regular.ttf";        
        // The fallback runs only when the asset load failed. If this also fails, tfl stays null
        // without any error being reported.
        if (tfl == null) {
        	try {
        		tfl = Typeface.createFromFile(fullFilePath);
        	}
			catch (Exception ignored) {
			
			}        	
        }
	    
	  }

	  @Override
	  public void onClick(View v) {
	    if ( v.getId() == R.id.btnReset ) {
			File fileRecordings = null;
			String sExtStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
			String sPackage = getContext().getPackageName();
			// For example, a storage root of /storage/emulated/0 gives
			// /storage/emulated/0/Android/data/<package name>.
			String sRecordingsPath = sExtStorage + "/Android/data" + File.separatorChar + sPackage;

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
	        // Uses the language saved under Main.CurrentLanguage, or the configured default when
	        // no language is saved.
	        String languageName = preferences.getString("Main.CurrentLanguage", QBookApplication.getConfigManager().defaultLanguageName());
	        String iPageNumber;
			
			fileRecordings = new File(sRecordingsPath);
	        // If the folder itself is missing, nothing is deleted.
	        if (!fileRecordings.exists()) {
	        	//Do Nothing
	        }
	        else {
				// Delete the recordings page by page, skipping pages without one
				for (int i = 1; i <= 100; i++) {
					iPageNumber = Integer.toString(i);
					
					// For example, language English and page 3 produce
					// <folder>/recording_English_3.mp4.
					fileRecordings = new File(sRecordingsPath + "/recording_" + languageName + "_" + iPageNumber + ".mp4");
					
					if (fileRecordings.exists() == false) {
						// Pages are scanned only from 1 to 100.
						continue;
					}
					else {
						// The result of delete is ignored, so a file that cannot be removed is
						// skipped silently.
						fileRecordings.delete();
					}
				}
			}	    
	    }
	    // Both Reset and Cancel close the dialog.
	    dismiss();
	  }        
}
