#!/bin/sh
# Stand-in for WebSphere's wsadmin (WEBSPHERE_HOME/bin/wsadmin.sh), which the agent's
# CommandLineProcessor runs for jmx_delegate requests naming a WebSphere home:
#   wsadmin.sh [-user U -password P] -lang jython -f getattribute.py BEAN ATTRIBUTE
# WebSphere is not rebuilt: this prints the bean and attribute it was asked for.
while [ $# -gt 2 ]; do shift; done
echo "$1 $2"
