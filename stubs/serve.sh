#!/usr/bin/env bash
# Serves the stand-in for Facebook's JavaScript SDK (en_US/all.js beside this file) over HTTPS
# on 127.0.0.1, port 8443 or the first argument, with a throwaway self-signed certificate.
# Point Chromium at it as the README says.
set -e
cd "$(dirname "$0")"
certs=$(mktemp -d)
openssl req -x509 -newkey rsa:2048 -nodes -days 1 -subj /CN=connect.facebook.net \
    -keyout "$certs/key.pem" -out "$certs/cert.pem" 2>/dev/null
exec openssl s_server -WWW -quiet -accept "127.0.0.1:${1:-8443}" -cert "$certs/cert.pem" -key "$certs/key.pem"
