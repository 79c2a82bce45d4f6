#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res for aapt) and runs Debian's aapt
# to make com.evbedor.aframelite.R and the resource APK. Called by the pom at generate-sources.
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
rm -rf "$target/generated-sources/aapt"; mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$frameworkRes" -J "$target/generated-sources/aapt" \
  --custom-package com.evbedor.aframelite \
  --extra-packages android.support.compat:android.support.mediacompat:android.support.coordinatorlayout:android.support.constraint \
  -F "$target/aframelite.ap_"
