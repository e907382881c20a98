#!/usr/bin/env bash
# Run by the pom (antrun, generate-sources) in target/: unpacks each AAR that Maven copied into target/aar,
# puts its classes on the class path (target/classes; androidx.test's into target/test-classes), runs aapt
# over the app's resources and the AARs' ones (R for the app, its library packages and each AAR's package),
# and writes the config that tells Robolectric where the packaged resources are.
# Arguments: basedir aapt framework-res.apk extra-packages
set -e
basedir=$1 aapt=$2 framework=$3 packages=$4
rm -rf aar-x generated-sources/r
mkdir -p aar-x classes test-classes/com/android/tools generated-sources/r
res=() pkgs=''
for a in aar/*.aar; do
  n=$(basename "$a" .aar); d=aar-x/$n
  mkdir -p "$d"; (cd "$d" && jar xf "../../$a")
  case $n in androidx.test*) out=test-classes;; *) out=classes;; esac
  if [ -f "$d/classes.jar" ]; then (cd "$out" && jar xf "../$d/classes.jar"); fi
  if [ $out = classes ]; then
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([a-zA-Z0-9_.]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
"$aapt" package -f -m --auto-add-overlay -M "$basedir/src/main/AndroidManifest.xml" -S "$basedir/src/main/res" "${res[@]}" \
  -A "$basedir/src/main/assets" -I "$framework" -J generated-sources/r -F resources.ap_ --extra-packages "$packages$pkgs"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.zaldevel.compere\n' \
  "$PWD/resources.ap_" "$basedir/src/main/AndroidManifest.xml" "$basedir/src/main/assets" > test-classes/com/android/tools/test_config.properties
