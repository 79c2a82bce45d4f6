#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res for aapt) and runs Debian's aapt
# to make com.evbedor.aframelite.R and each app's resource APK. Called by the pom at
# generate-sources.
set -e
target=$1; frameworkRes=$2
res=()
for scope in main test; do
  classes=$target/classes; [ $scope = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in $(find "$target/aar/$scope" -name '*.aar' 2>/dev/null); do
    dir=${aar%.aar}
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$classes" 2>/dev/null || [ $? = 11 ]; fi
    if [ $scope = main ] && [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  done
done
# app: manifest, own resource folders (the first wins), R folder, resource APK
aapt_app() {
  local manifest=$1 overlay=$2 r=$3 apk=$4
  rm -rf "$r"; mkdir -p "$r"
  aapt package -f -m --auto-add-overlay -M "$manifest" $overlay -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$frameworkRes" -J "$r" \
    --custom-package com.evbedor.aframelite \
    --extra-packages android.support.compat:android.support.mediacompat:android.support.coordinatorlayout:android.support.constraint \
    -F "$apk"
}
aapt_app src/main/AndroidManifest.xml "" "$target/generated-sources/aapt" "$target/aframelite.ap_"
# Aframe (full app): src/full/res overlays src/main/res. The classes carry the R of the run above,
# so both resource tables must give every name the same id.
aapt_app src/full/AndroidManifest.xml "-S src/full/res" "$target/aapt-full" "$target/aframe.ap_"
ids() { (cd "$1" && find . -name R.java | sort | xargs grep 'static final'); }
[ "$(ids "$target/generated-sources/aapt")" = "$(ids "$target/aapt-full")" ] \
  || { echo "R ids of Aframe differ from AframeLite's: every name in src/full/res must be in src/main/res" >&2; exit 1; }
# test_config.properties now lives per app under target/test-config (see pom)
rm -f "$target/test-classes/com/android/tools/test_config.properties"
