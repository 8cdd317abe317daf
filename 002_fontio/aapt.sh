#!/usr/bin/env bash
# Makes com.zalnorix.fontio.R and the support libraries' R with Debian's aapt, and packs the
# resources into target/fontio.ap_, the apk that Robolectric reads. Maven has copied each AAR into
# target/aar (target/aar-test for the tests' AARs): each is unpacked beside it, its classes go
# beside the app's (the tests' beside the tests'), and its res into R.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/classes target/test-classes target/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in target/aar/*.aar target/aar-test/*.aar; do
  dir="${aar%.aar}"
  mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
  classes=target/classes
  case "$aar" in target/aar-test/*) classes=target/test-classes ;; esac
  [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "../../$dir/classes.jar")
  [ "$classes" = target/test-classes ] && continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf target/classes/META-INF target/test-classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/fontio.ap_
