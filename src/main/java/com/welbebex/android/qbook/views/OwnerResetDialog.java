/*
 * Asks the user to confirm a reset and, when confirmed, deletes each default shared preference
 * whose key contains "Textbox-", leaving all other preferences in place. onCreate inflates the
 * layout, hooks both buttons to onClick and sets the bundled Lato Thin font on the title and
 * buttons. onClick clears those keys for the confirm button and dismisses the dialog for either
 * button.
 */
package com.welbebex.android.qbook.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.kiwadigital.android.qbook.R;

import java.util.Map;

public class OwnerResetDialog extends Dialog implements View.OnClickListener
{
    private static final String STORETEXT = "storetext.txt";
    public Button btnOkToReset;
    public Button btnCancel;
    public Activity activity;
    public Dialog d;

    public OwnerResetDialog(Activity a)
    {
    	super(a,R.style.ThemeDialogCustom);
        activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.owner_reset);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        btnOkToReset = (Button) findViewById(R.id.btnOkToReset);
        btnCancel = (Button) findViewById(R.id.btnCancelReset);
        btnOkToReset.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Loaded from the app's assets each time the dialog is created; a missing font file raises
        // an exception at this call.
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "Lato-Thin.ttf");
        txtTitle.setTypeface(font);
        btnOkToReset.setTypeface(font);
        btnCancel.setTypeface(font);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btnOkToReset:

            try
            {
                Context context = activity;
                
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                Map<String, ?> allItems = settings.getAll();
                SharedPreferences.Editor editor = settings.edit();
                for (Map.Entry<String, ?> entry : allItems.entrySet())
                {
                    // contains matches the text anywhere in the key, so a key such as
                    // "Page3-Textbox-1" is removed as well.
                    if (entry.getKey().contains("Textbox-")){
                    	editor.remove(entry.getKey());
                    }
                }

                // commit writes the removals synchronously; any failure in this block is only
                // logged, and the dialog still closes.
                editor.commit();
                
            }
            catch (Throwable t)
            {
                Log.d("Error", "Error deleting text from file" + t.getMessage());
            }

        // The confirm case falls through to this one, so both buttons end at the dismiss call
        // below.
        case R.id.btnCancelReset:
            break;
        default:
            break;
        }
        dismiss();
    }
}
