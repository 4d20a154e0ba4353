-- Station database bundled as res/raw/station_country_db and copied on first start by
-- db/StationDatabaseAdapter (file station_country_v21_db). Rebuild the raw file with
-- make_station_db.sh in this folder.
--
-- Conventions the code relies on (entity/Station.java, entity/Country.java):
--   STATION.country   = countries.code, upper case (Country.getCountryName uses an exact key)
--   STATION.timezone  = offset from UTC in hours.minutes form: 9.30 is +9 h 30 min, -3.30 is -3 h 30 min
--   STATION.dst       = summer-time rule of parsing/metar/TimeHelper: 0 none, 1 EU (last Sunday of March
--                       to last Sunday of October), 3 USA and 4 Canada (second Sunday of March to first
--                       Sunday of November), 8 south-east Australia (first Sunday of October to first
--                       Sunday of April)
--   STATION.elevation = metres; STATION.variation = magnetic variation, letter then two digits (the
--                       details screens show it only when longer than two characters)
--   STATION_RWY       = one row per runway end; both ends of a runway carry the same length (feet),
--                       which is how the details screens pair them; rwy starts with two digits
--   RADAR             = area boxes; a station gets an area when it lies strictly inside the box and
--                       the area's country equals the station's; the nearest box centre wins
--   RADAR.hasLocalTopo = 1 only with assets/localTopoImages/AREACODE_topo_short.jpg (areacode as stored)
--   RADAR_SOURCE.id   = RADAR.source: 1 NWS RIDGE (animated, layers), 2 MeteoSwiss (still image),
--                       3 buienradar (still image, matched by shortname), 6 Environment Canada
--                       (animated, frames named AREA_PRECIP_RAIN_yyyy_MM_dd_HH_mm.GIF)

PRAGMA user_version = 21;

BEGIN TRANSACTION;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE countries (
	_id INTEGER PRIMARY KEY,
	code TEXT NOT NULL,
	name TEXT
);

INSERT INTO countries (_id, code, name) VALUES
	(1, 'NL', 'Netherlands'),
	(2, 'BE', 'Belgium'),
	(3, 'DE', 'Germany'),
	(4, 'GB', 'United Kingdom'),
	(5, 'FR', 'France'),
	(6, 'CH', 'Switzerland'),
	(7, 'US', 'United States'),
	(8, 'CA', 'Canada'),
	(9, 'AU', 'Australia'),
	(10, 'BR', 'Brazil'),
	(11, 'ZA', 'South Africa'),
	(12, 'LU', 'Luxembourg'),
	(13, 'AT', 'Austria'),
	(14, 'IE', 'Ireland'),
	(15, 'ES', 'Spain'),
	(16, 'IT', 'Italy'),
	(17, 'NZ', 'New Zealand'),
	(18, 'AR', 'Argentina');

CREATE TABLE STATION (
	_id INTEGER PRIMARY KEY,
	icao TEXT NOT NULL,
	name TEXT NOT NULL,
	state TEXT,
	country TEXT,
	latitude REAL,
	longitude REAL,
	timezone REAL,
	dst INTEGER,
	elevation INTEGER,
	iata TEXT,
	variation TEXT
);

CREATE INDEX station_icao ON STATION (icao);

