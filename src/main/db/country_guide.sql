-- Content database C of the country guide (France, with Carcassonne as the app's theme).
-- The build turns this file into country_guide/country_guide.db (asset country_guide.zip).
-- DataProvider opens it at <contentDir>country_guide/country_guide.db. The recipe tables food,
-- ingredient, recipe_ingredient, nutrient and ingredient_nutrient hold the data that DbManager
-- serves.
-- No semicolon appears inside a text value or comment line, so the file may be split into
-- statements at semicolons.
--
-- Value conventions the code relies on:
--   * category.columns / category.contribution: comma list of back-ticked column names.
--   * "~~" in a text value is shown as a line break and "@#@" as ", " (detail screens).
--   * rank, latitude, longitude and the route coordinates are text that the queries cast.
--   * soundex: SoundexEncoder.encode(name), the American Soundex code of each space-separated
--     word of the name (phonetic search matches ' '||soundex LIKE '% <code>%').
--   * ld_word language cells: three parts "key=value" joined by "|" (split on "|", then "=").
--     See the ld_word table.
--   * id (key_id and set_id of ld_word) is unique across the entity tables castle, museum,
--     Art_Lovers, route, food, Celebrity_Cells, movie and ld_word, numbered in that order: the
--     favourites and reviews of user.db name an entity by its id alone.
--   * food.ingredients: "quantity|unit|name" items joined by "@#@" (word of the day reads the
--     third part of a random item).

BEGIN TRANSACTION;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- One row per section of the app. flag_detail_view picks the detail screen of a table:
-- map_view (places on a map), list_view, route_view, food_view, language_view, NULL for the
-- sections that have no entity grid (cities, facts, events, outlook).
CREATE TABLE category (
    cat_id INTEGER PRIMARY KEY,
    name_to_show TEXT NOT NULL,
    image TEXT,
    table_name TEXT,
    data_line TEXT,
    flag_detail_view TEXT,
    columns TEXT,
    contribution TEXT,
    is_free INTEGER NOT NULL DEFAULT 1,
    show_on_home INTEGER NOT NULL DEFAULT 1,
    sequence_id INTEGER,
    dataset_code TEXT
);
INSERT INTO category VALUES
(1, 'Castles', 'cat_castle.png', 'castle', 'places', 'map_view',
 '`name`,`description`,`built_in`,`address`,`opening_hours`,`entry_fee`,`website`,`latitude`,`longitude`,`image`',
 '`name`,`image`,`description`,`address`,`opening_hours`', 1, 1, 1, 'fr_castle'),
(2, 'Museums', 'cat_museum.png', 'museum', 'places', 'map_view',
 '`name`,`description`,`collection`,`address`,`opening_hours`,`entry_fee`,`website`,`latitude`,`longitude`,`image`',
 '`name`,`image`,`description`,`address`,`opening_hours`', 1, 1, 2, 'fr_museum'),
(3, 'Historic Sites', 'cat_art_lovers.png', 'Art_Lovers', 'places', 'map_view',
 '`name`,`description`,`style`,`address`,`opening_hours`,`entry_fee`,`website`,`latitude`,`longitude`,`image`',
 '`name`,`image`,`description`,`address`,`opening_hours`', 1, 1, 3, 'fr_art_lovers'),
(4, 'Cities', 'cat_cities.png', 'ed_city_master', 'cities', NULL,
 '`name`,`image`,`country`,`latitude`,`longitude`', NULL, 1, 1, 4, 'fr_city'),
(5, 'Walking Routes', 'cat_route.png', 'route', 'route', 'route_view',
 '`name`,`description`,`distance_km`,`duration`,`latitude`,`longitude`,`image`',
 '`name`,`image`,`description`', 1, 1, 5, 'fr_route'),
(6, 'Recipes', 'cat_food.png', 'food', 'food', 'food_view',
 '`name`,`image`,`description`,`servings`,`cooking_time`,`taste`,`cooking_type`,`ingredients`,`method`',
 '`name`,`image`,`servings`,`cooking_time`,`ingredients`,`method`', 1, 1, 6, 'fr_food'),
(7, 'Famous People', 'cat_people.png', 'Celebrity_Cells', 'people', 'list_view',
 '`name`,`image`,`category`,`born_on`,`died_on`,`birth_place`,`known_for`,`description`',
 '`name`,`image`,`known_for`,`description`', 1, 1, 7, 'fr_people'),
(8, 'Movies', 'cat_movie.png', 'movie', 'movies', 'list_view',
 '`name`,`image`,`category`,`released_on`,`director`,`language`,`filmed_in`,`description`',
 '`name`,`image`,`director`,`description`', 1, 1, 8, 'fr_movie'),
(9, 'Phrasebook', 'cat_language.png', 'ld_word', 'language', 'language_view',
 '`english`,`german`,`spanish`,`hindi`', '`english`,`french`,`category`', 1, 1, 9, 'fr_language'),
(10, 'Facts', 'cat_facts.png', 'fact', 'facts', NULL, '`country`,`facts`', NULL, 1, 1, 10, 'fr_fact'),
(11, 'On This Day', 'cat_events.png', 'event', 'events', NULL,
 '`title`,`detail`,`day`,`month`,`year`,`type`', NULL, 1, 1, 11, 'fr_event'),
(12, 'Outlook', 'cat_outlook.png', 'country_detail', 'outlook', NULL,
 '`flag`,`Country_Name`,`capital`,`population`,`area`,`official_language`,`currency`,`time_zone`,`calling_code`,`government`,`climate`,`best_time_to_visit`,`top_cities`',
 NULL, 1, 1, 12, 'fr_outlook');

-- Base languages of the phrasebook (the ld_word columns named in category.columns) plus the
-- target language french.
CREATE TABLE ctrl_language (
    key_type_name TEXT PRIMARY KEY,
    key_type_translation TEXT
);
INSERT INTO ctrl_language VALUES
('english', 'English'),
('german', 'Deutsch'),
('spanish', 'Español'),
('hindi', 'हिन्दी'),
('french', 'Français');

-- Cities. status is the rank (0 hides a city).
CREATE TABLE ed_city_master (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    image TEXT,
    country TEXT,
    latitude TEXT,
    longitude TEXT,
    status INTEGER NOT NULL DEFAULT 1
);
INSERT INTO ed_city_master VALUES
(1, 'Carcassonne', 'carcassonne.jpg', 'France', '43.2130', '2.3491', 100),
(2, 'Paris', 'paris.jpg', 'France', '48.8566', '2.3522', 95),
(3, 'Toulouse', 'toulouse.jpg', 'France', '43.6047', '1.4442', 90),
(4, 'Marseille', 'marseille.jpg', 'France', '43.2965', '5.3698', 80),
(5, 'Nice', 'nice.jpg', 'France', '43.7102', '7.2620', 75),
(6, 'Narbonne', 'narbonne.jpg', 'France', '43.1844', '3.0035', 70),
(7, 'Versailles', 'versailles.jpg', 'France', '48.8049', '2.1204', 50),
(8, 'Lastours', 'lastours.jpg', 'France', '43.3320', '2.3800', 20),
(9, 'Duilhac-sous-Peyrepertuse', 'duilhac-sous-peyrepertuse.jpg', 'France', '42.8625', '2.5625', 15);

-- Outlook: one row per country. The first column of category.columns (flag) is not shown.
CREATE TABLE country_detail (
    flag TEXT,
    Country_Name TEXT NOT NULL,
    capital TEXT,
    population TEXT,
    area TEXT,
    official_language TEXT,
    currency TEXT,
    time_zone TEXT,
    calling_code TEXT,
    government TEXT,
    climate TEXT,
    best_time_to_visit TEXT,
    top_cities TEXT
);
INSERT INTO country_detail VALUES
('france.png', 'France', 'Paris', 'About 68 million (2024 estimate)',
 '551,695 sq km (metropolitan France)', 'French', 'Euro (EUR)',
 'CET (UTC+1), CEST (UTC+2) from late March to late October', '+33',
 'Unitary semi-presidential republic',
 'Oceanic in the west~~Mediterranean in the south, around Carcassonne, Marseille and Nice~~Continental in the east',
 'April to June and September to October', 'Paris@#@Lyon@#@Marseille@#@Toulouse@#@Carcassonne');

-- Places (data_line 'places', map_view). Every entity table shares the fixed columns
-- id, name, image, category, is_free, is_new, rank, city, country, latitude, longitude,
-- description, soundex. The columns after them are the ones named in category.columns.
CREATE TABLE castle (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    image TEXT,
    category TEXT,
    is_free INTEGER NOT NULL DEFAULT 0,
    is_new INTEGER NOT NULL DEFAULT 0,
    rank TEXT,
    city TEXT,
    country TEXT,
    latitude TEXT,
    longitude TEXT,
    description TEXT,
    soundex TEXT,
    built_in TEXT,
    address TEXT,
    opening_hours TEXT,
    entry_fee TEXT,
    website TEXT
);
INSERT INTO castle VALUES
(1, 'Cité de Carcassonne', 'cite_de_carcassonne.jpg', 'Fortified city', 1, 0, '100', 'Carcassonne', 'France',
 '43.2061', '2.3636',
 'A medieval fortified city on a hill above the Aude, with a double ring of ramparts and 52 towers. It was restored in the 19th century by Eugène Viollet-le-Duc and is a UNESCO World Heritage Site.',
 'C300 D000 C622', 'Gallo-Roman walls, 13th-century outer ramparts', 'La Cité, 11000 Carcassonne',
 'The walled city is open at all times', 'Free (ramparts and castle: paid)', 'https://www.remparts-carcassonne.fr'),
(2, 'Château Comtal', 'chateau_comtal.jpg', 'Castle', 1, 0, '95', 'Carcassonne', 'France',
 '43.2072', '2.3626',
 'The 12th-century castle of the Trencavel viscounts inside the Cité, the starting point of the walk on the ramparts.',
 'C300 C534', '12th century', '1 rue Viollet-le-Duc, 11000 Carcassonne',
 'Daily 10:00-18:30 (April-September)~~Daily 9:30-17:00 (October-March)', 'About 13 EUR (adult)@#@free under 18',
 'https://www.remparts-carcassonne.fr'),
(3, 'Château de Peyrepertuse', 'chateau_de_peyrepertuse.jpg', 'Cathar castle', 0, 0, '80', 'Duilhac-sous-Peyrepertuse', 'France',
 '42.8710', '2.5603',
 'One of the Cathar castles of the Corbières, stretched along a limestone ridge at about 800 m.',
 'C300 D000 P616', '11th to 13th century', '11350 Duilhac-sous-Peyrepertuse',
 'Daily, hours change with the season and the wind', 'About 9 EUR (adult)', NULL),
(4, 'Châteaux de Lastours', 'chateaux_de_lastours.jpg', 'Cathar castle', 0, 1, '70', 'Lastours', 'France',
 '43.3327', '2.3790',
 'Four castle ruins on a rocky spur above the Orbiel valley, 15 km north of Carcassonne.',
 'C320 D000 L236', '11th to 13th century', '11600 Lastours',
 'Daily from February to December', 'About 7 EUR (adult)', NULL),
(5, 'Château de Versailles', 'chateau_de_versailles.jpg', 'Palace', 0, 0, '98', 'Versailles', 'France',
 '48.8049', '2.1204',
 'The royal palace of Louis XIV, with the Hall of Mirrors and formal gardens by André Le Nôtre.',
 'C300 D000 V624', '1661 to 1710', 'Place d''Armes, 78000 Versailles',
 'Tuesday to Sunday 9:00-18:30, closed on Mondays', 'About 21 EUR (adult)', 'https://www.chateauversailles.fr');

CREATE TABLE museum (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    image TEXT,
    category TEXT,
    is_free INTEGER NOT NULL DEFAULT 0,
    is_new INTEGER NOT NULL DEFAULT 0,
    rank TEXT,
    city TEXT,
    country TEXT,
    latitude TEXT,
    longitude TEXT,
    description TEXT,
    soundex TEXT,
    collection TEXT,
    address TEXT,
    opening_hours TEXT,
    entry_fee TEXT,
    website TEXT
);
INSERT INTO museum VALUES
(6, 'Musée des Beaux-Arts de Carcassonne', 'musee_beaux_arts_carcassonne.jpg', 'Art museum', 1, 0, '75', 'Carcassonne', 'France',
 '43.2120', '2.3530',
 'The fine arts museum of the lower town (Bastide Saint-Louis), with French and Flemish paintings.',
 'M200 D200 B263 D000 C622', 'Paintings@#@faience@#@drawings', '1 rue de Verdun, 11000 Carcassonne',
 'Tuesday to Saturday', 'Free', NULL),
(7, 'Musée des Augustins', 'musee_des_augustins.jpg', 'Art museum', 1, 0, '85', 'Toulouse', 'France',
 '43.6005', '1.4465',
 'The fine arts museum of Toulouse, housed in a former Augustinian convent with a Gothic cloister.',
 'M200 D200 A223', 'Romanesque sculpture@#@Gothic sculpture@#@paintings', '21 rue de Metz, 31000 Toulouse',
 'Daily except Tuesday', 'About 8 EUR (adult)', 'https://www.augustins.org'),
(8, 'Cité de l''espace', 'cite_de_l_espace.jpg', 'Science museum', 0, 1, '80', 'Toulouse', 'France',
 '43.5866', '1.4934',
 'A space theme park and science centre with a full-size Ariane 5 rocket and a Mir space station.',
 'C300 D000 L212', 'Rockets@#@space station@#@planetarium', 'Avenue Jean Gonord, 31500 Toulouse',
 'Daily in summer, closed some Mondays in winter', 'About 27 EUR (adult)', 'https://www.cite-espace.com'),
(9, 'Narbo Via', 'narbo_via.jpg', 'Archaeology museum', 0, 1, '70', 'Narbonne', 'France',
 '43.1790', '3.0130',
 'The museum of Roman Narbonne (Narbo Martius), with a wall of more than 700 carved funerary stones.',
 'N610 V000', 'Roman stone blocks@#@mosaics@#@frescoes', 'Avenue André Mècle, 11100 Narbonne',
 'Tuesday to Sunday', 'About 9 EUR (adult)', 'https://narbovia.fr'),
(10, 'Musée du Louvre', 'musee_du_louvre.jpg', 'Art museum', 0, 0, '100', 'Paris', 'France',
 '48.8606', '2.3376',
 'The most visited art museum in the world, home of the Mona Lisa and the Venus de Milo.',
 'M200 D000 L160', 'Paintings@#@sculpture@#@antiquities', 'Rue de Rivoli, 75001 Paris',
 'Daily except Tuesday 9:00-18:00', 'About 22 EUR (adult)', 'https://www.louvre.fr');

-- Historic sites (the table that replaced World_Historical_Places).
CREATE TABLE Art_Lovers (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    image TEXT,
    category TEXT,
    is_free INTEGER NOT NULL DEFAULT 0,
    is_new INTEGER NOT NULL DEFAULT 0,
    rank TEXT,
    city TEXT,
    country TEXT,
    latitude TEXT,
    longitude TEXT,
    description TEXT,
    soundex TEXT,
    style TEXT,
    address TEXT,
    opening_hours TEXT,
    entry_fee TEXT,
    website TEXT
);
INSERT INTO Art_Lovers VALUES
(11, 'Basilique Saint-Nazaire', 'basilique_saint_nazaire.jpg', 'Church', 1, 0, '85', 'Carcassonne', 'France',
 '43.2052', '2.3620',
 'A church inside the Cité with a Romanesque nave and a Gothic choir lit by 13th- and 14th-century stained glass.',
 'B242 S535', 'Romanesque@#@Gothic', 'Place Auguste-Pierre Pont, 11000 Carcassonne',
 'Daily', 'Free', NULL),
(12, 'Pont Vieux', 'pont_vieux.jpg', 'Bridge', 1, 0, '80', 'Carcassonne', 'France',
 '43.2097', '2.3588',
 'The 14th-century stone bridge over the Aude that links the lower town with the Cité, now for pedestrians only.',
 'P530 V200', 'Medieval', 'Pont Vieux, 11000 Carcassonne', 'Open at all times', 'Free', NULL),
(13, 'Basilique Saint-Sernin', 'basilique_saint_sernin.jpg', 'Church', 0, 0, '90', 'Toulouse', 'France',
 '43.6085', '1.4420',
 'One of the largest Romanesque churches in Europe, on the pilgrimage route to Santiago de Compostela.',
 'B242 S532', 'Romanesque', 'Place Saint-Sernin, 31000 Toulouse', 'Daily', 'Free (crypt: paid)', NULL),
(14, 'Écluse de Carcassonne', 'ecluse_de_carcassonne.jpg', 'Canal', 0, 1, '60', 'Carcassonne', 'France',
 '43.2178', '2.3516',
 'The lock of the Canal du Midi next to Carcassonne station, on a canal that is a UNESCO World Heritage Site.',
 'E242 D000 C622', '17th-century engineering', 'Port du Canal, 11000 Carcassonne', 'Open at all times', 'Free', NULL),
(15, 'Cathédrale Saint-Just-et-Saint-Pasteur', 'cathedrale_narbonne.jpg', 'Church', 0, 0, '75', 'Narbonne', 'France',
 '43.1844', '3.0036',
 'An unfinished Gothic cathedral whose choir vault rises to 41 m, one of the highest in France.',
 'C336 S532', 'Gothic', 'Rue Armand Gauthier, 11100 Narbonne', 'Daily', 'Free', NULL);

-- Walking routes (route_view). The route's name is the rte_name of its points.
CREATE TABLE route (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    image TEXT,
    category TEXT,
    is_free INTEGER NOT NULL DEFAULT 0,
    is_new INTEGER NOT NULL DEFAULT 0,
    rank TEXT,
    city TEXT,
    country TEXT,
    latitude TEXT,
    longitude TEXT,
    description TEXT,
    soundex TEXT,
    distance_km TEXT,
    duration TEXT
);
INSERT INTO route VALUES
(16, 'Carcassonne Medieval City Walk', 'route_carcassonne.jpg', 'Walking tour', 1, 0, '100', 'Carcassonne', 'France',
 '43.2130', '2.3515',
 'From the Bastide Saint-Louis across the Pont Vieux and up to the Cité, ending at the Porte Narbonnaise.',
 'C622 M314 C300 W420', '3.5', '2 h 30 min'),
(17, 'Toulouse Old Town Walk', 'route_toulouse.jpg', 'Walking tour', 0, 1, '80', 'Toulouse', 'France',
 '43.6045', '1.4440',
 'A loop through the pink-brick centre of Toulouse, from the Capitole to the Garonne and the cathedral.',
 'T420 O430 T500 W420', '2.8', '2 h');

-- Points of a route, read in stored order (at most 8). rtept_coord_1 is the latitude and
-- rtept_coord_2 the longitude.
CREATE TABLE routepoint (
    rte_name TEXT NOT NULL,
    rtept_id INTEGER NOT NULL,
    rtept_name TEXT,
    rtept_longdesc TEXT,
    rtept_shortdesc TEXT,
    rtept_coord_1 TEXT NOT NULL,
    rtept_coord_2 TEXT NOT NULL,
    rtept_region TEXT,
    rtept_country TEXT,
    rtept_city TEXT,
    wikipedia TEXT,
    youtube TEXT,
    picasa TEXT
);
INSERT INTO routepoint VALUES
('Carcassonne Medieval City Walk', 1, 'Place Carnot',
 'The main square of the Bastide Saint-Louis, the lower town laid out in 1260, with the Neptune fountain and a market on Tuesday, Thursday and Saturday mornings.',
 'Main square of the lower town', '43.2130', '2.3515', 'Occitanie', 'France', 'Carcassonne',
 'https://en.wikipedia.org/wiki/Carcassonne', NULL, NULL),
('Carcassonne Medieval City Walk', 2, 'Cathédrale Saint-Michel',
 'A Southern Gothic church of the 13th century that became the cathedral of Carcassonne in 1803.',
 'Gothic cathedral of the lower town', '43.2101', '2.3535', 'Occitanie', 'France', 'Carcassonne',
 'https://en.wikipedia.org/wiki/Carcassonne_Cathedral', NULL, NULL),
('Carcassonne Medieval City Walk', 3, 'Pont Vieux',
 'The 14th-century bridge over the Aude, with the best view of the walls of the Cité.',
 'Medieval bridge over the Aude', '43.2097', '2.3588', 'Occitanie', 'France', 'Carcassonne',
 'https://fr.wikipedia.org/wiki/Pont_Vieux_(Carcassonne)', NULL, NULL),
('Carcassonne Medieval City Walk', 4, 'Porte d''Aude',
 'The western gate of the Cité, reached by a steep paved path from the river.',
 'Western gate of the Cité', '43.2066', '2.3607', 'Occitanie', 'France', 'Carcassonne',
 'https://en.wikipedia.org/wiki/Cit%C3%A9_de_Carcassonne', NULL, NULL),
('Carcassonne Medieval City Walk', 5, 'Château Comtal',
 'The castle of the viscounts inside the Cité and the entrance to the walk on the ramparts.',
 'Castle and ramparts', '43.2072', '2.3626', 'Occitanie', 'France', 'Carcassonne',
 'https://en.wikipedia.org/wiki/Ch%C3%A2teau_Comtal', NULL, NULL),
('Carcassonne Medieval City Walk', 6, 'Basilique Saint-Nazaire',
 'Romanesque nave and Gothic choir with some of the oldest stained glass in the south of France.',
 'Basilica of the Cité', '43.2052', '2.3620', 'Occitanie', 'France', 'Carcassonne',
 'https://fr.wikipedia.org/wiki/Basilique_Saint-Nazaire_de_Carcassonne', NULL, NULL),
('Carcassonne Medieval City Walk', 7, 'Théâtre Jean-Deschamps',
 'An open-air theatre between the two walls, home of the summer Festival de Carcassonne.',
 'Open-air theatre', '43.2058', '2.3628', 'Occitanie', 'France', 'Carcassonne',
 'https://en.wikipedia.org/wiki/Carcassonne', NULL, NULL),
('Carcassonne Medieval City Walk', 8, 'Porte Narbonnaise',
 'The main eastern gate of the Cité, with its drawbridge and twin towers.',
 'Main gate of the Cité', '43.2067', '2.3649', 'Occitanie', 'France', 'Carcassonne',
 'https://en.wikipedia.org/wiki/Cit%C3%A9_de_Carcassonne', NULL, NULL),
('Toulouse Old Town Walk', 1, 'Capitole de Toulouse',
 'The city hall and opera house on the largest square of Toulouse.',
 'City hall and main square', '43.6045', '1.4440', 'Occitanie', 'France', 'Toulouse',
 'https://en.wikipedia.org/wiki/Capitole_de_Toulouse', NULL, NULL),
('Toulouse Old Town Walk', 2, 'Basilique Saint-Sernin',
 'A Romanesque basilica of the 11th and 12th centuries on the way to Santiago de Compostela.',
 'Romanesque basilica', '43.6085', '1.4420', 'Occitanie', 'France', 'Toulouse',
 'https://en.wikipedia.org/wiki/Basilica_of_Saint-Sernin,_Toulouse', NULL, NULL),
('Toulouse Old Town Walk', 3, 'Couvent des Jacobins',
 'A Gothic convent church whose "palm tree" column carries 22 vault ribs.',
 'Gothic convent', '43.6036', '1.4398', 'Occitanie', 'France', 'Toulouse',
 'https://en.wikipedia.org/wiki/Church_of_the_Jacobins', NULL, NULL),
('Toulouse Old Town Walk', 4, 'Pont Neuf',
 'The oldest bridge of Toulouse over the Garonne, finished in the 17th century.',
 'Bridge over the Garonne', '43.5990', '1.4384', 'Occitanie', 'France', 'Toulouse',
 'https://en.wikipedia.org/wiki/Pont_Neuf_(Toulouse)', NULL, NULL),
('Toulouse Old Town Walk', 5, 'Cathédrale Saint-Étienne',
 'A cathedral built over five centuries, with two naves that do not line up.',
 'Cathedral', '43.5999', '1.4515', 'Occitanie', 'France', 'Toulouse',
 'https://en.wikipedia.org/wiki/Toulouse_Cathedral', NULL, NULL);

-- Recipes (food_view). The recipe columns after soundex are read by DbManager's recipe detail
-- (servings, taste, cooking type, cooking time, method, rating).
-- method: steps separated by "~~". ingredients: see the note at the top of the file.
CREATE TABLE food (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    image TEXT,
    category TEXT,
    is_free INTEGER NOT NULL DEFAULT 0,
    is_new INTEGER NOT NULL DEFAULT 0,
    rank TEXT,
    city TEXT,
    country TEXT,
    latitude TEXT,
    longitude TEXT,
    description TEXT,
    soundex TEXT,
    servings INTEGER,
    cooking_time TEXT, -- minutes
    taste TEXT,
    cooking_type TEXT,
    ingredients TEXT,
    method TEXT,
    rating TEXT,
    view_count INTEGER NOT NULL DEFAULT 0,
    details TEXT
);
INSERT INTO food VALUES
(18, 'Cassoulet', 'cassoulet.jpg', 'Main course', 1, 0, '100', 'Carcassonne', 'France', NULL, NULL,
 'A slow-baked stew of white beans, duck confit, Toulouse sausage and pork, the signature dish of Carcassonne, Castelnaudary and Toulouse.',
 'C243', 6, '240', 'Savoury', 'Slow-baked',
 '500|g|dried white beans@#@4|piece|duck leg confit@#@400|g|Toulouse sausage@#@300|g|pork belly@#@1|piece|onion@#@4|clove|garlic@#@2|piece|tomato@#@1|pinch|thyme@#@as required|as required|salt',
 'Soak the beans overnight, then simmer them for 1 hour with the onion, garlic, tomato and thyme.~~Brown the sausage, the pork belly and the duck legs in a little duck fat.~~Layer the beans and the meat in a deep earthenware dish (a cassole) and cover with the bean cooking liquid.~~Bake at 150 °C for about 3 hours, pushing the crust back into the beans several times.~~Serve hot, straight from the dish.',
 '4.7', 1250,
 'Carcassonne, Castelnaudary and Toulouse each claim their own version, and the Carcassonne cassoulet traditionally adds mutton or partridge in season.'),
(19, 'Ratatouille', 'ratatouille.jpg', 'Vegetarian', 1, 0, '90', 'Nice', 'France', NULL, NULL,
 'A Provençal stew of eggplant, zucchini, peppers and tomatoes cooked slowly in olive oil.',
 'R334', 4, '75', 'Savoury', 'Stewed',
 '1|piece|eggplant@#@2|piece|zucchini@#@2|piece|red bell pepper@#@4|piece|tomato@#@1|piece|onion@#@3|clove|garlic@#@4|tbsp|olive oil@#@1|pinch|thyme@#@as required|as required|salt',
 'Cut all the vegetables into 2 cm cubes.~~Fry the onion and garlic in olive oil until soft.~~Brown the eggplant, zucchini and peppers separately, then add them to the pan.~~Add the tomatoes and thyme, season and simmer covered for 40 minutes.~~Serve warm or cold with bread.',
 '4.5', 980, 'A summer dish from Nice, good the next day and often served with rice or grilled fish.'),
(20, 'French Onion Soup', 'soupe_a_l_oignon.jpg', 'Soup', 0, 0, '85', 'Paris', 'France', NULL, NULL,
 'Onions slowly caramelised in butter and simmered in beef stock, topped with bread and melted Gruyère.',
 'F652 O550 S100', 4, '90', 'Savoury', 'Simmered and gratinated',
 '6|piece|onion@#@50|g|butter@#@1 1/2|l|beef stock@#@10|g|wheat flour@#@8|slice|baguette@#@150|g|Gruyère cheese@#@as required|as required|salt',
 'Slice the onions thinly and cook them in butter over low heat for 40 minutes until deep brown.~~Stir in the flour, then add the stock and simmer for 30 minutes.~~Toast the baguette slices.~~Pour the soup into ovenproof bowls, top with the bread and the grated Gruyère.~~Grill until the cheese bubbles.',
 '4.4', 760, 'A classic of the old Les Halles market in Paris, eaten late at night by market porters.'),
(21, 'Crêpes', 'crepes.jpg', 'Dessert', 0, 1, '80', 'Paris', 'France', NULL, NULL,
 'Thin pancakes of flour, eggs and milk, served with sugar, jam or chocolate.',
 'C612', 4, '40', 'Sweet', 'Pan-fried',
 '250|g|wheat flour@#@4|piece|egg@#@500|ml|whole milk@#@2|tbsp|sugar@#@50|g|butter@#@1|pinch|salt',
 'Whisk the flour, sugar and salt with the eggs.~~Add the milk little by little, then the melted butter, and rest the batter for 1 hour.~~Pour a thin layer into a hot buttered pan and cook 1 minute on each side.~~Fill with sugar, jam or chocolate and fold into quarters.',
 '4.6', 1100, 'Crêpes are eaten all over France on Candlemas (2 February).');

-- Ingredients used by recipe_ingredient. Tips are separated by "~~". unit is the unit every
-- recipe measures the ingredient in, grams_per_unit the weight of one such unit: a recipe
-- quantity (Ingredient.getMeasure(), e.g. 1.5 for "1 1/2") times grams_per_unit gives the grams
-- that the per-100 g nutrient values are scaled to. Unit names are those of UnitRepository.
CREATE TABLE ingredient (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    image TEXT,
    tips TEXT,
    unit TEXT NOT NULL,
    grams_per_unit REAL NOT NULL
);
INSERT INTO ingredient VALUES
(1, 'dried white beans', 'ing_white_beans.png', 'Soak the beans overnight in plenty of cold water.~~Salt the cooking water only when the beans are tender.', 'g', 1),
(2, 'duck leg confit', 'ing_duck_confit.png', 'Keep the fat from the tin: it is the best fat to brown the meat.', 'piece', 250),
(3, 'Toulouse sausage', 'ing_toulouse_sausage.png', 'Prick the sausage before browning so it does not burst.', 'g', 1),
(4, 'pork belly', 'ing_pork_belly.png', NULL, 'g', 1),
(5, 'onion', 'ing_onion.png', 'Cook onions slowly over low heat to make them sweet.~~A cold onion stings the eyes less when cut.', 'piece', 150),
(6, 'garlic', 'ing_garlic.png', NULL, 'clove', 3),
(7, 'tomato', 'ing_tomato.png', 'Score and plunge tomatoes into boiling water for 30 seconds to peel them.', 'piece', 120),
(8, 'eggplant', 'ing_eggplant.png', 'Salt the cubes for 20 minutes and pat dry so they absorb less oil.', 'piece', 300),
(9, 'zucchini', 'ing_zucchini.png', NULL, 'piece', 200),
(10, 'red bell pepper', 'ing_red_pepper.png', NULL, 'piece', 150),
(11, 'olive oil', 'ing_olive_oil.png', NULL, 'tbsp', 13.5),
(12, 'thyme', 'ing_thyme.png', NULL, 'pinch', 0.5),
(13, 'butter', 'ing_butter.png', NULL, 'g', 1),
(14, 'beef stock', 'ing_beef_stock.png', NULL, 'l', 1000),
(15, 'Gruyère cheese', 'ing_gruyere.png', 'Grate the cheese just before use.', 'g', 1),
(16, 'baguette', 'ing_baguette.png', 'Day-old bread holds its shape better in soup.', 'slice', 15),
(17, 'wheat flour', 'ing_flour.png', 'Sift the flour to avoid lumps in the batter.', 'g', 1),
(18, 'egg', 'ing_egg.png', NULL, 'piece', 50),
(19, 'whole milk', 'ing_milk.png', NULL, 'ml', 1.03),
(20, 'sugar', 'ing_sugar.png', NULL, 'tbsp', 12.5),
(21, 'salt', 'ing_salt.png', NULL, 'pinch', 0.4);

-- The ingredients of each recipe (recipe_id = food.id) in display order. quantity and unit are
-- shown as written. Unit "as required" is shown alone, without a quantity.
CREATE TABLE recipe_ingredient (
    recipe_id INTEGER NOT NULL REFERENCES food(id),
    ingredient_id INTEGER NOT NULL REFERENCES ingredient(id),
    sequence INTEGER NOT NULL,
    quantity TEXT,
    unit TEXT,
    PRIMARY KEY (recipe_id, sequence)
);
INSERT INTO recipe_ingredient VALUES
(18, 1, 1, '500', 'g'), (18, 2, 2, '4', 'piece'), (18, 3, 3, '400', 'g'), (18, 4, 4, '300', 'g'),
(18, 5, 5, '1', 'piece'), (18, 6, 6, '4', 'clove'), (18, 7, 7, '2', 'piece'), (18, 12, 8, '1', 'pinch'),
(18, 21, 9, '', 'as required'),
(19, 8, 1, '1', 'piece'), (19, 9, 2, '2', 'piece'), (19, 10, 3, '2', 'piece'), (19, 7, 4, '4', 'piece'),
(19, 5, 5, '1', 'piece'), (19, 6, 6, '3', 'clove'), (19, 11, 7, '4', 'tbsp'), (19, 12, 8, '1', 'pinch'),
(19, 21, 9, '', 'as required'),
(20, 5, 1, '6', 'piece'), (20, 13, 2, '50', 'g'), (20, 14, 3, '1 1/2', 'l'), (20, 17, 4, '10', 'g'),
(20, 16, 5, '8', 'slice'), (20, 15, 6, '150', 'g'), (20, 21, 7, '', 'as required'),
(21, 17, 1, '250', 'g'), (21, 18, 2, '4', 'piece'), (21, 19, 3, '500', 'ml'), (21, 20, 4, '2', 'tbsp'),
(21, 13, 5, '50', 'g'), (21, 21, 6, '1', 'pinch');

-- Nutrients shown on the nutrition screen. dri is the daily reference intake in the same unit.
CREATE TABLE nutrient (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    unit TEXT NOT NULL,
    dri REAL
);
INSERT INTO nutrient VALUES
(1, 'Energy', 'kcal', 2000),
(2, 'Protein', 'g', 50),
(3, 'Total Fat', 'g', 78),
(4, 'Carbohydrate', 'g', 275),
(5, 'Sodium', 'mg', 2300);

-- Nutrient content per 100 g of ingredient (approximate food-composition values). Thyme, beef
-- stock and salt have no entry: the nutrition screen lists them as not counted.
CREATE TABLE ingredient_nutrient (
    ingredient_id INTEGER NOT NULL REFERENCES ingredient(id),
    nutrient_id INTEGER NOT NULL REFERENCES nutrient(id),
    value_per_100g REAL NOT NULL,
    PRIMARY KEY (ingredient_id, nutrient_id)
);
INSERT INTO ingredient_nutrient VALUES
(1, 1, 333), (1, 2, 23.4), (1, 3, 0.9), (1, 4, 60.3), (1, 5, 16),
(2, 1, 330), (2, 2, 19.0), (2, 3, 28.0), (2, 4, 0), (2, 5, 420),
(3, 1, 268), (3, 2, 14.3), (3, 3, 23.4), (3, 4, 0.7), (3, 5, 731),
(4, 1, 518), (4, 2, 9.3), (4, 3, 53.0), (4, 4, 0), (4, 5, 32),
(5, 1, 40), (5, 2, 1.1), (5, 3, 0.1), (5, 4, 9.3), (5, 5, 4),
(6, 1, 149), (6, 2, 6.4), (6, 3, 0.5), (6, 4, 33.1), (6, 5, 17),
(7, 1, 18), (7, 2, 0.9), (7, 3, 0.2), (7, 4, 3.9), (7, 5, 5),
(8, 1, 25), (8, 2, 1.0), (8, 3, 0.2), (8, 4, 5.9), (8, 5, 2),
(9, 1, 17), (9, 2, 1.2), (9, 3, 0.3), (9, 4, 3.1), (9, 5, 8),
(10, 1, 31), (10, 2, 1.0), (10, 3, 0.3), (10, 4, 6.0), (10, 5, 4),
(11, 1, 884), (11, 2, 0), (11, 3, 100), (11, 4, 0), (11, 5, 2),
(13, 1, 717), (13, 2, 0.9), (13, 3, 81.1), (13, 4, 0.1), (13, 5, 11),
(15, 1, 413), (15, 2, 29.8), (15, 3, 32.3), (15, 4, 0.4), (15, 5, 336),
(16, 1, 272), (16, 2, 10.8), (16, 3, 2.4), (16, 4, 51.9), (16, 5, 602),
(17, 1, 364), (17, 2, 10.3), (17, 3, 1.0), (17, 4, 76.3), (17, 5, 2),
(18, 1, 143), (18, 2, 12.6), (18, 3, 9.5), (18, 4, 0.7), (18, 5, 142),
(19, 1, 61), (19, 2, 3.2), (19, 3, 3.3), (19, 4, 4.8), (19, 5, 43),
(20, 1, 387), (20, 2, 0), (20, 3, 0), (20, 4, 100), (20, 5, 1);

-- Famous people (list_view). Dates are yyyy-MM-dd (shown as "26 February 1802").
CREATE TABLE Celebrity_Cells (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    image TEXT,
    category TEXT,
    is_free INTEGER NOT NULL DEFAULT 0,
    is_new INTEGER NOT NULL DEFAULT 0,
    rank TEXT,
    city TEXT,
    country TEXT,
    latitude TEXT,
    longitude TEXT,
    description TEXT,
    soundex TEXT,
    born_on TEXT,
    died_on TEXT,
    birth_place TEXT,
    known_for TEXT
);
INSERT INTO Celebrity_Cells VALUES
(22, 'Eugène Viollet-le-Duc', 'viollet_le_duc.jpg', 'Architect', 1, 0, '95', 'Carcassonne', 'France', NULL, NULL,
 'Architect and writer who led the restoration of the Cité de Carcassonne from 1853 and of Notre-Dame de Paris.',
 'E250 V434', '1814-01-27', '1879-09-17', 'Paris',
 'Restoration of the Cité de Carcassonne@#@Notre-Dame de Paris@#@Mont-Saint-Michel studies'),
(23, 'Joë Bousquet', 'joe_bousquet.jpg', 'Writer', 1, 0, '70', 'Carcassonne', 'France', NULL, NULL,
 'Poet who, paralysed by a war wound in 1918, received the surrealist writers and painters in his room in Carcassonne.',
 'J000 B230', '1897-03-19', '1950-09-28', 'Narbonne', 'Poetry@#@letters@#@friendship with the surrealists'),
(24, 'Victor Hugo', 'victor_hugo.jpg', 'Writer', 0, 0, '100', 'Paris', 'France', NULL, NULL,
 'Novelist, poet and playwright of French Romanticism.',
 'V236 H200', '1802-02-26', '1885-05-22', 'Besançon', 'Les Misérables@#@The Hunchback of Notre-Dame'),
(25, 'Marie Curie', 'marie_curie.jpg', 'Scientist', 0, 0, '98', 'Paris', 'France', NULL, NULL,
 'Physicist and chemist, the first person to win two Nobel Prizes (physics 1903, chemistry 1911).',
 'M600 C600', '1867-11-07', '1934-07-04', 'Warsaw', 'Radioactivity@#@polonium@#@radium'),
(26, 'Claude Monet', 'claude_monet.jpg', 'Painter', 0, 1, '90', 'Paris', 'France', NULL, NULL,
 'Founder of Impressionism, whose painting Impression, Sunrise gave the movement its name.',
 'C430 M530', '1840-11-14', '1926-12-05', 'Paris', 'Impression, Sunrise@#@Water Lilies'),
(27, 'Édith Piaf', 'edith_piaf.jpg', 'Singer', 0, 0, '92', 'Paris', 'France', NULL, NULL,
 'Singer of the French chanson, known as "La Môme Piaf".',
 'E330 P100', '1915-12-19', '1963-10-10', 'Paris', 'La Vie en rose@#@Non, je ne regrette rien');

-- Movies (list_view). released_on is yyyy-MM-dd.
CREATE TABLE movie (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    image TEXT,
    category TEXT,
    is_free INTEGER NOT NULL DEFAULT 0,
    is_new INTEGER NOT NULL DEFAULT 0,
    rank TEXT,
    city TEXT,
    country TEXT,
    latitude TEXT,
    longitude TEXT,
    description TEXT,
    soundex TEXT,
    released_on TEXT,
    director TEXT,
    language TEXT,
    filmed_in TEXT
);
INSERT INTO movie VALUES
(28, 'Robin Hood: Prince of Thieves', 'robin_hood_prince_of_thieves.jpg', 'Adventure', 1, 0, '85', 'Carcassonne', 'France', NULL, NULL,
 'The walls of the Cité de Carcassonne stand in for Nottingham in this Hollywood version of the Robin Hood legend.',
 'R150 H300 P652 O100 T120', '1991-06-14', 'Kevin Reynolds', 'English', 'Carcassonne@#@England'),
(29, 'Amélie', 'amelie.jpg', 'Romantic comedy', 1, 0, '95', 'Paris', 'France', NULL, NULL,
 'A shy waitress in Montmartre decides to change the lives of the people around her.',
 'A540', '2001-04-25', 'Jean-Pierre Jeunet', 'French', 'Paris'),
(30, 'The Intouchables', 'the_intouchables.jpg', 'Comedy drama', 0, 0, '92', 'Paris', 'France', NULL, NULL,
 'The friendship between a rich quadriplegic man and his carer from the suburbs.',
 'T000 I532', '2011-11-02', 'Olivier Nakache@#@Éric Toledano', 'French', 'Paris'),
(31, 'La Grande Vadrouille', 'la_grande_vadrouille.jpg', 'Comedy', 0, 0, '88', 'Paris', 'France', NULL, NULL,
 'Two Frenchmen help British airmen cross occupied France in 1942.',
 'L000 G653 V364', '1966-12-08', 'Gérard Oury', 'French', 'Paris@#@Burgundy'),
(32, 'La Haine', 'la_haine.jpg', 'Drama', 0, 1, '80', 'Paris', 'France', NULL, NULL,
 'Twenty-four hours in the lives of three friends from a Paris suburb after a night of riots.',
 'L000 H500', '1995-05-31', 'Mathieu Kassovitz', 'French', 'Paris@#@Chanteloup-les-Vignes');

-- Phrasebook. One row per phrase (key_id = set_id). set_order orders a category. The base
-- language columns are the ones named in category.columns for ld_word. french is the language
-- being learnt. Base language cells: "text=...|pron=...|roman=..." (only text is shown).
-- french cells: "text=phrase|pron=pronunciation|audio=file": the third part, which DataProvider
-- reads as the romanized hint, is what app.model.Word keeps as the audio file name, played from
-- <storagePath>audios/<file> (the audios.zip pack).
CREATE TABLE ld_word (
    key_id INTEGER PRIMARY KEY,
    set_id INTEGER NOT NULL,
    set_order INTEGER NOT NULL,
    category TEXT NOT NULL,
    is_sample INTEGER NOT NULL DEFAULT 0,
    image TEXT,
    english TEXT,
    german TEXT,
    spanish TEXT,
    hindi TEXT,
    french TEXT
);
INSERT INTO ld_word VALUES
(33, 33, 1, 'Greetings', 1, 'ld_word_1.png',
 'text=Hello|pron=Hello|roman=Hello', 'text=Hallo|pron=Hallo|roman=Hallo', 'text=Hola|pron=Hola|roman=Hola',
 'text=नमस्ते|pron=namaste|roman=namaste', 'text=Bonjour|pron=bohn-ZHOOR|audio=fr_001.wav'),
(34, 34, 2, 'Greetings', 1, 'ld_word_2.png',
 'text=Good evening|pron=Good evening|roman=Good evening', 'text=Guten Abend|pron=Guten Abend|roman=Guten Abend',
 'text=Buenas noches|pron=Buenas noches|roman=Buenas noches', 'text=शुभ संध्या|pron=shubh sandhya|roman=shubh sandhya',
 'text=Bonsoir|pron=bohn-SWAHR|audio=fr_002.wav'),
(35, 35, 3, 'Greetings', 0, 'ld_word_3.png',
 'text=Thank you|pron=Thank you|roman=Thank you', 'text=Danke|pron=Danke|roman=Danke', 'text=Gracias|pron=Gracias|roman=Gracias',
 'text=धन्यवाद|pron=dhanyavaad|roman=dhanyavaad', 'text=Merci|pron=mair-SEE|audio=fr_003.wav'),
(36, 36, 4, 'Greetings', 0, 'ld_word_4.png',
 'text=Goodbye|pron=Goodbye|roman=Goodbye', 'text=Auf Wiedersehen|pron=Auf Wiedersehen|roman=Auf Wiedersehen',
 'text=Adiós|pron=Adiós|roman=Adios', 'text=अलविदा|pron=alvida|roman=alvida', 'text=Au revoir|pron=oh ruh-VWAHR|audio=fr_004.wav'),
(37, 37, 5, 'Greetings', 0, 'ld_word_5.png',
 'text=Excuse me|pron=Excuse me|roman=Excuse me', 'text=Entschuldigung|pron=Entschuldigung|roman=Entschuldigung',
 'text=Disculpe|pron=Disculpe|roman=Disculpe', 'text=क्षमा कीजिए|pron=kshama kijiye|roman=kshama kijiye',
 'text=Excusez-moi|pron=ex-kew-zay MWAH|audio=fr_005.wav'),
(38, 38, 1, 'Dining', 1, 'ld_word_6.png',
 'text=A table for two, please|pron=A table for two, please|roman=A table for two, please',
 'text=Einen Tisch für zwei, bitte|pron=Einen Tisch für zwei, bitte|roman=Einen Tisch fuer zwei, bitte',
 'text=Una mesa para dos, por favor|pron=Una mesa para dos, por favor|roman=Una mesa para dos, por favor',
 'text=कृपया दो लोगों के लिए एक मेज़|pron=kripya do logon ke liye ek mez|roman=kripya do logon ke liye ek mez',
 'text=Une table pour deux, s''il vous plaît|pron=ewn TAH-bluh poor DUH, seel voo PLAY|audio=fr_006.wav'),
(39, 39, 2, 'Dining', 1, 'ld_word_7.png',
 'text=The menu, please|pron=The menu, please|roman=The menu, please',
 'text=Die Speisekarte, bitte|pron=Die Speisekarte, bitte|roman=Die Speisekarte, bitte',
 'text=La carta, por favor|pron=La carta, por favor|roman=La carta, por favor',
 'text=कृपया मेन्यू दीजिए|pron=kripya menu dijiye|roman=kripya menu dijiye',
 'text=La carte, s''il vous plaît|pron=lah KART, seel voo PLAY|audio=fr_007.wav'),
(40, 40, 3, 'Dining', 0, 'ld_word_8.png',
 'text=Water, please|pron=Water, please|roman=Water, please', 'text=Wasser, bitte|pron=Wasser, bitte|roman=Wasser, bitte',
 'text=Agua, por favor|pron=Agua, por favor|roman=Agua, por favor',
 'text=कृपया पानी दीजिए|pron=kripya paani dijiye|roman=kripya paani dijiye',
 'text=De l''eau, s''il vous plaît|pron=duh LOH, seel voo PLAY|audio=fr_008.wav'),
(41, 41, 4, 'Dining', 0, 'ld_word_9.png',
 'text=The bill, please|pron=The bill, please|roman=The bill, please',
 'text=Die Rechnung, bitte|pron=Die Rechnung, bitte|roman=Die Rechnung, bitte',
 'text=La cuenta, por favor|pron=La cuenta, por favor|roman=La cuenta, por favor',
 'text=कृपया बिल दीजिए|pron=kripya bill dijiye|roman=kripya bill dijiye',
 'text=L''addition, s''il vous plaît|pron=lah-dee-SYOHN, seel voo PLAY|audio=fr_009.wav'),
(42, 42, 1, 'Directions', 1, 'ld_word_10.png',
 'text=Where is the train station?|pron=Where is the train station?|roman=Where is the train station?',
 'text=Wo ist der Bahnhof?|pron=Wo ist der Bahnhof?|roman=Wo ist der Bahnhof?',
 'text=¿Dónde está la estación de tren?|pron=¿Dónde está la estación de tren?|roman=Donde esta la estacion de tren?',
 'text=रेलवे स्टेशन कहाँ है?|pron=railway station kahaan hai?|roman=railway station kahaan hai?',
 'text=Où est la gare ?|pron=oo ay lah GAHR|audio=fr_010.wav'),
(43, 43, 2, 'Directions', 1, 'ld_word_11.png',
 'text=Turn left|pron=Turn left|roman=Turn left', 'text=Biegen Sie links ab|pron=Biegen Sie links ab|roman=Biegen Sie links ab',
 'text=Gire a la izquierda|pron=Gire a la izquierda|roman=Gire a la izquierda',
 'text=बाएँ मुड़िए|pron=baayen mudiye|roman=baayen mudiye', 'text=Tournez à gauche|pron=toor-NAY ah GOHSH|audio=fr_011.wav'),
(44, 44, 3, 'Directions', 0, 'ld_word_12.png',
 'text=Turn right|pron=Turn right|roman=Turn right', 'text=Biegen Sie rechts ab|pron=Biegen Sie rechts ab|roman=Biegen Sie rechts ab',
 'text=Gire a la derecha|pron=Gire a la derecha|roman=Gire a la derecha',
 'text=दाएँ मुड़िए|pron=daayen mudiye|roman=daayen mudiye', 'text=Tournez à droite|pron=toor-NAY ah DRWAHT|audio=fr_012.wav'),
(45, 45, 1, 'Emergency', 1, 'ld_word_13.png',
 'text=Help!|pron=Help!|roman=Help!', 'text=Hilfe!|pron=Hilfe!|roman=Hilfe!', 'text=¡Socorro!|pron=¡Socorro!|roman=Socorro!',
 'text=बचाओ!|pron=bachaao!|roman=bachaao!', 'text=Au secours !|pron=oh suh-KOOR|audio=fr_013.wav'),
(46, 46, 2, 'Emergency', 1, 'ld_word_14.png',
 'text=Call a doctor!|pron=Call a doctor!|roman=Call a doctor!', 'text=Rufen Sie einen Arzt!|pron=Rufen Sie einen Arzt!|roman=Rufen Sie einen Arzt!',
 'text=¡Llame a un médico!|pron=¡Llame a un médico!|roman=Llame a un medico!',
 'text=डॉक्टर को बुलाइए!|pron=doctor ko bulaaiye!|roman=doctor ko bulaaiye!',
 'text=Appelez un médecin !|pron=ah-PLAY uhn mayd-SAN|audio=fr_014.wav'),
(47, 47, 3, 'Emergency', 0, 'ld_word_15.png',
 'text=Where is the hospital?|pron=Where is the hospital?|roman=Where is the hospital?',
 'text=Wo ist das Krankenhaus?|pron=Wo ist das Krankenhaus?|roman=Wo ist das Krankenhaus?',
 'text=¿Dónde está el hospital?|pron=¿Dónde está el hospital?|roman=Donde esta el hospital?',
 'text=अस्पताल कहाँ है?|pron=aspataal kahaan hai?|roman=aspataal kahaan hai?',
 'text=Où est l''hôpital ?|pron=oo ay loh-pee-TAHL|audio=fr_015.wav');

-- Phrasebook category names per language. english matches ld_word.category.
CREATE TABLE ld_word_category (
    id INTEGER PRIMARY KEY,
    type TEXT NOT NULL,
    english TEXT NOT NULL,
    german TEXT,
    spanish TEXT,
    hindi TEXT,
    french TEXT
);
INSERT INTO ld_word_category VALUES
(1, 'category', 'Dining', 'Im Restaurant', 'En el restaurante', 'भोजन', 'Au restaurant'),
(2, 'category', 'Directions', 'Wegbeschreibung', 'Direcciones', 'दिशाएँ', 'Itinéraire'),
(3, 'category', 'Emergency', 'Notfall', 'Emergencia', 'आपातकाल', 'Urgences'),
(4, 'category', 'Greetings', 'Begrüßungen', 'Saludos', 'अभिवादन', 'Salutations');

-- Interface messages per base language (copied into user.db translatedValues for the chosen one).
CREATE TABLE message_localization (
    key_name TEXT PRIMARY KEY,
    english TEXT,
    german TEXT,
    spanish TEXT,
    hindi TEXT,
    french TEXT
);
INSERT INTO message_localization VALUES
('msg_ok_lang', 'OK', 'OK', 'Aceptar', 'ठीक है', 'OK'),
('msg_cancel_lang', 'Cancel', 'Abbrechen', 'Cancelar', 'रद्द करें', 'Annuler'),
('msg_yes_lang', 'Yes', 'Ja', 'Sí', 'हाँ', 'Oui'),
('msg_no_lang', 'No', 'Nein', 'No', 'नहीं', 'Non'),
('msg_later_lang', 'Later', 'Später', 'Más tarde', 'बाद में', 'Plus tard'),
('msg_locked_lang', 'Locked', 'Gesperrt', 'Bloqueado', 'लॉक है', 'Verrouillé'),
('msg_bepro_lang', 'BePro', 'BePro', 'BePro', 'BePro', 'BePro'),
('msg_watchvideoad_lang', 'Watch video Ad', 'Video-Werbung ansehen', 'Ver anuncio en vídeo', 'वीडियो विज्ञापन देखें', 'Regarder une vidéo publicitaire'),
('msg_watchvideounlockbepro_lang', 'Either watch a video to unlock all words for an hour or go BePro!',
 'Sehen Sie ein Video an, um alle Wörter eine Stunde lang freizuschalten, oder werden Sie BePro!',
 '¡Mira un vídeo para desbloquear todas las palabras durante una hora o hazte BePro!',
 'एक घंटे के लिए सभी शब्द अनलॉक करने के लिए वीडियो देखें या BePro बनें!',
 'Regardez une vidéo pour débloquer tous les mots pendant une heure ou passez à BePro !'),
('msg_missingaudio_lang', 'Audio is not available. Please download the audio pack.',
 'Audio nicht verfügbar. Bitte laden Sie das Audiopaket herunter.', 'Audio no disponible. Descarga el paquete de audio.',
 'ऑडियो उपलब्ध नहीं है। कृपया ऑडियो पैक डाउनलोड करें।', 'Audio indisponible. Veuillez télécharger le pack audio.'),
('msg_audiopack_lang', 'Download the French audio pack to hear every phrase spoken aloud.',
 'Laden Sie das französische Audiopaket herunter, um jeden Satz gesprochen zu hören.',
 'Descarga el paquete de audio en francés para escuchar cada frase en voz alta.',
 'हर वाक्यांश को बोलते हुए सुनने के लिए फ़्रेंच ऑडियो पैक डाउनलोड करें।',
 'Téléchargez le pack audio français pour entendre chaque phrase à voix haute.'),
('msg_audioplaying_lang', 'Audio is playing, please stop that first.', 'Audio läuft, bitte zuerst stoppen.',
 'Se está reproduciendo un audio, detenlo primero.', 'ऑडियो चल रहा है, पहले उसे रोकें।', 'Un audio est en cours, arrêtez-le d''abord.'),
('msg_word_lang', 'Word', 'Wort', 'Palabra', 'शब्द', 'Mot'),
('msg_phonetic_lang', 'Phonetic', 'Aussprache', 'Pronunciación', 'उच्चारण', 'Phonétique'),
('msg_category_lang', 'Category', 'Kategorie', 'Categoría', 'श्रेणी', 'Catégorie'),
('msg_loading_lang', 'Loading...', 'Wird geladen...', 'Cargando...', 'लोड हो रहा है...', 'Chargement...');

-- Facts, grouped by country (one tab each). volatile = 1 marks figures that change over time.
CREATE TABLE fact (
    id INTEGER PRIMARY KEY,
    country TEXT,
    facts TEXT NOT NULL,
    volatile INTEGER NOT NULL DEFAULT 0
);
INSERT INTO fact VALUES
(1, 'France', 'France is the most visited country in the world, with about 90 million international arrivals in 2019.', 1),
(2, 'France', 'Metropolitan France is the largest country of the European Union by area.', 0),
(3, 'France', 'Since 2016 metropolitan France has 13 regions, and Carcassonne lies in Occitanie.', 0),
(4, 'France', 'The Louvre in Paris is the most visited art museum in the world.', 1),
(5, 'France', 'The Canal du Midi, opened in 1681, links the Garonne at Toulouse with the Mediterranean.', 0),
(6, 'Carcassonne', 'The Cité de Carcassonne has about 3 km of ramparts and 52 towers.', 0),
(7, 'Carcassonne', 'The architect Eugène Viollet-le-Duc began restoring the Cité in 1853.', 0),
(8, 'Carcassonne', 'The Cité de Carcassonne was added to the UNESCO World Heritage List in 1997.', 0),
(9, 'Carcassonne', 'Carcassonne is the prefecture of the Aude department.', 0),
(10, 'Carcassonne', 'The board game Carcassonne, first published in 2000, is named after the city.', 0);

-- Historical events by day of the year: title and detail are shown, type groups them into tabs.
CREATE TABLE event (
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    detail TEXT,
    day TEXT,
    month TEXT,
    year TEXT,
    type TEXT NOT NULL
);
INSERT INTO event VALUES
(1, 'Eiffel Tower inaugurated', 'Gustave Eiffel''s tower is inaugurated in Paris on 31 March 1889, ahead of the World''s Fair.', '31', '3', '1889', 'Culture'),
(2, 'First flight of Concorde', 'The Franco-British supersonic airliner Concorde makes its first flight from Toulouse on 2 March 1969.', '2', '3', '1969', 'Science'),
(3, 'Siege of Orléans lifted', 'Joan of Arc forces the English to lift the siege of Orléans on 8 May 1429.', '8', '5', '1429', 'History'),
(4, 'Canal du Midi opens', 'The Canal du Midi, built by Pierre-Paul Riquet, is inaugurated on 15 May 1681.', '15', '5', '1681', 'History'),
(5, 'Storming of the Bastille', 'Parisians storm the Bastille fortress on 14 July 1789, the day that became the French national holiday.', '14', '7', '1789', 'History'),
(6, 'France wins the World Cup', 'France beats Brazil 3-0 in the FIFA World Cup final at the Stade de France on 12 July 1998.', '12', '7', '1998', 'Culture'),
(7, 'Carcassonne surrenders', 'During the Albigensian Crusade the besieged city of Carcassonne surrenders on 15 August 1209.', '15', '8', '1209', 'History'),
(8, 'Liberation of Paris', 'The German garrison of Paris surrenders on 25 August 1944.', '25', '8', '1944', 'History'),
(9, 'Treaty of the Pyrenees', 'Signed on 7 November 1659, the treaty moves the Spanish border south to the Pyrenees and ends the military role of Carcassonne.', '7', '11', '1659', 'History'),
(10, 'Nobel Prize for Marie Curie', 'Marie Curie receives the Nobel Prize in Physics with Pierre Curie and Henri Becquerel on 10 December 1903.', '10', '12', '1903', 'Science'),
(11, 'First public film screening', 'The Lumière brothers show their films to a paying audience in Paris on 28 December 1895.', '28', '12', '1895', 'Culture');

-- Notification texts ("term of the day"). message placeholders: @name (entity name), @<col_name>
-- (a value of that column of a random free entity of the product line), @THEME. separator_key
-- splits a multi-value column. kount > 0 enables a row.
CREATE TABLE word_of_the_day (
    id INTEGER PRIMARY KEY,
    "key" TEXT NOT NULL,
    "type" TEXT,
    message TEXT,
    product_line TEXT,
    col_name TEXT,
    separator_key TEXT,
    kount INTEGER NOT NULL DEFAULT 0
);
INSERT INTO word_of_the_day VALUES
(1, 'msgEduMsgOfDay', 'entity', 'Discover @name: @description', 'places', 'description', NULL, 10),
(2, 'msgEduMsgOfDay', 'entity', 'A taste of @THEME: @name is made with @ingredients.', 'food', 'ingredients', '@#@', 10),
(3, 'msgEduMsgOfDay', 'entity', 'Who was @name? @description', 'people', 'description', NULL, 10),
(4, 'msgEduMsgOfDay', 'entity', 'Movie night: @name. @description', 'movies', 'description', NULL, 10),
(5, 'msgEduMsgOfDay', 'entity', 'If you''re a @subcat, you''ll love @name.', 'places', 'category', NULL, 10);

-- Downloadable content packs. Type 'free' packs ship with the app and are not listed for download.
CREATE TABLE inapp_pkg (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    description TEXT,
    zip_name TEXT NOT NULL,
    type TEXT NOT NULL,
    dataset TEXT,
    size TEXT,
    is_downloaded INTEGER NOT NULL DEFAULT 0
);
INSERT INTO inapp_pkg VALUES
(1, 'Get Offline Starter Pack', 'Images of the free places, recipes and phrases', 'images_starter.zip', 'free', 'all', '12', 1),
(2, 'Get Offline Places Pack', 'Photos of all castles, museums and historic sites', 'images_places.zip', 'paid', 'places', '48', 0),
(3, 'Get Offline Recipes Pack', 'Photos of all recipes and their ingredients', 'images_food.zip', 'paid', 'food', '22', 0),
(4, 'Get Offline People and Movies Pack', 'Portraits and movie posters', 'images_people_movies.zip', 'paid', 'people', '18', 0),
(5, 'Get Offline Routes Pack', 'Photos of every stop on the walking routes', 'images_routes.zip', 'paid', 'route', '15', 0);

COMMIT;
