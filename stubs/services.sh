#!/usr/bin/env bash
# Starts the stand-ins for the app's servers on this machine, if their ports do not answer yet:
# stubs/backend/Backend.java (replacement for the PHP backend, HTTP on $FINALLY_BACKEND_PORT, 8089) and
# Debian's prosody with stubs/prosody/prosody.cfg.lua (the XMPP server, localhost:5222).
# Data and logs go to $FINALLY_RUN_DIR (target/run); the OTP "SMS" are in backend.log.
# `bash stubs/services.sh stop` stops both.
set -u
cd "$(dirname "$0")/.."
run="${FINALLY_RUN_DIR:-target/run}"
export FINALLY_BACKEND_PORT="${FINALLY_BACKEND_PORT:-8089}"
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

if [ "${1:-}" = stop ]; then
  for s in backend prosody; do
    [ -f "$run/$s.pid" ] && kill "$(cat "$run/$s.pid")" 2>/dev/null && rm -f "$run/$s.pid"
  done
  for i in $(seq 20); do up "$FINALLY_BACKEND_PORT" || up 5222 || exit 0; sleep 0.5; done
  echo "services still answer" >&2; exit 1
fi

mkdir -p "$run/prosody"
export FINALLY_RUN_DIR="$(cd "$run" && pwd)" FINALLY_PROSODY_CFG="$PWD/stubs/prosody/prosody.cfg.lua"
if ! up "$FINALLY_BACKEND_PORT"; then setsid nohup java stubs/backend/Backend.java >>"$FINALLY_RUN_DIR/backend.log" 2>&1 </dev/null & fi
if ! up 5222; then setsid nohup prosody --config "$FINALLY_PROSODY_CFG" -F >>"$FINALLY_RUN_DIR/prosody.out" 2>&1 </dev/null & fi
for i in $(seq 60); do up "$FINALLY_BACKEND_PORT" && up 5222 && break; sleep 1; done
up "$FINALLY_BACKEND_PORT" && up 5222 || { echo "services did not start: see $FINALLY_RUN_DIR/backend.log, prosody.out, prosody.log" >&2; exit 1; }
echo "backend: http://localhost:$FINALLY_BACKEND_PORT/finally/android/ (log and OTP SMS: $FINALLY_RUN_DIR/backend.log)"
echo "prosody: localhost:5222, XMPP domain localhost (log: $FINALLY_RUN_DIR/prosody.log)"
