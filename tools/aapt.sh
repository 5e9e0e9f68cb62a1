#!/usr/bin/env bash
# Unpacks the support library's AARs (classes into target/classes, res/ for aapt) and makes R and
# target/resources.ap_ with aapt. Run by Maven at generate-sources; $1 is where the AARs were copied.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$base/target
res=()
packages=com.facebook
mkdir -p "$out/classes" "$out/generated-sources/r"
for aar in "$1"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$out/classes" && jar xf "$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
rm -rf "$out/classes/META-INF"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$packages"
