#!/bin/bash
# Stand-in for a second system on the appliance's wire (not part of the appliance): runs a command
# in the sandbox (sandbox.sh) with a second system on the wire: eth1 is moved into
# a network namespace of its own (the "peer", process $NET_PEER) with the address 172.16.2.2/16,
# so that packets between eth0 (this system) and the peer cross the veth pair. The arping
# stand-in sees the peer (/etc/stand-in-neighbours). NET_PEER_RUN: a command the peer runs meanwhile
# (e.g. a DHCP server: dnsmasq --no-daemon ...).
unshare -n sleep 900 & peer=$!
sleep 0.3
ip link set eth1 netns $peer
nsenter -t $peer -n sh -c 'ip link set lo up; ip link set eth1 up; ip addr add 172.16.2.2/16 dev eth1; ip route add 224.0.0.0/4 dev eth1'
echo 172.16.2.2 > /etc/stand-in-neighbours
export NET_PEER=$peer
[ -n "$NET_PEER_RUN" ] && { nsenter -t $peer -n $NET_PEER_RUN & run=$!; }
"$@"; rc=$?
kill $peer $run
exit $rc
