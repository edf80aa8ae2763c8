#!/bin/bash
# Test fixture for NetDNSSniffer (run in the sandbox before the program): a master zone
# example.test with three expiring records - wiki and old expired an hour ago, new expires
# tomorrow - and a query log of today in which wiki was asked for.
d=$(LC_ALL=C date +%d-%b-%Y)
now=$(date +%s)
mkdir -p /var/lib/named/master /var/lib/named/log
cat > /var/lib/named/master/example.test <<ZONE
\$TTL 1D
\$ORIGIN example.test.
example.test.	IN SOA	ns.example.test. root.example.test. ( 1 3H 1H 1W 1D )
example.test.	IN NS	ns.example.test.
wiki.example.test.	IN A	172.16.1.9
old.example.test.	IN A	172.16.1.8
new.example.test.	IN A	172.16.1.7
wiki._bbp-expires._udp.example.test.	IN PTR	$((now - 3600))
old._bbp-expires._udp.example.test.	IN PTR	$((now - 3600))
new._bbp-expires._udp.example.test.	IN PTR	$((now + 86400))
ZONE
cat > /var/lib/named/log/named_querylog <<LOG
$d 01:02:03.456 client 172.16.2.2#53001: query: wiki.example.test IN A + (172.16.1.1)
$d 01:02:04.456 client 172.16.2.2#53002: query: ibmkq12345.ibm.smartnet IN A + (172.16.1.1)
LOG
