#!/bin/bash
# Unpacks the AARs (classes into target/classes), then packages the app's res, the AARs' res and the assets with
# Debian's aapt, writing every R class (the app's, the AARs', com.zaldelia.lib.ui's) and the resource APK for Robolectric.
set -e
T=target
rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/generated-sources/r src/main/assets
for a in $T/aar-files/*.aar; do n=$(basename $a .aar); mkdir -p $T/aar/$n; unzip -qo $a -d $T/aar/$n; [ -f $T/aar/$n/classes.jar ] && unzip -qo $T/aar/$n/classes.jar -d $T/classes; done
S=""; P="com.zaldelia.lib.ui"
for d in $T/aar/*; do [ -d $d/res ] && [ -n "$(ls $d/res)" ] && S="$S -S $d/res" && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res $S --extra-packages $P -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" > $T/test-classes/com/android/tools/test_config.properties
