#!/bin/bash
# Build step run by Maven in generate-sources (see pom.xml):
#  1. unpacks each AAR that Maven copied to target/aars; the classes of its classes.jar (and libs/*.jar)
#     go to target/classes (test-only AARs to target/test-classes), since Maven puts no AAR on a class path;
#  2. runs Debian's aapt over src/main/res and every AAR's res/, making R for the app package and for each
#     other R package the sources use, and the resources APK that Robolectric loads;
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where those are;
#  4. builds the stand-in of the native "crypt" library (stubs/native) for this machine.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP_PACKAGE=${APP_PACKAGE:-webdisk.globalgroupware.com.vn.hp}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# R packages of the project's own libraries (their resources live in src/main/res)
OWN_PACKAGES="com.pelnoria com.bririto com.garteno.android.painting com.garteno.android.mediachoice
 com.garteno.fileexplorer com.garteno.digital_authentication com.garteno.widget com.garteno.font_awesome"

mkdir -p $T/aar-unpacked $T/classes $T/test-classes $T/generated-sources/r $T/native
packages="$OWN_PACKAGES"
res_args=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    out=$T/classes
    case $name in androidx.test.*) out=$T/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
    done
    touch "$dir"
  fi
  case $name in androidx.test.*) continue ;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages $pkg"
done

assets_args=()
[ -d src/main/assets ] && assets_args=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets_args[@]}" \
  -I "$FRAMEWORK_RES" -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(echo $packages | tr ' ' ':')"

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$APP_PACKAGE
EOF

JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
if [ ! -f $T/native/libcrypt.so ] || [ stubs/native/crypt.c -nt $T/native/libcrypt.so ]; then
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" stubs/native/crypt.c -o $T/native/libcrypt.so
fi
