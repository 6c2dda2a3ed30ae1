#!/bin/sh
# Print a res/values/public.xml that pins each resource that res/ defines to its id in the
# hand-written R.java. Every R.id name is pinned and declared as an <item type="id">: aapt v1
# assigns public ids before it compiles layouts, so an id known only from "@+id/..." is "not defined".
# Usage: ./gen-public-xml.sh > src/main/res/values/public.xml   (from the project's root)
set -eu
RJAVA=${1:-src/main/java/com/caldelor/android/activity/R.java}
RES=${2:-src/main/res}
defined=$(mktemp); trap 'rm -f "$defined"' EXIT
for d in "$RES"/*/; do
  t=$(basename "$d"); t=${t%%-*}
  [ "$t" = values ] || for f in "$d"*; do [ -f "$f" ] && { b=$(basename "$f"); echo "$t/${b%%.*}"; }; done
done > "$defined"
cat "$RES"/values*/*.xml | grep -v '<public ' | sed -n 's/.*<\(string\|color\|dimen\|style\|string-array\|integer-array\|array\|drawable\|bool\|integer\)[ \t][^>]*name="\([^"]*\)".*/\1 \2/p' |
  awk '{ t = $1; if (t ~ /array/) t = "array"; print t "/" $2 }' >> "$defined"
awk -v defined="$defined" 'BEGIN { while ((getline l < defined) > 0) have[l] = 1
        print "<?xml version=\"1.0\" encoding=\"utf-8\"?>"; print "<!-- Written by gen-public-xml.sh from R.java and res/: run it again after adding a resource. -->"; print "<resources>" }
     /static final class [A-Za-z_]+/ { for (i = 1; i <= NF; i++) if ($i == "class") t = $(i + 1) }
     /static final int [A-Za-z_0-9]+ *= *0x/ { n = $0; sub(/.*static final int /, "", n); sub(/ *=.*/, "", n)
        v = $0; sub(/.*= */, "", v); sub(/;.*/, "", v)
        if (t != "id" && !((t "/" n) in have)) next
        printf "    <public type=\"%s\" name=\"%s\" id=\"%s\" />\n", t, n, tolower(v)
        if (t == "id") printf "    <item type=\"id\" name=\"%s\" />\n", n }
     END { print "</resources>" }' "$RJAVA"
