#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class path, runs Debian's aapt over
# src/main/res and the AARs' resources (an R class for each of the app's packages and each AAR's),
# writes Robolectric's test_config.properties, and compiles the merge engine's stand-in
# (stubs/jni) for this machine's JVM.   usage: android-prepare.sh BASEDIR BUILDDIR JAVA_HOME
set -euo pipefail
base=$1; out=$2; java_home=$3
framework=/usr/share/android-framework-res/framework-res.apk
app_packages="com.zaltatro.android.ringtone:com.zaltatro.android.ringtone.ringcommon:com.lanbetec.ktv:com.zaltatro.android.movecall"
aars="$out/aars"; gen="$out/generated-sources/r"
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$aars" "$gen"

unpack() { # $1 = list file, $2 = classes dir, $3 = skip list; echoes the folders unpacked
  local n=0
  tr ':' '\n' < "$1" | while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    n=$((n+1))
    if [ -n "$3" ] && grep -qxF "$aar" "$3"; then continue; fi
    local d="$aars/$n-$(basename "$aar" .aar)"
    if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"; touch "$d/.done"
    fi
    [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$2" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$2" -x 'META-INF/*'; done
    echo "$d"
  done
}
touch "$out/aar-main.txt" "$out/aar-all.txt"
tr ':' '\n' < "$out/aar-main.txt" > "$out/aar-main.lst"
main_dirs=$(unpack "$out/aar-main.txt" "$out/classes" "")
# test-scope AARs (androidx.test:monitor that Robolectric brings)
tr ':' '\n' < "$out/aar-all.txt" | grep -vxF -f "$out/aar-main.lst" | tr '\n' ':' > "$out/aar-test.txt" || true
unpack "$out/aar-test.txt" "$out/test-classes" "" > /dev/null

res_args=(); packages=$app_packages
for d in $main_dirs; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && packages="$packages:$p"
  fi
done
mkdir -p "$base/src/main/res" "$base/src/main/assets"
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  --extra-packages "$packages" -J "$gen" -F "$out/app.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/app.ap_
android_custom_package=com.zaltatro.android.movecall
PROPS

mkdir -p "$out/native"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  "$base/stubs/jni/kgmerge.c" -o "$out/native/libkgmerge.so"