INSERT INTO STATION (_id, icao, name, state, country, latitude, longitude, timezone, dst, elevation, iata, variation) VALUES
	-- Netherlands
	(1, 'EHAM', 'Amsterdam Schiphol', '', 'NL', 52.3086, 4.7639, 1, 1, -3, 'AMS', 'E02'),
	(2, 'EHRD', 'Rotterdam The Hague', '', 'NL', 51.9569, 4.4372, 1, 1, -5, 'RTM', 'E02'),
	(3, 'EHEH', 'Eindhoven', '', 'NL', 51.4501, 5.3745, 1, 1, 23, 'EIN', 'E02'),
	(4, 'EHGG', 'Groningen Eelde', '', 'NL', 53.1197, 6.5794, 1, 1, 5, 'GRQ', 'E03'),
	(5, 'EHBK', 'Maastricht Aachen', '', 'NL', 50.9117, 5.7701, 1, 1, 114, 'MST', 'E02'),
	(6, 'EHLE', 'Lelystad', '', 'NL', 52.4603, 5.5272, 1, 1, -4, 'LEY', 'E02'),
	(7, 'EHKD', 'De Kooy Den Helder', '', 'NL', 52.9234, 4.7806, 1, 1, 1, 'DHR', 'E02'),
	-- Belgium
	(8, 'EBBR', 'Brussels', '', 'BE', 50.9014, 4.4844, 1, 1, 56, 'BRU', 'E01'),
	(9, 'EBAW', 'Antwerp', '', 'BE', 51.1894, 4.4603, 1, 1, 12, 'ANR', 'E01'),
	(10, 'EBOS', 'Ostend Bruges', '', 'BE', 51.1989, 2.8622, 1, 1, 4, 'OST', 'E01'),
	-- Germany
	(11, 'EDDF', 'Frankfurt Main', '', 'DE', 50.0333, 8.5706, 1, 1, 111, 'FRA', 'E03'),
	(12, 'EDDL', 'Dusseldorf', '', 'DE', 51.2895, 6.7668, 1, 1, 45, 'DUS', 'E02'),
	(13, 'EDDK', 'Cologne Bonn', '', 'DE', 50.8659, 7.1427, 1, 1, 92, 'CGN', 'E02'),
	(14, 'EDDM', 'Munich', '', 'DE', 48.3538, 11.7861, 1, 1, 453, 'MUC', 'E04'),
	(15, 'EDDH', 'Hamburg', '', 'DE', 53.6304, 9.9882, 1, 1, 16, 'HAM', 'E03'),
	(16, 'EDDB', 'Berlin Brandenburg', '', 'DE', 52.3667, 13.5033, 1, 1, 48, 'BER', 'E05'),
	-- United Kingdom
	(17, 'EGLL', 'London Heathrow', '', 'GB', 51.4706, -0.4619, 0, 1, 25, 'LHR', 'E00'),
	(18, 'EGKK', 'London Gatwick', '', 'GB', 51.1481, -0.1903, 0, 1, 62, 'LGW', 'E00'),
	(19, 'EGCC', 'Manchester', '', 'GB', 53.3537, -2.2750, 0, 1, 78, 'MAN', 'W01'),
	(20, 'EGPH', 'Edinburgh', '', 'GB', 55.9500, -3.3725, 0, 1, 41, 'EDI', 'W02'),
	-- France
	(21, 'LFPG', 'Paris Charles de Gaulle', '', 'FR', 49.0097, 2.5479, 1, 1, 119, 'CDG', 'E01'),
	(22, 'LFPO', 'Paris Orly', '', 'FR', 48.7233, 2.3794, 1, 1, 89, 'ORY', 'E01'),
	(23, 'LFMN', 'Nice Cote d''Azur', '', 'FR', 43.6584, 7.2159, 1, 1, 4, 'NCE', 'E03'),
	-- Switzerland
	(24, 'LSZH', 'Zurich', '', 'CH', 47.4647, 8.5492, 1, 1, 432, 'ZRH', 'E03'),
	(25, 'LSGG', 'Geneva', '', 'CH', 46.2381, 6.1090, 1, 1, 430, 'GVA', 'E02'),
	(26, 'LSZB', 'Bern Belp', '', 'CH', 46.9141, 7.4971, 1, 1, 510, 'BRN', 'E03'),
	(27, 'LSZA', 'Lugano', '', 'CH', 46.0040, 8.9106, 1, 1, 279, 'LUG', 'E03'),
	-- United States
	(28, 'KJFK', 'New York John F Kennedy', 'NY', 'US', 40.6398, -73.7789, -5, 3, 4, 'JFK', 'W13'),
	(29, 'KLGA', 'New York La Guardia', 'NY', 'US', 40.7772, -73.8726, -5, 3, 6, 'LGA', 'W13'),
	(30, 'KEWR', 'Newark Liberty', 'NJ', 'US', 40.6925, -74.1687, -5, 3, 5, 'EWR', 'W13'),
	(31, 'KBOS', 'Boston Logan', 'MA', 'US', 42.3643, -71.0052, -5, 3, 6, 'BOS', 'W14'),
	(32, 'KORD', 'Chicago O''Hare', 'IL', 'US', 41.9786, -87.9048, -6, 3, 205, 'ORD', 'W03'),
	(33, 'KMDW', 'Chicago Midway', 'IL', 'US', 41.7860, -87.7524, -6, 3, 189, 'MDW', 'W03'),
	(34, 'KLAX', 'Los Angeles', 'CA', 'US', 33.9425, -118.4081, -8, 3, 39, 'LAX', 'E12'),
	(35, 'KSFO', 'San Francisco', 'CA', 'US', 37.6190, -122.3749, -8, 3, 4, 'SFO', 'E13'),
	(36, 'KOAK', 'Oakland', 'CA', 'US', 37.7213, -122.2208, -8, 3, 3, 'OAK', 'E13'),
	(37, 'KSEA', 'Seattle Tacoma', 'WA', 'US', 47.4490, -122.3093, -8, 3, 132, 'SEA', 'E15'),
	(38, 'KDEN', 'Denver', 'CO', 'US', 39.8617, -104.6731, -7, 3, 1656, 'DEN', 'E08'),
	(39, 'KPHX', 'Phoenix Sky Harbor', 'AZ', 'US', 33.4343, -112.0116, -7, 0, 346, 'PHX', 'E10'),
	-- Canada
	(40, 'CYYZ', 'Toronto Pearson', 'ON', 'CA', 43.6772, -79.6306, -5, 4, 173, 'YYZ', 'W10'),
	(41, 'CYTZ', 'Toronto City Billy Bishop', 'ON', 'CA', 43.6275, -79.3962, -5, 4, 77, 'YTZ', 'W10'),
	(42, 'CYUL', 'Montreal Trudeau', 'QC', 'CA', 45.4706, -73.7408, -5, 4, 36, 'YUL', 'W14'),
	(43, 'CYVR', 'Vancouver', 'BC', 'CA', 49.1939, -123.1844, -8, 4, 4, 'YVR', 'E16'),
	(44, 'CYYT', 'St Johns', 'NL', 'CA', 47.6186, -52.7519, -3.30, 4, 141, 'YYT', 'W19'),
	-- Australia
	(45, 'YSSY', 'Sydney Kingsford Smith', 'NSW', 'AU', -33.9461, 151.1772, 10, 8, 6, 'SYD', 'E13'),
	(46, 'YMML', 'Melbourne', 'VIC', 'AU', -37.6733, 144.8433, 10, 8, 132, 'MEL', 'E12'),
	(47, 'YBBN', 'Brisbane', 'QLD', 'AU', -27.3842, 153.1175, 10, 0, 4, 'BNE', 'E11'),
	(48, 'YPAD', 'Adelaide', 'SA', 'AU', -34.9450, 138.5306, 9.30, 8, 6, 'ADL', 'E08'),
	(49, 'YPPH', 'Perth', 'WA', 'AU', -31.9403, 115.9669, 8, 0, 20, 'PER', 'W01'),
	-- Brazil (no summer time since 2019)
	(50, 'SBGR', 'Sao Paulo Guarulhos', 'SP', 'BR', -23.4356, -46.4731, -3, 0, 750, 'GRU', 'W22'),
	(51, 'SBSP', 'Sao Paulo Congonhas', 'SP', 'BR', -23.6261, -46.6564, -3, 0, 802, 'CGH', 'W22'),
	(52, 'SBGL', 'Rio de Janeiro Galeao', 'RJ', 'BR', -22.8100, -43.2506, -3, 0, 9, 'GIG', 'W23'),
	(53, 'SBRJ', 'Rio de Janeiro Santos Dumont', 'RJ', 'BR', -22.9105, -43.1631, -3, 0, 3, 'SDU', 'W23'),
	(54, 'SBBR', 'Brasilia', 'DF', 'BR', -15.8711, -47.9186, -3, 0, 1066, 'BSB', 'W21'),
	-- South Africa (FAOR was FAJS; AeroweatherGroupsFragment renames old FAJS entries)
	(55, 'FAOR', 'Johannesburg O R Tambo', 'GT', 'ZA', -26.1392, 28.2460, 2, 0, 1694, 'JNB', 'W19'),
	(56, 'FALA', 'Lanseria', 'GT', 'ZA', -25.9385, 27.9261, 2, 0, 1377, 'HLA', 'W19'),
	(57, 'FACT', 'Cape Town', 'WC', 'ZA', -33.9649, 18.6017, 2, 0, 46, 'CPT', 'W26');

