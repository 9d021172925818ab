#!/usr/bin/env bash
# The README's start command: starts the replacement server (stubs/server) with the sample
# database on 127.0.0.1, then the app under Robolectric with its four addresses pointed there.
set -eu
cd "$(dirname "$0")/.."
PORTA=${PORTA:-8089}
mkdir -p target
java stubs/server/ServerSostitutivo.java "$PORTA" stubs/database stubs/server/impostazioni.properties &
SERVER=$!
trap 'kill $SERVER' EXIT
for i in $(seq 100); do (echo > "/dev/tcp/127.0.0.1/$PORTA") 2>/dev/null && break; sleep 0.2; done
B="http://127.0.0.1:$PORTA"
mvn -q test -Dtest=Avvio -Dsmartpharma.api="$B/api/smartpharma/v1/transition/" \
  -Dsmartpharma.statistiche="$B/SmartPharma/index.php" \
  -Dsmartpharma.aggiornamento="$B/SmartPharma/SmartPharma%20Android/agg.txt" \
  -Dsmartpharma.database="$B/SmartPharma/SmartPharma%20Android/AndroidData.zip" "$@"
