#!/usr/bin/env bash
# Starts a throwaway MariaDB for the tests and the example: on localhost, port 3307, with its
# data in a temporary folder, and the game and store databases made from
# src/main/resources/schema.sql. Installs Debian's mariadb-server first when it is missing.
# Run again, it keeps the running server and its data.
set -euo pipefail
cd "$(dirname "$0")/.."
port=3307
dir=${TMPDIR:-/tmp}/evvitec-mariadb
sock=$dir/mariadb.sock
user=$(id -un)

if ! command -v mariadbd >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi

if ! mariadb-admin --socket="$sock" -uroot ping >/dev/null 2>&1; then
	rm -rf "$dir"
	mkdir -p "$dir"
	mariadb-install-db --no-defaults --datadir="$dir/data" --user="$user" \
		--auth-root-authentication-method=normal >"$dir/install.log" 2>&1
	/usr/sbin/mariadbd --no-defaults --datadir="$dir/data" --socket="$sock" \
		--pid-file="$dir/mariadb.pid" --port=$port --bind-address=127.0.0.1 \
		--user="$user" >"$dir/mariadb.log" 2>&1 &
	for _ in $(seq 60); do
		mariadb-admin --socket="$sock" -uroot ping >/dev/null 2>&1 && break
		sleep 0.5
	done
fi
mariadb --socket="$sock" -uroot <src/main/resources/schema.sql
echo "MariaDB is up on localhost:$port (data in $dir)"
