#!/bin/sh
# Runs in Maven's generate-sources phase, from the project root (see pom.xml).
# 1. Unpacks the AARs that maven-dependency-plugin copied to target/deps: their classes.jar into
#    target/classes (target/test-classes for androidx.test), their res/ for aapt.
# 2. Unpacks the viewpagerindicator apklib: CirclePageIndicator sources into target/generated-sources/apklib, res/ for aapt.
# 3. Builds the sample book from src/main/book/*.sql and packs it into the expansion file (.obb).
# 4. Runs Debian's aapt: com.kiwadigital.android.qbook.R (and each library's R) and target/resources.ap_.
# 5. Writes Robolectric's test_config.properties.
set -e
T=target
PKG=com.welbebex.android.qbook.WT0003
rm -rf $T/aar $T/generated-sources/r $T/generated-sources/apklib $T/generated-res $T/book $T/obb
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/generated-sources/apklib $T/generated-res/values $T/book $T/obb

RES_ARGS=""
EXTRA=""
for f in $T/deps/*.aar; do
    name=$(basename "$f" .aar)
    d=$T/aar/$name
    unzip -q -o "$f" -d "$d"
    case "$name" in
        androidx.test*) out=$T/test-classes ;;
        *) out=$T/classes ;;
    esac
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES_ARGS="$RES_ARGS -S $d/res"
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        EXTRA="$EXTRA:$p"
    fi
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
for f in $T/deps/*.apklib; do
    d=$T/aar/$(basename "$f" .apklib)
    unzip -q -o "$f" -d "$d"
    # Only the circle indicator the app uses (IcsLinearLayout no longer compiles against SDK 35).
    mkdir -p $T/generated-sources/apklib/com/viewpagerindicator
    cp "$d"/src/com/viewpagerindicator/CirclePageIndicator.java "$d"/src/com/viewpagerindicator/PageIndicator.java \
        $T/generated-sources/apklib/com/viewpagerindicator/
    RES_ARGS="$RES_ARGS -S $d/res"
    EXTRA="$EXTRA:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done

# The sample book: an SQLite file named after the package's last segment, made from its SQL source.
BOOK=$(echo $PKG | sed 's/.*\.//')
(cd src/main/book && sqlite3 ../../../$T/book/$BOOK < schema.sql && sqlite3 ../../../$T/book/$BOOK < $BOOK.sql)
# Media the book names by file name without holding them (videos) go beside it.
for f in $(sqlite3 $T/book/$BOOK "SELECT DISTINCT filename FROM assets WHERE content IS NULL AND filename != ''"); do
    cp src/main/book/media/$f $T/book/
done
# The expansion file Google Play delivers: main.<versionCode>.<package>.obb, a zip holding the book.
VERSION_CODE=$(sed -n 's/.*android:versionCode="\([0-9]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
OBB=$T/obb/main.$VERSION_CODE.$PKG.obb
(cd $T/book && zip -q -X -r ../../$OBB .)
SIZE=$(wc -c < $OBB | tr -d ' ')
cat > $T/generated-res/values/expansion.xml <<EOF
<?xml version="1.0" encoding="utf-8"?>
<resources>
    <!-- the byte count of $(basename $OBB), written by build/prepare.sh -->
    <string name="APKExpansionSize">$SIZE</string>
</resources>
EOF

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res -S $T/generated-res $RES_ARGS \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r \
    --custom-package com.kiwadigital.android.qbook \
    --extra-packages "${EXTRA#:}" \
    -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.kiwadigital.android.qbook
EOF
