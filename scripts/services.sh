#!/usr/bin/env bash
# Starts the servers the program needs on this machine, where they are not running:
# MariaDB (127.0.0.1:3306, root, empty password) with the program's database and schema,
# a plain Redis (6379) and a one-node Redis cluster (7001, all 16384 slots) for JedisCluster.
set -e
cd "$(dirname "$0")/.."
DB=${DB_NAME:-wisdom_medical}
CLUSTER_PORT=${REDIS_CLUSTER_PORT:-7001}

need() { command -v "$1" >/dev/null || { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "$2" >/dev/null; }; }
need mariadbd mariadb-server
need redis-server redis-server

if ! mariadb -uroot -e 'select 1' >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  for i in $(seq 60); do mariadb -uroot -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -uroot -e "DROP DATABASE IF EXISTS \`$DB\`; CREATE DATABASE \`$DB\` DEFAULT CHARACTER SET utf8mb4"
# Seed rows name the stand-in server at its default port; STUB_PORT moves them with it.
sed "s#127.0.0.1:18080#127.0.0.1:${STUB_PORT:-18080}#g" server/src/main/resources/db/schema.sql | mariadb -uroot "$DB"

redis-cli -p 6379 ping >/dev/null 2>&1 || redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --save "" --appendonly no
if ! redis-cli -p "$CLUSTER_PORT" ping >/dev/null 2>&1; then
  dir=$(mktemp -d)
  redis-server --daemonize yes --bind 127.0.0.1 --port "$CLUSTER_PORT" --cluster-enabled yes \
    --cluster-config-file "$dir/nodes.conf" --dir "$dir" --save "" --appendonly no
  for i in $(seq 30); do redis-cli -p "$CLUSTER_PORT" ping >/dev/null 2>&1 && break; sleep 0.5; done
fi
# A lone node learns no address of its own; clients that read CLUSTER NODES (Redisson) need one.
redis-cli -p "$CLUSTER_PORT" config set cluster-announce-ip 127.0.0.1 >/dev/null
if ! redis-cli -p "$CLUSTER_PORT" cluster info | grep -q 'cluster_state:ok'; then
  redis-cli -p "$CLUSTER_PORT" cluster addslots $(seq 0 16383) >/dev/null
  for i in $(seq 30); do redis-cli -p "$CLUSTER_PORT" cluster info | grep -q 'cluster_state:ok' && break; sleep 0.5; done
fi
echo "services up: mariadb/$DB, redis 6379, redis cluster $CLUSTER_PORT"
