#!/usr/bin/env bash
# Build step (generate-sources): unpacks each AAR that Maven copied to target/aar, puts its classes
# on the class path (target/classes) and makes R and the resource package with Debian's aapt from
# src/main/res and every AAR's res/.
set -euo pipefail
target=$1
frameworkRes=$2
base=$(dirname "$target")
rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/generated-sources/r" "$target/classes"
packages=()
resDirs=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$target/classes"
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        # Debian's aapt rejects <id name="x"/> in values files.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        resDirs+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resDirs[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I "$frameworkRes" -J "$target/generated-sources/r" -F "$target/resources.ap_"
