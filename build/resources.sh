#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class path (target/classes), links their resources and the app's with
# aapt2 into target/app.ap_ and R, and points Robolectric at the manifest and that resource apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
AAPT2=/usr/lib/android-sdk/build-tools/debian/aapt2
rm -rf "$T/aar" "$T/flat"
mkdir -p "$T/aar" "$T/flat" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
overlays=() packages=()
for f in "$T"/aars/*.aar; do
  name=$(basename "$f" .aar) d="$T/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
  done
  if [ -d "$d/res" ]; then
    "$AAPT2" compile --dir "$d/res" -o "$T/flat/$name.zip"
    overlays+=(-R "$T/flat/$name.zip")
  fi
  if [ -s "$d/R.txt" ]; then   # its classes read its own R
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
"$AAPT2" compile --dir src/main/res -o "$T/flat/app.zip"
# Android's own resources come from the API 14 framework jar that Maven fetched: Debian's API 29
# framework-res.apk lacks android:lStar, which androidx.core 1.9.0 declares.
"$AAPT2" link -o "$T/app.ap_" --auto-add-overlay \
  -I "$T/android-all-14.jar" \
  --manifest src/main/AndroidManifest.xml --java "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" "${overlays[@]}" -R "$T/flat/app.zip"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.valdatra.autoCallServ
PROPS
