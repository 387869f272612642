#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes in target/classes
# and runs aapt once over the app's res/ and every AAR's res/, making R for all of them.
# $1 = target directory, $2 = folder for the generated R sources.
set -e
target="$1"; gen="$2"; base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools"
res_args=(); packages=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x "META-INF/*" 2>/dev/null || true
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# The stand-ins' own resources, with R for the navigation UI stand-in's package.
if [ -d "$base/stubs/res" ]; then
  res_args+=(-S "$base/stubs/res"); packages+=(com.mapbox.services.android.navigation.ui.v5)
fi
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --rename-manifest-package com.valberex.ampler \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I "$framework" ${extra:+--extra-packages "$extra"} -J "$gen" -F "$target/resources.ap_"
# The committed Manifest.java stays the only one.
find "$gen" -name Manifest.java -delete
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
