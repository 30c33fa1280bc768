/*
 * Turns touches on an AudioTextView into word playback. A tap on one word calls that word's span
 * onClick, and a drag from one word to a later one highlights the words in between and plays audio
 * across them. Touches are ignored while auto play is on. On press it stops the running text
 * animation, broadcasts that the page's text block has finished, and keeps the parent ViewPager
 * from intercepting until release, so a drag is not taken as a page swipe. firstWord and lastWord
 * carry the selection across events.
 */
package com.welbebex.android.qbook.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.TextView;

import com.welbebex.android.qbook.activities.QbookMainActivity;
import com.welbebex.android.qbook.content.TextTiming;

import java.util.List;

public class QLinkMovementMethod extends LinkMovementMethod

{	
	public static boolean SWIPE_SHOULD_STOP = false;
	
	private static final String TAG = "LinkMovementMethod";
	
	/**
	 * Ends of the current selection; firstWord is set on press and cleared after a multi-word
	 * release.
	 */
	private ClickableWordsSpan firstWord = null;
	private ClickableWordsSpan lastWord = null;
	
	private AudioTextView audioTextView = null;
	
	public QLinkMovementMethod(AudioTextView textView)
	{
		super();
		this.audioTextView = textView;

	}	
	
	@Override
	public boolean onTouchEvent(TextView widget,  Spannable buffer, MotionEvent event)
	{
		QbookMainActivity mainActivity = audioTextView.getActivity();

		boolean isAutoPlay = mainActivity.getIsAutoPlay();
		// Returning false leaves the touch unconsumed.
		if (isAutoPlay)
			return false;

		int action = event.getAction();
		
		Log.i(TAG, "Action: " + action);
		if(action==MotionEvent.ACTION_UP){
			int x = 1;
			Log.i(TAG, "Action: " + x);
		}
		
		// Search for the parent view pager
		ViewParent viewParent = widget.getParent();
		Boolean found = false;
		int trials = 0;// go through max of 10 times
		// Walks up at most 10 ancestors looking for the ViewPager; if none is found, viewParent
		// ends as null and the pager calls are skipped.
		while(found != true){
			if(viewParent instanceof ViewPager)
				found = true;
			else{
				trials++;
				viewParent = viewParent.getParent();
			}
			if(trials>=10){viewParent =null; break;}
		}
		
		// Touch coordinates are moved into the layout's own space, by removing padding and adding
		// scroll, so they can be mapped to a character offset.
		int x = (int) event.getX();
		int y = (int) event.getY();

		x -= widget.getTotalPaddingLeft();
		y -= widget.getTotalPaddingTop();

		x += widget.getScrollX();
		y += widget.getScrollY();

		Layout layout = widget.getLayout();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);		
		
        // The word span under the finger, or empty between words.
        ClickableWordsSpan[] link = buffer.getSpans(off, off, ClickableWordsSpan.class);
        
