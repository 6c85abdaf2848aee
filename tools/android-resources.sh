#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aars, puts their classes on the class path (target/classes or, for test-scope
# AARs, target/test-classes), and runs Debian's aapt over the app's and the AARs' resources. It writes
# R for bg.billa.app, at.billa.service, digital.riag.appsolution and each AAR's package, the merged
# manifest, the resource APK that Robolectric reads, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
GEN="$T/generated-sources/r"
rm -rf "$T/aar" "$GEN"
mkdir -p "$T/aar" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

# AARs on the old support library are rewritten to AndroidX first.
for aar in "$T"/support-aars/*.aar; do
    [ -e "$aar" ] || continue
    [ "$T/aars/$(basename "$aar")" -nt "$aar" ] || java -cp "$T/jetifier/*" tools/Jetify.java "$aar" "$T/aars/$(basename "$aar")"
done

res_args=()
packages=(at.billa.service digital.riag.appsolution)
unpack() { # $1 = folder of AARs, $2 = where their classes go
    [ -d "$1" ] || return 0
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir="$T/aar/$name"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
        # Kotlin finds a library's top-level functions (viewModels, lifecycleScope, every @Composable)
        # through its META-INF/*.kotlin_module: keep those, each under a name of its AAR.
        if [ -f "$dir/classes.jar" ]; then
            for m in $(unzip -Z1 "$dir/classes.jar" 'META-INF/*.kotlin_module' 2>/dev/null); do
                mkdir -p "$2/META-INF"
                unzip -p "$dir/classes.jar" "$m" > "$2/META-INF/$name.$(basename "$m")"
            done
        fi
        for jar in "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt v1 knows neither <id name=".."/> in values nor "@id/" before the id is declared.
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
            find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
            # android:lStar is an API 31 attribute that the API 29 framework-res lacks: a styleable's
            # reference to it becomes a float attribute of the library's own named android_lStar (so R
            # keeps ColorStateListItem_android_lStar, which core's classes read), and XML values of
            # it are dropped (the library's own lStar attribute carries the same value).
            find "$dir/res" -name '*.xml' -exec sed -i -E \
                -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
                -e 's#[[:space:]]android:lStar="[^"]*"##g' {} +
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-classes"

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
python3 tools/merge-manifest.py src/main/AndroidManifest.xml "$T/AndroidManifest.xml" "$T"/aar/*/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -J "$GEN" -M "$T/AndroidManifest.xml" \
    -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$T/AndroidManifest.xml
android_custom_package=bg.billa.app
PROPS
