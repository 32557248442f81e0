#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to
# target/aars, puts their classes into target/classes and makes R and target/app.ap_ with aapt.
set -euo pipefail
T=target
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r
args=()
packages=()
for f in $T/aars/*.aar; do
    d=$T/aar/$(basename "$f" .aar)
    rm -rf "$d"
    mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    [ -d "$d/res" ] && args+=(-S "$d/res")
    [ -d "$d/assets" ] && args+=(-A "$d/assets")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I $FRAMEWORK_RES -J $T/generated-sources/r -F $T/app.ap_
