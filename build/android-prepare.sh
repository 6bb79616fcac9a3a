#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources), from the project root:
#  1. stages src/main/java less the files listed in build/excluded-sources.txt into target/src-main
#     (the one exclusion list: Kotlin and javac both compile the staged tree);
#  2. unpacks each AAR's classes onto the class path (test-only AARs into target/test-aar-classes);
#  3. compiles and links all resources with aapt2 against Debian's framework-res.apk into
#     target/resources.ap_, with R.java for the app, its feature packages and each library package;
#  4. writes Robolectric's com/android/tools/test_config.properties under target/test-config.
set -euo pipefail
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
ROOT=$(pwd)
T=$ROOT/target
APP_PACKAGE=com.pelnevio.bibleoffline_ko
EXTRA_PACKAGES=com.pelnevio.bibleoffline_ko.hinario:com.pelnevio.bibleoffline_ko.igrejas

# 1. staged sources
rm -rf "$T/src-main"; mkdir -p "$T/src-main"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > "$T/all-sources.txt"
grep -v -e '^#' -e '^[[:space:]]*$' build/excluded-sources.txt | sed 's/[[:space:]]*$//' | sort -u > "$T/excluded.txt" || true
comm -23 "$T/all-sources.txt" "$T/excluded.txt" > "$T/included.txt"
(cd src/main/java && tar cf - -T "$T/included.txt") | (cd "$T/src-main" && tar xf -)

# 2. AAR classes
unpack() { # $1 = folder of .aar files, $2 = class output folder, $3 = folder for unpacked AARs
  mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$3/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -e "$jar" ] || continue
        unzip -q -o "$jar" -d "$2"; rm -f "$2/META-INF/MANIFEST.MF"
      done
    fi
  done
}
unpack "$T/aars" "$T/classes" "$T/aar-unpacked"
unpack "$T/test-aars" "$T/test-aar-classes" "$T/test-aar-unpacked"

# 3. resources
RES_OUT=$T/aapt; rm -rf "$RES_OUT"; mkdir -p "$RES_OUT"
LINK_ARGS=()
for dir in "$T"/aar-unpacked/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    zip="$RES_OUT/$(basename "$dir").zip"
    aapt2 compile --dir "$dir/res" -o "$zip"
    LINK_ARGS+=(-R "$zip")
  fi
done
if [ -d src/main/res ]; then
  aapt2 compile --dir src/main/res -o "$RES_OUT/app.zip"
  LINK_ARGS+=(-R "$RES_OUT/app.zip")
fi
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt2 link --auto-add-overlay --no-version-vectors -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  "${LINK_ARGS[@]}" "${ASSETS[@]}" --java "$T/generated-sources/r" --custom-package "$APP_PACKAGE" \
  --extra-packages "$EXTRA_PACKAGES" --output-text-symbols "$RES_OUT/R.txt" -o "$T/resources.ap_"

# Library R classes: each AAR's own symbols, with the values of the app's link.
for dir in "$T"/aar-unpacked/*/; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] || continue
  out="$T/generated-sources/r/$(echo "$pkg" | tr . /)/R.java"
  [ -e "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[key] = v; typ[key] = $1; next }
    { key = $2 " " $3; if (!(key in val) || seen[key]++) next; cls[$2] = cls[$2] "    public static " typ[key] " " $3 " = " val[key] ";\n" }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (c in cls) { print "  public static final class " c " {\n" cls[c] "  }" }
      print "}"
    }' "$RES_OUT/R.txt" "$dir/R.txt" > "$out"
done

# 4. Robolectric's test config
mkdir -p "$T/test-config/com/android/tools"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
