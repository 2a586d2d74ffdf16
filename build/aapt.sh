#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to TARGET/aars: their classes into TARGET/classes, their res
# and assets beside them; then Debian's aapt compiles src/main/res with the libraries' res into the R classes
# and TARGET/resources.ap_, and Robolectric is pointed at both.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
rm -rf "$target/aar" "$target/assets" "$gen"
mkdir -p "$target/aar" "$target/assets" "$target/classes" "$gen/ru/zaltato/zaltato" "$target/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 10 refuses a format on a redeclared android: attribute.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g; s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# AARs that only the tests use (Robolectric's androidx.test) go to their own class folder, which
# surefire adds to the test class path without scanning it for tests.
for aar in "$target"/test-aars/*.aar; do
    [ -f "$target/aars/$(basename "$aar")" ] && continue
    unzip -q -o -p "$aar" classes.jar > "$target/aar/test-classes.jar"
    unzip -q -o "$target/aar/test-classes.jar" -d "$target/test-aar-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" -A "$target/assets" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
cat > "$gen/ru/zaltato/zaltato/BuildConfig.java" <<JAVA
package ru.zaltato.zaltato;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
JAVA
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=ru.zaltato.zaltato
PROPS
