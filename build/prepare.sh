#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, res beside them)
# makes the assets and has aapt make R for the app and every R package the code imports.
set -euo pipefail
target=$1; frameworkres=$2
mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=(); pkgs=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}:com.youdao.community:com.youdao.ydpublish:com.youdao.ydvoicescore:com.youdao.library:io.vov.vitamio")
# assets: src/main/assets plus the community page bundle zipped from its plain files in src/main/bundle
rm -rf "$target/assets" && mkdir -p "$target/assets/resources"
[ -d src/main/assets ] && cp -r src/main/assets/. "$target/assets/"
jar cfM "$target/assets/resources/wenda.zip" -C src/main/bundle json.txt -C src/main/bundle wenda
assets=(-A "$target/assets")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" --extra-packages "$extra" -I "$frameworkres" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
