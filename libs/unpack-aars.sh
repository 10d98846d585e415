#!/usr/bin/env bash
# Unpacks each AAR copied to $1/aar-files into $1/aars/<name>, and puts the classes of all of them
# into $1/classes, from which this module's jar is made.
set -euo pipefail
target=$1
rm -rf "$target/aars" "$target/classes"
mkdir -p "$target/aars" "$target/classes"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "$target/aars/$name"
  unzip -q -o "$aar" -d "$target/aars/$name"
  for jar in "$target/aars/$name/classes.jar" "$target/aars/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' >/dev/null 2>&1
  done
done
# aapt 1 can't read android:lStar (androidx.core >= 1.7): declare it under a name of its own, so that R
# still holds ColorStateListItem_android_lStar, which androidx.core reads at run time.
sed -i 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' \
  "$target"/aars/*/res/values/values.xml
