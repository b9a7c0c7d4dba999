#!/usr/bin/env bash
# Called by Maven (generate-sources) after dependency:copy-dependencies put every AAR in target/aar.
# Unpacks AAR classes into target/classes, runs aapt v1 (R.java + resources apk), writes Robolectric's test_config.
set -euo pipefail; shopt -s nullglob
B=$(cd "$(dirname "$0")" && pwd); T=$B/target
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
unz() { if command -v unzip >/dev/null; then unzip -qo "$@"; else local f=$1 d=$3; mkdir -p "$d"; (cd "$d" && jar xf "$f"); fi; }
rm -rf "$T/aar-x" "$T/generated-sources/r"; mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
S=(-S "$B/src/main/res"); P=()
for aar in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unz "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unz "$j" -d "$T/classes"; done
  if [ -d "$d/res" ]; then  # aapt v1 lacks AAPT2's <id name=".."/> shorthand
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
    S+=(-S "$d/res"); fi
  [ -s "$d/R.txt" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/classes/META-INF/MANIFEST.MF" "$T/aar"  # copy-dependencies refills target/aar each build: no stale AARs
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" "${S[@]}" -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${P[*]}")" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
