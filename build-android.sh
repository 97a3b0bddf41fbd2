#!/bin/bash
# The Android part of the build, run by Maven (pom.xml) before compiling: the AARs' classes onto
# the class path, R and the resource apk through Debian's aapt, the native keys library, the
# backend stand-in's certificate, and Robolectric's test_config.properties.
# Arguments: the build directory and the JDK's home.
set -e
target=$1
jdk=$2
root=$PWD
cd "$target"
res=""
packages=""
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    # Robolectric brings androidx.test:monitor, which only the tests use.
    case $aar in *monitor*) out=test-classes ;; *) out=classes ;; esac
    mkdir -p $out
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" $res \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages "${packages#:}"
mkdir -p jni
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" "$root/src/main/jni/keys.c" -o jni/libkeys.so
[ -f backend.p12 ] || keytool -genkeypair -alias localhost -keyalg RSA -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore backend.p12 -storepass changeit
mkdir -p test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.telbedor.blue\n' \
    "$root/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
