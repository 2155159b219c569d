#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aars), puts their classes on the class path, links the app's
# resources with theirs through Debian's aapt into R.java and target/resources.ap_, and writes the
# test_config.properties that tells Robolectric where the manifest, resources and assets are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/assets"
pkgs=() res=()
for scope in main test; do
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    for a in "$T/aars/$scope"/*.aar; do
        [ -e "$a" ] || continue
        d=$T/aar/$(basename "$a" .aar)
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qqo "$j" -d "$out"
        done
        [ $scope = main ] || continue
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        [ -d "$d/res" ] || continue
        # aapt 1 reads neither aapt2's <id name=""/>, nor formats on android: attrs in styleables,
        # nor @id/ references to ids declared nowhere else.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
            -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
        res+=(-S "$d/res")
    done
    rm -f "$out/META-INF/MANIFEST.MF"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.torvevia.hiwayservices
PROPS
