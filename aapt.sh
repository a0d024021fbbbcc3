#!/usr/bin/env bash
# Run by the Maven build (generate-sources), once target/aars holds the AARs: unpacks each AAR's
# classes.jar onto the class path (androidx.test's onto the tests') and makes R and the resource
# apk with Debian's aapt.
set -eu
t="$PWD/target"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
for aar in "$t"/aars/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    mkdir "$dir"
    (cd "$dir" && jar xf "$aar")
    if [[ "$aar" == */androidx.test.* ]]; then
        (cd "$t/test-classes" && jar xf "$dir/classes.jar")
    else
        (cd "$t/classes" && jar xf "$dir/classes.jar")
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -J "$t/generated-sources/r" -F "$t/resources.apk"
