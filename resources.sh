# Unpacks the support libraries' AARs onto the class paths and runs aapt, which writes R for the
# app and each library package and the resource apk that Robolectric loads (see README.md).
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 = .aar file, $2 = where its classes go
  local dir=${1%.aar} jar
  [ -d "$dir" ] || unzip -q "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
  done
}

mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res_args=(-S src/main/res)
packages=()
for aar in $T/aar/*.aar; do
  unpack "$aar" $T/classes
  dir=${aar%.aar}
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
done
for aar in $T/aar-test/*.aar; do
  if [ -f "$aar" ]; then unpack "$aar" $T/test-classes; fi
done

# aapt again only if the manifest, a res/ file or the set of AARs changed since its last run
if [ ! -f $T/resources.ap_ ] || [ -z "$(ls -A $T/generated-sources/r)" ] ||
   [ -n "$(find src/main/AndroidManifest.xml src/main/res $T/aar -newer $T/resources.ap_ | head -1)" ]; then
  aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$FRAMEWORK_RES" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_
fi

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
