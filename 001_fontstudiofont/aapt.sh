#!/usr/bin/env bash
# Packs the template's manifest and resources with Debian's aapt into target/classes/cmte/template.ap_
# and checks that aapt gives them exactly the ids of the committed R.java.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/r target/classes/cmte
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/classes/cmte/template.ap_
ids() { grep -o '[a-z_]*=0x[0-9a-f]*' "$1" | sort; }
if ! diff <(ids target/r/com/zalnorix/cmte/fontstudiofont/R.java) \
          <(ids src/main/java/com/zalnorix/cmte/fontstudiofont/R.java); then
  echo "aapt gave the template other ids than the committed R.java" >&2
  exit 1
fi
