#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the library AARs that Maven copied into <build>/aars, puts
# their classes into <build>/classes, and compiles the app's and the libraries' resources with Debian's aapt into
# <build>/resources.ap_ and the libraries' R classes. The committed R classes stay the app's only R classes.
set -euo pipefail
BUILD=$1; BASE=$2
AARS=$BUILD/aars; OUT=$BUILD/aar; CLASSES=$BUILD/classes; GEN=$BUILD/generated-sources/r
rm -rf "$OUT" "$GEN"; mkdir -p "$OUT" "$CLASSES" "$GEN"
resdirs=(); pkgs=()
for aar in "$AARS"/*.aar; do
  dir=$OUT/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$CLASSES"; fi
  done
  rm -f "$CLASSES/META-INF/MANIFEST.MF"
  if [ -d "$dir/res" ]; then
    # aapt1 reads neither <id name=..>, a format on android: attrs in declare-styleable, nor @id/ before its @+id/
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    resdirs+=(-S "$dir/res")
  fi
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${resdirs[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -F "$BUILD/resources.ap_" -J "$GEN" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm -f "$GEN/com/jk/fastzip/app/R.java" "$GEN/com/braredor/common/R.java"
