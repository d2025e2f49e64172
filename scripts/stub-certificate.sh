#!/bin/bash
# Makes the stand-in server's certificate (localhost) and a trust store for the app's JVM:
# the JDK's own authorities plus that certificate.
set -e
cd "$(dirname "$0")/../target"
[ -f stub-truststore.jks ] && exit 0
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -keystore stub-server.jks -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore stub-server.jks -storepass changeit -file stub-server.cer
cp "$(dirname "$(readlink -f "$(which java)")")/../lib/security/cacerts" stub-truststore.jks
chmod u+w stub-truststore.jks
keytool -importcert -noprompt -alias stub -file stub-server.cer -keystore stub-truststore.jks -storepass changeit
