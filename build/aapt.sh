#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes.jar into target/classes (test-scope ones into
# target/test-classes), their res as aapt overlays. Then generates R with Debian's aapt and packs the resources
# (.ap_) that Robolectric reads through test_config.properties.
set -euo pipefail
base=$1; target=$2
aars=$target/aars; ex=$target/aar-ex; gen=$target/generated-sources/r
mkdir -p "$ex" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=(); pkgs=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar); dir=$ex/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        # aapt v1 rejects <id name=..>, format= on android: attrs and android:lStar in AAR values
        if [ -d "$dir/res/values" ]; then
            perl -0pi -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
                s#<attr ([^>]*?)format="[^"]*"\s*([^>]*name="android:)#<attr $1$2#g;
                s#(<attr name="android:[^"]*")\s*format="[^"]*"#$1#g;
                s#^.*android:lStar.*\n##mg' "$dir"/res/values/*.xml
        fi
    fi
    out=$target/classes
    case "$name" in androidx.test*) out=$target/test-classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.zalvolio.iptvgo
EOT
