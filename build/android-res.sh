#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources):
# puts the classes of the unpacked AARs on the class path, links the app's and the AARs' res/
# with Debian's aapt into R.java and the resource package Robolectric reads.
# Usage: android-res.sh FRAMEWORK_RES_APK   (run from the project folder)
set -euo pipefail
framework=$1
target=target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=(-S src/main/res)
packages=kr.co.welrirex
for file in "$target"/aars/*.aar; do
  aar=${file%.aar}
  rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  case "$aar" in
    *monitor*|*espresso*) dest="$target/test-classes" ;;
    *) dest="$target/classes" ;;
  esac
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$dest"
  if [ -d "$aar/res" ] && [ "$dest" = "$target/classes" ]; then
    res_args+=(-S "$aar/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
  fi
done

assets_args=()
[ -d src/main/assets ] && assets_args=(-A src/main/assets)

aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.norvilix.tomokidsMathYaho
PROPS
