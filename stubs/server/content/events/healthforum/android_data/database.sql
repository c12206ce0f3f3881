-- Health Forum 2030 (healthforum): the event database, served in its bundle by the stand-in server.
-- build/make-content.py runs this script into database_en.sqlite. Times: Europe/Vienna, 22-23 September 2030.

-- Tables: the entity names of database/generated/EntityColumns.java, columns its lowercase names.
-- Epochs are milliseconds; flags 0/1; lists of uuids are space separated (SESSION.moderator: commas).
CREATE TABLE VERSION (version TEXT);
CREATE TABLE EVENT (_id INTEGER PRIMARY KEY, uuid TEXT, name TEXT, short_name TEXT, start_time_epoch INTEGER, end_time_epoch INTEGER, time_zone TEXT, language TEXT, language_secondary TEXT, imprint TEXT);
CREATE TABLE TRACK (_id INTEGER PRIMARY KEY, uuid TEXT, event TEXT, title TEXT, short_title TEXT, track_order INTEGER, color INTEGER);
CREATE TABLE SESSION (_id INTEGER PRIMARY KEY, uuid TEXT, external_id TEXT, first_letter TEXT, title TEXT, row_top TEXT, row_bottom TEXT, start_day_epoch INTEGER, start_day TEXT, start_time_epoch INTEGER, start_time TEXT, end_day_epoch INTEGER, end_day TEXT, end_time_epoch INTEGER, end_time TEXT, type TEXT, description TEXT, parent TEXT, sponsored_by TEXT, moderator TEXT, people_titles TEXT, moderator_titles TEXT, location TEXT, location_title TEXT, documents TEXT, track_uuid TEXT, track_title TEXT, exhibitor_uuid TEXT, exhibitor TEXT, recurring_session TEXT, survey_link TEXT, rating_link TEXT, question_link TEXT, streaming_link TEXT, voting_link TEXT, sharing_content TEXT, session_type TEXT, meg_table_image_full_url TEXT, meg_basic_detail_image_full_url TEXT, meg_detail_image_full_url TEXT, session_order INTEGER, rank INTEGER, recommended INTEGER, preview_session INTEGER, my_plan INTEGER, access INTEGER);
CREATE TABLE PERSON (_id INTEGER PRIMARY KEY, uuid TEXT, first_letter TEXT, full_name TEXT, title TEXT, first_name TEXT, last_name TEXT, position TEXT, company TEXT, recommended INTEGER, row_top TEXT, row_bottom TEXT, description TEXT, contact_detail TEXT, documents TEXT, survey_link TEXT, rating_link TEXT, country TEXT, exhibitor_uuid TEXT, exhibitor TEXT, meg_table_image_full_url TEXT, meg_basic_detail_image_full_url TEXT, my_plan INTEGER, ismoderator INTEGER, access INTEGER);
CREATE TABLE MODERATOR (_id INTEGER PRIMARY KEY, sessionuuid TEXT, person TEXT, category TEXT, moderator_order INTEGER);
CREATE TABLE BOOTH (_id INTEGER PRIMARY KEY, uuid TEXT, external_id TEXT, first_letter TEXT, title TEXT, row_top TEXT, row_bottom TEXT, description TEXT, type TEXT, contact_person TEXT, people_titles TEXT, location TEXT, location_title TEXT, track_uuid TEXT, track_title TEXT, documents TEXT, booth_number TEXT, top_sponsor INTEGER, brands TEXT, productcategories TEXT, first_product_category TEXT, sharing_content TEXT, meg_table_image_full_url TEXT, meg_basic_detail_image_full_url TEXT, meg_detail_image_full_url TEXT, portrait_image_full_url TEXT, portrait_summary TEXT, portrait_text TEXT, my_plan INTEGER, recommended INTEGER, recommendation_priority INTEGER, access INTEGER);
CREATE TABLE BOOTH_LOCATION (_id INTEGER PRIMARY KEY, uuid TEXT, booth_number TEXT, location TEXT, booth TEXT, annotation TEXT, access INTEGER);
CREATE TABLE BRAND (_id INTEGER PRIMARY KEY, uuid TEXT, first_letter TEXT, name TEXT, title TEXT, exhibitor_uuid TEXT, exhibitor TEXT, location TEXT, location_title TEXT, meg_default_image_full_url TEXT, meg_thumb_image_full_url TEXT, meg_horizontal_image_full_url TEXT, meg_table_image_full_url TEXT, meg_basic_detail_image_full_url TEXT, my_plan INTEGER, access INTEGER);
CREATE TABLE PRODUCT (_id INTEGER PRIMARY KEY, uuid TEXT, event TEXT, first_letter TEXT, title TEXT, title_secondary TEXT, row_top TEXT, row_bottom TEXT, description TEXT, description_secondary TEXT, location TEXT, location_title TEXT, booth TEXT, exhibitor_uuid TEXT, exhibitor TEXT, documents TEXT, productcategories TEXT, sharing_content TEXT, meg_table_image_full_url TEXT, meg_basic_detail_image_full_url TEXT, meg_detail_image_full_url TEXT, meg_full_image_full_url TEXT, external_id TEXT, premium INTEGER, my_plan INTEGER, recommended INTEGER, access INTEGER);
CREATE TABLE PRODUCT_CATEGORY (_id INTEGER PRIMARY KEY, uuid TEXT, event TEXT, first_letter TEXT, title TEXT, row_top TEXT, row_bottom TEXT, parent_uuid TEXT, booths TEXT, products TEXT, exhibitor_uuid TEXT, exhibitor TEXT, access INTEGER);
CREATE TABLE DOCUMENT (_id INTEGER PRIMARY KEY, uuid TEXT, external_id TEXT, first_letter TEXT, title TEXT, row_top TEXT, row_bottom TEXT, file_file_size INTEGER, pdf_page_count INTEGER, file_full_url TEXT, file TEXT, description TEXT, filetype TEXT, meg_table_image_full_url TEXT, my_plan INTEGER, recommended INTEGER, share INTEGER, download INTEGER, public INTEGER, access INTEGER);
CREATE TABLE LOCATION (_id INTEGER PRIMARY KEY, uuid TEXT, first_letter TEXT, upper TEXT, upper_short TEXT, lower TEXT, lower_short TEXT, row_top TEXT, row_middle TEXT, row_bottom TEXT, detail_title TEXT, floor_label TEXT, parent_uuid TEXT, map_width INTEGER, map_height INTEGER, bounding_box TEXT, annotation TEXT, map_original_full_url TEXT, map_url_full_url TEXT, meg_bb10_image_full_url TEXT, meg_table_image_full_url TEXT, meg_basic_detail_image_full_url TEXT, meg_detail_image_full_url TEXT, map_original_full_url_binary BLOB, meg_bb10_image_full_url_binary BLOB, floor TEXT, mapfloor INTEGER, display_as_map INTEGER, access INTEGER);
CREATE TABLE ANNOTATION (_id INTEGER PRIMARY KEY, uuid TEXT, label TEXT, map_location TEXT, location TEXT, meglink TEXT, centroid TEXT, centroid_normalized TEXT, svg_path TEXT, svg_path_normalized TEXT, bounding_box TEXT, bounding_box_normalized TEXT, clickable INTEGER);
CREATE TABLE MORE_TAB (_id INTEGER PRIMARY KEY, uuid TEXT, event TEXT, title TEXT, type TEXT, value_full_url TEXT, description TEXT, link TEXT, icon TEXT, icon_url TEXT, phone TEXT, email TEXT, website TEXT, item_order INTEGER, access INTEGER);
CREATE TABLE CONTACT_DETAIL (_id INTEGER PRIMARY KEY, uuid TEXT, address TEXT, zip TEXT, city TEXT, country TEXT, website TEXT, phone TEXT, email TEXT, linked_in TEXT, facebook TEXT, youtube TEXT, instagram TEXT, xing TEXT, twitter TEXT);
CREATE TABLE LISTS (_id INTEGER PRIMARY KEY, uuid TEXT, title TEXT, entity_type TEXT, items TEXT, access INTEGER, highlight_on_maps INTEGER);
CREATE TABLE EVENT_NEWS (_id INTEGER PRIMARY KEY, uuid TEXT, more_tab_uuid TEXT, more_tab_link TEXT, title TEXT, pub_date INTEGER, description TEXT, summary TEXT, link TEXT, enclosure_url TEXT, image_url TEXT, read INTEGER);
CREATE TABLE EVENT_NEWS_ENCLOSURES (_id INTEGER PRIMARY KEY, uuid TEXT, event_news_uuid TEXT, file_url TEXT, file_type TEXT, file_size INTEGER);
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

