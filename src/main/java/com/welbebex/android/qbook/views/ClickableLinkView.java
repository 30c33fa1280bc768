/*
 * Opens an element's link when the view is tapped: the first basic interaction's command becomes
 * the data of an ACTION_VIEW intent started from the hosting Activity.
 */
package com.welbebex.android.qbook.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.welbebex.android.qbook.content.BasicInteraction;
import com.welbebex.android.qbook.content.Element;

public class ClickableLinkView extends View implements View.OnClickListener {

    private static final String TAG = "ClickableLinkView";
    private Element element = null;

    public ClickableLinkView(Context context, Element element) {
        super(context);
        this.element = element;
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The element must have at least one basic interaction; a null entry or a null command
        // makes the tap do nothing.
        BasicInteraction bi = element.getBasicInteractions().get(0);
        if (bi != null && bi.getCommand() != null) {
            String urlStr = bi.getCommand();
            Log.i(TAG, "command is : " + urlStr);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (!(urlStr.contains("://") || urlStr.toLowerCase().startsWith("http"))) {
                urlStr = "http://" + urlStr;
            }
            Uri url;
            // Parsing and launch failures are swallowed, including a context that is not an
            // Activity or no app to handle the link.
            try {
                url = Uri.parse(urlStr);
                intent.setData(url);
                Activity activity = (Activity) getContext();
                activity.startActivity(intent);
            } catch (Exception e) {

            }
        }
    }
}
