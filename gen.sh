#!/usr/bin/env bash
# Does at generate-sources what Android's build tools would: unpacks the AARs' classes and the
# PullToRefresh apklib, makes R with Debian's aapt, writes BuildConfig (flavour from $1) and the
# config by which Robolectric finds the app's manifest and resources.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
flavor=${1:-}
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r/com/garveto/jinyong" "$T/pulltorefresh"

unpack() { # aar folder, class folder
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    unzip -q -o "$a" classes.jar -d "$T/aar-tmp" && unzip -q -o "$T/aar-tmp/classes.jar" -d "$2"
    rm -rf "$T/aar-tmp"
  done
}
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-classes"
unzip -q -o "$T"/aars/library-2.1.1.apklib -d "$T/pulltorefresh"

aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$T/pulltorefresh/res" -A src/main/assets --auto-add-overlay \
  --extra-packages com.handmark.pulltorefresh.library \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"

cat > "$T/generated-sources/r/com/garveto/jinyong/BuildConfig.java" <<EOF
package com.garveto.jinyong;

public final class BuildConfig {
    public static final String FLAVOR = "$flavor";
}
EOF

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.garveto.jinyong
EOF
