#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that Maven copied into target/aars, puts their classes on the class path
# (target/classes; androidx.test's into target/test-classes), and runs Debian's aapt (v1) to make
# com.talvibex.R, the libraries' R classes and the resource package that Robolectric loads.
set -euo pipefail
target=$1
root=$2
framework=/usr/share/android-framework-res/framework-res.apk
out=$target/aar
gen=$target/generated-sources/r
mkdir -p "$out" "$target/classes" "$target/test-classes/com/android/tools" "$gen"
res_args=(-S "$root/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
  dir=$out/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  dest=$target/classes
  case $(basename "$aar") in androidx.test*) dest=$target/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
  done
  if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    # aapt v1 rejects <id name=.../>, format on android: attributes and forward @id/ references.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
    ids=$(grep -rhoE '"@id/[A-Za-z0-9_]+"' "$dir/res" 2>/dev/null | sort -u | sed -E 's#"@id/([^"]+)"#<item type="id" name="\1"/>#' || true)
    if [ -n "$ids" ]; then
      mkdir -p "$dir/res/values"
      printf '<resources>\n%s\n</resources>\n' "$ids" > "$dir/res/values/aapt_forward_ids.xml"
    fi
    res_args+=(-S "$dir/res")
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.talvibex
PROPS
