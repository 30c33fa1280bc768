-- The sample book (book id 1): four pages, each shown in English (filter en) and Te Reo Māori
-- (filter mi). A page row serves both languages; its picture element too. Pages 1-3 are read
-- aloud: each language has its own text element with text, narration, word timings and touchable
-- words and letters. Page 4 (twice the screen's height, viewport links, a name field) and the
-- other element kinds, paint, recording and video (page 2 is a video page) are in the sections at
-- the end (ids 1000-3999).
-- Media files under media/ are read with the sqlite3 shell's readfile(): placeholders only
-- (one shape per picture, sine tones for the voice). Ids: pages 1-4; for page p of 1-3, elements
-- 10p+1 picture, 10p+2 English text, 10p+3 Māori text; assets: 1 font, 10+p picture, 20+p thumbnail,
-- 100p+10l text and 100p+10l+1 narration (l = 1 en, 2 mi), 400+ word sounds, 600+ letter sounds.
-- assets.unique_id = id + 5000.

INSERT INTO BOOKS VALUES (1, 'Three Friends', 'A small sample picture book in English and Te Reo Māori.', 1024, 768, 1, '1.0');

-- The languages.
INSERT INTO filters VALUES (1, 'en', 'English', 'English', 1, 1);
INSERT INTO filters VALUES (2, 'mi', 'Te Reo Māori', 'Te Reo Māori', 1, 2);
INSERT INTO book_options VALUES (1, 'word_touchable', 1);
INSERT INTO filter_options VALUES (1, 'word_touchable', 1);
INSERT INTO filter_options VALUES (2, 'word_touchable', 1);
INSERT INTO book_options VALUES (1, 'letter_touchable', 1);
INSERT INTO filter_options VALUES (1, 'letter_touchable', 1);
INSERT INTO filter_options VALUES (2, 'letter_touchable', 1);
INSERT INTO book_options VALUES (1, 'has_autoplay', 1);
INSERT INTO filter_options VALUES (1, 'has_autoplay', 1);
INSERT INTO filter_options VALUES (2, 'has_autoplay', 1);

-- The font every text uses (DejaVu Sans, cut down to the characters of the book).
INSERT INTO assets VALUES (1, 5001, 'BookFont', 'font/ttf', 0, 0, 0, 1.0, 'BookFont.ttf', readfile('media/BookFont.ttf'), '');

-- ===== Page 1: The cat / Te ngeru
INSERT INTO pages VALUES (1, 'The cat / Te ngeru', 1, 1024, 768, 1, '');
INSERT INTO pages_filters VALUES (1, 1);
INSERT INTO pages_filters VALUES (1, 2);
-- The picture (both languages) and the thumbnail.
INSERT INTO assets VALUES (11, 5011, 'p1_picture', 'image/png', 400, 250, 0, 1.0, 'page1.png', readfile('media/page1.png'), '');
INSERT INTO assets VALUES (21, 5021, 'p1_thumbnail', 'image/png', 128, 80, 0, 1.0, 'page1_thumb.png', readfile('media/page1_thumb.png'), '');
INSERT INTO page_thumbs VALUES (1, 1, 5021);
INSERT INTO page_thumbs_filters VALUES (1, 1);
INSERT INTO page_thumbs_filters VALUES (1, 2);
INSERT INTO elements VALUES (11, 'p1_picture', 1, 1, 1, 112, 24, 800, 500, 0, 1, 1.0, 0, '', 0);
INSERT INTO elements_filters VALUES (11, 1);
INSERT INTO elements_filters VALUES (11, 2);
INSERT INTO elements_assets VALUES (11, 11, 1, '');

-- Page 1, en: "The cat sits in the sun."
INSERT INTO elements VALUES (12, 'p1_text_en', 300, 1, 2, 62, 556, 900, 180, 0, 2, 1.0, 0, '', 0);
INSERT INTO elements_filters VALUES (12, 1);
INSERT INTO assets VALUES (110, 5110, 'p1_text_en', 'text/plain', 0, 0, 0, 1.0, '', CAST('The cat sits in the sun.' AS BLOB), '');
INSERT INTO assets VALUES (111, 5111, 'p1_narration_en', 'audio/ogg', 0, 0, 3.360, 1.0, 'p1_en_narration.ogg', readfile('media/p1_en_narration.ogg'), '');
INSERT INTO elements_assets VALUES (12, 110, 1, '');
INSERT INTO elements_assets VALUES (12, 111, 2, '');
INSERT INTO text_attributes VALUES (110, 110, 0, 24, 1, 'BookFont', 36, 1.0, '#000000', 0);
INSERT INTO paragraph_attributes VALUES (110, 110, 0, 24, 1, 0, 0, 0);
-- word timings: id, element, word, begin, duration, offset, length, sentence
INSERT INTO text_timings VALUES (1, 12, 'The', 0.00, 0.56, 0, 3, 1, NULL);
INSERT INTO text_timings VALUES (2, 12, 'cat', 0.56, 0.56, 4, 3, 1, NULL);
INSERT INTO text_timings VALUES (3, 12, 'sits', 1.12, 0.63, 8, 4, 1, NULL);
INSERT INTO text_timings VALUES (4, 12, 'in', 1.75, 0.49, 13, 2, 1, NULL);
INSERT INTO text_timings VALUES (5, 12, 'the', 2.24, 0.56, 16, 3, 1, NULL);
INSERT INTO text_timings VALUES (6, 12, 'sun', 2.80, 0.56, 20, 3, 1, NULL);
-- touchable words (parent 0) and their letters: id, element, sound, parent, name, offset,
-- length, track, origin x/y, box x/y/width/height, prerendered, presentation asset, command
INSERT INTO sub_texts VALUES (1, 12, 401, 0, 'The', 0, 3, 1, 0, 0, 307, 625, 67, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (2, 12, 601, 1, 'T', 0, 1, 1, 0, 0, 307, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (3, 12, 602, 1, 'h', 1, 1, 1, 0, 0, 329, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (4, 12, 603, 1, 'e', 2, 1, 1, 0, 0, 352, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (5, 12, 402, 0, 'cat', 4, 3, 1, 0, 0, 386, 625, 56, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (6, 12, 604, 5, 'c', 0, 1, 1, 0, 0, 386, 625, 20, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (7, 12, 605, 5, 'a', 1, 1, 1, 0, 0, 405, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (8, 12, 601, 5, 't', 2, 1, 1, 0, 0, 428, 625, 14, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (9, 12, 403, 0, 'sits', 8, 4, 1, 0, 0, 453, 625, 62, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (10, 12, 606, 9, 's', 0, 1, 1, 0, 0, 453, 625, 19, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (11, 12, 607, 9, 'i', 1, 1, 1, 0, 0, 472, 625, 10, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (12, 12, 601, 9, 't', 2, 1, 1, 0, 0, 482, 625, 14, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (13, 12, 606, 9, 's', 3, 1, 1, 0, 0, 496, 625, 19, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (14, 12, 404, 0, 'in', 13, 2, 1, 0, 0, 526, 625, 33, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (15, 12, 607, 14, 'i', 0, 1, 1, 0, 0, 526, 625, 10, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (16, 12, 608, 14, 'n', 1, 1, 1, 0, 0, 536, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (17, 12, 401, 0, 'the', 16, 3, 1, 0, 0, 570, 625, 59, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (18, 12, 601, 17, 't', 0, 1, 1, 0, 0, 570, 625, 14, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (19, 12, 602, 17, 'h', 1, 1, 1, 0, 0, 585, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (20, 12, 603, 17, 'e', 2, 1, 1, 0, 0, 607, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (21, 12, 405, 0, 'sun', 20, 3, 1, 0, 0, 641, 625, 64, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (22, 12, 606, 21, 's', 0, 1, 1, 0, 0, 641, 625, 19, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (23, 12, 609, 21, 'u', 1, 1, 1, 0, 0, 660, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (24, 12, 608, 21, 'n', 2, 1, 1, 0, 0, 682, 625, 23, 42, 0, 0, NULL);

-- Page 1, mi: "E noho ana te ngeru i te rā."
INSERT INTO elements VALUES (13, 'p1_text_mi', 300, 1, 2, 62, 556, 900, 180, 0, 2, 1.0, 0, '', 0);
INSERT INTO elements_filters VALUES (13, 2);
INSERT INTO assets VALUES (120, 5120, 'p1_text_mi', 'text/plain', 0, 0, 0, 1.0, '', CAST('E noho ana te ngeru i te rā.' AS BLOB), '');
INSERT INTO assets VALUES (121, 5121, 'p1_narration_mi', 'audio/ogg', 0, 0, 4.200, 1.0, 'p1_mi_narration.ogg', readfile('media/p1_mi_narration.ogg'), '');
INSERT INTO elements_assets VALUES (13, 120, 1, '');
INSERT INTO elements_assets VALUES (13, 121, 2, '');
INSERT INTO text_attributes VALUES (120, 120, 0, 28, 1, 'BookFont', 36, 1.0, '#000000', 0);
INSERT INTO paragraph_attributes VALUES (120, 120, 0, 28, 1, 0, 0, 0);
-- word timings: id, element, word, begin, duration, offset, length, sentence
INSERT INTO text_timings VALUES (7, 13, 'E', 0.00, 0.42, 0, 1, 1, NULL);
INSERT INTO text_timings VALUES (8, 13, 'noho', 0.42, 0.63, 2, 4, 1, NULL);
INSERT INTO text_timings VALUES (9, 13, 'ana', 1.05, 0.56, 7, 3, 1, NULL);
INSERT INTO text_timings VALUES (10, 13, 'te', 1.61, 0.49, 11, 2, 1, NULL);
INSERT INTO text_timings VALUES (11, 13, 'ngeru', 2.10, 0.70, 14, 5, 1, NULL);
INSERT INTO text_timings VALUES (12, 13, 'i', 2.80, 0.42, 20, 1, 1, NULL);
INSERT INTO text_timings VALUES (13, 13, 'te', 3.22, 0.49, 22, 2, 1, NULL);
INSERT INTO text_timings VALUES (14, 13, 'rā', 3.71, 0.49, 25, 2, 1, NULL);
-- touchable words (parent 0) and their letters: id, element, sound, parent, name, offset,
-- length, track, origin x/y, box x/y/width/height, prerendered, presentation asset, command
INSERT INTO sub_texts VALUES (25, 13, 406, 0, 'E', 0, 1, 1, 0, 0, 264, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (26, 13, 603, 25, 'E', 0, 1, 1, 0, 0, 264, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (27, 13, 407, 0, 'noho', 2, 4, 1, 0, 0, 298, 625, 90, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (28, 13, 608, 27, 'n', 0, 1, 1, 0, 0, 298, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (29, 13, 610, 27, 'o', 1, 1, 1, 0, 0, 321, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (30, 13, 602, 27, 'h', 2, 1, 1, 0, 0, 343, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (31, 13, 610, 27, 'o', 3, 1, 1, 0, 0, 366, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (32, 13, 408, 0, 'ana', 7, 3, 1, 0, 0, 399, 625, 67, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (33, 13, 605, 32, 'a', 0, 1, 1, 0, 0, 399, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (34, 13, 608, 32, 'n', 1, 1, 1, 0, 0, 422, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (35, 13, 605, 32, 'a', 2, 1, 1, 0, 0, 444, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (36, 13, 409, 0, 'te', 11, 2, 1, 0, 0, 478, 625, 36, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (37, 13, 601, 36, 't', 0, 1, 1, 0, 0, 478, 625, 14, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (38, 13, 603, 36, 'e', 1, 1, 1, 0, 0, 492, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (39, 13, 410, 0, 'ngeru', 14, 5, 1, 0, 0, 526, 625, 105, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (40, 13, 608, 39, 'n', 0, 1, 1, 0, 0, 526, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (41, 13, 611, 39, 'g', 1, 1, 1, 0, 0, 548, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (42, 13, 603, 39, 'e', 2, 1, 1, 0, 0, 571, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (43, 13, 612, 39, 'r', 3, 1, 1, 0, 0, 593, 625, 15, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (44, 13, 609, 39, 'u', 4, 1, 1, 0, 0, 608, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (45, 13, 411, 0, 'i', 20, 1, 1, 0, 0, 642, 625, 10, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (46, 13, 607, 45, 'i', 0, 1, 1, 0, 0, 642, 625, 10, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (47, 13, 409, 0, 'te', 22, 2, 1, 0, 0, 664, 625, 36, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (48, 13, 601, 47, 't', 0, 1, 1, 0, 0, 664, 625, 14, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (49, 13, 603, 47, 'e', 1, 1, 1, 0, 0, 678, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (50, 13, 412, 0, 'rā', 25, 2, 1, 0, 0, 712, 625, 37, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (51, 13, 612, 50, 'r', 0, 1, 1, 0, 0, 712, 625, 15, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (52, 13, 613, 50, 'ā', 1, 1, 1, 0, 0, 726, 625, 22, 42, 0, 0, NULL);

-- ===== Page 2: The dog / Te kurī
INSERT INTO pages VALUES (2, 'The dog / Te kurī', 1, 1024, 768, 2, '');
INSERT INTO pages_filters VALUES (2, 1);
INSERT INTO pages_filters VALUES (2, 2);
-- The picture (both languages) and the thumbnail.
INSERT INTO assets VALUES (12, 5012, 'p2_picture', 'image/png', 400, 250, 0, 1.0, 'page2.png', readfile('media/page2.png'), '');
INSERT INTO assets VALUES (22, 5022, 'p2_thumbnail', 'image/png', 128, 80, 0, 1.0, 'page2_thumb.png', readfile('media/page2_thumb.png'), '');
INSERT INTO page_thumbs VALUES (2, 2, 5022);
INSERT INTO page_thumbs_filters VALUES (2, 1);
INSERT INTO page_thumbs_filters VALUES (2, 2);
INSERT INTO elements VALUES (21, 'p2_picture', 1, 2, 1, 112, 24, 800, 500, 0, 1, 1.0, 0, '', 0);
INSERT INTO elements_filters VALUES (21, 1);
INSERT INTO elements_filters VALUES (21, 2);
INSERT INTO elements_assets VALUES (21, 12, 1, '');

-- Page 2, en: "The dog runs to the tree."
INSERT INTO elements VALUES (22, 'p2_text_en', 300, 2, 2, 62, 556, 900, 180, 0, 2, 1.0, 0, '', 0);
INSERT INTO elements_filters VALUES (22, 1);
INSERT INTO assets VALUES (210, 5210, 'p2_text_en', 'text/plain', 0, 0, 0, 1.0, '', CAST('The dog runs to the tree.' AS BLOB), '');
INSERT INTO assets VALUES (211, 5211, 'p2_narration_en', 'audio/ogg', 0, 0, 3.430, 1.0, 'p2_en_narration.ogg', readfile('media/p2_en_narration.ogg'), '');
INSERT INTO elements_assets VALUES (22, 210, 1, '');
INSERT INTO elements_assets VALUES (22, 211, 2, '');
INSERT INTO text_attributes VALUES (210, 210, 0, 25, 1, 'BookFont', 36, 1.0, '#000000', 0);
INSERT INTO paragraph_attributes VALUES (210, 210, 0, 25, 1, 0, 0, 0);
-- word timings: id, element, word, begin, duration, offset, length, sentence
INSERT INTO text_timings VALUES (15, 22, 'The', 0.00, 0.56, 0, 3, 1, NULL);
INSERT INTO text_timings VALUES (16, 22, 'dog', 0.56, 0.56, 4, 3, 1, NULL);
INSERT INTO text_timings VALUES (17, 22, 'runs', 1.12, 0.63, 8, 4, 1, NULL);
INSERT INTO text_timings VALUES (18, 22, 'to', 1.75, 0.49, 13, 2, 1, NULL);
INSERT INTO text_timings VALUES (19, 22, 'the', 2.24, 0.56, 16, 3, 1, NULL);
INSERT INTO text_timings VALUES (20, 22, 'tree', 2.80, 0.63, 20, 4, 1, NULL);
-- touchable words (parent 0) and their letters: id, element, sound, parent, name, offset,
-- length, track, origin x/y, box x/y/width/height, prerendered, presentation asset, command
INSERT INTO sub_texts VALUES (53, 22, 401, 0, 'The', 0, 3, 1, 0, 0, 287, 625, 67, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (54, 22, 601, 53, 'T', 0, 1, 1, 0, 0, 287, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (55, 22, 602, 53, 'h', 1, 1, 1, 0, 0, 309, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (56, 22, 603, 53, 'e', 2, 1, 1, 0, 0, 331, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (57, 22, 413, 0, 'dog', 4, 3, 1, 0, 0, 365, 625, 68, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (58, 22, 614, 57, 'd', 0, 1, 1, 0, 0, 365, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (59, 22, 610, 57, 'o', 1, 1, 1, 0, 0, 388, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (60, 22, 611, 57, 'g', 2, 1, 1, 0, 0, 410, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (61, 22, 414, 0, 'runs', 8, 4, 1, 0, 0, 444, 625, 79, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (62, 22, 612, 61, 'r', 0, 1, 1, 0, 0, 444, 625, 15, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (63, 22, 609, 61, 'u', 1, 1, 1, 0, 0, 459, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (64, 22, 608, 61, 'n', 2, 1, 1, 0, 0, 482, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (65, 22, 606, 61, 's', 3, 1, 1, 0, 0, 505, 625, 19, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (66, 22, 415, 0, 'to', 13, 2, 1, 0, 0, 535, 625, 36, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (67, 22, 601, 66, 't', 0, 1, 1, 0, 0, 535, 625, 14, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (68, 22, 610, 66, 'o', 1, 1, 1, 0, 0, 549, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (69, 22, 401, 0, 'the', 16, 3, 1, 0, 0, 582, 625, 59, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (70, 22, 601, 69, 't', 0, 1, 1, 0, 0, 582, 625, 14, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (71, 22, 602, 69, 'h', 1, 1, 1, 0, 0, 596, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (72, 22, 603, 69, 'e', 2, 1, 1, 0, 0, 619, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (73, 22, 416, 0, 'tree', 20, 4, 1, 0, 0, 653, 625, 73, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (74, 22, 601, 73, 't', 0, 1, 1, 0, 0, 653, 625, 14, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (75, 22, 612, 73, 'r', 1, 1, 1, 0, 0, 667, 625, 15, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (76, 22, 603, 73, 'e', 2, 1, 1, 0, 0, 682, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (77, 22, 603, 73, 'e', 3, 1, 1, 0, 0, 704, 625, 22, 42, 0, 0, NULL);

-- Page 2, mi: "E oma ana te kurī ki te rākau."
INSERT INTO elements VALUES (23, 'p2_text_mi', 300, 2, 2, 62, 556, 900, 180, 0, 2, 1.0, 0, '', 0);
INSERT INTO elements_filters VALUES (23, 2);
INSERT INTO assets VALUES (220, 5220, 'p2_text_mi', 'text/plain', 0, 0, 0, 1.0, '', CAST('E oma ana te kurī ki te rākau.' AS BLOB), '');
INSERT INTO assets VALUES (221, 5221, 'p2_narration_mi', 'audio/ogg', 0, 0, 4.340, 1.0, 'p2_mi_narration.ogg', readfile('media/p2_mi_narration.ogg'), '');
INSERT INTO elements_assets VALUES (23, 220, 1, '');
INSERT INTO elements_assets VALUES (23, 221, 2, '');
INSERT INTO text_attributes VALUES (220, 220, 0, 30, 1, 'BookFont', 36, 1.0, '#000000', 0);
INSERT INTO paragraph_attributes VALUES (220, 220, 0, 30, 1, 0, 0, 0);
-- word timings: id, element, word, begin, duration, offset, length, sentence
INSERT INTO text_timings VALUES (21, 23, 'E', 0.00, 0.42, 0, 1, 1, NULL);
INSERT INTO text_timings VALUES (22, 23, 'oma', 0.42, 0.56, 2, 3, 1, NULL);
INSERT INTO text_timings VALUES (23, 23, 'ana', 0.98, 0.56, 6, 3, 1, NULL);
INSERT INTO text_timings VALUES (24, 23, 'te', 1.54, 0.49, 10, 2, 1, NULL);
INSERT INTO text_timings VALUES (25, 23, 'kurī', 2.03, 0.63, 13, 4, 1, NULL);
INSERT INTO text_timings VALUES (26, 23, 'ki', 2.66, 0.49, 18, 2, 1, NULL);
INSERT INTO text_timings VALUES (27, 23, 'te', 3.15, 0.49, 21, 2, 1, NULL);
INSERT INTO text_timings VALUES (28, 23, 'rākau', 3.64, 0.70, 24, 5, 1, NULL);
-- touchable words (parent 0) and their letters: id, element, sound, parent, name, offset,
-- length, track, origin x/y, box x/y/width/height, prerendered, presentation asset, command
INSERT INTO sub_texts VALUES (78, 23, 406, 0, 'E', 0, 1, 1, 0, 0, 245, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (79, 23, 603, 78, 'E', 0, 1, 1, 0, 0, 245, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (80, 23, 417, 0, 'oma', 2, 3, 1, 0, 0, 279, 625, 79, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (81, 23, 610, 80, 'o', 0, 1, 1, 0, 0, 279, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (82, 23, 615, 80, 'm', 1, 1, 1, 0, 0, 301, 625, 35, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (83, 23, 605, 80, 'a', 2, 1, 1, 0, 0, 336, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (84, 23, 408, 0, 'ana', 6, 3, 1, 0, 0, 369, 625, 67, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (85, 23, 605, 84, 'a', 0, 1, 1, 0, 0, 369, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (86, 23, 608, 84, 'n', 1, 1, 1, 0, 0, 391, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (87, 23, 605, 84, 'a', 2, 1, 1, 0, 0, 414, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (88, 23, 409, 0, 'te', 10, 2, 1, 0, 0, 448, 625, 36, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (89, 23, 601, 88, 't', 0, 1, 1, 0, 0, 448, 625, 14, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (90, 23, 603, 88, 'e', 1, 1, 1, 0, 0, 462, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (91, 23, 418, 0, 'kurī', 13, 4, 1, 0, 0, 495, 625, 68, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (92, 23, 616, 91, 'k', 0, 1, 1, 0, 0, 495, 625, 21, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (93, 23, 609, 91, 'u', 1, 1, 1, 0, 0, 516, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (94, 23, 612, 91, 'r', 2, 1, 1, 0, 0, 539, 625, 15, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (95, 23, 617, 91, 'ī', 3, 1, 1, 0, 0, 554, 625, 10, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (96, 23, 419, 0, 'ki', 18, 2, 1, 0, 0, 575, 625, 31, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (97, 23, 616, 96, 'k', 0, 1, 1, 0, 0, 575, 625, 21, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (98, 23, 607, 96, 'i', 1, 1, 1, 0, 0, 596, 625, 10, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (99, 23, 409, 0, 'te', 21, 2, 1, 0, 0, 618, 625, 36, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (100, 23, 601, 99, 't', 0, 1, 1, 0, 0, 618, 625, 14, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (101, 23, 603, 99, 'e', 1, 1, 1, 0, 0, 632, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (102, 23, 420, 0, 'rākau', 24, 5, 1, 0, 0, 665, 625, 103, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (103, 23, 612, 102, 'r', 0, 1, 1, 0, 0, 665, 625, 15, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (104, 23, 613, 102, 'ā', 1, 1, 1, 0, 0, 680, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (105, 23, 616, 102, 'k', 2, 1, 1, 0, 0, 702, 625, 21, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (106, 23, 605, 102, 'a', 3, 1, 1, 0, 0, 723, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (107, 23, 609, 102, 'u', 4, 1, 1, 0, 0, 745, 625, 23, 42, 0, 0, NULL);

-- ===== Page 3: The bird / Te manu
INSERT INTO pages VALUES (3, 'The bird / Te manu', 1, 1024, 768, 3, '');
INSERT INTO pages_filters VALUES (3, 1);
INSERT INTO pages_filters VALUES (3, 2);
-- The picture (both languages) and the thumbnail.
INSERT INTO assets VALUES (13, 5013, 'p3_picture', 'image/png', 400, 250, 0, 1.0, 'page3.png', readfile('media/page3.png'), '');
INSERT INTO assets VALUES (23, 5023, 'p3_thumbnail', 'image/png', 128, 80, 0, 1.0, 'page3_thumb.png', readfile('media/page3_thumb.png'), '');
INSERT INTO page_thumbs VALUES (3, 3, 5023);
INSERT INTO page_thumbs_filters VALUES (3, 1);
INSERT INTO page_thumbs_filters VALUES (3, 2);
INSERT INTO elements VALUES (31, 'p3_picture', 1, 3, 1, 112, 24, 800, 500, 0, 1, 1.0, 0, '', 0);
INSERT INTO elements_filters VALUES (31, 1);
INSERT INTO elements_filters VALUES (31, 2);
INSERT INTO elements_assets VALUES (31, 13, 1, '');

-- Page 3, en: "The bird flies in the sky."
INSERT INTO elements VALUES (32, 'p3_text_en', 300, 3, 2, 62, 556, 900, 180, 0, 2, 1.0, 0, '', 0);
INSERT INTO elements_filters VALUES (32, 1);
INSERT INTO assets VALUES (310, 5310, 'p3_text_en', 'text/plain', 0, 0, 0, 1.0, '', CAST('The bird flies in the sky.' AS BLOB), '');
INSERT INTO assets VALUES (311, 5311, 'p3_narration_en', 'audio/ogg', 0, 0, 3.500, 1.0, 'p3_en_narration.ogg', readfile('media/p3_en_narration.ogg'), '');
INSERT INTO elements_assets VALUES (32, 310, 1, '');
INSERT INTO elements_assets VALUES (32, 311, 2, '');
INSERT INTO text_attributes VALUES (310, 310, 0, 26, 1, 'BookFont', 36, 1.0, '#000000', 0);
INSERT INTO paragraph_attributes VALUES (310, 310, 0, 26, 1, 0, 0, 0);
-- word timings: id, element, word, begin, duration, offset, length, sentence
INSERT INTO text_timings VALUES (29, 32, 'The', 0.00, 0.56, 0, 3, 1, NULL);
INSERT INTO text_timings VALUES (30, 32, 'bird', 0.56, 0.63, 4, 4, 1, NULL);
INSERT INTO text_timings VALUES (31, 32, 'flies', 1.19, 0.70, 9, 5, 1, NULL);
INSERT INTO text_timings VALUES (32, 32, 'in', 1.89, 0.49, 15, 2, 1, NULL);
INSERT INTO text_timings VALUES (33, 32, 'the', 2.38, 0.56, 18, 3, 1, NULL);
INSERT INTO text_timings VALUES (34, 32, 'sky', 2.94, 0.56, 22, 3, 1, NULL);
-- touchable words (parent 0) and their letters: id, element, sound, parent, name, offset,
-- length, track, origin x/y, box x/y/width/height, prerendered, presentation asset, command
INSERT INTO sub_texts VALUES (108, 32, 401, 0, 'The', 0, 3, 1, 0, 0, 296, 625, 67, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (109, 32, 601, 108, 'T', 0, 1, 1, 0, 0, 296, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (110, 32, 602, 108, 'h', 1, 1, 1, 0, 0, 318, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (111, 32, 603, 108, 'e', 2, 1, 1, 0, 0, 341, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (112, 32, 421, 0, 'bird', 4, 4, 1, 0, 0, 374, 625, 71, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (113, 32, 618, 112, 'b', 0, 1, 1, 0, 0, 374, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (114, 32, 607, 112, 'i', 1, 1, 1, 0, 0, 397, 625, 10, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (115, 32, 612, 112, 'r', 2, 1, 1, 0, 0, 407, 625, 15, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (116, 32, 614, 112, 'd', 3, 1, 1, 0, 0, 422, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (117, 32, 422, 0, 'flies', 9, 5, 1, 0, 0, 456, 625, 74, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (118, 32, 619, 117, 'f', 0, 1, 1, 0, 0, 456, 625, 13, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (119, 32, 620, 117, 'l', 1, 1, 1, 0, 0, 469, 625, 10, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (120, 32, 607, 117, 'i', 2, 1, 1, 0, 0, 479, 625, 10, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (121, 32, 603, 117, 'e', 3, 1, 1, 0, 0, 489, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (122, 32, 606, 117, 's', 4, 1, 1, 0, 0, 511, 625, 19, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (123, 32, 404, 0, 'in', 15, 2, 1, 0, 0, 541, 625, 33, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (124, 32, 607, 123, 'i', 0, 1, 1, 0, 0, 541, 625, 10, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (125, 32, 608, 123, 'n', 1, 1, 1, 0, 0, 551, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (126, 32, 401, 0, 'the', 18, 3, 1, 0, 0, 585, 625, 59, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (127, 32, 601, 126, 't', 0, 1, 1, 0, 0, 585, 625, 14, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (128, 32, 602, 126, 'h', 1, 1, 1, 0, 0, 599, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (129, 32, 603, 126, 'e', 2, 1, 1, 0, 0, 622, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (130, 32, 423, 0, 'sky', 22, 3, 1, 0, 0, 656, 625, 61, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (131, 32, 606, 130, 's', 0, 1, 1, 0, 0, 656, 625, 19, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (132, 32, 616, 130, 'k', 1, 1, 1, 0, 0, 675, 625, 21, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (133, 32, 621, 130, 'y', 2, 1, 1, 0, 0, 696, 625, 21, 42, 0, 0, NULL);

-- Page 3, mi: "E rere ana te manu i te rangi."
INSERT INTO elements VALUES (33, 'p3_text_mi', 300, 3, 2, 62, 556, 900, 180, 0, 2, 1.0, 0, '', 0);
INSERT INTO elements_filters VALUES (33, 2);
INSERT INTO assets VALUES (320, 5320, 'p3_text_mi', 'text/plain', 0, 0, 0, 1.0, '', CAST('E rere ana te manu i te rangi.' AS BLOB), '');
INSERT INTO assets VALUES (321, 5321, 'p3_narration_mi', 'audio/ogg', 0, 0, 4.340, 1.0, 'p3_mi_narration.ogg', readfile('media/p3_mi_narration.ogg'), '');
INSERT INTO elements_assets VALUES (33, 320, 1, '');
INSERT INTO elements_assets VALUES (33, 321, 2, '');
INSERT INTO text_attributes VALUES (320, 320, 0, 30, 1, 'BookFont', 36, 1.0, '#000000', 0);
INSERT INTO paragraph_attributes VALUES (320, 320, 0, 30, 1, 0, 0, 0);
-- word timings: id, element, word, begin, duration, offset, length, sentence
INSERT INTO text_timings VALUES (35, 33, 'E', 0.00, 0.42, 0, 1, 1, NULL);
INSERT INTO text_timings VALUES (36, 33, 'rere', 0.42, 0.63, 2, 4, 1, NULL);
INSERT INTO text_timings VALUES (37, 33, 'ana', 1.05, 0.56, 7, 3, 1, NULL);
INSERT INTO text_timings VALUES (38, 33, 'te', 1.61, 0.49, 11, 2, 1, NULL);
INSERT INTO text_timings VALUES (39, 33, 'manu', 2.10, 0.63, 14, 4, 1, NULL);
INSERT INTO text_timings VALUES (40, 33, 'i', 2.73, 0.42, 19, 1, 1, NULL);
INSERT INTO text_timings VALUES (41, 33, 'te', 3.15, 0.49, 21, 2, 1, NULL);
INSERT INTO text_timings VALUES (42, 33, 'rangi', 3.64, 0.70, 24, 5, 1, NULL);
-- touchable words (parent 0) and their letters: id, element, sound, parent, name, offset,
-- length, track, origin x/y, box x/y/width/height, prerendered, presentation asset, command
INSERT INTO sub_texts VALUES (134, 33, 406, 0, 'E', 0, 1, 1, 0, 0, 246, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (135, 33, 603, 134, 'E', 0, 1, 1, 0, 0, 246, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (136, 33, 424, 0, 'rere', 2, 4, 1, 0, 0, 280, 625, 74, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (137, 33, 612, 136, 'r', 0, 1, 1, 0, 0, 280, 625, 15, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (138, 33, 603, 136, 'e', 1, 1, 1, 0, 0, 295, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (139, 33, 612, 136, 'r', 2, 1, 1, 0, 0, 317, 625, 15, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (140, 33, 603, 136, 'e', 3, 1, 1, 0, 0, 331, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (141, 33, 408, 0, 'ana', 7, 3, 1, 0, 0, 365, 625, 67, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (142, 33, 605, 141, 'a', 0, 1, 1, 0, 0, 365, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (143, 33, 608, 141, 'n', 1, 1, 1, 0, 0, 387, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (144, 33, 605, 141, 'a', 2, 1, 1, 0, 0, 410, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (145, 33, 409, 0, 'te', 11, 2, 1, 0, 0, 443, 625, 36, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (146, 33, 601, 145, 't', 0, 1, 1, 0, 0, 443, 625, 14, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (147, 33, 603, 145, 'e', 1, 1, 1, 0, 0, 458, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (148, 33, 425, 0, 'manu', 14, 4, 1, 0, 0, 491, 625, 103, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (149, 33, 615, 148, 'm', 0, 1, 1, 0, 0, 491, 625, 35, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (150, 33, 605, 148, 'a', 1, 1, 1, 0, 0, 526, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (151, 33, 608, 148, 'n', 2, 1, 1, 0, 0, 548, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (152, 33, 609, 148, 'u', 3, 1, 1, 0, 0, 571, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (153, 33, 411, 0, 'i', 19, 1, 1, 0, 0, 605, 625, 10, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (154, 33, 607, 153, 'i', 0, 1, 1, 0, 0, 605, 625, 10, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (155, 33, 409, 0, 'te', 21, 2, 1, 0, 0, 627, 625, 36, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (156, 33, 601, 155, 't', 0, 1, 1, 0, 0, 627, 625, 14, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (157, 33, 603, 155, 'e', 1, 1, 1, 0, 0, 641, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (158, 33, 426, 0, 'rangi', 24, 5, 1, 0, 0, 675, 625, 93, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (159, 33, 612, 158, 'r', 0, 1, 1, 0, 0, 675, 625, 15, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (160, 33, 605, 158, 'a', 1, 1, 1, 0, 0, 689, 625, 22, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (161, 33, 608, 158, 'n', 2, 1, 1, 0, 0, 711, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (162, 33, 611, 158, 'g', 3, 1, 1, 0, 0, 734, 625, 23, 42, 0, 0, NULL);
INSERT INTO sub_texts VALUES (163, 33, 607, 158, 'i', 4, 1, 1, 0, 0, 757, 625, 10, 42, 0, 0, NULL);

-- Word and letter sounds (a word's sound is shared by its repeats within a language).
INSERT INTO assets VALUES (401, 5401, 'word_en_the', 'audio/mpeg', 0, 0, 0.504, 1.0, 'word_en_the.mp3', readfile('media/word_en_the.mp3'), '');
INSERT INTO assets VALUES (402, 5402, 'word_en_cat', 'audio/mpeg', 0, 0, 0.504, 1.0, 'word_en_cat.mp3', readfile('media/word_en_cat.mp3'), '');
INSERT INTO assets VALUES (403, 5403, 'word_en_sits', 'audio/mpeg', 0, 0, 0.576, 1.0, 'word_en_sits.mp3', readfile('media/word_en_sits.mp3'), '');
INSERT INTO assets VALUES (404, 5404, 'word_en_in', 'audio/mpeg', 0, 0, 0.432, 1.0, 'word_en_in.mp3', readfile('media/word_en_in.mp3'), '');
INSERT INTO assets VALUES (405, 5405, 'word_en_sun', 'audio/mpeg', 0, 0, 0.504, 1.0, 'word_en_sun.mp3', readfile('media/word_en_sun.mp3'), '');
INSERT INTO assets VALUES (406, 5406, 'word_mi_e', 'audio/mpeg', 0, 0, 0.360, 1.0, 'word_mi_e.mp3', readfile('media/word_mi_e.mp3'), '');
INSERT INTO assets VALUES (407, 5407, 'word_mi_noho', 'audio/mpeg', 0, 0, 0.576, 1.0, 'word_mi_noho.mp3', readfile('media/word_mi_noho.mp3'), '');
INSERT INTO assets VALUES (408, 5408, 'word_mi_ana', 'audio/mpeg', 0, 0, 0.504, 1.0, 'word_mi_ana.mp3', readfile('media/word_mi_ana.mp3'), '');
INSERT INTO assets VALUES (409, 5409, 'word_mi_te', 'audio/mpeg', 0, 0, 0.432, 1.0, 'word_mi_te.mp3', readfile('media/word_mi_te.mp3'), '');
INSERT INTO assets VALUES (410, 5410, 'word_mi_ngeru', 'audio/mpeg', 0, 0, 0.576, 1.0, 'word_mi_ngeru.mp3', readfile('media/word_mi_ngeru.mp3'), '');
INSERT INTO assets VALUES (411, 5411, 'word_mi_i', 'audio/mpeg', 0, 0, 0.360, 1.0, 'word_mi_i.mp3', readfile('media/word_mi_i.mp3'), '');
INSERT INTO assets VALUES (412, 5412, 'word_mi_raa', 'audio/mpeg', 0, 0, 0.432, 1.0, 'word_mi_raa.mp3', readfile('media/word_mi_raa.mp3'), '');
INSERT INTO assets VALUES (413, 5413, 'word_en_dog', 'audio/mpeg', 0, 0, 0.504, 1.0, 'word_en_dog.mp3', readfile('media/word_en_dog.mp3'), '');
INSERT INTO assets VALUES (414, 5414, 'word_en_runs', 'audio/mpeg', 0, 0, 0.576, 1.0, 'word_en_runs.mp3', readfile('media/word_en_runs.mp3'), '');
INSERT INTO assets VALUES (415, 5415, 'word_en_to', 'audio/mpeg', 0, 0, 0.432, 1.0, 'word_en_to.mp3', readfile('media/word_en_to.mp3'), '');
INSERT INTO assets VALUES (416, 5416, 'word_en_tree', 'audio/mpeg', 0, 0, 0.576, 1.0, 'word_en_tree.mp3', readfile('media/word_en_tree.mp3'), '');
INSERT INTO assets VALUES (417, 5417, 'word_mi_oma', 'audio/mpeg', 0, 0, 0.504, 1.0, 'word_mi_oma.mp3', readfile('media/word_mi_oma.mp3'), '');
INSERT INTO assets VALUES (418, 5418, 'word_mi_kurii', 'audio/mpeg', 0, 0, 0.576, 1.0, 'word_mi_kurii.mp3', readfile('media/word_mi_kurii.mp3'), '');
INSERT INTO assets VALUES (419, 5419, 'word_mi_ki', 'audio/mpeg', 0, 0, 0.432, 1.0, 'word_mi_ki.mp3', readfile('media/word_mi_ki.mp3'), '');
INSERT INTO assets VALUES (420, 5420, 'word_mi_raakau', 'audio/mpeg', 0, 0, 0.576, 1.0, 'word_mi_raakau.mp3', readfile('media/word_mi_raakau.mp3'), '');
INSERT INTO assets VALUES (421, 5421, 'word_en_bird', 'audio/mpeg', 0, 0, 0.576, 1.0, 'word_en_bird.mp3', readfile('media/word_en_bird.mp3'), '');
INSERT INTO assets VALUES (422, 5422, 'word_en_flies', 'audio/mpeg', 0, 0, 0.576, 1.0, 'word_en_flies.mp3', readfile('media/word_en_flies.mp3'), '');
INSERT INTO assets VALUES (423, 5423, 'word_en_sky', 'audio/mpeg', 0, 0, 0.504, 1.0, 'word_en_sky.mp3', readfile('media/word_en_sky.mp3'), '');
INSERT INTO assets VALUES (424, 5424, 'word_mi_rere', 'audio/mpeg', 0, 0, 0.576, 1.0, 'word_mi_rere.mp3', readfile('media/word_mi_rere.mp3'), '');
INSERT INTO assets VALUES (425, 5425, 'word_mi_manu', 'audio/mpeg', 0, 0, 0.576, 1.0, 'word_mi_manu.mp3', readfile('media/word_mi_manu.mp3'), '');
INSERT INTO assets VALUES (426, 5426, 'word_mi_rangi', 'audio/mpeg', 0, 0, 0.576, 1.0, 'word_mi_rangi.mp3', readfile('media/word_mi_rangi.mp3'), '');
INSERT INTO assets VALUES (601, 5601, 'letter_t', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_t.mp3', readfile('media/letter_t.mp3'), '');
INSERT INTO assets VALUES (602, 5602, 'letter_h', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_h.mp3', readfile('media/letter_h.mp3'), '');
INSERT INTO assets VALUES (603, 5603, 'letter_e', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_e.mp3', readfile('media/letter_e.mp3'), '');
INSERT INTO assets VALUES (604, 5604, 'letter_c', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_c.mp3', readfile('media/letter_c.mp3'), '');
INSERT INTO assets VALUES (605, 5605, 'letter_a', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_a.mp3', readfile('media/letter_a.mp3'), '');
INSERT INTO assets VALUES (606, 5606, 'letter_s', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_s.mp3', readfile('media/letter_s.mp3'), '');
INSERT INTO assets VALUES (607, 5607, 'letter_i', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_i.mp3', readfile('media/letter_i.mp3'), '');
INSERT INTO assets VALUES (608, 5608, 'letter_n', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_n.mp3', readfile('media/letter_n.mp3'), '');
INSERT INTO assets VALUES (609, 5609, 'letter_u', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_u.mp3', readfile('media/letter_u.mp3'), '');
INSERT INTO assets VALUES (610, 5610, 'letter_o', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_o.mp3', readfile('media/letter_o.mp3'), '');
INSERT INTO assets VALUES (611, 5611, 'letter_g', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_g.mp3', readfile('media/letter_g.mp3'), '');
INSERT INTO assets VALUES (612, 5612, 'letter_r', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_r.mp3', readfile('media/letter_r.mp3'), '');
INSERT INTO assets VALUES (613, 5613, 'letter_aa', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_aa.mp3', readfile('media/letter_aa.mp3'), '');
INSERT INTO assets VALUES (614, 5614, 'letter_d', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_d.mp3', readfile('media/letter_d.mp3'), '');
INSERT INTO assets VALUES (615, 5615, 'letter_m', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_m.mp3', readfile('media/letter_m.mp3'), '');
INSERT INTO assets VALUES (616, 5616, 'letter_k', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_k.mp3', readfile('media/letter_k.mp3'), '');
INSERT INTO assets VALUES (617, 5617, 'letter_ii', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_ii.mp3', readfile('media/letter_ii.mp3'), '');
INSERT INTO assets VALUES (618, 5618, 'letter_b', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_b.mp3', readfile('media/letter_b.mp3'), '');
INSERT INTO assets VALUES (619, 5619, 'letter_f', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_f.mp3', readfile('media/letter_f.mp3'), '');
INSERT INTO assets VALUES (620, 5620, 'letter_l', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_l.mp3', readfile('media/letter_l.mp3'), '');
INSERT INTO assets VALUES (621, 5621, 'letter_y', 'audio/mpeg', 0, 0, 0.360, 1.0, 'letter_y.mp3', readfile('media/letter_y.mp3'), '');

-- ===== Paint mode (issue 8): the paint module with two sketches (line art at the page's size,
-- scale 1.0, listed by sort_order in paint mode's drawer under their identifiers), and the
-- painting option on. Ids 2000-2999: extra module 2000, sketch assets 2001-2002.
INSERT INTO extra_modules VALUES (2000, 1, 'paint');
INSERT INTO assets VALUES (2001, 7001, 'Circle sketch', 'image/png', 1024, 768, 0, 1.0, 'sketch1.png', readfile('media/sketch1.png'), '');
INSERT INTO assets VALUES (2002, 7002, 'Triangle sketch', 'image/png', 1024, 768, 0, 1.0, 'sketch2.png', readfile('media/sketch2.png'), '');
INSERT INTO extra_modules_assets VALUES (2000, 2001, 1);
INSERT INTO extra_modules_assets VALUES (2000, 2002, 2);
INSERT INTO book_options VALUES (1, 'painting', 1);

-- Recording one's own narration: the drawer's RECORDING panel.
INSERT INTO book_options VALUES (1, 'recording', 1);

-- The drawer's info panel (issue 6): the book has an owner's text, so the panel offers its reset.
INSERT INTO book_options VALUES (1, 'has_book_owner', 1);

-- ===== Video (issue 9); ids 3000-3999. Videos are files the book names by file name (content
-- NULL); build/prepare.sh puts them beside the book in the expansion file. The New Zealand Sign
-- Language video MOE0001_sign.m4v (7 s; strings.xml: HasNZVideo, NZSignVideoStartTimes 1, 3, 5).
-- Page 1: the sign-video button (type 5001) over its icon; English plays the video, Māori (command
-- '1') switches to English and plays it.
INSERT INTO assets VALUES (3001, 8001, 'sign_button', 'image/png', 64, 64, 0, 1.0, 'sign_button.png', readfile('media/sign_button.png'), '');
INSERT INTO elements VALUES (3001, 'p1_sign_icon', 1, 1, 3, 944, 24, 64, 64, 0, 1, 1.0, 0, '', 0);
INSERT INTO elements_filters VALUES (3001, 1);
INSERT INTO elements_filters VALUES (3001, 2);
INSERT INTO elements_assets VALUES (3001, 3001, 1, '');
INSERT INTO elements VALUES (3002, 'p1_sign_video_en', 5001, 1, 4, 944, 24, 64, 64, 0, 1, 1.0, 0, '', 0);
INSERT INTO elements_filters VALUES (3002, 1);
INSERT INTO elements VALUES (3003, 'p1_sign_video_mi', 5001, 1, 4, 944, 24, 64, 64, 0, 1, 1.0, 0, '', 0);
INSERT INTO elements_filters VALUES (3003, 2);
INSERT INTO basic_interactions VALUES (3003, 3003, 1, 1, 1, 0, '1');
-- Page 2: a video (type 200, 3 s) in the page. Page 2 is a video page: that video is also the
-- page's float video, a tap on the page plays or pauses it and its end turns to page 3.
UPDATE pages SET additional_info = 'video_page' WHERE id = 2;
INSERT INTO assets VALUES (3021, 8021, 'p2_video', 'video/mp4', 160, 120, 3.0, 1.0, 'p2_video.mp4', NULL, '');
INSERT INTO elements VALUES (3021, 'p2_video', 200, 2, 3, 752, 24, 160, 120, 0, 1, 1.0, 0, '', 0);
INSERT INTO elements_filters VALUES (3021, 1);
INSERT INTO elements_filters VALUES (3021, 2);
INSERT INTO elements_assets VALUES (3021, 3021, 1, '');
-- Page 3: the floating sign video (type 201, minimise button top right): its main video, and the
-- clip (1 s) that the English word "sky" plays (text_timings command play;video;<clip>).
INSERT INTO assets VALUES (3031, 8031, 'p3_sign_video', 'video/mp4', 160, 120, 7.0, 1.0, 'MOE0001_sign.m4v', NULL, '');
INSERT INTO assets VALUES (3032, 8032, 'sky_sign', 'video/mp4', 160, 120, 1.0, 1.0, 'sky_sign.mp4', NULL, '');
INSERT INTO elements VALUES (3031, 'p3_sign_video', 201, 3, 3, 752, 24, 160, 120, 0, 1, 1.0, 0, 'min_button;top;right', 0);
INSERT INTO elements_filters VALUES (3031, 1);
INSERT INTO elements_filters VALUES (3031, 2);
INSERT INTO elements_assets VALUES (3031, 3031, 1, 'main_video');
INSERT INTO elements_assets VALUES (3031, 3032, 2, 'sky');
UPDATE text_timings SET command = 'play;video;sky' WHERE id = 34;
-- Comic data, read only with the IsComic setting: on page 1 the picture tilts with the device
-- (intensity 3) and is revealed first (group 0), the text second (group 1).
INSERT INTO comics_effects VALUES (11, 1, 3);
INSERT INTO element_group VALUES (11, 1, 0);
INSERT INTO element_group VALUES (12, 1, 1);
INSERT INTO element_group VALUES (13, 1, 1);

-- ===== Page elements (issue 5): one of each element kind the reader handles. Ids 1000-1999;
-- assets.unique_id = id + 5000. Shared by both languages unless marked en or mi.
INSERT INTO assets VALUES (1001, 6001, 'anim_frame_1', 'image/png', 100, 100, 0, 1.0, 'anim_1.png', readfile('media/anim_1.png'), '');
INSERT INTO assets VALUES (1002, 6002, 'anim_frame_2', 'image/png', 100, 100, 0, 1.0, 'anim_2.png', readfile('media/anim_2.png'), '');
INSERT INTO assets VALUES (1003, 6003, 'tap_sound', 'audio/ogg', 0, 0, 0.400, 1.0, 'tap.ogg', readfile('media/tap.ogg'), '');
INSERT INTO assets VALUES (1004, 6004, 'caption_off', 'image/png', 100, 48, 0, 1.0, 'caption_off.png', readfile('media/caption_off.png'), '');
INSERT INTO assets VALUES (1005, 6005, 'caption_on', 'image/png', 100, 48, 0, 1.0, 'caption_on.png', readfile('media/caption_on.png'), '');
INSERT INTO assets VALUES (1006, 6006, 'caption_sound', 'audio/ogg', 0, 0, 1.000, 1.0, 'caption.ogg', readfile('media/caption.ogg'), '');
INSERT INTO assets VALUES (1007, 6007, 'caption_panel', 'image/png', 300, 150, 0, 1.0, 'caption_panel.png', readfile('media/caption_panel.png'), '');
INSERT INTO assets VALUES (1008, 6008, 'background_sound', 'audio/ogg', 0, 0, 2.000, 1.0, 'background.ogg', readfile('media/background.ogg'), '');
INSERT INTO assets VALUES (1009, 6009, 'link_page3', 'image/png', 100, 48, 0, 1.0, 'link_page3.png', readfile('media/link_page3.png'), '');
INSERT INTO assets VALUES (1010, 6010, 'link_web', 'image/png', 100, 48, 0, 1.0, 'link_web.png', readfile('media/link_web.png'), '');
INSERT INTO assets VALUES (1011, 6011, 'link_mi', 'image/png', 100, 48, 0, 1.0, 'link_mi.png', readfile('media/link_mi.png'), '');
INSERT INTO assets VALUES (1012, 6012, 'link_en', 'image/png', 100, 48, 0, 1.0, 'link_en.png', readfile('media/link_en.png'), '');
INSERT INTO assets VALUES (1013, 6013, 'link_page1', 'image/png', 100, 48, 0, 1.0, 'link_page1.png', readfile('media/link_page1.png'), '');
INSERT INTO assets VALUES (1014, 6014, 'link_play', 'image/png', 100, 48, 0, 1.0, 'link_play.png', readfile('media/link_play.png'), '');
INSERT INTO assets VALUES (1015, 6015, 'link_reset', 'image/png', 100, 48, 0, 1.0, 'link_reset.png', readfile('media/link_reset.png'), '');

-- Page 1: a looping auto-start animation (1001) and one started by a tap (1002; playable: its
-- interaction senses and is enabled); read-to-me starts 1002 3.2 s in (triggers of the texts 12
-- and 13). A tap on the sun plays a sound (1003). The Info button (1004) shows its panel (1005)
-- and plays its sound; a tap on the panel (1006, hide sibling) or on the button hides it.
INSERT INTO elements VALUES (1001, 'p1_loop_anim', 2, 1, 3, 130, 40, 100, 100, 0, 3, 1.0, 0, '', 0);
INSERT INTO elements VALUES (1002, 'p1_tap_anim', 2, 1, 3, 794, 40, 100, 100, 0, 3, 1.0, 0, '', 0);
INSERT INTO elements VALUES (1003, 'p1_sun_sound', 100, 1, 3, 412, 174, 200, 200, 0, 3, 1.0, 0, '', 0);
INSERT INTO elements VALUES (1004, 'p1_info', 502, 1, 3, 794, 460, 100, 48, 0, 3, 1.0, 0, '', 0);
INSERT INTO elements VALUES (1005, 'p1_info_panel', 1, 1, 4, -320, -160, 300, 150, 0, 3, 1.0, 0, '', 1004);
INSERT INTO elements VALUES (1006, 'p1_info_close', 500, 1, 4, -320, -160, 300, 150, 0, 3, 1.0, 0, '', 1004);
INSERT INTO elements_assets VALUES (1001, 1001, 1, '');
INSERT INTO elements_assets VALUES (1001, 1002, 2, '');
INSERT INTO elements_assets VALUES (1002, 1001, 1, '');
INSERT INTO elements_assets VALUES (1002, 1002, 2, '');
INSERT INTO elements_assets VALUES (1003, 1003, 1, '');
INSERT INTO elements_assets VALUES (1004, 1004, 1, 'normal');
INSERT INTO elements_assets VALUES (1004, 1005, 2, 'selected');
INSERT INTO elements_assets VALUES (1004, 1006, 3, '');
INSERT INTO elements_assets VALUES (1005, 1007, 1, '');
-- frame_interval and loop_interval in 1/90 s: 100 ms a frame, 500 ms between loops.
INSERT INTO animation_options VALUES (1001, 1001, 9, 1, 45, 0, 1);
INSERT INTO animation_options VALUES (1002, 1002, 9, 0, 0, 0, 0);
INSERT INTO basic_interactions VALUES (1001, 1001, 0, 0, 1, 0, '');
INSERT INTO basic_interactions VALUES (1002, 1002, 1, 0, 1, 0, '');
INSERT INTO basic_interactions VALUES (1006, 1006, 1, 0, 1, 0, 'hide sibling');
INSERT INTO event_trigger_options VALUES (1001, 12, 0, 0, 'p1_tap_anim', '3200');
INSERT INTO event_trigger_options VALUES (1002, 13, 0, 0, 'p1_tap_anim', '3200');

-- Page 3: a background sound (1010, loop and auto-start).
INSERT INTO elements VALUES (1010, 'p3_background', 100, 3, 3, 0, 0, 1, 1, 0, 3, 1.0, 0, '', 0);

-- Page 2: links on the right: to page 3 (1011), a web address (1012), the other language (1013
-- en, 1014 mi), page 1 (1015, bookmark), read-to-me (1016); a tap on the picture shows it full
-- screen with a sound (1017).
INSERT INTO elements VALUES (1011, 'p2_to_page3', 500, 2, 3, 918, 24, 100, 48, 0, 3, 1.0, 0, '', 0);
INSERT INTO elements VALUES (1012, 'p2_web', 500, 2, 3, 918, 84, 100, 48, 0, 3, 1.0, 0, '', 0);
INSERT INTO elements VALUES (1013, 'p2_to_mi', 500, 2, 3, 918, 144, 100, 48, 0, 3, 1.0, 0, 'switch_language:mi', 0);
INSERT INTO elements VALUES (1014, 'p2_to_en', 500, 2, 3, 918, 144, 100, 48, 0, 3, 1.0, 0, 'switch_language:en', 0);
INSERT INTO elements VALUES (1015, 'p2_bookmark', 500, 2, 3, 918, 204, 100, 48, 0, 3, 1.0, 0, 'bookmark', 0);
INSERT INTO elements VALUES (1016, 'p2_autoplay', 500, 2, 3, 918, 264, 100, 48, 0, 3, 1.0, 0, 'autoplay', 0);
INSERT INTO elements VALUES (1017, 'p2_show_picture', 500, 2, 3, 112, 24, 800, 500, 0, 3, 1.0, 0, 'show_image', 0);
INSERT INTO elements_assets VALUES (1010, 1008, 1, '');
INSERT INTO elements_assets VALUES (1011, 1009, 1, '');
INSERT INTO elements_assets VALUES (1012, 1010, 1, '');
INSERT INTO elements_assets VALUES (1013, 1011, 1, '');
INSERT INTO elements_assets VALUES (1014, 1012, 1, '');
INSERT INTO elements_assets VALUES (1015, 1013, 1, '');
INSERT INTO elements_assets VALUES (1016, 1014, 1, '');
INSERT INTO elements_assets VALUES (1017, 12, 1, '');
INSERT INTO elements_assets VALUES (1017, 1003, 2, '');
INSERT INTO audio_options VALUES (1010, 1010, 1, 1);
INSERT INTO basic_interactions VALUES (1011, 1011, 1, 0, 1, 0, '3');
INSERT INTO basic_interactions VALUES (1012, 1012, 1, 0, 1, 0, 'https://www.example.com/');

-- ===== Page 4: a page twice the screen's height. A tap on the top picture scrolls to the
-- viewport p4_bottom (1031), one on the bottom picture back to p4_top (1032). Between the
-- pictures: a name field (600; kept as "Textbox-name", shown for #{name} on page 3) and a link
-- that clears it (1021, reset_user_data). A page with a field is built anew at each arrival,
-- so the field is on this last page, away from the narrated pages.
INSERT INTO pages VALUES (4, 'Scroll down / Panuku iho', 1, 1024, 1536, 4, '');
INSERT INTO pages_filters VALUES (4, 1);
INSERT INTO pages_filters VALUES (4, 2);
INSERT INTO assets VALUES (1030, 6030, 'p4_thumbnail', 'image/png', 128, 80, 0, 1.0, 'page4_thumb.png', readfile('media/page4_thumb.png'), '');
INSERT INTO page_thumbs VALUES (1004, 4, 6030);
INSERT INTO page_thumbs_filters VALUES (1004, 1);
INSERT INTO page_thumbs_filters VALUES (1004, 2);
INSERT INTO viewports VALUES (1001, 4, 'p4_top', 0, 0, 1024, 768);
INSERT INTO viewports VALUES (1002, 4, 'p4_bottom', 0, 768, 1024, 768);
INSERT INTO elements VALUES (1030, 'p4_picture_top', 1, 4, 1, 112, 24, 800, 500, 0, 1, 1.0, 0, '', 0);
INSERT INTO elements VALUES (1031, 'p4_to_bottom', 400, 4, 3, 112, 24, 800, 500, 0, 3, 1.0, 0, '', 0);
INSERT INTO elements VALUES (1032, 'p4_to_top', 400, 4, 3, 112, 792, 800, 744, 0, 3, 1.0, 0, '', 0);
INSERT INTO elements VALUES (1033, 'p4_picture_bottom', 1, 4, 1, 112, 792, 800, 744, 0, 1, 1.0, 0, '', 0);
INSERT INTO elements_assets VALUES (1030, 13, 1, '');
INSERT INTO elements_assets VALUES (1033, 11, 1, '');
INSERT INTO event_trigger_options VALUES (1031, 1031, 0, 0, 'p4_bottom', NULL);
INSERT INTO event_trigger_options VALUES (1032, 1032, 0, 0, 'p4_top', NULL);
INSERT INTO elements VALUES (1020, 'p4_name', 600, 4, 3, 362, 620, 300, 44, 0, 3, 1.0, 0, '', 0);
INSERT INTO elements VALUES (1021, 'p4_reset_name', 500, 4, 3, 672, 618, 100, 48, 0, 3, 1.0, 0, 'reset_user_data', 0);
INSERT INTO elements_assets VALUES (1021, 1015, 1, '');
INSERT INTO basic_interactions VALUES (1020, 1020, 1, 0, 1, 0, 'input://textbox/name');
INSERT INTO basic_interactions VALUES (1021, 1021, 1, 0, 1, 0, 'name');
-- Page 3, under its picture: a text with the name typed on page 4 (loaded after the narrated
-- text: lower loading priority).
INSERT INTO elements VALUES (1034, 'p3_name_en', 300, 3, 2, 112, 470, 800, 48, 0, 1, 1.0, 0, '', 0);
INSERT INTO elements VALUES (1035, 'p3_name_mi', 300, 3, 2, 112, 470, 800, 48, 0, 1, 1.0, 0, '', 0);
INSERT INTO assets VALUES (1034, 6034, 'p3_name_en', 'text/plain', 0, 0, 0, 1.0, '', CAST('Well done, #{name}!' AS BLOB), '');
INSERT INTO assets VALUES (1035, 6035, 'p3_name_mi', 'text/plain', 0, 0, 0, 1.0, '', CAST('Ka pai, #{name}!' AS BLOB), '');
INSERT INTO elements_assets VALUES (1034, 1034, 1, '');
INSERT INTO elements_assets VALUES (1035, 1035, 1, '');
INSERT INTO text_attributes VALUES (1034, 1034, 0, 19, 1, 'BookFont', 36, 1.0, '#000000', 0);
INSERT INTO text_attributes VALUES (1035, 1035, 0, 16, 1, 'BookFont', 36, 1.0, '#000000', 0);
INSERT INTO paragraph_attributes VALUES (1034, 1034, 0, 19, 1, 0, 0, 0);
INSERT INTO paragraph_attributes VALUES (1035, 1035, 0, 16, 1, 0, 0, 0);

-- Languages of the elements above.
INSERT INTO elements_filters SELECT id, 1 FROM elements WHERE id BETWEEN 1000 AND 1999 AND id NOT IN (1014, 1035);
INSERT INTO elements_filters SELECT id, 2 FROM elements WHERE id BETWEEN 1000 AND 1999 AND id NOT IN (1013, 1034);