INSERT INTO VERSION (version) VALUES ('1');

INSERT INTO EVENT (_id, uuid, name, short_name, start_time_epoch, end_time_epoch, time_zone, language) VALUES
 (1, 'e1a7c0de-0002-4c0f-9a11-000000000002', 'Health Forum 2030', 'HF30', 1916290800000, 1916406000000, 'Europe/Vienna', 'en');

INSERT INTO TRACK (_id, uuid, event, title, short_title, track_order, color) VALUES
 (1, 'hf-trk-01', 'e1a7c0de-0002-4c0f-9a11-000000000002', 'Digital Health', 'DH', 1, -13730510);

INSERT INTO LOCATION (_id, uuid, first_letter, upper, upper_short, lower, lower_short, row_top, row_bottom, detail_title, floor_label, floor, mapfloor, display_as_map, access) VALUES
 (1, 'hf-loc-01', 'C', 'Congress Hall', 'CH', 'Ground floor', 'G', 'Congress Hall', 'Ground floor', 'Congress Hall', 'Ground floor', '0', 0, 0, 1);

INSERT INTO PERSON (_id, uuid, first_letter, full_name, title, first_name, last_name, position, company, recommended, row_top, row_bottom, description, country, meg_table_image_full_url, meg_basic_detail_image_full_url, my_plan, ismoderator, access) VALUES
 (1, 'hf-per-01', 'W', 'Elena Wolf', NULL, 'Elena', 'Wolf', 'Chief Medical Officer', 'MediCare Systems', 0, 'Elena Wolf', 'Chief Medical Officer, MediCare Systems', 'Elena Wolf brings software into hospitals.', 'Austria', 'http://127.0.0.1:8088/assets/images/speaker-05.png', 'http://127.0.0.1:8088/assets/images/speaker-05.png', 0, 1, 1),
 (2, 'hf-per-02', 'R', 'Felix Rossi', NULL, 'Felix', 'Rossi', 'Researcher', 'University of Vienna', 0, 'Felix Rossi', 'Researcher, University of Vienna', 'Felix Rossi studies health data.', 'Italy', 'http://127.0.0.1:8088/assets/images/speaker-06.png', 'http://127.0.0.1:8088/assets/images/speaker-06.png', 0, 1, 1);

