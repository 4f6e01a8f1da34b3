#!/usr/bin/env bash
# Android resources for the Maven build (run by exec-maven-plugin in generate-sources).
# Unpacks every AAR that maven-dependency-plugin copied to target/aars (and target/test-aars),
# puts their classes on the class path (target/classes, target/test-classes), packages
# src/main/res with the AARs' res/ through Debian's aapt into target/resources.ap_, generates
# the libraries' R classes, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/assets" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/assets" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=()
pkgs=()
for f in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  case "$f" in "$T"/test-aars/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out"; fi
  case "$f" in "$T"/test-aars/*) continue ;; esac
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$T/assets/"; fi
  if [ -d "$d/res" ]; then
    # Debian's aapt does not know the <id name="..."/> tag.
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
cp -r src/main/assets/. "$T/assets/"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A "$T/assets" -I "$T/android-link.jar" -F "$T/resources.ap_" -J "$T/generated-sources/r" \
  --extra-packages "$extra"
# The app's R and jlatexmath-android's R are given in src/main/java.
rm -f "$T/generated-sources/r/galtatro/blancs/cmr/R.java" "$T/generated-sources/r/ru/noties/jlatexmath/android/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=galtatro.blancs.cmr
PROPS
