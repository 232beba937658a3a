#!/bin/sh
# Starts the stand-in for the SADAS server on localhost:3010, which cannot be had: an H2 TCP server
# (stubs.sadas.SadasServer) with TEST_DB and CENSUS loaded afresh from stubs/sql/. It runs in the
# background and keeps its files in stubs/data/; stubs/stop-server.sh stops it.
# Needs only Maven and the JDK: Maven gives the classpath, javac compiles the server alone.
set -e
cd "$(dirname "$0")/.."
DATA=stubs/data
PORT=3010
mkdir -p "$DATA"
if [ -f "$DATA/server.pid" ] && kill -0 "$(cat "$DATA/server.pid")" 2>/dev/null; then
    echo "Il server è già avviato (pid $(cat "$DATA/server.pid"))."
    exit 1
fi
mvn -q -B dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile="$DATA/classpath.txt" \
    > "$DATA/mvn.log" 2>&1 || { cat "$DATA/mvn.log"; exit 1; }
CP=$(cat "$DATA/classpath.txt")
rm -rf "$DATA/classes"
javac -d "$DATA/classes" -cp "$CP" stubs/java/stubs/sadas/*.java
nohup java -cp "$DATA/classes:$CP" stubs.sadas.SadasServer "$PORT" "$DATA/db" stubs/sql/TEST_DB.sql stubs/sql/CENSUS.sql \
    > "$DATA/server.log" 2>&1 &
PID=$!
echo "$PID" > "$DATA/server.pid"
# Waits for the line that SadasServer prints once the databases are loaded.
i=0
while ! grep -q "Server avviato" "$DATA/server.log"; do
    if ! kill -0 "$PID" 2>/dev/null || [ "$i" -ge 60 ]; then
        cat "$DATA/server.log"
        echo "Avvio del server non riuscito."
        kill "$PID" 2>/dev/null || true
        rm -f "$DATA/server.pid"
        exit 1
    fi
    i=$((i + 1))
    sleep 1
done
cat "$DATA/server.log"
