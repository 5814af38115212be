#!/bin/sh
# Unpacks the support libraries' AARs, puts their classes into target/classes and compiles the app's
# resources with theirs: R.java for every package, and the resource APK that Robolectric reads.
set -e
target=$1; framework=$2
mkdir -p "$target/classes" "$target/generated-sources/r"
set --
pkgs=
for aar in "$target"/aar/*.aar; do
  d=${aar%.aar}
  mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  [ -f "$d/classes.jar" ] && (cd "$target/classes" && jar xf "$d/classes.jar")
  [ -d "$d/res" ] || continue
  set -- "$@" -S "$d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pkgs=${pkgs:+$pkgs:}$p
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "$@" \
  --extra-packages "$pkgs" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
