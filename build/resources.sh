#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources), standing in for the Android Gradle plugin:
# unpacks the AARs that maven-dependency-plugin copied to target/aar (their classes go to target/classes),
# links src/main/res with the AARs' res through Debian's aapt against framework-res.apk ($1), writes the
# app's R and every library's R, and tells Robolectric where the manifest and the linked resources are.
set -euo pipefail
framework_res=$1
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
unpacked=$target/aar-unpacked
gen=$target/generated-sources/r
rm -rf "$unpacked" "$gen" "$target/rtxt"
mkdir -p "$unpacked" "$gen" "$target/rtxt" "$target/classes" "$target/assets" "$target/test-classes/com/android/tools"

res_dirs=()
for aar in "$target"/aar/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 reads neither aapt2's <id name=".."/> nor a format on an android: attr inside a styleable,
        # and it wants forward id references declared with @+id/.
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
            -e 's#"@id/#"@+id/#g' {} +
        res_dirs+=(-S "$dir/res")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework_res" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    -J "$gen" -F "$target/resources.apk" --output-text-symbols "$target/rtxt"

# Each library's R holds its own names with the ids the app's link gave them.
declare -A lib_symbols
for dir in "$unpacked"/*; do
    [ -s "$dir/R.txt" ] || continue
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && [ "$pkg" != eu.brivivan.howto_tutorial_videos ] || continue
    lib_symbols[$pkg]="${lib_symbols[$pkg]:-} $dir/R.txt"
done
for pkg in "${!lib_symbols[@]}"; do
    out=$gen/${pkg//.//}
    mkdir -p "$out"
    # shellcheck disable=SC2086
    awk -v pkg="$pkg" '
        FNR == NR { key = $2 " " $3; line = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", line); final[key] = $1 "\t" line; next }
        { key = $2 " " $3; if ((key in final) && !(key in seen)) { seen[key] = 1; types[$2] = types[$2] "\n" key } }
        END {
            print "package " pkg ";\n\npublic final class R {"
            for (type in types) {
                print "    public static final class " type " {"
                n = split(types[type], keys, "\n")
                for (i = 2; i <= n; i++) {
                    split(final[keys[i]], v, "\t"); split(keys[i], name, " ")
                    print "        public static final " v[1] " " name[2] " = " v[2] ";"
                }
                print "    }"
            }
            print "}"
        }' "$target/rtxt/R.txt" ${lib_symbols[$pkg]} > "$out/R.java"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$target/assets
android_resource_apk=$target/resources.apk
android_custom_package=eu.brivivan.howto_tutorial_videos
EOF
