#!/bin/bash
# Stand-in for the appliance's SLES host (not part of the appliance): runs a command as root in a
# private mount namespace prepared for the Linux Apache management: /etc, /srv, /var, /run
# and /opt are overlaid with a tmpfs, so everything written there stays in the namespace; the
# Apache manager's templates (src/main/apache2) are put under /etc/apache2, where the
# appliance installs them, the users wwwrun/www are added, the appliance's certificate
# /etc/opt/ibm/bbp/PKCS8.cert (its PKCS#8 private key and a self-signed certificate) is made, and
# the stand-in commands of sbin/ come first on the PATH.
# Usage: unshare -m bash run-in-namespace.sh COMMAND [ARGS...]
set -e
here=$(cd "$(dirname "$0")" && pwd)
mount --make-rprivate /
# /mnt (hidden in the namespace only) holds the tmpfs, so nothing is left on the host
scratch=/mnt
mount -t tmpfs tmpfs "$scratch"
for d in /etc /srv /var /run /opt; do
	mkdir -p "$scratch/upper$d" "$scratch/work$d"
	mount -t overlay overlay -o "lowerdir=$d,upperdir=$scratch/upper$d,workdir=$scratch/work$d" "$d"
done
mkdir -p /etc/apache2 /srv/www /var/log/apache2 /etc/init.d
cp -r "$here/../../src/main/apache2/." /etc/apache2/
chmod +x /etc/apache2/bin/apacheTemp
getent group www >/dev/null || echo "www:x:977:" >> /etc/group
getent passwd wwwrun >/dev/null || echo "wwwrun:x:977:977:WWW daemon:/srv/www:/usr/sbin/nologin" >> /etc/passwd
mkdir -p /etc/opt/ibm/bbp
openssl req -x509 -newkey rsa:2048 -nodes -subj /CN=appliance -keyout /dev/stdout -out /dev/stdout 2>/dev/null >/etc/opt/ibm/bbp/PKCS8.cert
mkdir "$scratch/sbin"
cp "$here"/sbin/* "$scratch/sbin/"
chmod +x "$scratch"/sbin/*
export PATH="$scratch/sbin:$PATH"
exec "$@"
