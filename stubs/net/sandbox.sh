#!/bin/bash
# Stand-in for the appliance's SLES host (not part of the appliance): runs one command of the
# network manager as root inside a private mount, network and host name namespace (start it as:
# unshare -mnu bash sandbox.sh SCRATCH COMMAND...).
#  - The command runs chrooted in an overlay of / whose writable layer is a tmpfs, so nothing of
#    the machine's own files changes; what it wrote under /etc, /opt, /var and /usr is copied to
#    SCRATCH/out when it ends.
#  - root/ beside this script is copied over the overlay first: the SLES files the command reads
#    and stand-in scripts for the system commands it runs (they log their arguments to
#    /var/log/stand-in.log; root/etc/HOSTNAME, dhcpd.conf, named.d/forwarders.conf and
#    sysconfig/network/routes hold only their data, as the code reads every line of them); then
#    the network manager's own scripts (src/main/lib/net) go to /opt/ibm/bbp/saf/lib/net,
#    where the appliance installs them.
#  - The network has only loopback and two linked veth interfaces, eth0 and eth1 (NET_ETH0 and
#    NET_ETH1 give them an address, e.g. 172.16.1.1/16).
set -e
scratch=$1; shift
fixtures=$(cd "$(dirname "$0")" && pwd)
mount --make-rprivate /
mkdir -p "$scratch/ns"
mount -t tmpfs tmpfs "$scratch/ns"
mkdir -p "$scratch/ns/up" "$scratch/ns/work" "$scratch/ns/root"
mount -t overlay overlay -o "lowerdir=/,upperdir=$scratch/ns/up,workdir=$scratch/ns/work" "$scratch/ns/root"
for m in /proc /sys /dev; do mount --rbind "$m" "$scratch/ns/root$m"; done
root=$scratch/ns/root
# --remove-destination: a fixture whose path is a symlink in the machine's own tree (e.g.
# /usr/sbin/shutdown -> /usr/bin/systemctl) replaces the link in the overlay instead of being
# written through it, outside the overlay
cp -a --remove-destination "$fixtures/root/." "$root/"
mkdir -p "$root/opt/ibm/bbp/saf/lib/net"
cp -a "$fixtures/../../src/main/lib/net/." "$root/opt/ibm/bbp/saf/lib/net/"
mkdir -p "$root/etc/opt/ibm/bbp/net" "$root/var/opt/ibm/bbp/log" \
	"$root/var/lib/named/master" "$root/var/lib/named/slave" "$root/var/lib/named/dyn" "$root/var/lib/named/log" "$root/var/lib/dhcpcd"
(cd "$fixtures/root" && find usr -type f 2>/dev/null) | while read -r f; do chmod +x "$root/$f"; done
ip link set lo up
ip link add eth0 type veth peer name eth1
ip link set eth0 up
ip link set eth1 up
[ -n "$NET_ETH0" ] && ip addr add "$NET_ETH0" dev eth0
[ -n "$NET_ETH1" ] && ip addr add "$NET_ETH1" dev eth1
ip route add 224.0.0.0/4 dev eth0 2>/dev/null || true
set +e
[ -n "$NET_SETUP" ] && chroot "$root" bash -c "$NET_SETUP"
chroot "$root" "$@"
rc=$?
mkdir -p "$scratch/out"
for d in etc opt var usr; do
	[ -d "$scratch/ns/up/$d" ] && cp -a "$scratch/ns/up/$d" "$scratch/out/"
done
exit $rc
