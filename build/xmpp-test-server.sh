#!/usr/bin/env bash
# The local chat server for ./start and the tests: Debian's prosody on 127.0.0.1:5222, domain "localhost",
# TLS required with a self-signed certificate for "localhost", run without systemd.
# usage: build/xmpp-test-server.sh start|stop [dir]     (dir defaults to target/xmpp-test;
#        needs: apt-get install -y prosody openssl, and keytool from the JDK)
# Writes <dir>/truststore.p12 (password changeit) holding the server certificate, for the JVM's trust store.
# The accounts are the attendees' of stubs/server/data/attendees.json (user = attendee uuid), so that messages to one
# who is not signed in wait for them; the stand-in server sets an account's password to the session token it issues
# (stubs/server, Prosody.java), as the app signs in with it. Until then the password is a random one.
set -euo pipefail
cmd=${1:?start|stop}; D=${2:-target/xmpp-test}
running() { [ -f "$D/prosody.pid" ] && kill -0 "$(cat "$D/prosody.pid")" 2>/dev/null; }
case $cmd in
stop)
  if running; then kill "$(cat "$D/prosody.pid")"; fi
  exit 0 ;;
start)
  command -v prosody >/dev/null || { echo "apt-get install -y prosody" >&2; exit 1; }
  if running; then echo "prosody already up (pid $(cat "$D/prosody.pid"))"; exit 0; fi
  mkdir -p "$D/data" "$D/certs"
  D=$(cd "$D" && pwd)                     # prosody's config wants absolute paths
  if [ ! -f "$D/truststore.p12" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=localhost" \
      -addext "subjectAltName=DNS:localhost" -keyout "$D/certs/localhost.key" -out "$D/certs/localhost.crt" 2>/dev/null
    keytool -importcert -noprompt -alias xmpp-localhost -file "$D/certs/localhost.crt" \
      -keystore "$D/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  fi
  cat > "$D/prosody.cfg.lua" <<CFG
run_as_root = true
pidfile = "$D/prosody.pid"
data_path = "$D/data"
log = { info = "$D/prosody.log"; error = "$D/prosody.err" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_direct_tls_ports = { }
s2s_ports = { }
http_ports = { }
https_ports = { }
admin_socket = "$D/prosody.sock"
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "time"; "offline"; "posix" }
modules_disabled = { "s2s" }
c2s_require_encryption = true
authentication = "internal_hashed"
storage = "internal"
VirtualHost "localhost"
    ssl = { key = "$D/certs/localhost.key"; certificate = "$D/certs/localhost.crt" }
CFG
  rm -rf "$D/data/localhost"              # accounts and stored messages of an earlier run
  attendees=$(dirname "$0")/../stubs/server/data/attendees.json
  for uuid in $(python3 -c 'import json, sys; print(*(a["uuid"] for a in json.load(open(sys.argv[1]))["attendees"]))' "$attendees"); do
    prosodyctl --config "$D/prosody.cfg.lua" register "$uuid" localhost "$(openssl rand -hex 16)"
  done
  setsid prosody --config "$D/prosody.cfg.lua" -F >"$D/stdout.log" 2>&1 < /dev/null &
  for i in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && { echo "prosody up on 127.0.0.1:5222 (pid $(cat "$D/prosody.pid" 2>/dev/null || echo ?))"; exit 0; }
    sleep 0.1
  done
  echo "prosody did not start; see $D/prosody.err $D/stdout.log" >&2; exit 1 ;;
esac
