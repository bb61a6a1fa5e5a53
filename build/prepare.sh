#!/bin/bash
set -euo pipefail
command -v aapt >/dev/null && command -v unzip >/dev/null &&
  [ -f /usr/share/android-framework-res/framework-res.apk ] && exit 0
export DEBIAN_FRONTEND=noninteractive
apt-get update -q
apt-get install -y -q aapt android-framework-res unzip
