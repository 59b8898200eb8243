#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path, and links the app's
# resources with theirs through aapt, giving the R classes and the resource package Robolectric loads.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-x"
res_args=() ; packages=com.garvorio.base
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
# aapt refuses asset names outside ASCII (assets/beat/架子鼓/...), so jar adds the assets: stored
# uncompressed as openFd needs, with the UTF-8 name flag Robolectric's zip reader goes by.
[ -d "$root/src/main/assets" ] && jar -u -0 -M -f "$target/resources.ap_" -C "$root/src/main" assets
mkdir -p "$target/classes/com/android/tools"
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n" "$target/resources.ap_" \
  "$root/src/main/AndroidManifest.xml" "$root/src/main/assets" > "$target/classes/com/android/tools/test_config.properties"
