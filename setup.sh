#!/usr/bin/env bash
# Installs what the framework's runs need on Debian (run as root; safe to run again):
# Chromium and its driver, an X server with a window manager, and a desktop default browser.
set -euo pipefail
cd "$(dirname "$0")"
apt-get update
DEBIAN_FRONTEND=noninteractive apt-get install -y chromium chromium-driver xvfb xauth openbox desktop-file-utils
mkdir -p drivers/linux/chrome
ln -sf /usr/bin/chromedriver drivers/linux/chrome/chromedriver
