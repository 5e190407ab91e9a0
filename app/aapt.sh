#!/usr/bin/env bash
# Makes the app's R, every library's R and the resource APK that Robolectric loads, with Debian's aapt.
# Usage: aapt.sh <app module dir> <its target dir>. The AARs come unzipped from android-deps and android-test-deps.
# aapt 10 rejects two things in the AARs, patched in copies: <id name=.../> tags and android:lStar (unknown to
# the Android 10 framework, so declared as a local attribute of the same field name).
set -euo pipefail
app=$1; target=$2; root=$app/..
work=$target/aapt; gen=$target/generated-sources/aapt
rm -rf "$work" "$gen"; mkdir -p "$work/lib-res" "$work/compat-res/values" "$gen"
framework=/usr/share/android-framework-res/framework-res.apk
args=(); packages=()
for aar in "$root"/android-deps/target/aar/* "$root"/android-test-deps/target/aar/*; do
  [ -d "$aar/res" ] || continue
  name=$(basename "$aar"); cp -r "$aar/res" "$work/lib-res/$name"
  args+=(-S "$work/lib-res/$name")
  if [ -s "$aar/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
find "$work/lib-res" -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' \
  -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar"/>#g' \
  -e '/<item name="android:lStar">/d' -e 's#android:lStar="[^"]*"##g'
printf '<resources>\n  <attr name="android_lStar" format="float"/>\n</resources>\n' > "$work/compat-res/values/aapt_compat_attrs.xml"
mkdir -p "$work/assets"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" -S "$work/compat-res" \
  -A "$work/assets" -I "$framework" -J "$gen" --extra-packages "$extra" -F "$work/resources.ap_"
