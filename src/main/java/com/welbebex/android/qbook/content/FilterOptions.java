/*
 * Holds six reading-mode switches for one named filter and builds them from a book database.
 * getFilterOptions opens the database read-only and reads key and is_on pairs for the filter whose
 * name matches. It overrides the built-in defaults for the keys it recognises and returns a new
 * instance. The fields are set only through the constructor, and the class exposes only getters.
 */
package com.welbebex.android.qbook.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

public class FilterOptions implements Serializable {

    private static final long serialVersionUID = 2001001001002L;

    private static final String FILTER_OPTIONS_SQL = "select key, is_on from filter_options fo, filters f" +
            " where fo.filter_id = f.id and f.name = ?";

    private Boolean hasPageVideo;
    private Boolean isWordTouchable;
    private Boolean isLetterTouchable;
    private Boolean hasSwipeToRead;
    private Boolean hasAutoPlay;
    private Boolean isSignLanguageMode;

    public FilterOptions(Boolean hasPageVideo, Boolean isWordTouchable, Boolean isLetterTouchable, Boolean hasSwipeToRead, Boolean hasAutoPlay,  Boolean isSignLanguageMode)
    {
        this.hasPageVideo = hasPageVideo;
        this.isWordTouchable = isWordTouchable;
        this.isLetterTouchable = isLetterTouchable;
        this.hasSwipeToRead = hasSwipeToRead;
        this.hasAutoPlay = hasAutoPlay;
        this.isSignLanguageMode = isSignLanguageMode;
    }

    public Boolean getHasPageVideo(){
        return hasPageVideo;
    }

    public Boolean getIsWordTouchable(){
        return isWordTouchable;
    }

    public Boolean getIsLetterTouchable(){
        return isLetterTouchable;
    }

    public Boolean getHasSwipeToRead(){
        return hasSwipeToRead;
    }

    public Boolean getHasAutoPlay(){
        return hasAutoPlay;
    }

    public Boolean getIsSignLanguageMode(){
        return isSignLanguageMode;
    }


    /**
     * Defaults are page video off, sign-language mode off, and the other four switches on. Any
     * exception is swallowed, so an unopenable database or a bad row returns the defaults plus
     * whatever rows were already applied.
     */
    public static FilterOptions getFilterOptions(String languageName, String dbPath)
    {
        Boolean hasPageVideo = false;
        Boolean isWordTouchable = true;
        Boolean isLetterTouchable = true;
        Boolean hasSwipeToRead = true;
        Boolean hasAutoPlay = true;
        Boolean isSignLanguageMode = false;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try
        {
            database = SQLiteDatabase.openDatabase(dbPath,null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);

            // languageName is matched against filters.name, and each filter_options row linked to
            // that filter gives one key.
            cursor = database.rawQuery(FILTER_OPTIONS_SQL, new String[]{languageName});

            Boolean value;
            String key;

            while(cursor.moveToNext())
            {
                int nIndex = 0;
                key = cursor.getString(nIndex);
                ++nIndex;
                // Only an is_on value of exactly 1 means true, so 2 gives false. Unknown keys are
                // ignored, and if a key appears twice the later row wins.
                value = (cursor.getInt(nIndex) == 1) ? true : false;

                if( key.equals("has_page_video")){
                    hasPageVideo = value;
                }
                if( key.equals("word_touchable")) {
                    isWordTouchable = value;
                }
                if( key.equals("letter_touchable")) {
                    isLetterTouchable = value;
                }
                if( key.equals("swipe_to_read")) {
                    hasSwipeToRead = value;
                }
                if( key.equals("has_autoplay")) {
                    hasAutoPlay = value;
                }
                if( key.equals("for_signlanguage")) {
                    isSignLanguageMode = value;
                }
            }
        }
        catch(Exception ex)
        {
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }

        // The database is closed after the finally block; it is still null here when openDatabase
        // failed.
        if(database != null)
            database.close();

        return new FilterOptions(hasPageVideo,isWordTouchable,isLetterTouchable,hasSwipeToRead,hasAutoPlay,isSignLanguageMode);
    }
}
