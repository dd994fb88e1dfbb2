#!/bin/sh
# Builds what Android's own tools would: the assets (with the bundled database and jQuery), R.java
# and the binary resources, and the test_config.properties through which Robolectric finds them.
# Usage: sh src/main/build-resources.sh <framework-res.apk>
set -e
T="$(pwd)/target"
mkdir -p "$T/assets/databases" "$T/assets/js" "$T/generated-sources/r" "$T/classes/com/android/tools" "$T/npm"

# Classes of the unpacked AARs go onto the class path with the project's own.
for aar in "$T"/aar/*.aar; do
    rm -rf "$T/aar/x" && mkdir -p "$T/aar/x" && (cd "$T/aar/x" && jar xf "$aar" classes.jar)
    [ -f "$T/aar/x/classes.jar" ] && (cd "$T/classes" && jar xf "$T/aar/x/classes.jar")
done

cp -r src/main/assets/. "$T/assets/"
rm -f "$T/assets/databases/niems.db"
sqlite3 "$T/assets/databases/niems.db" < src/main/db/niems.sql

if [ ! -f "$T/assets/js/jquery.min.js" ]; then
    (cd "$T/npm" && npm pack --silent jquery@3.7.1 >/dev/null && tar xzf jquery-3.7.1.tgz package/dist/jquery.min.js)
    cp "$T/npm/package/dist/jquery.min.js" "$T/assets/js/"
fi

aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res -A "$T/assets" -I "$1" -F "$T/resources.ap_"

cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_resources=$(pwd)/src/main/res
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.jallavik.niems
PROPS
