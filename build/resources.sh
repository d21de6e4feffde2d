#!/usr/bin/env bash
# Unpacks the AAR dependencies, runs Debian's aapt over the app's and the AARs' resources
# (R classes + resource apk) and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=target
rm -rf $t/aar-unpacked $t/aar-classes $t/aar-test-classes $t/generated-sources/r
mkdir -p $t/aar-unpacked $t/aar-classes $t/aar-test-classes $t/generated-sources/r $t/test-classes/com/android/tools $t/classes
res=() pkgs=(android.support.v4 com.youdao.ydpaylib com.youdao.ydaccountshare com.youdao.luna.sslerrormanagerlib)
unpack() { # aar, classes dir
  local d=$t/aar-unpacked/$(basename "$(dirname "$(dirname "$1")")")-$(basename "$1" .aar)
  unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
  done
  # androidx.core's res repeats the support library's attributes: its classes alone are used
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [[ "$1" != */androidx/core/* ]]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
while read -r aar; do unpack "$aar" $t/aar-classes; done < <(find $t/aars -name '*.aar' | sort)
while read -r aar; do unpack "$aar" $t/aar-test-classes; done < <(find $t/aars-test -name '*.aar' | sort)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
cp -r $t/aar-classes/. $t/classes/
cp -r $t/aar-test-classes/. $t/test-classes/
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.youdao.crackingenglish
PROPS