CREATE TABLE STATION_USER_DATA (
	icao TEXT,
	notes TEXT
);

CREATE TABLE STATION_RWY (
	icao TEXT,
	rwy TEXT,
	rlength INTEGER,
	rheight INTEGER
);

CREATE INDEX station_rwy_icao ON STATION_RWY (icao);

-- rheight is not read by the app and is left empty.
INSERT INTO STATION_RWY (icao, rwy, rlength) VALUES
	('EHAM', '18R', 12467), ('EHAM', '36L', 12467),
	('EHAM', '06', 11483), ('EHAM', '24', 11483),
	('EHAM', '09', 11329), ('EHAM', '27', 11329),
	('EHAM', '18L', 11155), ('EHAM', '36R', 11155),
	('EHAM', '18C', 10827), ('EHAM', '36C', 10827),
	('EHAM', '04', 6608), ('EHAM', '22', 6608),
	('EHRD', '06', 7218), ('EHRD', '24', 7218),
	('EHEH', '03', 9843), ('EHEH', '21', 9843),
	('EHGG', '05', 8202), ('EHGG', '23', 8202),
	('EHGG', '01', 4921), ('EHGG', '19', 4921),
	('EHBK', '03', 9022), ('EHBK', '21', 9022),
	('EHLE', '05', 8858), ('EHLE', '23', 8858),
	('EHKD', '04', 4183), ('EHKD', '22', 4183),
	('EBBR', '07L', 11936), ('EBBR', '25R', 11936),
	('EBBR', '07R', 10535), ('EBBR', '25L', 10535),
	('EBBR', '01', 9800), ('EBBR', '19', 9800),
	('EBAW', '11', 4954), ('EBAW', '29', 4954),
	('EBOS', '08', 10499), ('EBOS', '26', 10499),
	('EDDF', '07C', 13123), ('EDDF', '25C', 13123),
	('EDDF', '07R', 13123), ('EDDF', '25L', 13123),
	('EDDF', '07L', 9186), ('EDDF', '25R', 9186),
	('EDDL', '05R', 9842), ('EDDL', '23L', 9842),
	('EDDL', '05L', 8858), ('EDDL', '23R', 8858),
	('EDDK', '14L', 12516), ('EDDK', '32R', 12516),
	('EDDK', '06', 8068), ('EDDK', '24', 8068),
	('EDDK', '14R', 6112), ('EDDK', '32L', 6112),
	('EDDM', '08R', 13123), ('EDDM', '26L', 13123),
	('EDDM', '08L', 13123), ('EDDM', '26R', 13123),
	('EDDH', '05', 10663), ('EDDH', '23', 10663),
	('EDDH', '15', 12028), ('EDDH', '33', 12028),
	('EDDB', '07L', 11811), ('EDDB', '25R', 11811),
	('EDDB', '07R', 13123), ('EDDB', '25L', 13123),
	('EGLL', '09L', 12802), ('EGLL', '27R', 12802),
	('EGLL', '09R', 12008), ('EGLL', '27L', 12008),
	('EGKK', '08R', 10879), ('EGKK', '26L', 10879),
	('EGKK', '08L', 8415), ('EGKK', '26R', 8415),
	('EGCC', '05L', 10000), ('EGCC', '23R', 10000),
	('EGCC', '05R', 10007), ('EGCC', '23L', 10007),
	('EGPH', '06', 8386), ('EGPH', '24', 8386),
	('LFPG', '09L', 8858), ('LFPG', '27R', 8858),
	('LFPG', '09R', 13829), ('LFPG', '27L', 13829),
	('LFPG', '08L', 13780), ('LFPG', '26R', 13780),
	('LFPG', '08R', 8858), ('LFPG', '26L', 8858),
	('LFPO', '06', 11975), ('LFPO', '24', 11975),
	('LFPO', '08', 10892), ('LFPO', '26', 10892),
	('LFPO', '02', 7874), ('LFPO', '20', 7874),
	('LSZH', '16', 12139), ('LSZH', '34', 12139),
	('LSZH', '14', 10827), ('LSZH', '32', 10827),
	('LSZH', '10', 8202), ('LSZH', '28', 8202),
	('LSGG', '04', 12795), ('LSGG', '22', 12795),
	('LSZB', '14', 5676), ('LSZB', '32', 5676),
	('LSZA', '01', 4429), ('LSZA', '19', 4429),
	('KJFK', '04L', 12079), ('KJFK', '22R', 12079),
	('KJFK', '04R', 8400), ('KJFK', '22L', 8400),
	('KJFK', '13L', 10000), ('KJFK', '31R', 10000),
	('KJFK', '13R', 14511), ('KJFK', '31L', 14511),
	('KLGA', '04', 7001), ('KLGA', '22', 7001),
	('KLGA', '13', 7003), ('KLGA', '31', 7003),
	('KEWR', '04L', 11000), ('KEWR', '22R', 11000),
	('KEWR', '04R', 10000), ('KEWR', '22L', 10000),
	('KEWR', '11', 6726), ('KEWR', '29', 6726),
	('KBOS', '04R', 10005), ('KBOS', '22L', 10005),
	('KBOS', '04L', 7861), ('KBOS', '22R', 7861),
	('KBOS', '15R', 10083), ('KBOS', '33L', 10083),
	('KBOS', '09', 7001), ('KBOS', '27', 7001),
	('KBOS', '14', 5000), ('KBOS', '32', 5000),
	('KORD', '10L', 13000), ('KORD', '28R', 13000),
	('KORD', '10C', 10801), ('KORD', '28C', 10801),
	('KORD', '10R', 7500), ('KORD', '28L', 7500),
	('KORD', '09L', 7500), ('KORD', '27R', 7500),
	('KORD', '09R', 7967), ('KORD', '27L', 7967),
	('KORD', '04R', 8075), ('KORD', '22L', 8075),
	('KMDW', '04R', 6446), ('KMDW', '22L', 6446),
	('KMDW', '13C', 6522), ('KMDW', '31C', 6522),
	('KLAX', '06L', 8926), ('KLAX', '24R', 8926),
	('KLAX', '06R', 10885), ('KLAX', '24L', 10885),
	('KLAX', '07L', 12923), ('KLAX', '25R', 12923),
	('KLAX', '07R', 11095), ('KLAX', '25L', 11095),
	('KSFO', '10L', 11870), ('KSFO', '28R', 11870),
	('KSFO', '10R', 11381), ('KSFO', '28L', 11381),
	('KSFO', '01R', 8650), ('KSFO', '19L', 8650),
	('KSFO', '01L', 7650), ('KSFO', '19R', 7650),
	('KOAK', '12', 10520), ('KOAK', '30', 10520),
	('KOAK', '10R', 6212), ('KOAK', '28L', 6212),
	('KOAK', '10L', 5454), ('KOAK', '28R', 5454),
	('KSEA', '16L', 11901), ('KSEA', '34R', 11901),
	('KSEA', '16C', 9426), ('KSEA', '34C', 9426),
	('KSEA', '16R', 8500), ('KSEA', '34L', 8500),
	('KDEN', '16R', 16000), ('KDEN', '34L', 16000),
	('KDEN', '16L', 12000), ('KDEN', '34R', 12000),
	('KDEN', '17L', 12000), ('KDEN', '35R', 12000),
	('KDEN', '17R', 12000), ('KDEN', '35L', 12000),
	('KDEN', '07', 12000), ('KDEN', '25', 12000),
	('KDEN', '08', 12000), ('KDEN', '26', 12000),
	('KPHX', '08', 11489), ('KPHX', '26', 11489),
	('KPHX', '07L', 10300), ('KPHX', '25R', 10300),
	('KPHX', '07R', 7800), ('KPHX', '25L', 7800),
	('CYYZ', '05', 11120), ('CYYZ', '23', 11120),
	('CYYZ', '06L', 9697), ('CYYZ', '24R', 9697),
	('CYYZ', '06R', 9000), ('CYYZ', '24L', 9000),
	('CYYZ', '15L', 11050), ('CYYZ', '33R', 11050),
	('CYYZ', '15R', 9088), ('CYYZ', '33L', 9088),
	('CYTZ', '08', 3988), ('CYTZ', '26', 3988),
	('CYUL', '06L', 11000), ('CYUL', '24R', 11000),
	('CYUL', '06R', 9600), ('CYUL', '24L', 9600),
	('CYUL', '10', 7000), ('CYUL', '28', 7000),
	('CYVR', '08L', 9940), ('CYVR', '26R', 9940),
	('CYVR', '08R', 11500), ('CYVR', '26L', 11500),
	('CYVR', '13', 7300), ('CYVR', '31', 7300),
	('CYYT', '11', 8502), ('CYYT', '29', 8502),
	('CYYT', '16', 7005), ('CYYT', '34', 7005),
	('YSSY', '16R', 12999), ('YSSY', '34L', 12999),
	('YSSY', '07', 8301), ('YSSY', '25', 8301),
	('YSSY', '16L', 7999), ('YSSY', '34R', 7999),
	('YMML', '16', 11998), ('YMML', '34', 11998),
	('YMML', '09', 7500), ('YMML', '27', 7500),
	('YBBN', '01R', 11680), ('YBBN', '19L', 11680),
	('YBBN', '01L', 10827), ('YBBN', '19R', 10827),
	('YPAD', '05', 10171), ('YPAD', '23', 10171),
	('YPAD', '12', 5420), ('YPAD', '30', 5420),
	('YPPH', '03', 11299), ('YPPH', '21', 11299),
	('SBGR', '10L', 12139), ('SBGR', '28R', 12139),
	('SBGR', '10R', 9843), ('SBGR', '28L', 9843),
	('SBSP', '17R', 6365), ('SBSP', '35L', 6365),
	('SBSP', '17L', 4708), ('SBSP', '35R', 4708),
	('SBGL', '10', 13123), ('SBGL', '28', 13123),
	('SBGL', '15', 10433), ('SBGL', '33', 10433),
	('SBBR', '11L', 10499), ('SBBR', '29R', 10499),
	('SBBR', '11R', 10827), ('SBBR', '29L', 10827),
	('FAOR', '03L', 14495), ('FAOR', '21R', 14495),
	('FAOR', '03R', 11155), ('FAOR', '21L', 11155),
	('FACT', '01', 10502), ('FACT', '19', 10502),
	('FACT', '16', 5581), ('FACT', '34', 5581);

