package com.welbebex.android.qbook;

import android.content.Context;
import android.content.res.Resources;

import com.kiwadigital.android.qbook.R;

/**
 * Provide access to strings.xml and other sources of configuration information. 
 */
public class ConfigManager {
	
	private Context mContext;
	
	/**
	 * Created lazily by GetInstance and shared for the life of the process.
	 */
	private static ConfigManager mInstance = null;
	
	//Keep the context used to read the configuration information
	private ConfigManager(Context context){
		this.mContext = context;
	}
	
	/**
	 * The first call fixes the context. Later calls return the same instance and ignore the
	 * context they pass.
	 */
	public static ConfigManager GetInstance(Context c){
		if(mInstance == null){
			mInstance = new ConfigManager(c);
		}
		return mInstance;
	}
	
	//The factor to use when calculating the ideal font size
	public double getFontScaleAdjustment(){
		return getDouble(R.string.FontAdjustFactor);		
	}
	
	public double GetParagraphAdjustFactorWidth(){
		return getDouble(R.string.ParagraphAdjustFactorWidth);
	}
	
	public double GetParagraphAdjustFactorHeight(){
		return getDouble(R.string.ParagraphAdjustFactorHeight);
	}	
	
	public double GetParagraphAdjustFactorX(){
		return getDouble(R.string.ParagraphAdjustFactorX);
	}
	
	public double GetParagraphAdjustFactorY(){
		return getDouble(R.string.ParagraphAdjustFactorY);
	}
	
	//Whether to draw borders around text elements
	public Boolean DrawDebugBorder(){
		return getBoolean(R.string.DebugMode);
	}
	
	//The screen height for which the base FontPixelAdjustment was found ie 640 x 960 has a pixel height of 960
	public int getFontBaseScreenHeight(){
		return getInt(R.string.FontBaseScreenHeight);
	}
	
	// The # of pixels to adjust the starting font size by when creating using the FontPixelAdjustFactor 
	public int getFontPixelAdjustment(){
		return getInt(R.string.FontPixelAdjustment);
	}

	//Whether to draw the top credit image
	public Boolean showTopCreditImage(){
		return getBoolean(R.string.ShowTopCreditImage);
	}

	//Whether to draw the bottom credit image
	public Boolean showBottomCreditImage(){
		return getBoolean(R.string.ShowBottomCreditImage);
	}

	public Boolean showSoundButton(){
		return getBoolean(R.string.ShowSoundButton);
	}
	
	public Boolean isComic(){
		return getBoolean(R.string.IsComic);
	}

	//Whether the current book has a video or not
	public Boolean hasAUVideo(){
		return getBoolean(R.string.HasAUVideo);
	}
	
	public Boolean hasNZVideo(){
		return getBoolean(R.string.HasNZVideo);
	}

	public Boolean hasUSVideo(){
		return getBoolean(R.string.HasUSVideo);
	}	
	
	public Boolean isSignLanguageBook(){
		return getBoolean(R.string.IsSignLanguageBook);
	}
	
	//Whether to show the button to pop up the language menu. Multi page books can have multi language
	public Boolean showMultiLanguageButton(){
		return getBoolean(R.string.ShowMultiLanguageButton);
	}
	
	public Boolean showSignLanguageButton(){
		return getBoolean(R.string.ShowSignLanguageButton);
	}
	
	//Whether to show the chapters button instead of the language button. Single page multi chapter books have a chapter button
	public Boolean useChapterInsteadOfLanguage(){
		return getBoolean(R.string.UseChapterInsteadOfLanguage);
	}
	
	//Whether the book has a Play Store page
    public Boolean hasPlayStorePage() {return getBoolean(R.string.HasPlayStorePage);}
    
    //The spacing between lines of text
    public float textSpacing(){
    	return getFloat(R.string.TextSpacing);
    }
	
	public String backgroundColor(){
		return mContext.getString(R.string.BackgroundColor);
	}

	public String highlightColor(){
		return mContext.getString(R.string.highlightcolor);
	}

    public String APKExpansionSize(){
        return mContext.getString(R.string.APKExpansionSize);
    }

    //The language to use if none is specified
	public String defaultLanguageName(){
		return mContext.getString(R.string.DefaultLanguageName);
	}
	
	public String vendorNamePlayStore() {return mContext.getString(R.string.vendorNamePlayStore);}

	//The times & details for the New Zealand sign language video
	public String[] NZSignVideoStartTimes(){
	    return getStringArray(R.array.NZSignVideoStartTimes);
	}
	
	//The times & details for the Australian sign language video
	public String[] AUSignVideoStartTimes(){
		return getStringArray(R.array.AUSignVideoStartTimes);
	}

	//The times & details for the US sign language video
	public String[] USSignVideoStartTimes() {
		return getStringArray(R.array.USSignVideoStartTimes);
	}

    public String[] playStoreItems() {return getStringArray(R.array.PlayStoreItems);}
    
	/**
	 * Throws NumberFormatException if the resource text is not a number.
	 */
	private float getFloat(int stringid){
		return Float.parseFloat(mContext.getString(stringid));
	}
	
	/**
	 * True only for "true" in any letter case. Any other text, including an empty string, gives
	 * false.
	 */
	private Boolean getBoolean(int stringid){
		return Boolean.parseBoolean(mContext.getString(stringid));
	}
	
	/**
	 * Throws NumberFormatException on non-numeric text. The result is boxed.
	 */
	private Double getDouble(int stringid){
		return Double.parseDouble(mContext.getString(stringid));
	}	
	
	/**
	 * Parsed as a double and then cast, so fractions are cut toward zero: "960.7" gives 960 and
	 * "-1.5" gives -1. Plain integers such as "960" also work.
	 */
	private int getInt(int stringid){
		return (int)Double.parseDouble(mContext.getString(stringid));
	}
	
	/**
	 * Reads an array resource, not a string resource, so arrayid must be an R.array id.
	 */
	private String[] getStringArray(int arrayid){
		Resources res = mContext.getResources();
		return res.getStringArray(arrayid);
	}
}
