#!/bin/bash
# Starts the host chat client stand-in with the plug-in and every bundle of run/target/bundles, as the
# host runs it; builds first when run/target/bundles is missing. Settings: stubs/host.properties.
# Run state (configuration, workspace, user area) stays in target/host/ so a second start sees the first.
# Usage: bash stubs/start.sh   (without a display: xvfb-run -a bash stubs/start.sh)
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
BUNDLES=$ROOT/run/target/bundles
RUN=$ROOT/target/host

if [ ! -d "$BUNDLES" ]; then
	(cd "$ROOT" && mvn -B -q -DskipTests install)
fi

OSGI=$(ls "$BUNDLES"/org.eclipse.osgi-*.jar)
HOST=$(ls "$BUNDLES"/host.stub-*.jar)
list=""
for j in "$BUNDLES"/*.jar; do
	case $(basename "$j") in
		org.eclipse.osgi-*) continue;;
		org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*|host.stub-*) s="@2:start";;
		org.eclipse.core.runtime-*|com.ibm.socnet.client.base-*|com.ibm.lconn.client.service-*) s="@start";;
		*) s="";;
	esac
	list="$list,reference:file:$j$s"
done

mkdir -p "$RUN/configuration"
cat > "$RUN/configuration/config.ini" <<EOC
osgi.bundles=${list#,}
osgi.bundles.defaultStartLevel=4
eclipse.application=host.stub.app
EOC

exec java -Dstubs.settings="$ROOT/stubs/host.properties" -cp "$OSGI:$HOST" stubs.host.Main \
	-configuration "file:$RUN/configuration/" -data "$RUN/workspace" -user "$RUN/user" -clean -consoleLog "$@"
