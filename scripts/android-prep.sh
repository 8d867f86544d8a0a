#!/usr/bin/env bash
# Build step, run by Maven in generate-sources (see pom.xml):
#  1. unpacks each AAR's classes.jar (and libs/*.jar) into target/classes, which is on every class path;
#  2. links src/main/res with the resources of the AARs that have any, through Debian's aapt
#     (framework-res.apk as the platform), making the R classes for the app and for each AAR package;
#  3. writes Robolectric's test_config.properties (linked resources, manifest, assets).
set -euo pipefail
cd "$(dirname "$0")/.."
TARGET=$PWD/target
AARS=$TARGET/aar
CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Packages whose R class the first commit holds: aapt must not make them again.
OWN_R="androidx.cardview"

mkdir -p "$CLASSES" "$GEN"
res_dirs=()
packages=()
for aar in "$AARS"/*.aar; do
    dir=${aar%.aar}
    if [ ! -f "$dir/.unpacked" ] || [ ! -f "$CLASSES/.aar-classes" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$CLASSES"
        fi
        for jar in "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$CLASSES"; fi
        done
        # aapt1 knows no <id> tag: the same id as an <item type="id">
        if [ -d "$dir/res" ]; then
            find "$dir/res" -name '*.xml' -path '*/values*' -exec \
                sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        fi
        touch "$dir/.unpacked"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        case " $OWN_R " in *" $package "*) ;; *) packages+=("$package") ;; esac
    fi
done
touch "$CLASSES/.aar-classes"

# The app's own packages that read R (GUIDE: "aapt"), then each linked AAR's package.
APP_PACKAGES=$(tr '\n' ':' < scripts/r-packages.txt)
EXTRA="${APP_PACKAGES}$(IFS=:; echo "${packages[*]}")"

mkdir -p src/main/assets
rm -rf "$GEN"/*
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_dirs[@]}" \
    -A src/main/assets \
    -I "$FRAMEWORK" \
    -J "$GEN" \
    -F "$TARGET/resources.ap_" \
    --extra-packages "$EXTRA"

mkdir -p "$CLASSES/com/android/tools"
cat > "$CLASSES/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$TARGET/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=and.ixriza.dayofsurvivalz
PROPS
