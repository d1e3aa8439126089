#!/usr/bin/env bash
# Does what the Android Gradle plugin would: unpacks the AARs that maven-dependency-plugin copied
# to target/aar/<scope>/ (classes into target/classes or target/test-classes) and links the app's
# manifest with the libraries' resources through aapt, so that Robolectric finds R classes,
# the manifest and the resources (target/test-classes/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-x" "$t/r" && mkdir -p "$t/aar-x" "$t/r" "$t/classes" "$t/test-classes"
res=() packages=()
for scope in compile provided test; do
  [ -d "$t/aar/$scope" ] || continue
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    x=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$x" 2>/dev/null || true
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ ! -f "$jar" ] || unzip -qo "$jar" -d "$out"
    done
    if [ -d "$x/res" ]; then
      # aapt v1 rejects <id name="x"/> and core's <attr name="android:lStar"/>.
      find "$x/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]+)" */>#<item name="\1" type="id"/>#g' \
        -e 's#<attr name="android:lStar" */>#<attr name="android_lStar" format="float"/>#g' {} +
      res+=(-S "$x/res")
      packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
[ -d src/main/res ] && res=(-S src/main/res "${res[@]}")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
  -J "$t/r" --extra-packages "$extra" -F "$t/resources.ap_"
javac -nowarn -d "$t/test-classes" $(find "$t/r" -name R.java)
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.symedex.agent
PROPS
