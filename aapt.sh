#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aar, and
# makes R (for the app and each library package) and the resource APK that Robolectric reads.
set -e
cd "$(dirname "$0")"
t=$PWD/target
res=(-S src/main/res)
packages=()
for scope in main test; do
    for aar in "$t"/aar/$scope/*.aar; do
        d=$t/aar/x/$(basename "$aar" .aar)
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        out=$t/classes
        [ $scope = test ] && out=$t/aar/test-classes
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        if [ $scope = main ]; then
            [ -d "$d/res" ] && res+=(-S "$d/res")
            packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
        fi
    done
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
    "android_resource_apk=$t/resources.ap_" "android_custom_package=com.example.user.wave" \
    > "$t/test-classes/com/android/tools/test_config.properties"
