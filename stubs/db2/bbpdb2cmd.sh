#!/bin/sh
# Stand-in for DB2's command line on the appliance (/opt/ibm/bbp/sbin/bbpdb2cmd.sh), working on the Derby store of
# the stand-in DB2 driver (com.ibm.db2.jcc.DB2Driver, /var/opt/ibm/bbp/db2stub/NAME). It answers with the messages
# of DB2's command line: DB20000I on success, SQL1005N for a database that exists, SQL1013N for one that does not.
#   -createdb NAME [OPTIONS]  makes the database (the driver's main, found on $CLASSPATH); OPTIONS are ignored
#   -grantdb NAME USER        records USER in NAME/grants
#   -deletedb NAME            removes the database
#   -port                     prints DB2's port
db=/var/opt/ibm/bbp/db2stub/$2
case "$1" in
-createdb)
	if [ -e "$db/service.properties" ]; then
		echo "SQL1005N  The database alias \"$2\" already exists in either the local database directory or system database directory."
	else
		java com.ibm.db2.jcc.DB2Driver "$2" 2>&1 && echo "DB20000I  The CREATE DATABASE command completed successfully."
	fi;;
-grantdb)
	if [ -e "$db/service.properties" ]; then
		echo "$3" >> "$db/grants" && echo "DB20000I  The SQL command completed successfully."
	else
		echo "SQL1013N  The database alias name or database name \"$2\" could not be found.  SQLSTATE=42705"
	fi;;
-deletedb)
	if [ -e "$db/service.properties" ]; then
		rm -rf "$db" && echo "DB20000I  The DROP DATABASE command completed successfully."
	else
		echo "SQL1013N  The database alias name or database name \"$2\" could not be found.  SQLSTATE=42705"
	fi;;
-port)
	echo 50000;;
*)
	echo "usage: bbpdb2cmd.sh -createdb NAME [OPTIONS] | -grantdb NAME USER | -deletedb NAME | -port" >&2
	exit 1;;
esac
