/*
 * Shows a title-less dialog with three buttons, each of which hands control back to the owning
 * RecordActivity to resume, restart or finish the recording. After any click the dialog dismisses
 * itself.
 */
package com.welbebex.android.qbook.views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.activities.RecordActivity;

public class RecordingPausedDialog extends Dialog implements android.view.View.OnClickListener{

	  public RecordActivity activity;
	  public Dialog d;
	  public Button btnResume, btnRestart, btnFinish;

	  public RecordingPausedDialog(RecordActivity activity){
	    super(activity, R.style.ThemeDialogCustom);
	    /** Save a reference to the Activity. **/
	    this.activity = activity;
	  }

	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView, or Android throws when the
	    // feature is requested after content exists.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.recording_paused);

        TextView txtTitle = (TextView)findViewById(R.id.txtTitle); 

	    btnResume = (Button) findViewById(R.id.btnResume);
	    btnRestart = (Button) findViewById(R.id.btnRestart);
	    btnFinish = (Button) findViewById(R.id.btnFinish);
	    btnResume.setOnClickListener(this);
	    btnRestart.setOnClickListener(this);
	    btnFinish.setOnClickListener(this);
	 
	  }

	  @Override
	  public void onClick(View v) {
	    // These are separate checks on the view id, and each button has its own id, so a click
	    // runs at most one activity action.
	    if ( v.getId() == R.id.btnResume ) {
	      activity.resumeRecording();
	    }
	    if (v.getId() == R.id.btnRestart) {
			activity.restartRecording();
	    }
	    if (v.getId() == R.id.btnFinish) {
			  // Finishing is started with a null argument.
			  activity.startFinishRecording(null);
	    }
	    // Runs after any click, so the dialog closes whichever button was pressed.
	    dismiss();
	  }        
}
