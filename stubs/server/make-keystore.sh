#!/bin/sh
# Remakes keystore.p12 for the local stub server (stubserver.StubServer): one self-signed
# certificate, valid 100 years, with a SAN for every host name the server answers for.
# The same file is the server's key store and the test JVM's trust store:
#   -Djavax.net.ssl.trustStore=stubs/server/keystore.p12 -Djavax.net.ssl.trustStoreType=PKCS12
#   -Djavax.net.ssl.trustStorePassword=stubpass
# The certificate is stored twice: as the server's key entry and as a trusted-certificate entry.
set -e
cd "$(dirname "$0")"
PASS=stubpass
rm -f keystore.p12 stub-cert.pem
keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 36500 \
    -dname "CN=stub-server, O=Local stand-in" \
    -ext "SAN=dns:dynamodb.us-east-1.amazonaws.com,dns:cognito-identity.us-east-1.amazonaws.com,dns:sts.amazonaws.com,dns:crocodoc.com,dns:www.examplesoft.example,dns:localhost,ip:127.0.0.1" \
    -storetype PKCS12 -keystore keystore.p12 -storepass $PASS -keypass $PASS
keytool -exportcert -rfc -alias stubserver -keystore keystore.p12 -storetype PKCS12 -storepass $PASS -file stub-cert.pem
keytool -importcert -noprompt -alias stubserver-trusted -file stub-cert.pem -keystore keystore.p12 -storetype PKCS12 -storepass $PASS
rm -f stub-cert.pem
keytool -list -keystore keystore.p12 -storetype PKCS12 -storepass $PASS
