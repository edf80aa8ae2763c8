#!/usr/bin/env bash
# Packs the compiled tests as the bundle com.ibm.bbp.sdk.runtime.tests, which runs them inside the Eclipse
# runtime of eclipse/run.sh (application com.ibm.bbp.sdk.runtime.tests.junit).
#   testbundle.sh OUT.jar TEST_CLASSES_DIR JAR...
# The JARs (the JUnit Platform: api, engine, launcher and what they need) go inside the bundle, on its
# Bundle-ClassPath; the manifest and plugin.xml come from the folder of this script.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=$1 classes=$2
shift 2
stage=$(dirname "$out")/testbundle
rm -rf "$stage" "$out"
mkdir -p "$stage/lib"
cp -r "$classes/." "$stage/"
cp "$here/plugin.xml" "$stage/"
path=.
for jar in "$@"; do
	cp "$jar" "$stage/lib/"
	path="$path,lib/$(basename "$jar")"
done
{ cat "$here/META-INF/MANIFEST.MF"; echo "Bundle-ClassPath: $path"; } \
	| awk '{ while (length($0) > 70) { print substr($0, 1, 70); $0 = " " substr($0, 71) } print }' > "$stage.MF"
jar cfm "$out" "$stage.MF" -C "$stage" .
