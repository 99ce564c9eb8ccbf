#!/bin/bash
# Run by Maven in generate-sources: puts the support library AARs' classes on the class paths
# and builds R and the compiled resources with Debian's aapt.
set -e
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$T/classes
  if [[ $aar == */test/* ]]; then
    [ -e "$T/aar/main/$name.aar" ] && continue
    dest=$T/test-classes
  fi
  mkdir -p "$T/aar/x/$name"
  (cd "$T/aar/x/$name" && jar xf "$aar")
  (cd "$dest" && jar xf "$T/aar/x/$name/classes.jar")
done
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.appcompat \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$T/aar/x/appcompat-v7-25.3.1/res" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
echo "android_resource_apk=$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
