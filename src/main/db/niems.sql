-- The bundled database that DatabaseHandler copies from assets/databases/niems.db; the build makes
-- that file from this script with sqlite3.
CREATE TABLE emergencies (id TEXT PRIMARY KEY, uid TEXT, name TEXT, detail TEXT, is_root TEXT);
CREATE TABLE learns (id INTEGER PRIMARY KEY, name TEXT, detail TEXT, is_root TEXT, related_learn_id INTEGER);
CREATE TABLE faqs (id INTEGER PRIMARY KEY, name TEXT, answer TEXT, weight INTEGER, related_learn_id INTEGER);
CREATE TABLE provinces (id INTEGER PRIMARY KEY, name TEXT, province_code INTEGER, label TEXT);
CREATE TABLE hospitals (id INTEGER PRIMARY KEY, name TEXT, address TEXT, latitude REAL, longitude REAL,
    telephone TEXT, province_code INTEGER, type_code INTEGER);
CREATE TABLE severities (id INTEGER PRIMARY KEY, name TEXT, detail TEXT);
CREATE TABLE shared (id INTEGER PRIMARY KEY, content TEXT);

INSERT INTO emergencies VALUES
('E1', '/api/emergencies/1', 'Cardiac arrest', '<p>The person does not respond and is not breathing normally. Call <a href="tel:1669">1669</a> and start <a href="content://L1">CPR</a> at once.</p>', '1'),
('E2', '/api/emergencies/2', 'Choking', '<p>Give up to five back blows, then five abdominal thrusts. If the person collapses, see <a href="content://E1">cardiac_arrest</a>.</p>', '1'),
('E3', '/api/emergencies/3', 'Severe bleeding', '<p>Press firmly on the wound with a clean cloth and keep pressing until help arrives. For shock see <a href="content://L2">recovery_position</a>.</p>', '1');

INSERT INTO learns VALUES
(1, 'CPR', '<p>Push hard and fast in the centre of the chest, 100 to 120 times a minute, about 5 cm deep. If the person also chokes, see <a href="content://E2">choking</a>.</p>', '1', NULL),
(2, 'Recovery position', '<p>Roll the person on the side, tilt the head back and keep the airway open. After <a href="content://L1">CPR</a>, once breathing returns, use this position.</p>', '1', 1),
(3, 'Burns', '<p>Cool the burn under running water for 20 minutes. Do not use ice or butter.</p>', '1', NULL);

INSERT INTO faqs VALUES
(1, 'When should I stop CPR?', 'When the person breathes normally, help takes over, or you are too exhausted to go on.', 2, 1),
(2, 'Should I give rescue breaths?', 'If you are trained, give two breaths after every 30 compressions; otherwise push only.', 1, 1);

INSERT INTO provinces VALUES
(1, 'Bangkok', 10, 'B'),
(2, 'Chiang Mai', 50, 'C'),
(3, 'Chon Buri', 20, 'C'),
(4, 'Nonthaburi', 12, 'N'),
(5, 'Phuket', 83, 'P');

INSERT INTO hospitals VALUES
(1, 'Siriraj Hospital', '2 Wang Lang Rd, Bangkok Noi, Bangkok', 13.7593, 100.4850, '02-419-7000', 10, 1),
(2, 'Ramathibodi Hospital', '270 Rama VI Rd, Ratchathewi, Bangkok', 13.7659, 100.5266, '02-201-1000', 10, 1),
(3, 'Bumrungrad International Hospital', '33 Sukhumvit 3, Watthana, Bangkok', 13.7464, 100.5524, '02-066-8888', 10, 7),
(4, 'Maharaj Nakorn Chiang Mai Hospital', '110 Inthawarorot Rd, Mueang, Chiang Mai', 18.7893, 98.9740, '053-936-150', 50, 1),
(5, 'Bangkok Hospital Chiang Mai', '88 Moo 6, Nong Pa Khrang, Chiang Mai', 18.8142, 99.0131, NULL, 50, 7),
(6, 'Chonburi Hospital', '69 Sukhumvit Rd, Mueang, Chon Buri', 13.3541, 100.9853, '038-931-000', 20, 1),
(7, 'Phranangklao Hospital', '170 Phibun Songkhram Rd, Mueang, Nonthaburi', 13.8285, 100.4936, '02-528-4567', 12, 1),
(8, 'Vachira Phuket Hospital', '353 Yaowarat Rd, Mueang, Phuket', 7.8917, 98.3872, '076-361-234', 83, 1);

INSERT INTO severities VALUES
(1, 'Chest pain', '<p>Chest pain that spreads to the arm or jaw, with sweating, is an emergency: red level.</p>'),
(2, 'Difficulty breathing', '<p>Cannot speak a full sentence or lips turn blue: red level. Short of breath on effort only: yellow level.</p>');

INSERT INTO shared VALUES
(1, '<h2 class="title">Step 1: Is the person awake and breathing?</h2><p>If not, call 1669 now.</p>'),
(2, '<h2 class="title">Red: call 1669 at once.</h2>'),
(3, '<h2 class="title">Yellow: go to the emergency room.</h2>'),
(4, '<p>If in doubt, <a href="tel:1669">call 1669</a>.</p>');
