#!/usr/bin/env bash
# Run by Maven in generate-test-resources: makes, when missing, what lets the app reach the backend
# replacement (stubs/server) without changing a URL: a hosts file for -Djdk.net.hosts.file and a
# self-signed keystore (also the trust store) naming every backend host.
set -euo pipefail
cd "$(dirname "$0")/.."
d=target/backend
hosts="www.backend.example www.groupservice.example www.chat-service.example api.example www.messaging-host.example www.service.example api.backend.example www.chatapp.example"
mkdir -p "$d"
[ -f "$d/hosts" ] || printf '%s.1 localhost %s\n%s.2 www.chat-server.example\n' "${BACKEND_NET:-127.0.0}" "$hosts" "${BACKEND_NET:-127.0.0}" > "$d/hosts"
if [ ! -f "$d/keystore.p12" ]; then
  san=$(printf 'dns:%s,' $hosts www.chat-server.example)
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend -ext "SAN=${san%,}" \
    -storetype PKCS12 -keystore "$d/keystore.p12" -storepass backend -keypass backend
fi
