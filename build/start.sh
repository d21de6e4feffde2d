#!/usr/bin/env bash
# Starts the program: stubs/server and the real CrackingApplication and MainActivity under
# Robolectric (class ProgramStart); a learner logs in by SMS code (phone in PHONE, placement level
# in LEVEL: 1 or 2) and the home screen is printed. The whole log is in target/start.log.
set -uo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
mvn -B -q test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | tee target/start.log | grep --line-buffered '^\[home\]'
rc=${PIPESTATUS[0]}
if [ "$rc" -ne 0 ]; then
    grep -E 'ERROR|FAIL|Exception' target/start.log | head -40
fi
exit "$rc"
