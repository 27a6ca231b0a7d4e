#!/usr/bin/env bash
# Starts the app under Robolectric as a device would; type a shown text to tap it, or a command
# (README, "Start"). Arguments (today=..., version=..., msg=...) go to the verse server stand-in.
set -e
cd "$(dirname "$0")"
mvn -q -B -ntp -Dstyle.color=never test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stderr "-Dverse.server=$(printf '%s\n' "$@")" \
  -cp "target/test-classes:target/classes:target/aar/monitor-classes.jar:$(cat target/classpath.txt)" \
  org.junit.runner.JUnitCore llc.auroraappdesign.ybv.Start 2>/dev/null
