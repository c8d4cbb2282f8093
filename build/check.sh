#!/usr/bin/env bash
# Developer aid: compiles the whole tree (ignoring the pom's exclude list) in a private
# build folder, so that several people can check their files at once.
# Usage: build/check.sh NAME [mvn goal]   -> errors in /tmp/check-NAME/build.log
set -uo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
d=/tmp/check-$1; mkdir -p "$d"
for f in src stubs build; do ln -sfn "$root/$f" "$d/$f"; done
python3 - "$root/pom.xml" "$d/pom.xml" <<'PY'
import re,sys
s=open(sys.argv[1]).read()
s=re.sub(r'<excludes>.*?</excludes>','<excludes></excludes>',s,flags=re.S)
open(sys.argv[2],'w').write(s)
PY
cd "$d" && mvn -o -q -B ${2:-compile} -Dkotlin.compiler.incremental=false > build.log 2>&1
rc=$?
grep -E '^\[ERROR\] (file:|/)' build.log | sed -E 's#file://##; s#'"$d"'/target/src/#src/main/java/#; s#'"$d"'/##' | sort -u > errors.txt
echo "rc=$rc errors=$(wc -l < errors.txt) (list: $d/errors.txt)"
# javac over all Java files at once (Kotlin classes show up as missing until Kotlin compiles)
[ -s "$d/cp.txt" ] || mvn -o -q -B dependency:build-classpath -Dmdep.outputFile="$d/cp.txt" > /dev/null
mkdir -p "$d/jc"
javac -nowarn -encoding UTF-8 -Xmaxerrs 10000 -d "$d/jc" -cp "$(cat "$d/cp.txt"):$d/target/classes" \
  $(find "$root/src/main/java" "$root/stubs" "$d/target/generated-sources/r" -name '*.java') 2> "$d/javac.log"
grep -E '\.java:[0-9]+: error' "$d/javac.log" | sed "s#$root/##" > "$d/java-errors.txt"
echo "javac errors=$(wc -l < "$d/java-errors.txt") (list: $d/java-errors.txt, full: $d/javac.log)"
