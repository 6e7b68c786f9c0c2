#!/bin/bash
# Installs (when missing) and starts, on 127.0.0.1 only, the servers that the tests and the example use:
# Redis with a password and memcached with SASL PLAIN, matching src/test/apollo's 001.FQGJ_PUBLIC settings.
set -e
DIR=/tmp/backend-servers
if ! command -v redis-server >/dev/null || ! command -v memcached >/dev/null || ! command -v saslpasswd2 >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y redis-server memcached sasl2-bin libsasl2-modules libsasl2-modules-db
fi
mkdir -p $DIR
redis-cli -p 16379 -a backendpass ping 2>/dev/null | grep -q PONG ||
  redis-server --bind 127.0.0.1 --port 16379 --requirepass backendpass --save '' --dir $DIR --daemonize yes
printf 'mech_list: plain\nsasldb_path: %s/sasldb2\n' $DIR > $DIR/memcached.conf
echo -n backendpass | saslpasswd2 -a memcached -c -p -f $DIR/sasldb2 backend
(exec 3<>/dev/tcp/127.0.0.1/21211) 2>/dev/null ||
  SASL_CONF_PATH=$DIR memcached -S -l 127.0.0.1 -p 21211 -U 0 -u root -d
