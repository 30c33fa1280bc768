/*
 * Builds one row per language: a button tagged with the language's name and a label showing its
 * display text. A button starts selected when its name equals the "Main.CurrentLanguage"
 * preference, which falls back to the configured default language. Clicking a button deselects
 * every button collected so far and selects itself. It then records its name as the current filter
 * and passes it to QbookMainActivity.changeLanguage, so the context must be that activity.
 */
package com.welbebex.android.qbook.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.activities.Drawer;
import com.welbebex.android.qbook.activities.QbookMainActivity;

import java.util.ArrayList;
import java.util.List;

public class LanguageArrayAdapter  extends ArrayAdapter<Drawer.Language> {
	private final Context context;
	  List<Drawer.Language> languages;
	  /**
	   * Grows by one button on each getView call. The click handler walks this list to clear the
	   * previous selection.
	   */
	  List<Button> buttons ;

	  // To take care of the selection
	  List<RadioButton> radiobuttons;
	  // Variable for selected language name
	  String currentFilter="";
	  
	  /**
	   * getCurrentLanguage returns the caller's value given here until a button is clicked; it is
	   * not read from preferences.
	   */
	  public LanguageArrayAdapter(Context context, List<Drawer.Language> languages, String currentFilter) {
		    super(context, R.layout.language_list_item, languages);
		    this.context = context;
		    this.languages =languages;	
		    this.buttons = new ArrayList<Button>();
		    this.currentFilter = currentFilter;
	  }
		    
	    public String getCurrentLanguage(){
	    	return this.currentFilter;
	    }
	    
	    
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    
	   
	   Log.d("Robin", "******** in adapter View *****");
	   final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   // A fresh view is inflated on every call, so buttons start unselected and only a match
	   // below selects them.
	   convertView = inflater.inflate(R.layout.drawer_language_view, parent, false);

	   

	  
	   // Set the data for this views lang
	   Drawer.Language entry = languages.get(position);

	   final Button button = (Button)convertView.findViewById(R.id.languageButton);
	   
	   // The tag carries the language name that the click handler reads back as the new filter.
	   button.setTag(entry.getName());
	   this.buttons.add(button);
	   
	   SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	   String currentLanguage = settings.getString("Main.CurrentLanguage", QBookApplication.getConfigManager().defaultLanguageName());
	   if(currentLanguage.equals(entry.getName()))
		   button.setSelected(true);
	   
	   
	   
		button.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
		    	 
		    	 for(Button  b : LanguageArrayAdapter.this.buttons){
		    		 b.setSelected(false);
		    	 }
		    	 
		    	 button.setSelected(true);
		     
		    	 LanguageArrayAdapter.this.currentFilter = (String) button.getTag();
		    	 ((QbookMainActivity)LanguageArrayAdapter.this.context).changeLanguage(LanguageArrayAdapter.this.currentFilter);
		     
		     }
		});
	  
		  // Text View		  
		TextView textView = (TextView) convertView.findViewById(R.id.languageText);
		textView.setText(entry.getDefaultDisplay());		
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "MyriadPro-Regular.ttf");
		textView.setTypeface(typeFace);   

	    
	    return convertView;
	}
	
	
}
