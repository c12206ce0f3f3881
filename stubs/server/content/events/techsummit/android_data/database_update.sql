-- Tech Summit 2030, android_data version 2: run after the bundled database.sql (build/make-content.py).
UPDATE VERSION SET version = '2';
UPDATE SESSION SET title = 'AI in Practice: Lessons from Production', row_top = 'AI in Practice: Lessons from Production'
 WHERE uuid = 'ses-104';
INSERT INTO SESSION (_id, uuid, external_id, first_letter, title, row_top, row_bottom, start_day_epoch, start_day,
 start_time_epoch, start_time, end_day_epoch, end_day, end_time_epoch, end_time, type, description, moderator,
 people_titles, location, location_title, track_uuid, track_title, session_type, meg_table_image_full_url,
 meg_basic_detail_image_full_url, meg_detail_image_full_url, session_order, rank, recommended, preview_session, my_plan,
 access) VALUES
 (13, 'ses-205', 'TS-13', 'G', 'Green Computing', 'Green Computing', '14:00 - 15:00, Room B', 1905026400000, '2030-05-15', 1905076800000,
 '14:00', 1905026400000, '2030-05-15', 1905080400000, '15:00', 'session', 'How to run data centres on renewable energy.', 'per-02',
 'Ben Okafor', 'loc-rb', 'Room B', 'trk-02', 'Cloud & Security', 'Talk', 'http://127.0.0.1:8088/assets/images/session.png', 'http://127.0.0.1:8088/assets/images/session.png',
 'http://127.0.0.1:8088/assets/images/session.png', 1, 4, 0, 0, 0, 1);
INSERT INTO MODERATOR (_id, sessionuuid, person, category, moderator_order) VALUES (14, 'ses-205', 'per-02', 'speaker', 1);