INSERT INTO SESSION (_id, uuid, first_letter, title, row_top, row_bottom, start_day_epoch, start_day, start_time_epoch, start_time, end_day_epoch, end_day, end_time_epoch, end_time, type, description, moderator, people_titles, location, location_title, track_uuid, track_title, session_type, session_order, rank, recommended, preview_session, my_plan, access) VALUES
 (1, 'hf-ses-01', 'O', 'Opening: Health in 2030', 'Opening: Health in 2030', '09:00 - 10:00, Congress Hall', 1916258400000, '2030-09-22', 1916290800000, '09:00', 1916258400000, '2030-09-22', 1916294400000, '10:00', 'session', 'How software changes care.', 'hf-per-01', 'Elena Wolf', 'hf-loc-01', 'Congress Hall', 'hf-trk-01', 'Digital Health', 'Talk', 1, 1, 0, 0, 0, 1),
 (2, 'hf-ses-02', 'H', 'Health Data for Research', 'Health Data for Research', '11:00 - 12:00, Congress Hall', 1916258400000, '2030-09-22', 1916298000000, '11:00', 1916258400000, '2030-09-22', 1916301600000, '12:00', 'session', 'Using hospital data safely.', 'hf-per-02', 'Felix Rossi', 'hf-loc-01', 'Congress Hall', 'hf-trk-01', 'Digital Health', 'Talk', 1, 1, 0, 0, 0, 1),
 (3, 'hf-ses-03', 'C', 'Closing: Care Without Borders', 'Closing: Care Without Borders', '15:00 - 16:00, Congress Hall', 1916344800000, '2030-09-23', 1916398800000, '15:00', 1916344800000, '2030-09-23', 1916402400000, '16:00', 'session', 'Telemedicine across Europe.', 'hf-per-01', 'Elena Wolf', 'hf-loc-01', 'Congress Hall', 'hf-trk-01', 'Digital Health', 'Talk', 1, 1, 0, 0, 0, 1);

INSERT INTO MODERATOR (_id, sessionuuid, person, category, moderator_order) VALUES
 (1, 'hf-ses-01', 'hf-per-01', 'speaker', 1),
 (2, 'hf-ses-02', 'hf-per-02', 'speaker', 1),
 (3, 'hf-ses-03', 'hf-per-01', 'speaker', 1);

INSERT INTO BOOTH (_id, uuid, first_letter, title, row_top, row_bottom, description, type, location, location_title, booth_number, top_sponsor, meg_table_image_full_url, meg_basic_detail_image_full_url, my_plan, recommended, recommendation_priority, access) VALUES
 (1, 'hf-exh-01', 'M', 'MediCare Systems', 'MediCare Systems', 'Congress Hall, Booth 1', 'Hospital software from Vienna.', 'Exhibitor', 'hf-loc-01', 'Congress Hall', '1', 1, 'http://127.0.0.1:8088/assets/images/exhibitor-05.png', 'http://127.0.0.1:8088/assets/images/exhibitor-05.png', 0, 0, 0, 1);
