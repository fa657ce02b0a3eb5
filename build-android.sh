#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in target/aar
# (their classes into target/classes, the test-only androidx.test ones into target/test-classes)
# and compiles the app's resources with aapt into R sources and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/aar-unpacked $t/classes $t/test-classes $t/generated-sources/r
res=()
for aar in $t/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-unpacked/$name
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    out=$t/classes
    [[ $name == androidx.test* ]] && out=$t/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:com.afollestad.materialdialogs:me.zhanghai.android.materialprogressbar \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_