CREATE TABLE AWOS (
	icao TEXT,
	type TEXT,
	frequency TEXT,
	phone TEXT
);

INSERT INTO AWOS (icao, type, frequency, phone) VALUES
	('EHAM', 'ATIS', '132.975', ''),
	('KJFK', 'ATIS', '128.725', ''),
	('KBOS', 'ATIS', '135.000', ''),
	('KSFO', 'ATIS', '118.850', ''),
	('KSEA', 'ATIS', '118.000', ''),
	('KDEN', 'ATIS', '125.600', '');

CREATE TABLE RADAR_SOURCE (
	id INTEGER PRIMARY KEY,
	typePercipitation TEXT NOT NULL DEFAULT '',
	typeVelocity TEXT NOT NULL DEFAULT '',
	typeReflectivity TEXT NOT NULL DEFAULT '',
	urlImagePostfix TEXT NOT NULL DEFAULT '',
	urlImage TEXT NOT NULL DEFAULT '',
	layer2Postfix TEXT NOT NULL DEFAULT '',
	urlLayer2 TEXT NOT NULL DEFAULT '',
	layer1Postfix TEXT NOT NULL DEFAULT '',
	urlLayer1 TEXT NOT NULL DEFAULT '',
	topoPostfix TEXT NOT NULL DEFAULT '',
	urlTopo TEXT NOT NULL DEFAULT '',
	shortname TEXT NOT NULL DEFAULT ''
);

