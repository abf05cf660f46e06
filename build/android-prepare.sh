#!/usr/bin/env bash
# Prepares Android library (AAR) content for a plain Maven/JVM build:
#  1. unpacks every AAR copied by maven-dependency-plugin into target/aar/{main,all}
#  2. puts the classes of their classes.jar (and libs/*.jar) into target/classes
#     (test-only AARs, e.g. androidx.test:monitor, into target/test-classes)
#  3. runs Debian's aapt over src/main/res + every AAR's res/ to generate
#     R.java (app package + every library package) and a resources apk for Robolectric.
# Usage: android-prepare.sh <basedir> <build dir> <app package>
set -euo pipefail
BASEDIR=$1; TARGET=$2; APP_PACKAGE=$3
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install android-framework-res" >&2; exit 1; }

unpack_aar() { # $1 aar file, $2 dest dir, $3 classes dest
  local aar=$1 dest=$2 classes=$3
  rm -rf "$dest"; mkdir -p "$dest"
  (cd "$dest" && jar xf "$aar")
  local stage=$dest/.classes; mkdir -p "$stage"
  for j in "$dest"/classes.jar "$dest"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$stage" && jar xf "$j")
  done
  rm -rf "$stage/META-INF"
  mkdir -p "$classes"; cp -R "$stage"/. "$classes"/
}

MAIN_AARS=$TARGET/aar/main; ALL_AARS=$TARGET/aar/all; UNPACKED=$TARGET/aar/unpacked
rm -rf "$UNPACKED"; mkdir -p "$UNPACKED"
for aar in "$MAIN_AARS"/*.aar; do
  [ -f "$aar" ] || continue
  unpack_aar "$aar" "$UNPACKED/$(basename "$aar" .aar)" "$TARGET/classes"
done
for aar in "$ALL_AARS"/*.aar; do          # test-scoped AARs: the ones not in main
  [ -f "$aar" ] || continue
  [ -f "$MAIN_AARS/$(basename "$aar")" ] && continue
  unpack_aar "$aar" "$UNPACKED/test/$(basename "$aar" .aar)" "$TARGET/test-classes"
done

# ---- aapt: R.java for app + all library packages, and the resources apk ----
RES_ARGS=(-S "$APP_RES")
PACKAGES=()
for d in "$UNPACKED"/*/; do
  d=${d%/}; [ "$(basename "$d")" = test ] && continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] && PACKAGES+=("$p")
done
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)
ASSET_ARGS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSET_ARGS=(-A "$BASEDIR/src/main/assets")
GEN=$TARGET/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${RES_ARGS[@]}" ${ASSET_ARGS[@]+"${ASSET_ARGS[@]}"} \
  -I "$FRAMEWORK_RES" \
  --custom-package "$APP_PACKAGE" --extra-packages "$EXTRA" \
  -J "$GEN" -F "$TARGET/resources.ap_"
# the manifest declares a <permission>, so aapt also writes Manifest.java; the app has its own (src/main/java)
rm -f "$GEN/${APP_PACKAGE//.//}/Manifest.java"
echo "aapt: R.java for $APP_PACKAGE + $(echo "$EXTRA" | tr : "\n" | grep -c .) library packages, resources apk $TARGET/resources.ap_" >&2
