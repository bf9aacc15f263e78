#!/usr/bin/env bash
# kotlin-maven-plugin cannot exclude files: this links the Kotlin files that are in the build (all but those
# listed in build/kotlin-excludes.txt) into target/kotlin-src, beside every Java source for name resolution.
set -euo pipefail
cd "$(dirname "$0")/.."
K=target/kotlin-src
rm -rf $K && mkdir -p $K
for root in src/main/java stubs/sdk target/generated-sources/r; do
  [ -d $root ] && (cd $root && find . -name '*.java' -o -name '*.kt') | while read -r f; do
    f=${f#./}
    case $f in *.kt) grep -qxF "$f" build/kotlin-excludes.txt && continue ;; esac
    mkdir -p "$K/$(dirname "$f")" && ln -f "$root/$f" "$K/$f"
  done
done