-- Source 1: the app builds {urlTopo}{AREA}{topoPostfix}, {urlLayer1}{AREA}{layer1Postfix},
-- {urlLayer2}{AREA}{layer2Postfix} (AREA = areacode upper-cased); frames and the river/highway
-- overlays use URLs written in the code under https://radar.weather.gov/ridge/.
-- Source 6: frames are {urlImage}{AREA}/{AREA}_PRECIP_RAIN_yyyy_MM_dd_HH_mm.GIF, layer 2 keeps the
-- areacode as stored (lower case here).
INSERT INTO RADAR_SOURCE (id, typePercipitation, typeVelocity, typeReflectivity, urlImagePostfix, urlImage,
		layer2Postfix, urlLayer2, layer1Postfix, urlLayer1, topoPostfix, urlTopo, shortname) VALUES
	(1, 'N1P', 'N0V', 'N0R', '', 'https://radar.weather.gov/ridge/RadarImg/',
		'_City_Short.gif', 'https://radar.weather.gov/ridge/Overlays/Cities/Short/',
		'_County_Short.gif', 'https://radar.weather.gov/ridge/Overlays/County/Short/',
		'_Topo_Short.jpg', 'https://radar.weather.gov/ridge/Overlays/Topo/Short/',
		'NWS'),
	(2, '', '', '', '', '', '', '', '', '', '', '', 'MeteoSwiss'),
	(3, '', '', '', '', '', '', '', '', '', '', '', 'buienradar'),
	(6, '', '', '', '.GIF', 'https://weather.gc.ca/data/radar/temp_image/',
		'_roads.gif', 'https://weather.gc.ca/cacheable/images/radar/layers/roads/',
		'_rivers.gif', 'https://weather.gc.ca/cacheable/images/radar/layers/rivers/',
		'', '',
		'Environment Canada');

