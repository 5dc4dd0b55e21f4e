#!/usr/bin/env bash
# Build step, run by Maven in generate-sources: puts each AAR's classes into target/classes, links
# the app's and the AARs' resources with Debian's aapt (R for the app and every library package),
# and writes the resource configuration Robolectric reads from the class path.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/aar" "$t/generated-sources/r" "$t/assets"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes/com/android/tools" "$t/assets"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$t"/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes" -x 'META-INF/*.MF' 2>/dev/null
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # androidx.cardview's R is kept in src/main/java with ids that res/values/public.xml pins.
        [ "$package" != androidx.cardview ] && packages+=("$package")
    fi
done

# aapt 1 does not take some aapt2-era syntax in library resources: rewrite those copies.
python3 - "$t/aar" <<'PY'
import pathlib, re, sys
for f in pathlib.Path(sys.argv[1]).glob("*/res/*/*.xml"):
    text = original = f.read_text(encoding="utf-8")
    if f.parent.name.startswith("values"):
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
        text = re.sub(r'<attr (name="android:[^"]+") format="[^"]*"', r'<attr \1', text)
    if f.parent.name.startswith("layout"):
        text = text.replace('"@id/', '"@+id/')
    if text != original:
        f.write_text(text, encoding="utf-8")
PY

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f --auto-add-overlay --no-crunch -m \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
    -J "$t/generated-sources/r" --extra-packages "$extra" \
    --output-text-symbols "$t" -F "$t/resources.ap_"

cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$t/assets
android_custom_package=com.lorrivio.onlinequiz
PROPS
