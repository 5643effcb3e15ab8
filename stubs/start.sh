#!/usr/bin/env bash
# The one start command (README.md): links the gate's folders to this checkout, applies
# db/schema.sql, starts the OL reader's pty pair (socat: the program's end is run/ttyIL, the
# reader's run/ttyOL), the backend and watchdog stand-ins, Xvfb when there is no display, then the
# program. "stubs/start.sh test" starts afresh (empty database, pins and stand-in records) and runs
# the build with its tests instead of the program.
set -euo pipefail
here=$(cd "$(dirname "$0")/.." && pwd)
cd "$here"
live=/home/appuser/mticketFirmware/live/integrationLayer
common=/home/appuser/mticketFirmware/common
if [ -e "$live" ] && [ ! -L "$live" ]; then
    echo "$live exists and is not a link: move it away first" >&2
    exit 1
fi
mkdir -p "$(dirname "$live")" "$common"
ln -sfn "$here" "$live"
if [ "${1:-}" = test ]; then
    rm -rf run gpio db/integration_layer.db
fi
mkdir -p run db
sqlite3 db/integration_layer.db < db/schema.sql
# A fresh backend stand-in has issued no token yet.
rm -f "$common/auth_token.token"

pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
socat pty,link=run/ttyIL,raw,echo=0 pty,link=run/ttyOL,raw,echo=0 & pids+=($!)
java stubs/backend/BackendStandIn.java 18080 run/backend stubs/backend/registry.properties > run/backend.out 2>&1 & pids+=($!)
java stubs/watchdog/WatchdogStandIn.java 18081 run/watchdog/requests.jsonl > run/watchdog.out 2>&1 & pids+=($!)
if [ -z "${DISPLAY:-}" ]; then
    Xvfb :77 -screen 0 1280x800x24 -nolisten tcp > run/xvfb.out 2>&1 & pids+=($!)
    export DISPLAY=:77
fi
for port in 18080 18081; do
    for _ in $(seq 1 120); do
        (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
        sleep 0.5
    done
done
for _ in $(seq 1 20); do [ -e run/ttyIL ] && break; sleep 0.5; done

if [ "${1:-}" = test ]; then
    mvn -B package
else
    [ -f target/integration-layer-1.0.0.jar ] || mvn -B -q package -DskipTests
    java -jar target/integration-layer-1.0.0.jar
fi
