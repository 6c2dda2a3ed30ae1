#!/bin/sh
# Compare the hand-written R.java with the resource ids aapt put in resources.arsc:
# every resource in the APK must carry the name and id that R.java gives it.
# Usage: ./check-ids.sh [R.java] [resource apk]   (after `mvn generate-resources`)
set -eu
RJAVA=${1:-src/main/java/com/caldelor/android/activity/R.java}
APK=${2:-target/app-resources.apk}
r=$(mktemp); a=$(mktemp); trap 'rm -f "$r" "$a"' EXIT
awk '/static final class [A-Za-z_]+/ { for (i = 1; i <= NF; i++) if ($i == "class") t = $(i + 1) }
     /static final int [A-Za-z_0-9]+ *= *0x/ { n = $0; sub(/.*static final int /, "", n); sub(/ *=.*/, "", n)
        v = $0; sub(/.*= */, "", v); sub(/;.*/, "", v); print tolower(v), t "/" n }' "$RJAVA" | sort > "$r"
aapt dump resources "$APK" | sed -n 's/^ *spec resource \(0x[0-9a-f]*\) [^:]*:\([^:]*\): .*/\1 \2/p' | sort > "$a"
wrong=$(comm -13 "$r" "$a")
if [ -n "$wrong" ]; then
  echo "resources in $APK that R.java does not name with that id:"; echo "$wrong"; exit 1
fi
echo "OK: all $(wc -l < "$a") resources of $APK match $RJAVA"
