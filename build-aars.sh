#!/usr/bin/env bash
# Called by pom.xml: unpacks the AARs that copy-dependencies put in target/aars, puts their classes on the class
# path (androidx.test's ones, which Robolectric brings, on the test class path) and runs Debian's aapt on the app's
# and the libraries' res, giving R.java in target/generated-sources/r and target/resources.ap_ for Robolectric.
set -euo pipefail
t=$1
cd "$(dirname "$0")"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=() pkgs=()
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar) d="$t/aar/$n"
  out="$t/classes"
  [[ $n == androidx.* ]] && out="$t/test-classes"
  if [[ ! -d $d ]]; then
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [[ -f $j ]] && unzip -qo "$j" -d "$out"; done
  fi
  [[ $n == androidx.* ]] && continue
  if [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$extra" -S src/main/res "${res[@]}"
