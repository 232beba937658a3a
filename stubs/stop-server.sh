#!/bin/sh
# Stops the stand-in for the SADAS server started by stubs/start-server.sh (the process whose id is
# in stubs/data/server.pid).
cd "$(dirname "$0")/.."
PIDFILE=stubs/data/server.pid
if [ ! -f "$PIDFILE" ]; then
    echo "Nessun server avviato."
    exit 0
fi
PID=$(cat "$PIDFILE")
if ps -p "$PID" -o args= | grep -q stubs.sadas.SadasServer; then
    kill "$PID"
    i=0
    while kill -0 "$PID" 2>/dev/null && [ "$i" -lt 30 ]; do
        i=$((i + 1))
        sleep 1
    done
    echo "Server fermato (pid $PID)."
else
    echo "Il server non era in esecuzione."
fi
rm -f "$PIDFILE"
