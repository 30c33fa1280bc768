-- Tables of a book file, as the code in src/main/java reads them.
-- Several queries use SELECT * and read columns by position: there the column order is the one
-- the code needs and must not change. Queries joining tables with SELECT * look columns up by
-- name, and Android's cursor gives the last column of a name, so a name is not repeated where
-- such a join would pick the wrong table's column.

-- The book; only the first row is used. Read by position (Book.openBook).
CREATE TABLE BOOKS (
    id INTEGER PRIMARY KEY,
    title TEXT,
    description TEXT,
    base_width INTEGER,
    base_height INTEGER,
    version INTEGER,
    version_name TEXT
);

-- Pages; the first six columns are read by position (Book.PAGES_SQL_STR).
-- identifier is the page title shown in the thumbnail list; additional_info 'video_page' marks
-- a video page (it must not be NULL).
CREATE TABLE pages (
    id INTEGER PRIMARY KEY,
    identifier TEXT,
    book_id INTEGER,
    width INTEGER,
    height INTEGER,
    page_number INTEGER,
    additional_info TEXT NOT NULL DEFAULT ''
);

-- Filters; those with language_filter = 1 are the book's languages (name is what the
-- preference "Main.CurrentLanguage" holds). Read by position in Drawer.loadSupportedLanguages.
CREATE TABLE filters (
    id INTEGER PRIMARY KEY,
    name TEXT,
    default_display TEXT,
    description TEXT,
    language_filter INTEGER,
    sort_order INTEGER
);

-- Which pages a filter (language) shows.
CREATE TABLE pages_filters (
    page_id INTEGER,
    filter_id INTEGER
);

-- Elements of a page: the first 13 columns are read by position (Page.loadElements).
-- type: 1 image, 2 animation, 100 audio, 200 video, 201 partial video holder, 300 text,
-- 400 event trigger, 500 link, 502 image panel, 600 book owner, 5001 sign video button.
-- A 400 whose trigger targets a viewport is a link that scrolls the page there. additional_info
-- of a 500: 'show_image' (full-screen image and sound of its assets), 'bookmark' (page 1),
-- 'autoplay' (read-to-me), 'switch_language:<filter name>', 'reset_user_data' (clears the text
-- field its command names). A 502 is a caption button: its assets are an audio and the images
-- 'normal'/'selected' (elements_assets.additional_info); a tap shows the elements whose
-- parent_element_id is its id (their x/y are relative to it) and plays the audio.
CREATE TABLE elements (
    id INTEGER PRIMARY KEY,
    identifier TEXT,
    type INTEGER,
    page_id INTEGER,
    z_order INTEGER,
    x REAL,
    y REAL,
    width REAL,
    height REAL,
    rotation_angle REAL,
    loading_priority INTEGER,
    scale REAL,
    hidden INTEGER,
    additional_info TEXT NOT NULL DEFAULT '',
    parent_element_id INTEGER NOT NULL DEFAULT 0
);

-- Which elements a filter (language) shows.
CREATE TABLE elements_filters (
    element_id INTEGER,
    filter_id INTEGER
);

-- Media and text. id is the asset's id (rows of one id may hold the same asset at several
-- scales; scale 2.0 rows are skipped by elements); unique_id tells rows apart (page_thumbs
-- point to it). type is a MIME type: "text..." content is UTF-8 text, "image..." a bitmap,
-- "audio..." sound; a font's identifier is the font name that text_attributes use, and its
-- filename is where it is written beside the book file.
CREATE TABLE assets (
    id INTEGER,
    unique_id INTEGER PRIMARY KEY,
    identifier TEXT,
    type TEXT,
    width REAL,
    height REAL,
    duration REAL,
    scale REAL,
    filename TEXT,
    content BLOB,
    additional_info TEXT NOT NULL DEFAULT ''
);

-- The assets of an element, in sort_order.
CREATE TABLE elements_assets (
    element_id INTEGER,
    asset_id INTEGER,
    sort_order INTEGER,
    additional_info TEXT NOT NULL DEFAULT ''
);

-- Touch interactions of an element; read by position. An animation reacts to a tap when its
-- first interaction senses and is enabled. stream_name is the command: of a 500 a page number,
-- a URL, 'hide sibling' (hides its panel) or the field name for reset_user_data; of a 600
-- 'input://textbox/<name>': the text typed is kept and replaces #{<name>} in texts.
CREATE TABLE basic_interactions (
    id INTEGER PRIMARY KEY,
    element_id INTEGER,
    senses INTEGER,
    triggers INTEGER,
    enabled INTEGER,
    priority INTEGER,
    stream_name TEXT
);

-- Narration timing of a text element, one row per word; the first eight columns are read by
-- position. track_name is the word as written (it must equal the name of the word's sub_texts
-- row); begin and duration are seconds into the element's audio. The code hands word_id,
-- sub_sentence_id and sentence_id to TextTiming as location, length and track number: word_id
-- is the word's character offset in the text (it must equal its sub_texts location),
-- sub_sentence_id its length. command, if it starts with "play", names a partial video.
CREATE TABLE text_timings (
    id INTEGER PRIMARY KEY,
    element_id INTEGER,
    track_name TEXT,
    begin REAL,
    duration REAL,
    word_id INTEGER,
    sub_sentence_id INTEGER,
    sentence_id INTEGER,
    command TEXT
);

