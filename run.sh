#!/bin/bash
# Starts the app as its users run it here: the back-end stand-in (stubs/api-server, on the port
# 18080 that the manifest names), then MyApplication and MainActivity under Robolectric
# (src/test/java/launch/AppLauncher.java), which prints what the screen shows; then both end.
cd "$(dirname "$0")"
stubs/api-server/run.sh > "${TMPDIR:-/tmp}/api-server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 60); do (echo > /dev/tcp/127.0.0.1/18080) 2>/dev/null && break; sleep 1; done
mvn -q -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false "$@"
