#!/bin/sh
# Unpacks the AARs that Maven copied into target/aars (classes into target/classes, res/ for aapt)
# (the build folder is the second argument) and makes the resource package and the R classes of every package with one aapt call.
set -e
framework="$1"
out="${2:-target}"
mkdir -p $out/classes $out/generated-sources/r $out/aar-unpacked
res_args=""
packages="com.brilator.orders:com.brilator.cds"
for aar in $out/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$out/aar-unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $out/classes -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args="$res_args -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res_args \
  $assets -I "$framework" -J $out/generated-sources/r -F $out/resources.ap_ \
  --extra-packages "$packages"
