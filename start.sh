#!/usr/bin/env bash
# Starts the mod in the stand-in host (see README.md): builds stubs/ and the mod, then runs the host in ./run.
# HOST_DIST=client runs the client part too; HOST_MODS=create,jei names optional mods to report as loaded;
# HOST_DATA=src/main/resources makes it the data run, writing the generated files there.
set -euo pipefail
cd "$(dirname "$0")"
. .ci/jdk
mvn -B -q -f stubs/pom.xml install
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
mkdir -p run
exec java -javaagent:stubs/target/simplelogistics-stubs-1.0-SNAPSHOT.jar -Dhost.dist="${HOST_DIST:-server}" \
    -Dhost.mods="${HOST_MODS:-}" -Dhost.data="${HOST_DATA:-}" -Dhost.run=run -cp "target/classes:$(cat target/classpath.txt)" \
    net.neoforged.fml.loading.host.Main "$@"
