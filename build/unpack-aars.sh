#!/usr/bin/env bash
# Unpacks the classes of the AARs that maven-dependency-plugin copied to target/aars:
# main ones into target/classes (so javac and the tests see them), test ones as jars in target/aar-jars.
set -euo pipefail
target=$1
mkdir -p "$target/aar-jars" "$target/classes"
for aar in "$target"/aars/main/*.aar "$target"/aars/test/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  tmp=$(mktemp -d)
  (cd "$tmp" && jar xf "$aar" classes.jar)
  if [ -f "$tmp/classes.jar" ]; then
    mv "$tmp/classes.jar" "$target/aar-jars/$name.jar"
    case "$aar" in
      */aars/main/*) (cd "$target/classes" && jar xf "../aar-jars/$name.jar" && rm -rf META-INF) ;;
    esac
  fi
  rm -rf "$tmp"
done