        if(action == MotionEvent.ACTION_MOVE)
		{
        	
        	try{
	        	// lastWord only moves to a word that ends later, so dragging backward does not
	        	// shrink the selection.
	        	if(firstWord == null)
	        	{
	        		firstWord = link[0];
	        	}
	        	else
	        	{
	        		// Only move the end forward
	        		if(buffer.getSpanEnd(link[0])>buffer.getSpanEnd(lastWord))
	        			lastWord = link[0];
	        	}
        	} 
        	catch(Exception e){
	        	// Reading the span can throw, for example when link is empty; the event is then
	        	// consumed.
	        	Log.i(TAG, "Exception Happened Moving: " + e.getMessage());
	        	return true;
		    }
        	
        	if(firstWord != null && lastWord != null && firstWord != lastWord)
        	{
	        	TextTiming firstWordTiming = firstWord.getTextTiming();
	        	TextTiming lastWordTiming = lastWord.getTextTiming();
				Handler handler = audioTextView.getHandler();
				List<TextTiming> textTimings = audioTextView.getTimmings();	        	
				Spannable spannableText = audioTextView.getSpannableText();
        		
        		for(TextTiming textTiming : textTimings)
				{
					// Words are chosen by audio start time, from the first word's start to the
					// last word's start, both inclusive.
					if(textTiming.getStart() >= firstWordTiming.getStart() && textTiming.getStart() <= lastWordTiming.getStart())
					{
						ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(audioTextView.colorHighlighted));
						audioTextView.AddSpan(foregroundColorSpan);
						spannableText.setSpan(foregroundColorSpan, textTiming.getLocation() , textTiming.getLocation() + textTiming.getLength(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
						// Each highlight is removed when its word would finish playing, counted
						// from the first word: start 2.0, first start 1.2 and duration 0.5 give
						// (0.8 + 0.5) * 1000 = 1300 ms.
						handler.postDelayed(audioTextView.removeTextTimingTask(foregroundColorSpan), (int)Math.round((textTiming.getStart() - firstWordTiming.getStart() + textTiming.getDuration()) * 1000.0));
					}
				}					
        	}	             
        	return false;
		}
        // Any other action, such as cancel, leaves the selection as it is.
        if(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN){
         	return false;	         	
        }	      
        
        if(action == MotionEvent.ACTION_UP)
        {
	        // Release lets the pager intercept touches again.
	        if(viewParent != null)
	        	((ViewPager)viewParent).requestDisallowInterceptTouchEvent(false);
			
	        if(link.length != 0 && buffer.getSpanEnd(link[0])>buffer.getSpanEnd(lastWord))
	    		lastWord = link[0];
	        
	    	// Different first and last words mean a drag; otherwise the release is treated as a
	    	// tap.
	    	if(firstWord!=lastWord)
	    	{	
	    		if(firstWord == null || lastWord == null)
	    		{
	    			return false;
	    		}	        	
	    		TextTiming firstWordTiming = firstWord.getTextTiming();
	    		TextTiming lastWordTiming = lastWord.getTextTiming();
	    		
	    		Handler handler = audioTextView.getHandler();
	    		List<TextTiming> textTimings = audioTextView.getTimmings();
				// Play audio from starting word's start to ending word's end
	    		audioTextView.playAudioFrom(firstWordTiming, lastWordTiming);
	    		Log.i(TAG, "Play selection start: " + buffer.getSpanStart(firstWord) + " end: " + buffer.getSpanEnd(lastWord));
	            		    		
	    		Spannable spannableText = audioTextView.getSpannableText();

	        	for(TextTiming textTiming : textTimings)
	        	{
	    			if(textTiming.getStart() >= firstWordTiming.getStart() && textTiming.getStart() <= lastWordTiming.getStart())
	    			{
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(audioTextView.colorHighlighted));
                        audioTextView.AddSpan(foregroundColorSpan);
	    				spannableText.setSpan(foregroundColorSpan, textTiming.getLocation() , textTiming.getLocation() + textTiming.getLength(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    				handler.postDelayed(audioTextView.removeTextTimingTask(foregroundColorSpan), (int)Math.round((textTiming.getStart() - firstWordTiming.getStart() + textTiming.getDuration()) * 1000.0));
	    			}
	        	}
	        	// Clearing firstWord lets the next drag start a new selection.
	        	firstWord = null;
	    	}
	    	else if (link.length != 0) // Activated when only one word is clicked
	        {
	        	// A single-word tap goes to the span's own click handling.
	        	link[0].onClick(widget);
	        }
        }
        else if (action == MotionEvent.ACTION_DOWN)
        {
            if (link.length > 0)
            {
            	// Keep the parent pager from intercepting the touch
	    		if(viewParent != null && viewParent instanceof ViewPager)
	    			((ViewPager)viewParent).requestDisallowInterceptTouchEvent(true);
	            
            	// Pressing a word stops any running animation first.
            	audioTextView.stopTextAudioAnimation();
            	
            	Intent intent = new Intent("QBookNotification.action.TextBlockFinishedPlaying");
				intent.putExtra("QBookNotification.param.PageNumber", audioTextView.getPageNumber());
				LocalBroadcastManager.getInstance(audioTextView.getContext()).sendBroadcast(intent);
            	
            	// lastWord is reset so the previous selection's end is not reused.
            	firstWord = link[0];
	        	lastWord = null;

            	Log.i(TAG, "Word hover Start: " + buffer.getSpanStart(link[0]) + " end: " + buffer.getSpanEnd(link[0]));
            
            }
        }	        
        return false;
	}
}
