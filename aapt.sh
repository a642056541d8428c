#!/bin/bash
# Run by the build: unpacks each AAR in target/aar, puts its classes in target/classes, and makes
# R.java (one per package) and target/res.apk from src/main/res and the AARs' res/ with aapt.
set -e
cd "$(dirname "$0")"
res=() pkgs=
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -q "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d target/classes
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
  pkgs+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"):
done
rm -rf target/gen target/res.apk && mkdir -p target/gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "${pkgs%:}" -I /usr/share/android-framework-res/framework-res.apk \
  -F target/res.apk -J target/gen
# aapt can exit 0 without having written its output.
[ -f target/res.apk ]
