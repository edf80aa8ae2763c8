#!/usr/bin/env bash
# Packages the SDK plug-ins as OSGi bundle jars in target/plugins, from target/classes:
#  - each part folder with plugin/META-INF/MANIFEST.MF becomes its bundle (the classes of its own sources,
#    its resources and the files of its plugin/ folder);
#  - every other part and stubs/ go into one library bundle, com.ibm.bbp.lib, that exports all its packages.
# The build runs it in the package phase; eclipse/run.sh starts an Eclipse runtime on these bundles.
set -euo pipefail
cd "$(dirname "$0")/.."
classes=target/classes
out=target/plugins
stage=target/bundles
rm -rf "$out" "$stage"
mkdir -p "$out" "$stage"

# every class file with the source it comes from (nested classes with their outer class), sorted by source
(cd "$classes" && find . -name '*.class' | sed 's#^\./##' \
	| awk '{ base = $0; sub(/\.class$/, "", base); sub(/\$.*/, "", base); print base "\t" $0 }' | sort) > "$stage/classes"

# copies the classes compiled from the sources under $1 into $2
copy_classes() {
	(cd "$1" && find . -name '*.java' | sed 's#^\./##; s#\.java$##' | sort) > "$stage/sources"
	join -t "$(printf '\t')" "$stage/sources" "$stage/classes" | cut -f2 > "$stage/list"
	[ -s "$stage/list" ] || return 0
	mkdir -p "$2"
	tar -C "$classes" -cf - -T "$stage/list" | tar -C "$2" -xf -
}

packages_of() { # the packages that hold a class file under $1, comma-separated
	(cd "$1" && find . -name '*.class' -printf '%h\n' | sed 's#^\./##; s#/#.#g' | sort -u | paste -sd, -)
}

lib=$stage/com.ibm.bbp.lib
mkdir -p "$lib"
for part in [0-9][0-9][0-9]_* stubs; do
	if [ -f "$part/plugin/META-INF/MANIFEST.MF" ]; then
		id=$(sed -n 's/^Bundle-SymbolicName: *\([^;[:space:]]*\).*/\1/p' "$part/plugin/META-INF/MANIFEST.MF")
		dest=$stage/$id
		mkdir -p "$dest"
		copy_classes "$part/src/main/java" "$dest"
		[ -d "$part/src/main/resources" ] && cp -r "$part/src/main/resources/." "$dest/"
		(cd "$part/plugin" && find . -type f ! -path ./META-INF/MANIFEST.MF -exec cp --parents {} "../../$dest/" \;)
		jar cfm "$out/$id.jar" "$part/plugin/META-INF/MANIFEST.MF" -C "$dest" .
	else
		[ -d "$part/src/main/java" ] && copy_classes "$part/src/main/java" "$lib"
		[ -d "$part/src/main/resources" ] && cp -r "$part/src/main/resources/." "$lib/"
	fi
done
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
