#!/usr/bin/env bash
# Unpacks the AARs copied to target/aar (classes into target/classes) and makes R for the app and
# each library, and the resource apk that Robolectric reads, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/aar-acik target/generated-sources/r
mkdir -p target/classes target/generated-sources/r target/aar-acik
kaynaklar=()
paketler=()
for aar in target/aar/*.aar
do
    acik=target/aar-acik/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$acik"
    for jar in "$acik"/classes.jar "$acik"/libs/*.jar
    do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
    done
    if [ -d "$acik/res" ]; then kaynaklar+=(-S "$acik/res"); fi
    paketler+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$acik/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${kaynaklar[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    -F target/resources.ap_ --extra-packages "$(printf '%s\n' "${paketler[@]}" | sort -u | paste -sd:)"
