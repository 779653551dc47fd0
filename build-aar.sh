#!/bin/sh
# Run by Maven (generate-sources) in target/: unzips each AAR that copy-dependencies put in
# target/aar, puts its classes into target/classes, and lets aapt make R (app and libraries)
# and resources.ap_ from src/main/res and every AAR's res.
set -e
rm -rf aar-x; mkdir -p aar-x classes generated-sources/r; S=; P=
for a in aar/*.aar; do
  d=aar-x/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    # Debian's aapt rejects <id name="..."/> in values.
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M "$1/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$1/src/main/res" $S \
  --extra-packages "${P#:}" -J generated-sources/r -F resources.ap_
