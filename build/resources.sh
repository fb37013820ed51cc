#!/usr/bin/env bash
# Unpacks the AAR dependencies that maven-dependency-plugin copied to target/, puts their classes on
# the class paths and builds the resource table and R classes with aapt (called from pom.xml).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aars" "$T/generated-sources/aapt" && mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/aapt" "$T/generated-sources/aapt"

unpack() { # aar-folder class-dir
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$T/aars/$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
    done
}
unpack "$T/aar-files" "$T/classes"
unpack "$T/test-aar-files" "$T/test-classes"

# aapt1 can't read three forms that newer AARs use.
find "$T/aars" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +

res_args=(-S src/main/res); packages=()
for dir in "$T"/aars/*/; do
    [ -d "$dir/res" ] || continue
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$T/generated-sources/aapt" -F "$T/aapt/resources.ap_"

# The R classes shipped in src/main/java stay; aapt's copies of them are dropped.
(cd "$T/generated-sources/aapt" && find . -name R.java) | while read -r r; do
    if [ -e "src/main/java/$r" ]; then rm "$T/generated-sources/aapt/$r"; fi
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/aapt/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zalnevik.aar
PROPS
