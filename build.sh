#!/usr/bin/env bash
# Installs what the build needs (Debian's aapt, android-framework-res, unzip), then builds and runs
# the Robolectric tests. Extra arguments go to Maven (e.g. -Dtest=ScanManagerTest).
set -euo pipefail
cd "$(dirname "$0")"
need=""
command -v aapt >/dev/null || need="$need aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || need="$need android-framework-res"
command -v unzip >/dev/null || need="$need unzip"
if [ -n "$need" ]; then
    SUDO=""; [ "$(id -u)" -eq 0 ] || SUDO=sudo
    $SUDO apt-get update
    DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y $need
fi
mvn -B test "$@"
