#!/usr/bin/env bash
# Starts an Eclipse runtime made of the platform bundles in target/lib and the SDK bundles that the build put in
# target/plugins (eclipse/bundles.sh), on the workspace given with -data.
#
#   eclipse/run.sh -data WORKSPACE                                  the IDE workbench (under Xvfb without a display)
#   eclipse/run.sh -data WORKSPACE -application ID [ARGS...]        a named Eclipse application with its arguments
#
# e.g. eclipse/run.sh -data ws -application com.ibm.bbp.sdk.headless.HeadlessBuilder -project P -exportLocation out
# Extra JVM options come from ECLIPSE_VMARGS, extra bundle jars from ECLIPSE_EXTRA_BUNDLES. The runtime's configuration is written to target/eclipse.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
conf=$root/target/eclipse/configuration
rm -rf "$conf"
mkdir -p "$conf"

# rebundle JAR NAME VERSION: the classes of JAR as bundle NAME, exporting its packages (with VERSION) and
# importing what it needs only when used. e4.core.di requires the bundle javax.annotation, which the
# jakarta.annotation-api jar holds under another name; commons-jxpath's Maven Central manifest needs servlet,
# JSP, JDOM and beanutils packages that the workbench never uses; the CSS engine requires Batik as one bundle.
rebundle() {
	local dir=$root/target/eclipse/$2 pkgs jar
	bundles+=("reference:file:$dir.jar")
	[ -f "$dir.jar" ] && return          # made by an earlier start from the same target/lib
	mkdir -p "$dir"
	for jar in $1; do (cd "$dir" && unzip -qo "$jar" -x 'META-INF/*') || true; done
	pkgs=$(cd "$dir" && find . -name '*.class' -printf '%h\n' | sed 's#^\./##; s#/#.#g' | sort -u | sed "s/\$/;version=\"$3\"/" | paste -sd, -)
	printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: %s\nBundle-Version: %s\nExport-Package: %s\nDynamicImport-Package: *\n' "$2" "$3" "$pkgs" \
		| awk '{ while (length($0) > 70) { print substr($0, 1, 70); $0 = " " substr($0, 71) } print }' > "$dir.MF"
	jar cfm "$dir.jar" "$dir.MF" -C "$dir" .
}
bundles=()
rebundle "$(ls "$root"/target/lib/jakarta.annotation-api-*.jar)" javax.annotation 1.3.5
rebundle "$(ls "$root"/target/lib/commons-jxpath-*.jar)" org.apache.commons.jxpath 1.3.0
rebundle "$(ls "$root"/target/lib/batik-*.jar "$root"/target/lib/xmlgraphics-commons-*.jar)" org.apache.batik.css 1.16.0
for jar in "$root"/target/lib/*.jar "$root"/target/plugins/*.jar ${ECLIPSE_EXTRA_BUNDLES:-}; do
	name=$(unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;[:space:]]*\).*/\1/p')
	[ -n "$name" ] || continue                              # a plain jar, not a bundle
	case $name in
		org.eclipse.osgi) framework=$jar; continue ;;
		org.eclipse.equinox.launcher) launcher=$jar; continue ;;
		org.apache.commons.jxpath|jakarta.annotation-api) continue ;;   # rebundled above
		org.eclipse.equinox.common) level=2 ;;
		org.apache.felix.scr|org.eclipse.equinox.event) level=2 ;;
		org.eclipse.core.runtime) level=4 ;;
		*) bundles+=("reference:file:$jar"); continue ;;
	esac
	bundles+=("reference:file:$jar@$level:start")
done

{
	echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "osgi.framework=file:$framework"
	echo "osgi.install.area=file:$root/target/eclipse/"
	echo "eclipse.application=org.eclipse.ui.ide.workbench"
	echo "osgi.compatibility.bootdelegation=true"
} > "$conf/config.ini"

run=(java ${ECLIPSE_VMARGS:-} -jar "$launcher" -configuration "file:$conf/" -consoleLog -nosplash "$@")
if [ -z "${DISPLAY:-}" ] && ! printf '%s\n' "$@" | grep -qx -- -application; then
	exec xvfb-run -a -s '-screen 0 1280x1024x24' "${run[@]}"
fi
exec "${run[@]}"