-- Touchable parts of a text element's text. Words have parent_sub_text_id 0, location/length
-- as character offsets in the text, and x/y/width/height as their box on the page; asset_id is
-- the audio played on a tap (0: none). A word's letters have parent_sub_text_id = the word's id
-- and location relative to the word; their audio is played one by one to spell the word.
-- Read joined to assets (sub_texts first), so no column here shares a name with assets except
-- id, width and height, which the query renames.
CREATE TABLE sub_texts (
    id INTEGER PRIMARY KEY,
    element_id INTEGER,
    asset_id INTEGER,
    parent_sub_text_id INTEGER,
    name TEXT,
    location INTEGER,
    length INTEGER,
    track_number INTEGER,
    origin_x REAL,
    origin_y REAL,
    x REAL,
    y REAL,
    width REAL,
    height REAL,
    prerendered INTEGER,
    presentation_asset_id INTEGER,
    command TEXT
);

-- Font, size and colour of a range of a text asset; read by position. Only status 0 rows are
-- used. font_asset_id is the font's asset id, font_name its identifier.
CREATE TABLE text_attributes (
    id INTEGER PRIMARY KEY,
    asset_id INTEGER,
    location INTEGER,
    length INTEGER,
    font_asset_id INTEGER,
    font_name TEXT,
    size REAL,
    scale_factor REAL,
    color_foreground TEXT,
    status INTEGER
);

-- Paragraph layout of a text asset; read by position. alignment: 0 left, 1 center, 2 right,
-- 4 none.
CREATE TABLE paragraph_attributes (
    id INTEGER PRIMARY KEY,
    asset_id INTEGER,
    location INTEGER,
    length INTEGER,
    alignment INTEGER,
    indent_first INTEGER,
    indent_head INTEGER,
    indent_tail INTEGER
);

-- What an event-trigger element (type 400) starts: target_identifiers names the targets;
-- options is kept as text. Rows with non-NULL options are the page's read-to-me triggers (of any
-- element of the page in the language): options is the start delay in milliseconds, a plain
-- integer ('' = 0); the animation named by target_identifiers starts that long after read-to-me
-- starts on the page, or, when a dragged stretch of narration plays, that long less the
-- stretch's start if the delay falls inside the stretch. A viewport link's row has NULL options.
CREATE TABLE event_trigger_options (
    id INTEGER PRIMARY KEY,
    element_id INTEGER,
    autostart INTEGER,
    repeat INTEGER,
    target_identifiers TEXT,
    options TEXT
);

-- Named areas of a page; a type 400 link scrolls to the y of the one its trigger names.
CREATE TABLE viewports (
    id INTEGER PRIMARY KEY,
    page_id INTEGER,
    identifier TEXT,
    x REAL,
    y REAL,
    width REAL,
    height REAL
);

-- Playback of an animation element (type 2); read by name.
CREATE TABLE animation_options (
    id INTEGER PRIMARY KEY,
    element_id INTEGER,
    frame_interval INTEGER,
    loop INTEGER,
    loop_interval INTEGER,
    freezes_when_done INTEGER,
    auto_start INTEGER
);

-- Playback of an audio element (type 100). Loop or auto-start audio is the page's background
-- sound, played while the page is shown; other audio plays on a tap.
CREATE TABLE audio_options (
    id INTEGER PRIMARY KEY,
    element_id INTEGER,
    loop INTEGER,
    auto_start INTEGER
);

-- Parallax of an element in a comic book.
CREATE TABLE comics_effects (
    element_id INTEGER,
    parallaxEnabled INTEGER,
    parallaxIntensity INTEGER
);

-- Reveal order of an element on its page in a comic book.
CREATE TABLE element_group (
    element_id INTEGER,
    page_id INTEGER,
    group_order INTEGER
);

-- A page's thumbnail; asset_id is the thumbnail asset's unique_id.
CREATE TABLE page_thumbs (
    id INTEGER PRIMARY KEY,
    page_id INTEGER,
    asset_id INTEGER
);

-- Which thumbnails a filter (language) shows.
CREATE TABLE page_thumbs_filters (
    page_thumb_id INTEGER,
    filter_id INTEGER
);

-- Extra parts of a book; type_description 'paint' holds the colouring pictures.
CREATE TABLE extra_modules (
    id INTEGER PRIMARY KEY,
    book_id INTEGER,
    type_description TEXT
);

-- The assets of an extra module, in sort_order.
CREATE TABLE extra_modules_assets (
    extra_module_id INTEGER,
    asset_id INTEGER,
    sort_order INTEGER
);

-- Feature switches of a book (key, is_on = 1 for on): has_page_video, word_touchable,
-- letter_touchable, swipe_to_read, has_autoplay, for_signlanguage, painting, recording,
-- has_book_owner.
CREATE TABLE book_options (
    book_id INTEGER,
    key TEXT,
    is_on INTEGER
);

-- The same switches per filter (language).
CREATE TABLE filter_options (
    filter_id INTEGER,
    key TEXT,
    is_on INTEGER
);
