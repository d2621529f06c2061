#!/bin/bash
# Build step (generate-sources): puts the AARs' classes on the class path, makes R for every
# R package the code reads with Debian's aapt, and writes the resource apk that Robolectric loads.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-classes $T/aar-test-classes $T/test-classes/com/android/tools $T/aar $T/generated-sources/r $T/native

RES_ARGS="-S src/main/res"
PACKAGES="com.obbelix.res:com.obbelix.resource:com.obbelix.resources:com.obbelix.app:com.obbelix.lib"
PACKAGES="$PACKAGES:com.obbelix.share:com.obbelix.camera:com.obbelix.plugin.camera:com.obbelix.comm"
PACKAGES="$PACKAGES:com.obbelix.bangbang.feed:com.obbelix.bangbang.login"
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        # test-only AARs go on the test class path
        case "$name" in androidx.test*) out=$T/aar-test-classes ;; *) out=$T/aar-classes ;; esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x "META-INF/*" || [ $? = 11 ]; fi
        done
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS="$RES_ARGS -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        PACKAGES="$PACKAGES:$pkg"
    fi
done

cp -a -u $T/aar-classes/. $T/classes/
cp -a -u $T/aar-test-classes/. $T/test-classes/

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml $RES_ARGS \
    $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
    -I $FRAMEWORK \
    --extra-packages "$PACKAGES" \
    -J $T/generated-sources/r \
    -F $T/resources.ap_

# Stand-in JNI libraries (stubs/native) for the native libraries that the code loads, built with
# the machine's gcc under the names it loads them by.
JDK=$JAVA_HOME
[ -f "$JDK/include/jni.h" ] || JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
native_lib() {
    local out=$T/native/lib$1.so; shift
    if [ ! -f "$out" ] || [ -n "$(find "$@" -newer "$out")" ]; then
        gcc -shared -fPIC -O2 -Wall -I"$JDK/include" -I"$JDK/include/linux" -o "$out" "$@"
    fi
}
N=stubs/native
for abi in armeabi armeabi-v7a; do
    native_lib ObbelixWulong-$abi $N/empty.c
    native_lib ObbelixWulongWrapper-$abi $N/ocr.c
done
for name in prof wb_client Voe; do native_lib $name $N/empty.c; done
native_lib ObbelixRtc $N/rtc.c
native_lib scan_word_cam $N/scan_word_cam.c
native_lib trans_cam $N/trans_cam.c
native_lib media_control $N/media_control.c

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.obbelix.bangbang
PROPS
