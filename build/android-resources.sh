#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs' classes onto the class path and makes R and the
# resource package with Debian's aapt. $1 = the local Maven repository, $2 = the build directory.
set -euo pipefail
repo=$1; out=$2; top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/aars" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res_args=(); packages=()
unpack() { # $1 = aar file, $2 = where its classes go
  local dir="$out/aars/$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$1")
  fi
  [ -f "$dir/classes.jar" ] && (cd "$2" && jar xf "$dir/classes.jar")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for aar in $(find "$repo/com/android/support" -name '*-25.3.1.aar' | sort) \
           "$repo/com/orhanobut/logger/2.2.0/logger-2.2.0.aar" \
           "$repo/de/hdodenhof/circleimageview/2.1.0/circleimageview-2.1.0.aar"; do
  unpack "$aar" "$out/classes"
done
monitor=$(find "$repo/androidx/test/monitor" -name '*.aar' 2>/dev/null | sort -V | tail -1)
[ -n "$monitor" ] && (mkdir -p "$out/aars/monitor" && cd "$out/aars/monitor" && jar xf "$monitor" classes.jar && cd "$out/test-classes" && jar xf "$out/aars/monitor/classes.jar")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$extra"
rm -f "$out/generated-sources/r/com/quasalin/project/Manifest.java"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.quasalin.project
PROPS
