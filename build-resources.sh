#!/usr/bin/env bash
# Run by the pom before compiling: unpacks the AARs that Maven copied to target/aar, puts their
# classes in target/classes, and links the app's and the AARs' resources with Debian's aapt into
# R classes (target/generated-sources/r) and the resources apk Robolectric loads.
set -euo pipefail
t=target
res=()
packages=""
mkdir -p $t/classes $t/generated-sources/r $t/tmp $t/unpacked
for aar in $t/aar/*.aar; do
    d=$t/unpacked/$(basename "$aar" .aar)
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes -x 'META-INF/*'
    done
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        # aapt v1 reads neither <id name=".."/>, nor format= on android: attrs, nor forward @id/ references.
        find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' -e 's/<attr format="[^"]*" \(name="android:\)/<attr \1/g' {} +
        find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
        res+=(-S "$d/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
    -J $t/generated-sources/r -F $t/resources.ap_
