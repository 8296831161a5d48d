#!/usr/bin/env bash
# Compile app + AAR resources with Debian's aapt (v1) into one resource APK for Robolectric,
# and generate R.java for every AAR package (ids consistent with that APK).
#
# usage: tools/aapt-res.sh <basedir> <build dir> <framework-res.apk>
# inputs : <basedir>/src/main/AndroidManifest.xml, <basedir>/src/main/res (values/public.xml pins
#          the ids of the hand-kept R.java files under src/main/java), <build>/aars/{main,test}/*/
#          (unpacked by tools/aar-unpack.sh)
# outputs: <build>/robolectric/resources.ap_        (android_resource_apk for Robolectric)
#          <build>/generated-sources/aapt/**/R.java  (library R classes, non-final ids)
# Every R.java kept in src/main/java is checked against the ids aapt assigned (build fails when a
# written resource has another id), and aapt's copy of it is deleted.
set -euo pipefail
BASE=$1; BUILD=$2; ANDROID_JAR=$3
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
GEN=$BUILD/generated-sources/aapt
OUT=$BUILD/robolectric
STAMP=$OUT/.inputs
mkdir -p "$OUT"

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

args=()
[ -d "$APP_RES" ] && args+=(-S "$APP_RES")
pkgs=()
for dir in "$BUILD"/aars/main/* "$BUILD"/aars/test/*; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then
    pkgs+=("$pkg")
  fi
done
# packages whose R.java is kept by hand in src/main/java (fixed ids)
fixed_r=()
while IFS= read -r f; do
  p=$(sed -n 's/^package \([a-zA-Z0-9_.]*\);.*/\1/p' "$f" | head -1)
  [ -n "$p" ] && fixed_r+=("$p")
done < <(find "$BASE/src/main/java" -name R.java 2>/dev/null | sort)
for p in "${fixed_r[@]}"; do [ "$p" != "$APP_PKG" ] && pkgs+=("$p"); done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# skip when nothing changed
sig=$( (echo "$ANDROID_JAR $extra ${args[*]}"; find "$APP_RES" "$MANIFEST" "$BASE/src/main/java" -name '*' -type f \( -path '*/res/*' -o -name 'R.java' -o -name AndroidManifest.xml \) -printf '%p %T@\n' 2>/dev/null | sort) | md5sum)
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$sig" ] && [ -f "$OUT/resources.ap_" ] && [ -d "$GEN" ]; then
  echo "aapt-res: up to date"; exit 0
fi

rm -rf "$GEN"; mkdir -p "$GEN"
echo "aapt-res: $((${#args[@]} / 2)) res dirs, extra R packages: $(echo "$extra" | tr ':' ' ' | wc -w)"
aapt package -f -m --auto-add-overlay --no-version-vectors --non-constant-id \
  -M "$MANIFEST" "${args[@]}" \
  -I "$ANDROID_JAR" \
  -J "$GEN" \
  ${extra:+--extra-packages "$extra"} \
  -F "$OUT/resources.ap_"

for p in "${fixed_r[@]}"; do
  R_SRC=$BASE/src/main/java/${p//.//}/R.java
  R_GEN=$GEN/${p//.//}/R.java
  [ -f "$R_GEN" ] || { echo "aapt-res: ERROR: aapt wrote no R for $p"; exit 1; }
  python3 - "$R_SRC" "$R_GEN" <<'PY'
import re, sys
def ids(path):
    out, cls = {}, None
    for line in open(path):
        m = re.search(r'class (\w+)', line)
        if m: cls = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
        if m and cls and cls != "styleable": out[f"{cls}.{m.group(1)}"] = int(m.group(2), 0)
    return out
src, gen = ids(sys.argv[1]), ids(sys.argv[2])
# a kept id whose resource is written must keep its value; ids of resources no job uses are not written
bad = [f"  R.{k}: src {src[k]:#x} aapt {gen[k]:#x}" for k in sorted(src) if k in gen and gen[k] != src[k]]
name = sys.argv[1].split('/java/')[-1]
if bad:
    print(f"aapt-res: ERROR: ids in {name} differ from the resource apk (pin each in res/values/public.xml"
          " as <public type=... name=... id=.../> with R.java's value):")
    print("\n".join(bad[:40]) + (f"\n  ... {len(bad) - 40} more" if len(bad) > 40 else ""))
    sys.exit(1)
print(f"aapt-res: {len([k for k in src if k in gen])} ids of {name} match the resource apk,"
      f" {len([k for k in src if k not in gen])} more name resources that no job uses (not written)")
PY
  rm -f "$R_GEN"
done
echo "$sig" > "$STAMP"
