#!/usr/bin/env bash
# Stand-in of the web-disk server, used for local runs and tests (not the real server).
#
# Start (from the repository root):   bash stubs/server/run.sh [--setup] [--config FILE] [-Dkey=value ...]
#   Compiles stubs/server/src into target/stub-server/classes, makes the TLS keystore when it is
#   missing, then runs the server in the foreground. --setup stops after those two steps.
#   -Dkey=value overrides a key of stubs/server/server.properties (https.port, http.port,
#   both.port, bind.host, data.dir, ...); --config FILE (or -Dconfig=FILE) reads another file.
#   Example on free ports: bash stubs/server/run.sh -Dhttps.port=18443 -Dhttp.port=18080 -Dboth.port=18000
#
# Trust store for the JVMs that talk to it (tests, the app under Robolectric):
#   target/stub-server/truststore.p12   (PKCS12, password "changeit"), certificate for localhost / 127.0.0.1:
#   -Djavax.net.ssl.trustStore=target/stub-server/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
set -euo pipefail
ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/../.." && pwd)"
cd "$ROOT"

OUT=target/stub-server
KEYSTORE=$OUT/keystore.p12
TRUSTSTORE=$OUT/truststore.p12
CERT=$OUT/localhost.crt
STOREPASS=changeit

SETUP_ONLY=0
JAVA_OPTS=()
ARGS=()
while [ $# -gt 0 ]; do
  case "$1" in
    --setup) SETUP_ONLY=1 ;;
    --config) ARGS+=(--config "$2"); shift ;;
    -D*) JAVA_OPTS+=("$1") ;;
    *) ARGS+=("$1") ;;
  esac
  shift
done

# Compile when a source (or this script) is newer than the last build.
STAMP=$OUT/classes/.built
if [ ! -f "$STAMP" ] || [ -n "$(find stubs/server/src stubs/server/run.sh -newer "$STAMP" -print -quit)" ]; then
  rm -rf "$OUT/classes"
  mkdir -p "$OUT/classes"
  javac -encoding UTF-8 -d "$OUT/classes" $(find stubs/server/src -name '*.java')
  touch "$STAMP"
fi

if [ ! -f "$KEYSTORE" ] || [ ! -f "$TRUSTSTORE" ]; then
  rm -f "$KEYSTORE" "$TRUSTSTORE" "$CERT"
  keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=localhost, OU=stand-in web-disk server" -ext "SAN=dns:localhost,ip:127.0.0.1" \
    -storetype PKCS12 -keystore "$KEYSTORE" -storepass "$STOREPASS" -keypass "$STOREPASS" >/dev/null 2>&1
  keytool -exportcert -rfc -alias localhost -keystore "$KEYSTORE" -storetype PKCS12 \
    -storepass "$STOREPASS" -file "$CERT" >/dev/null 2>&1
  keytool -importcert -noprompt -alias localhost -file "$CERT" -storetype PKCS12 \
    -keystore "$TRUSTSTORE" -storepass "$STOREPASS" >/dev/null 2>&1
  echo "stub-server: made $KEYSTORE and the trust store $TRUSTSTORE (password $STOREPASS)"
fi

[ "$SETUP_ONLY" = 1 ] && exit 0
exec java -Djava.awt.headless=true "${JAVA_OPTS[@]}" -cp "$OUT/classes" stubserver.StubServer "${ARGS[@]}"
