#!/usr/bin/env bash
# Packages the SDK plug-ins as OSGi bundle jars in target/plugins, from target/classes:
#  - each folder eclipse/plugins/<id> with META-INF/MANIFEST.MF becomes bundle <id>: the classes and resources
#    of the packages its Export-Package names, and the files of the folder;
#  - every other package, stubs/ included, goes into one library bundle, com.ibm.bbp.lib, that exports them all.
# The build runs it in the package phase; eclipse/run.sh starts an Eclipse runtime on these bundles.
set -euo pipefail
cd "$(dirname "$0")/.."
classes=target/classes
out=target/plugins
stage=target/bundles
rm -rf "$out" "$stage"
mkdir -p "$out" "$stage"

packages_of() { # the packages that hold a class file under $1, comma-separated
	(cd "$1" && find . -name '*.class' -printf '%h\n' | sed 's#^\./##; s#/#.#g' | sort -u | paste -sd, -)
}

exported() { # the packages in the Export-Package header of the manifest $1, one a line
	tr -d '\r' < "$1" | awk '/^ / { line = line substr($0, 2); next } { if (line != "") print line; line = $0 } END { print line }' \
		| sed -n 's/^Export-Package: *//p' | tr ',' '\n' | sed 's/;.*//'
}

lib=$stage/com.ibm.bbp.lib
mkdir -p "$lib"
cp -r "$classes/." "$lib/"
for manifest in eclipse/plugins/*/META-INF/MANIFEST.MF; do
	plugin=${manifest%/META-INF/MANIFEST.MF}
	id=$(sed -n 's/^Bundle-SymbolicName: *\([^;[:space:]]*\).*/\1/p' "$manifest")
	dest=$stage/$id
	for package in $(exported "$manifest"); do
		dir=${package//.//}
		mkdir -p "$dest/$dir"
		find "$lib/$dir" -maxdepth 1 -type f -exec mv -t "$dest/$dir" {} +
	done
	(cd "$plugin" && find . -type f ! -path ./META-INF/MANIFEST.MF -exec cp --parents {} "$OLDPWD/$dest/" \;)
	jar cfm "$out/$id.jar" "$manifest" -C "$dest" .
done
find "$lib" -type d -empty -delete
rm -rf "$lib/META-INF"
cat > "$stage/lib.MF" <<MF
Manifest-Version: 1.0
Bundle-ManifestVersion: 2
Bundle-Name: Appliance library, utilities and stand-ins
Bundle-SymbolicName: com.ibm.bbp.lib
Bundle-Version: 1.2.0
Bundle-RequiredExecutionEnvironment: JavaSE-17
Export-Package: $(packages_of "$lib")
DynamicImport-Package: *
MF
# a manifest line may hold at most 72 bytes: fold the long ones
awk '{ while (length($0) > 70) { print substr($0, 1, 70); $0 = " " substr($0, 71) } print }' "$stage/lib.MF" > "$stage/lib.folded.MF"
jar cfm "$out/com.ibm.bbp.lib.jar" "$stage/lib.folded.MF" -C "$lib" .
ls "$out"
