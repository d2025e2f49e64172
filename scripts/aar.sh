#!/bin/bash
# Unzips the AARs that Maven copied into target/aar, puts their classes into target/classes,
# and runs aapt over the app's and the AARs' resources: R classes into target/generated-sources/r,
# the resource table into target/resources.ap_ (Robolectric reads it through test_config.properties).
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar-x $T/generated-sources/r $T/test-classes/com/android/tools
res_args=()
packages=(com.vietnammm.android com.telvinor.android.ui)
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'; done
        if [ -d "$dir/res" ]; then
            # aapt v1 reads <id name="x"/> only as <item type="id" name="x"/>, and the API 29 framework lacks android:lStar.
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
                -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr name="android:lStar"\s*/>##g' {} +
        fi
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$pkg")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --custom-package com.telvinor.android --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_
# androidx.core's classes read ColorStateListItem_android_lStar, which aapt could not make from the API 29 framework.
coreR=$T/generated-sources/r/androidx/core/R.java
if [ -f $coreR ] && ! grep -q ColorStateListItem_android_lStar $coreR; then
    v=$(sed -n 's/.*int ColorStateListItem_lStar=\([0-9]*\);.*/\1/p' $coreR | head -1)
    sed -i "0,/public static int ColorStateListItem_lStar=/s//public static int ColorStateListItem_android_lStar=$v;\n        public static int ColorStateListItem_lStar=/" $coreR
fi
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.telvinor.android
PROPS
