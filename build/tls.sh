#!/bin/bash
# Makes the stand-in server's key and certificate for the app's https hosts, and a trust store
# holding that certificate for the JVM that runs the app (target/tls; nothing is committed).
set -e
dir="$1/tls"
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.example \
    -ext SAN=dns:api.example,dns:api.shop.example,dns:api.auction-site.example,dns:app.example,dns:app.tradehub.example,dns:app.auction.example,dns:app.auction-host.example,dns:app.trade.example,dns:app.shop.example,dns:app.market.example,dns:socket.tradehub.example \
    -keystore "$dir/server.p12" -storetype PKCS12 -storepass standin -keypass standin
keytool -exportcert -rfc -alias standin -keystore "$dir/server.p12" -storepass standin -file "$dir/server.crt"
keytool -importcert -noprompt -alias standin -file "$dir/server.crt" -keystore "$dir/trust.p12" \
    -storetype PKCS12 -storepass standin
