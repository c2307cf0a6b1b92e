#!/usr/bin/env bash
# Makes a module's AAR dependencies usable by plain Maven; the root pom runs it in `validate`,
# before the module resolves its dependencies.
#   tools/prepare-aars.sh <module pom> <local repo> <out dir> [offline=true|false]
# 1. dependency:tree 3.x only collects POMs, so it lists the whole graph even where androidx
#    POMs point at an AAR without <type>aar</type>;
# 2. each node whose POM says <packaging>aar</packaging>: fetch the .aar once (type aar-file,
#    see tools/aar-classpath), write its classes.jar (+ libs/*.jar) as <repo>/g/a/v/a-v.jar:
#    both <type>aar</type> (mapped to extension jar, on the class path) and untyped edges
#    resolve to that file;
# 3. unpack each AAR into <out dir>/<g>__<a>/ and list "dir package" in <out dir>/aars.txt
#    for tools/aapt-res.sh;
# 4. warn where Maven's nearest-wins picked a lower version than another POM asked for
#    (Gradle would take the higher): pin those in <dependencyManagement>.
set -euo pipefail; export LC_ALL=C
POM=$1; REPO=$2; OUT=$3; mkdir -p "$OUT"
MVN=(mvn -B -q -Dmaven.repo.local="$REPO"); [ "${4:-}" = offline=true ] && MVN+=(-o)
DEP=org.apache.maven.plugins:maven-dependency-plugin:3.8.1
"${MVN[@]}" -f "$POM" $DEP:tree -Dscope=test -Dverbose -DoutputFile="$OUT/tree.txt"
# kept nodes: "g:a:type[:classifier]:version:scope [(version managed ...)]"; omitted: "(g:a:... - omitted ...)"
sed -E 's/^[| +\\-]*//' "$OUT/tree.txt" | grep -E '^[A-Za-z0-9_.-]+:[^ ]+:(compile|runtime|test|provided)( |$)' \
  | awk '{n=split($1,c,":"); print c[1], c[2], c[n-1]}' | sort -u > "$OUT/nodes.txt"
{ grep -oE '\([^ ]+ - omitted for conflict with [^)]+\)' "$OUT/tree.txt" || true; } | tr -d '()' \
  | awk '{n=split($1,c,":"); print c[1]":"c[2], c[n-1], $NF}' | sort -u | while read -r ga want got; do
    if [ "$(printf '%s\n%s\n' "$want" "$got" | sort -V | tail -1)" = "$want" ]; then
      echo "prepare-aars: WARNING $ga resolved to $got, but $want is wanted too"; fi
  done
: > "$OUT/aar-gav.txt"; fetch=()
while read -r g a v; do
  d=$REPO/${g//.//}/$a/$v
  grep -q '<packaging>aar</packaging>' "$d/$a-$v.pom" 2>/dev/null || continue
  echo "$g $a $v" >> "$OUT/aar-gav.txt"
  [ -f "$d/$a-$v.aar" ] || fetch+=("<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar-file</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
done < "$OUT/nodes.txt"
if [ ${#fetch[@]} -gt 0 ]; then
  printf '<project><modelVersion>4.0.0</modelVersion><groupId>local.build</groupId><artifactId>aar-fetch</artifactId><version>1</version><packaging>pom</packaging><dependencies>%s</dependencies></project>\n' \
    "${fetch[*]}" > "$OUT/fetch-pom.xml"
  "${MVN[@]}" -f "$OUT/fetch-pom.xml" $DEP:resolve
fi
: > "$OUT/aars.txt"
while read -r g a v; do
  d=$REPO/${g//.//}/$a/$v; x=$OUT/${g}__$a
  if [ ! -f "$x/.v-$v" ]; then
    rm -rf "$x"; mkdir -p "$x"; unzip -qq -o "$d/$a-$v.aar" -d "$x"; touch "$x/.v-$v"
  fi
  if [ ! -f "$d/$a-$v.jar" ]; then
    t=$(mktemp -d); mkdir -p "$t/c"
    for j in "$x/classes.jar" "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$t/c"; done
    rm -f "$t/c/META-INF/MANIFEST.MF"
    jar cfM "$t/shim.jar" -C "$t/c" . && mv "$t/shim.jar" "$d/$a-$v.jar"; rm -rf "$t"
  fi
  echo "$x $(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)" >> "$OUT/aars.txt"
done < "$OUT/aar-gav.txt"
echo "prepare-aars: $(wc -l < "$OUT/aars.txt") AARs ready in $OUT"
