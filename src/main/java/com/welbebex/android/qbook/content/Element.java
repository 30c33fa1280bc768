/*
 * Represents one placed element of a page and loads its related rows from the book's SQLite
 * database on demand. The constructor only stores layout values and flags. loadAssets, given an
 * open database, always fills the asset and basic-interaction lists, then reads extra tables
 * chosen by the type code: event triggers, audio flags, animation options, or text timings with
 * sub texts. A failure while reading one query's rows is logged and loading goes on with the next
 * query. unloadAssets drops part of this data, so the next loadAssets call rebuilds it.
 */
package com.welbebex.android.qbook.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Element  extends AbstractVisibleQBookObject {

    /**
     * Joins assets through the elements_assets link table for one element id. It skips links whose
     * scale is exactly 2.0 and orders the rest by sort_order. Each resulting cursor row is handed
     * to Asset.GetAssetFromCursor.
     */
    private static final String ASSETS_SQL_STR = "SELECT  a.id, identifier, type, width, height, duration, scale, filename, ea.additional_info " +
            " FROM assets a, elements_assets ea" +
            " WHERE ea.asset_id=a.id and ea.element_id=? " +
            " and scale != 2.0 ORDER BY sort_order";


    private static final String ANIMATION_OPTIONS_SQL_STR = "SELECT * FROM animation_options WHERE element_id = ?";
    private static final String AUDIO_OPTIONS_SQL_STR = "SELECT DISTINCT loop, auto_start FROM audio_options WHERE element_id = ?";
    /**
     * SELECT * here is read by column position in loadAssets, so the result depends on the table's
     * column order.
     */
    private static final String BASIC_INTERACTIONS_SQL_STR = "SELECT * FROM basic_interactions WHERE element_id = ?";
    private static final String TEXT_TIMINGS_SQL_STR = "SELECT * FROM text_timings WHERE element_id = ?";
    /**
     * s.id, s.width and s.height get aliases because a.* brings asset columns with the same names.
     * The left join keeps sub texts that have no asset; their asset columns come back null.
     */
    private static final String SUB_TEXTS_SQL_STR = "SELECT  s.*, a.*,s.id as idsub, s.width as subwidth, s.height as subheight " +
            "FROM sub_texts s  left join assets a on s.asset_id = a.id " +
            "WHERE s.element_id = ?";
    /**
     * Only target_identifiers is read from this result; the other selected columns are not used by
     * loadAssets.
     */
    private static final String EVENT_TRIGGER_SQL_STR = "SELECT autostart, repeat, target_identifiers, options FROM event_trigger_options WHERE element_id = ?";

    private static final long serialVersionUID = 1001001001009L;

    /**
     * Type codes compared in the constructor and in loadAssets to decide which option tables are
     * queried for this element.
     */
    public static final int TYPE_IMAGE_ZONE = 1;
    public static final int TYPE_ANIMATION_ZONE  = 2;
    public static final int TYPE_VIDEO_ZONE  = 200;
    public static final int TYPE_PARTIAL_VIDEO_HOLDER  = 201;
    public static final int TYPE_AUDIO_ZONE  = 100;
    public static final int TYPE_SIGN_VIDEO_BUTTON  = 5001;
    public static final int TYPE_TEXT_ZONE  = 300;
    public static final int TYPE_LINK_ZONE  = 500;
    public static final int TYPE_BOOK_OWNER  = 600;
    public static final int TYPE_EVENT_TRIGGER  = 400;
    public static final int TYPE_IMAGE_PANEL  = 502;

    public static final int MINIMISE_BUTTON_HEIGHT  = 62;
    public static final int MINIMISE_BUTTON_WIDTH  = 60;
    public static final int MINIMISE_MARGIN  = 1;
    public static final String MINIMISE_BOTTOM_LEFT  = "min_button;bottom;left";
    public static final String MINIMISE_BOTTOM_RIGHT  = "min_button;bottom;right";
    public static final String MINIMISE_TOP_LEFT  = "min_button;top;left";
    public static final String MINIMISE_TOP_RIGHT  = "min_button;top;right";

    /**
     * Marked transient, so the View is kept out of serialized state and stays null until setView
     * is called again.
     */
    private transient View view;

    private int type;
    private Page page;

    private int zOrder;
    private double rotationAngle;
    private int loadingPriority;
    private double scale;
    private boolean hidden;
    private boolean audioLoop = false;
    private boolean autoStart = false;

    /**
     * The constructor overwrites this default with whatever it receives, including null.
     */
    private String additionalInfo = "";

    public void setView(View value) {
        view = value;
    }

    private boolean isParallax = false;

    private int parentId = 0;
    private int groupOrder = 0;

    private int parallaxIntensity;

    /**
     * These lists stay null until loadAssets runs. A non-null assets list is the only marker
     * loadAssets checks before loading.
     */
    private List<Asset> assets = null;
    private List<AnimationOption> animationOptions = null;
    private List<EventTriggerOption> evenTriggers = null;

    private List<BasicInteraction> basicInteractions = null;
    private List<TextTiming> textTimings = null;

    /**
     * Filled only for text-zone elements. It is public, so callers can replace or change it
     * directly.
     */
    public List<SubText> subTexts = null;

    public Page getPage() {
        return page;
    }

    public List<EventTriggerOption> getEventTriggers() {
        return evenTriggers;
    }

    public int getParentID() {
        return parentId;
    }

    public int getzOrder() {
        return zOrder;
    }

    public double getRotationAngle() {
        return rotationAngle;
    }

    public int getLoadingPriority() {
        return loadingPriority;
    }

    /**
     * Returns the eScale constructor argument, not the scale value handed to the superclass.
     */
    public double getScale() {
        return scale;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getType() {
        return type;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public int getGroupOrder() {
        return groupOrder;
    }

    public List<AnimationOption> getAnimationOptions() {
        return animationOptions;
    }

    public List<BasicInteraction> getBasicInteractions() {
        return basicInteractions;
    }

    public List<TextTiming> getTextTimings() {
        return textTimings;
    }

    public List<SubText> getSubTexts() {
        return  subTexts;
    }

    public String getAdditionalInfo() {
        return  additionalInfo;
    }

    public View getView() {
        return view;
    }

    public boolean getIsParallax() {
        return isParallax;
    }

    public int getParallaxIntensity() {
        return parallaxIntensity;
    }

    /**
     * Hands back the value it stored so the call can be used inside an expression.
     */
    public String setAdditionalInfo(String value) {
        additionalInfo = value;
        return value;
    }


    /**
     * id, identifier, scale and the x, y, width and height box go to the superclass; eScale is
     * kept here as this element's own scale. isParallax is unboxed, so a null argument throws
     * NullPointerException.
     */
    Element(int id, String identifier, int type, Page page, int zOrder, double scale, double x, double y, double width, double height,  double rotationAngle,int loadingPriority, double eScale, boolean hidden,  String additionalInfo,Boolean isParallax, int parallaxIntensity,int groupOrder,int parentId)
    {
        super(id, identifier, scale, x, y, width, height);
        this.type = type;
        this.page = page;
        this.zOrder = zOrder;
        this.rotationAngle = rotationAngle;
        this.loadingPriority = loadingPriority;
        this.scale = eScale;
        this.hidden = hidden;
        this.additionalInfo = additionalInfo;
        this.isParallax = isParallax;
        this.parallaxIntensity = parallaxIntensity;
        this.groupOrder = groupOrder;
        this.parentId = parentId;
        if (this.type == Element.TYPE_VIDEO_ZONE || this.type == Element.TYPE_PARTIAL_VIDEO_HOLDER) {
            Log.d("Here:", "Element Type:" + this.type);
            Log.d("Here:", "Element exclusive:" + additionalInfo);
        }

    }

    public void loadAssets(SQLiteDatabase db)
    {

        // Skips all queries once assets has been built. After unloadAssets sets it back to null,
        // everything is read again.
        if(this.assets != null) return;

        Log.d("WhatAss", "Loaded Assets for  Page Number: "+this.page.getPageNr()+" Element "+this.getIdentifier() +"  Element Type: "+this.getType()+" ");
       
        Cursor cursor = db.rawQuery(ASSETS_SQL_STR, new String[]{String.valueOf(this.id)});

        try {
            // The list is created before rows are read. If a row fails, the partly filled list
            // stays non-null, and later calls return early at the guard above.
            this.assets = new ArrayList<>();
            while (cursor.moveToNext()) {

               Asset asset = Asset.GetAssetFromCursor(cursor, this);

                assets.add(asset);
            }
        } catch (Exception ex) {
            Log.i("KIWA_I", "PageId: " + this.getPage().getId() + " Element " + this.getIdentifier() + " error loading element" + ex.getMessage());
        } finally {
            cursor.close();
        }




        Log.i("KIWA_I", "BASIC_INTERACTIONS_SQL_STR: started");
        cursor = db.rawQuery(BASIC_INTERACTIONS_SQL_STR, new String[]{String.valueOf(this.id)});

        try {
            this.basicInteractions = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Columns are read in table order: id, element id (skipped), then the senses,
                // triggers and enabled flags, priority and stream name.
                int colIndex = 0;
                int id = cursor.getInt(colIndex++);
                // column 1 is the element id
                colIndex++;
                int flag = cursor.getInt(colIndex++);
                // Any nonzero integer counts as true, for example 2 gives true, and only 0 gives
                // false.
                boolean senses = flag == 0 ? false : true;
                flag = cursor.getInt(colIndex++);
                boolean triggers = flag == 0 ? false : true;
                flag = cursor.getInt(colIndex++);
                boolean enabled = flag == 0 ? false : true;
                int priority = cursor.getInt(colIndex++);
                String streamName = cursor.getString(colIndex++);



                BasicInteraction ai = new  BasicInteraction(id, this, senses, triggers, enabled,   priority, streamName);
                this.basicInteractions.add(ai);

            }
        } catch (Exception ex) {
            Log.i("KIWA_I", "PageId: " + this.getPage().getId() + " Element " + this.getIdentifier() + " error loading element" + ex.getMessage());
        } finally {
            cursor.close();
        }

        Log.i("KIWA_I", "BASIC_INTERACTIONS_SQL_STR: finished");

        // Event triggers are built from the first row only. target_identifiers is read by name;
        // the two flags are passed as false and the options as an empty string.
        if(type == TYPE_EVENT_TRIGGER){
            cursor = db.rawQuery(EVENT_TRIGGER_SQL_STR, new String[]{String.valueOf(this.id)});

            try {
                this.evenTriggers = new ArrayList<>();
                while (cursor.moveToNext()) {

                    int targetColIndex = cursor.getColumnIndex("target_identifiers");
                    String target_idents  = cursor.getString(targetColIndex);

                    EventTriggerOption trigger = new EventTriggerOption(false, false,target_idents,"");
                    this.evenTriggers.add(trigger);

                    break;
                }
            } catch (Exception ex) {
                Log.i("KIWA_I", "PageId: " + this.getPage().getId() + " Element " + this.getIdentifier() + " error loading element" + ex.getMessage());
            } finally {
                cursor.close();
            }

        }
        // Audio zones copy loop and auto_start from the first distinct row into fields. With no
        // rows, both keep their false defaults.
        if(type == TYPE_AUDIO_ZONE){
            cursor = db.rawQuery(AUDIO_OPTIONS_SQL_STR, new String[]{String.valueOf(this.id)});

            try {
                this.animationOptions = new ArrayList<>();
                while (cursor.moveToNext()) {

                    int colindx = 0;
                    int flag = cursor.getInt(colindx);
                    this.audioLoop = (flag == 0)?false:true;
                    flag = cursor.getInt(++colindx);
                    this.autoStart = (flag == 0)?false:true;


                    break;
                }
            } catch (Exception ex) {
                Log.i("KIWA_I", "PageId: " + this.getPage().getId() + " Element " + this.getIdentifier() + " error loading element" + ex.getMessage());
            } finally {
                cursor.close();
            }

        }

        if(this.type == TYPE_ANIMATION_ZONE) {

            cursor = db.rawQuery(ANIMATION_OPTIONS_SQL_STR, new String[]{String.valueOf(this.id)});

            try {
                this.animationOptions = new ArrayList<>();
                while (cursor.moveToNext()) {

                    int id, elementId;
                    // Columns are looked up by name. If one is absent, getColumnIndex returns -1
                    // and the read throws, so the remaining rows are dropped and only the options
                    // already added are kept.
                    int colIndex = cursor.getColumnIndex("id");
                    id = cursor.getInt(colIndex);
                    colIndex = cursor.getColumnIndex("element_id");
                    elementId = cursor.getInt(colIndex);

                    colIndex = cursor.getColumnIndex("frame_interval");
                    int frame_interval = cursor.getInt(colIndex);

                    colIndex = cursor.getColumnIndex("loop");
                    int inLoop_text = cursor.getInt(colIndex);
                    boolean loop = (inLoop_text == 0) ? false : true;

                    colIndex = cursor.getColumnIndex("loop_interval");
                    int loop_interval = cursor.getInt(colIndex);

                    colIndex = cursor.getColumnIndex("freezes_when_done");
                    int inFreezes_text = cursor.getInt(colIndex);
                    boolean freezes_when_done = (inFreezes_text == 0) ? false : true;

                    colIndex = cursor.getColumnIndex("auto_start");
                    int auto_start = cursor.getInt(colIndex);
                    boolean auto_start_b = auto_start != 0;


                    AnimationOption ao = new AnimationOption(id, this, frame_interval, loop, loop_interval, freezes_when_done, auto_start_b);
                    this.animationOptions.add(ao);

                }
            } catch (Exception ex) {
                Log.i("KIWA_I", "PageId: " + this.getPage().getId() + " Element " + this.getIdentifier() + " error loading element" + ex.getMessage());
            } finally {
                cursor.close();
            }

        }

        if(this.type == TYPE_TEXT_ZONE)
        {
            Log.d("KIWA_I", "TextTiming: Started");
            cursor = db.rawQuery(TEXT_TIMINGS_SQL_STR, new String[]{String.valueOf(this.id)});

            try {
                this.textTimings = new ArrayList<>();
                while (cursor.moveToNext()) {

                    // The first eight columns are read by position: id, element id, track name,
                    // begin, duration, then the word, sub-sentence and sentence ids.
                    int  colindx = 0;
                    int id = cursor.getInt(colindx);
                    colindx++;
                    int element_id = cursor.getInt(colindx);
                    colindx++;
                    String track_name = cursor.getString(colindx);
                    colindx++;
                    double begin = cursor.getDouble(colindx);
                    colindx++;
                    double duration = cursor.getDouble(colindx);
                    colindx++;
                    int word_id = cursor.getInt(colindx);
                    colindx++;
                    int sub_sentence_id = cursor.getInt(colindx);
                    colindx++;
                    int sentence_id = cursor.getInt(colindx);
                    colindx++;
                    String command = "";
                    int  ncolindx = -1;
                    ncolindx=cursor.getColumnIndex("command");
                    // the command column is optional
                    if (ncolindx > -1) {
                        command = cursor.getString(ncolindx);
                    }

                    TextTiming tt = new TextTiming(id, this, track_name, begin, duration, word_id, sub_sentence_id, sentence_id,command);
                    this.textTimings.add(tt);

                }

                // The cursor is closed here on success. The finally block checks isClosed so it
                // closes only when an exception skipped this line.
                cursor.close();
            } catch (Exception ex) {
                Log.i("KIWA_I", "PageId: " + this.getPage().getId() + " Element " + this.getIdentifier() + " error loading element" + ex.getMessage());
            } finally {

                if(!cursor.isClosed())
                    cursor.close();
            }


            Log.d("KIWA_I", "TextTiming: Finished");


            Log.d("KIWA_I", "SUB_TEXTS_SQL_STR: Started, elementid: " + this.id);

            cursor = db.rawQuery(SUB_TEXTS_SQL_STR, new String[]{String.valueOf(this.id)});
            try {
                this.subTexts = new ArrayList<>();

                while (cursor.moveToNext()) {
                    // The Asset and the SubText are both built from the same joined row, and the
                    // asset is handed to the sub text.
                    Asset asset = Asset.GetAssetFromCursor(cursor, this);

                    SubText subText = SubText.GetSubTextFromCursor(cursor, this, db, asset);


                    subTexts.add(subText);


                }
                cursor.close();
                // The size is taken once before the loop. Each sub text with parent_sub_text_id 0
                // is treated as a root and passed, together with the whole list, to
                // GetSubTextChildrens.
                int count = subTexts.size();
                for (int i=0; i < count; i++) {
                    SubText temp = subTexts.get(i);
                    if (temp.parent_sub_text_id == 0) {
                        SubText.GetSubTextChildrens(temp, subTexts);
                    }


                }

            } catch (Exception ex) {
                Log.i("KIWA_I", "PageId: " + this.getPage().getId() + " Element " + this.getIdentifier() + " error loading element" + ex.getMessage());
            } finally {

                if(!cursor.isClosed())
                    cursor.close();
            }

            Log.d("KIWA_I", "SUB_TEXTS_SQL_STR: Finished, elementid: " + this.id);

        }



    }


    public boolean isAudioLoop() {
        return audioLoop;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    /**
     * Clears only assets, basic interactions and animation options. Text timings, sub texts and
     * event triggers keep their old lists until the next loadAssets call replaces them for
     * matching types.
     */
    public void unloadAssets()
    {
        this.assets = null;
        this.basicInteractions = null;
        this.animationOptions = null;
    }
}
