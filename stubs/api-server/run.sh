#!/bin/bash
# Starts api-server, the stand-in for the app's back end and for Qiniu's upload host and file CDN,
# on 127.0.0.1:${1:-18080} (the port that AndroidManifest.xml's sltz.base.baseWebUrl names).
set -e
DIR="$(cd "$(dirname "$0")" && pwd)"
GSON="$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
[ -f "$GSON" ] || mvn -q -B dependency:get -Dartifact=com.google.code.gson:gson:2.10.1
OUT="$(mktemp -d)"
javac -nowarn -encoding UTF-8 -d "$OUT" -cp "$GSON" $(find "$DIR/src" -name '*.java')
exec java -cp "$OUT:$GSON" stub.api.ApiServer "${1:-18080}" "$DIR/seed.json"
