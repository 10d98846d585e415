#!/usr/bin/env bash
# Starts the program: builds it, then runs the launcher in its host, Robolectric, with every server
# setting pointed at the back-end stand-in (stubs/server), which the run starts on this machine. It
# stores no licence, so a new install shows the login screen. It leaves app/target/start-screen.png
# and prints the texts of the screen.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/setup.sh
mvn -B -ntp -q install -DskipTests
# Robolectric's native graphics draw the picture.
mvn -B -ntp -pl app surefire:test -Dtest='StartTest#launcherShowsTheLoginScreen' -Drobolectric.graphicsMode=NATIVE \
  | grep -A40 '^Screen ' | sed '/^\[/,$d'
