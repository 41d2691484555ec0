#!/usr/bin/env bash
# Starts the app under Robolectric against the server replacements and writes a screenshot of MainPage.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:target/aar/classes.jar:$(cat target/cp.txt)" \
    org.junit.runner.JUnitCore com.fenbelia.primanotacloud.Start
