#!/usr/bin/env bash
# Runs the command it is given (a Maven command) under an X display with a window manager.
# As root it re-runs itself as uid 1000 in a user namespace, since Chromium refuses root without
# --no-sandbox. Points java-client at the Appium stand-in and ANDROID_HOME at the SDK stand-in
# under stubs/ unless they are already set.
set -u
cd "$(dirname "$0")"
if [ "$(id -u)" = 0 ]; then
  exec unshare --user --map-user=1000 --map-group=1000 "$0" "$@"
fi
export APPIUM_BINARY_PATH="${APPIUM_BINARY_PATH:-$PWD/stubs/appium/main.js}"
export ANDROID_HOME="${ANDROID_HOME:-$PWD/stubs/android-sdk}"
# uid 1000 has no passwd entry here, so Java would take "?" as the home folder
export MAVEN_OPTS="${MAVEN_OPTS:-} -Duser.home=$HOME"
n=99
while [ -e "/tmp/.X$n-lock" ] || [ -e "/tmp/.X11-unix/X$n" ]; do n=$((n + 1)); done
Xvfb ":$n" -screen 0 1920x1080x24 -nolisten tcp >/dev/null 2>&1 &
xvfb=$!
export DISPLAY=":$n"
for _ in $(seq 50); do [ -e "/tmp/.X11-unix/X$n" ] && break; sleep 0.1; done
openbox >/dev/null 2>&1 &
wm=$!
sleep 1
"$@"
rc=$?
kill "$wm" "$xvfb" 2>/dev/null
exit $rc
