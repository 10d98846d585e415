#!/usr/bin/env bash
# Links the app's manifest, res and assets with every library's res (unpacked by ../libs) through
# Debian's aapt: writes R for the app and for each library package to $1/generated-sources/r, the
# linked resources to $1/resources.ap_, and tells Robolectric where they are
# ($1/test-classes/com/android/tools/test_config.properties).
set -euo pipefail
target=$(cd "$1" && pwd)
root=$(cd "$(dirname "$0")/.." && pwd)
aars="$root/libs/target/aars"
args=()
for res in "$aars"/*/res; do [ -d "$res" ] && args+=(-S "$res"); done
packages=$(for m in "$aars"/*/AndroidManifest.xml; do
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1; done | sort -u | paste -sd: -)
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${args[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=es.talbetro.mycompany
PROPS
