-- Stand-in XMPP server config: Debian's prosody replaces the app's chat server on this machine.
-- stubs/services.sh starts it in the foreground (prosody -F) with FINALLY_RUN_DIR set; accounts
-- "<user id>@localhost" / "password" are made by stubs/backend/Backend.java through prosodyctl.
local run = ENV_FINALLY_RUN_DIR or "target/run"

run_as_root = true -- CI runs as root; otherwise prosody would switch to the "prosody" user
data_path = run .. "/prosody"
certificates = run .. "/prosody" -- holds no certificate: no TLS offered, the app logs in with plain auth
pidfile = run .. "/prosody.pid"
log = { info = run .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
allow_registration = false

modules_enabled = { "roster", "saslauth", "disco", "ping", "offline" }
modules_disabled = { "s2s", "s2s_auth_certs" }

VirtualHost "localhost"
