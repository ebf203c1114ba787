#!/bin/sh
# Stand-in for the Oracle database: starts H2's TCP server on port 1521 of this machine, its
# databases under target/oracle-db, and loads stubs/oracle-db.sql into a new database NAME
# whose administrator is USER with PASSWORD. Needs target/classpath.txt (mvn -B verify).
# Usage: stubs/oracle-db.sh NAME USER PASSWORD
set -e
top=$(cd -P "$(dirname "$0")/.." && pwd)
cp=$(cat "$top/target/classpath.txt")
base="$top/target/oracle-db"
mkdir -p "$base"
rm -f "$base/$1.mv.db"
java -cp "$cp" org.h2.tools.RunScript -url "jdbc:h2:$base/$1" -user "$2" -password "$3" \
    -script "$top/stubs/oracle-db.sql"
nohup java -cp "$cp" org.h2.tools.Server -tcp -tcpPort 1521 -baseDir "$base" >"$base/server.log" 2>&1 &
