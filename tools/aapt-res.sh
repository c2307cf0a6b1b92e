#!/usr/bin/env bash
# Compiles the app's and its AARs' resources with Debian's aapt (packages aapt, android-framework-res)
#   tools/aapt-res.sh <module dir> <build dir> <android-all jar> <dir written by tools/prepare-aars.sh>
# Writes: <build dir>/aapt/resources.apk (what Robolectric loads), R.java of every library package
# into <build dir>/generated-sources/aapt (the app's own R.java stays the committed one; aapt's is
# kept as <build dir>/aapt/R.java.generated), and Robolectric's com/android/tools/test_config.properties.
set -euo pipefail; export LC_ALL=C
MOD=$(cd "$1" && pwd); T=$2; ALL=$3; AARS=$4
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/aapt; OUT=$T/aapt
rm -rf "$GEN" "$OUT"; mkdir -p "$GEN" "$OUT" "$T/generated-test-resources/aapt/com/android/tools"
APP_PKG=$(grep -o 'package="[^"]*"' "$MOD/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
# aapt1 predates some aapt2-only syntax that AARs now use: rewrite it in the unpacked copies
find "$AARS" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
# framework-res.apk is API 29: a stub "android" package gives newer public attrs (e.g. lStar,
# used by androidx.core) their real ids, read from android-all's android.R$attr.
SUP=$OUT/fw-sup; mkdir -p "$SUP/res/values"
echo '<manifest package="android"/>' > "$SUP/AndroidManifest.xml"
aapt dump resources "$FW" | sed -nE 's#.*spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+):.*#\1#p' | sort -u > "$SUP/old.txt"
javap -constants -cp "$ALL" 'android.R$attr' | sed -nE 's/.* int ([A-Za-z0-9_]+) = ([0-9]+);/\1 \2/p' | sort > "$SUP/new.txt"
{ echo '<resources>'; join -v1 "$SUP/new.txt" "$SUP/old.txt" | while read -r n id; do
    printf '<attr name="%s"/><public type="attr" name="%s" id="0x%08x"/>\n' "$n" "$n" "$id"; done; echo '</resources>'; } > "$SUP/res/values/attrs.xml"
aapt package -f -x -M "$SUP/AndroidManifest.xml" -S "$SUP/res" -F "$SUP/fw-sup.apk"
res=(-S "$MOD/src/main/res"); pkgs=()
while read -r dir pkg; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && pkgs+=("$pkg")
done < "$AARS/aars.txt"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | { grep -vx "$APP_PKG" || true; } | paste -sd: -)
# "merged" manifest: the app's, plus the <activity> elements the AARs declare (e.g. ui-test-manifest's
# ComponentActivity, which createComposeRule() launches); providers/services/receivers are left out.
python3 - "$MOD/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml" "$AARS/aars.txt" <<'PY'
import sys, xml.etree.ElementTree as ET
A = '{http://schemas.android.com/apk/res/android}'
ET.register_namespace('android', A[1:-1]); ET.register_namespace('tools', 'http://schemas.android.com/tools')
app = ET.parse(sys.argv[1]); appl = app.getroot().find('application')
have = {e.get(A + 'name') for e in appl}
for line in open(sys.argv[3]):
    d, pkg = line.split()
    for act in ET.parse(d + '/AndroidManifest.xml').getroot().findall('application/activity'):
        name = act.get(A + 'name'); name = pkg + name if name.startswith('.') else name
        if name not in have and '${' not in ET.tostring(act, encoding='unicode'):
            act.set(A + 'name', name); appl.append(act); have.add(name)
app.write(sys.argv[2], encoding='utf-8', xml_declaration=True)
PY
assets=(); [ -d "$MOD/src/main/assets" ] && assets=(-A "$MOD/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$OUT/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$FW" -I "$SUP/fw-sup.apk" \
  -J "$GEN" --extra-packages "$extra" -F "$OUT/resources.apk" --output-text-symbols "$OUT" 2>&1 | { grep -vE 'is beyond type entryCount|entry count inconsistent' || true; }
mv "$GEN/${APP_PKG//.//}/R.java" "$OUT/R.java.generated"
# the committed app R.java must agree with what aapt assigned (ids pinned by res/values/public.xml)
ids() { python3 -c 'import re, sys
c = None
for line in open(sys.argv[1]):
    m = re.search(r"class (\w+)", line); c = m.group(1) if m else c
    m = re.search(r"int (\w+) *= *(0x[0-9a-fA-F]+|[0-9]+);", line)
    if m: print("%s.%s=%d" % (c, m.group(1), int(m.group(2), 0)))' "$1" | sort -t= -k1,1; }
COMMITTED=$MOD/src/main/java/${APP_PKG//.//}/R.java
if [ -f "$COMMITTED" ]; then
  # a field of the committed R.java that no code reads may have no resource; the others must agree
  bad=$(join -t= <(ids "$COMMITTED") <(ids "$OUT/R.java.generated") | awk -F= '$2 != $3')
  [ -z "$bad" ] || { echo "aapt-res: committed R.java disagrees with aapt (add <public> entries?):"; echo "$bad"; exit 1; }
fi
cat > "$T/generated-test-resources/aapt/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.apk
android_custom_package=$APP_PKG
EOF
echo "aapt-res: $(find "$GEN" -name R.java | wc -l) R classes, $(stat -c %s "$OUT/resources.apk") bytes apk"
