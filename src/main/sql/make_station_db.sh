#!/bin/sh
# Rebuilds res/raw/station_country_db (the SQLite file StationDatabaseAdapter copies on first start)
# from station_country_db.sql beside this script.
# Needs the sqlite3 command (Debian: apt-get install -y sqlite3); python3 with its sqlite3 module is
# used instead when the command is missing.
set -e
dir=$(cd "$(dirname "$0")" && pwd)
sql="$dir/station_country_db.sql"
out="$dir/../res/raw/station_country_db"
mkdir -p "$(dirname "$out")"
rm -f "$out" "$out-journal"
if command -v sqlite3 >/dev/null 2>&1; then
	sqlite3 -bail "$out" < "$sql"
	sqlite3 "$out" 'VACUUM;'
elif command -v python3 >/dev/null 2>&1; then
	python3 -c 'import sqlite3,sys
c = sqlite3.connect(sys.argv[1], isolation_level=None)
c.executescript(open(sys.argv[2], encoding="utf-8").read())
c.execute("VACUUM")
c.close()' "$out" "$sql"
else
	echo "make_station_db.sh: install sqlite3 (apt-get install -y sqlite3)" >&2
	exit 1
fi
echo "wrote $out"
