#!/usr/bin/env bash
# Developer aid: runs tests in a private build folder and a private network namespace, so that
# several people can run them at once (the internet stand-in binds 127.0.0.1:443 and :80).
# Usage: build/test.sh NAME [maven args, e.g. -Dtest=StartTest]   -> log in /tmp/test-NAME.log
set -uo pipefail
cd "$(dirname "$0")/.."
name=$1; shift
unshare -n bash -c 'ip link set lo up && exec mvn -o -q -B test -Dbuild.dir=/tmp/test-'"$name"'/target -Dsurefire.failIfNoSpecifiedTests=false "$@"' mvn "$@" > "/tmp/test-$name.log" 2>&1
rc=$?
for f in /tmp/test-$name/target/surefire-reports/TEST-*.xml; do
  [ -f "$f" ] && grep -o '<testsuite [^>]*' "$f" | sed -E 's/.*name="([^"]*)".*tests="([0-9]+)".*/\1 tests=\2/' | head -1
done
grep -E '<(failure|error) ' /tmp/test-$name/target/surefire-reports/TEST-*.xml 2>/dev/null | cut -c1-300 | head -20
echo "rc=$rc (log: /tmp/test-$name.log, reports: /tmp/test-$name/target/surefire-reports)"