CREATE TABLE RADAR (
	_id INTEGER PRIMARY KEY,
	areaname TEXT,
	areacode TEXT NOT NULL,
	source INTEGER NOT NULL,
	country TEXT NOT NULL,
	state TEXT,
	hasLoops INTEGER NOT NULL DEFAULT 0,
	hasLocalTopo INTEGER NOT NULL DEFAULT 0,
	hasOverlays INTEGER NOT NULL DEFAULT 0,
	urlCurrentImage TEXT NOT NULL DEFAULT '',
	latN REAL,
	latS REAL,
	lngW REAL,
	lngE REAL
);

-- NWS boxes: the radar site +-2.70 deg latitude and +-3.60 deg longitude (the short-range image).
-- A non-empty urlCurrentImage makes a still-image area (the app rewrites it for buienradar and
-- for source 2).
INSERT INTO RADAR (_id, areaname, areacode, source, country, state, hasLoops, hasLocalTopo, hasOverlays,
		urlCurrentImage, latN, latS, lngW, lngE) VALUES
	(1, 'New York City, Upton', 'OKX', 1, 'US', 'NY', 1, 1, 1, '', 43.57, 38.17, -76.46, -69.26),
	(2, 'Boston, Taunton', 'BOX', 1, 'US', 'MA', 1, 1, 1, '', 44.66, 39.26, -74.74, -67.54),
	(3, 'Chicago, Romeoville', 'LOT', 1, 'US', 'IL', 1, 1, 1, '', 44.30, 38.90, -91.68, -84.48),
	(4, 'San Francisco Bay Area', 'MUX', 1, 'US', 'CA', 1, 1, 1, '', 39.86, 34.46, -125.50, -118.30),
	(5, 'Los Angeles', 'VTX', 1, 'US', 'CA', 1, 1, 1, '', 37.11, 31.71, -122.78, -115.58),
	(6, 'Seattle, Camano Island', 'ATX', 1, 'US', 'WA', 1, 1, 1, '', 50.89, 45.49, -126.10, -118.90),
	(7, 'Denver, Front Range', 'FTG', 1, 'US', 'CO', 1, 1, 1, '', 42.49, 37.09, -108.15, -100.95),
	(8, 'Switzerland', 'CHE', 2, 'CH', '', 0, 0, 0,
		'http://www.meteoschweiz.admin.ch/web/de/wetter/aktuelles_wetter/radarbild.Par.0005.ImageData.img_1.jpg',
		48.00, 45.70, 5.80, 10.60),
	(9, 'Netherlands', 'NL', 3, 'NL', '', 0, 0, 0,
		'https://api.buienradar.nl/image/1.0/radarmapnl/png/',
		54.00, 50.50, 3.00, 7.50),
	(10, 'Toronto, King City', 'wkr', 6, 'CA', 'ON', 1, 0, 1, '', 46.30, 41.60, -82.80, -76.40);

COMMIT;
