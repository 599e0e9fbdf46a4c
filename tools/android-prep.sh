#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied the AARs to target/aar/{main,test}/.
#  1. AAR classes.jar (+ libs/*.jar) -> target/classes (main AARs) or target/test-classes (test AARs)
#  2. the manifest for tests: the app's + the test AARs' <application> children
#  3. aapt (Debian, API 29): R.java for the app and for every library package (Compose etc. read their own
#     R classes at run time), and target/resources.ap_ (manifest + compiled resources + assets)
#  4. target/test-classes/com/android/tools/test_config.properties, which points Robolectric at resources.ap_
#     (in Robolectric's default binary resources mode android_resource_apk is the key that matters)
set -euo pipefail
BASE=$1 TARGET=$2
AAR=$TARGET/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

rm -rf "$TARGET/kotlin-src"

for scope in main test; do
  dest=$TARGET/classes; [ $scope = test ] && dest=$TARGET/test-classes
  mkdir -p "$dest"
  for aar in "$AAR/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    lib=${aar%.aar}; rm -rf "$lib"; mkdir -p "$lib"
    unzip -qo "$aar" -d "$lib"
    # aapt 1 does not know the <id name="x"/> shorthand
    [ -d "$lib/res" ] && find "$lib/res" -name '*.xml' -path '*/values*' \
      -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
    for jar in "$lib"/classes.jar "$lib"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
  done
done

# Manifest (compiled by aapt into resources.ap_, whose copy Robolectric parses): the app's, plus the <application> children of the test AARs' manifests
# (ui-test-manifest declares androidx.activity.ComponentActivity, which createComposeRule() launches).
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
mkdir -p "$TARGET/test-manifest" "$TARGET/test-classes/com/android/tools"
for m in "$AAR"/test/*/AndroidManifest.xml; do
  grep -q '</application>' "$m" && sed -n '/<application/,/<\/application>/{/<application/d;/<\/application>/d;p;}' "$m"
done > "$TARGET/test-manifest/extra.xml"
awk 'FNR==NR { extra = extra $0 "\n"; next } /<\/application>/ { printf "%s", extra } { print }' \
  "$TARGET/test-manifest/extra.xml" "$BASE/src/main/AndroidManifest.xml" \
  | sed "s/\${applicationId}/$pkg/g" > "$TARGET/test-manifest/AndroidManifest.xml"

# Debian's framework-res.apk is API 29. Framework attrs that AndroidX uses from later APIs are declared in a second,
# tiny "android" package with their real ids (android.R.attr.*), so that aapt can link them.
mkdir -p "$TARGET/framework-extra/res/values"
echo '<manifest package="android"/>' > "$TARGET/framework-extra/AndroidManifest.xml"
cat > "$TARGET/framework-extra/res/values/attrs.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/> <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$TARGET/framework-extra/AndroidManifest.xml" -S "$TARGET/framework-extra/res" \
  -F "$TARGET/framework-extra.apk"

res=() pkgs=() assets=()
[ -d "$BASE/src/main/res" ] && res+=(-S "$BASE/src/main/res")
[ -d "$BASE/src/main/assets" ] && assets+=(-A "$BASE/src/main/assets")
for lib in "$AAR"/main/*/ "$AAR"/test/*/; do
  [ -d "$lib/res" ] && res+=(-S "$lib/res")
  [ -s "$lib/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
done
rm -rf "$TARGET/generated-sources/r"; mkdir -p "$TARGET/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$TARGET/test-manifest/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$FRAMEWORK" -I "$TARGET/framework-extra.apk" \
  -J "$TARGET/generated-sources/r" -F "$TARGET/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  2> >(grep -v -e 'entry count inconsistent' -e 'is beyond type entryCount' >&2)

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$TARGET/test-manifest/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$pkg
PROPS
