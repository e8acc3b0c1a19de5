#!/bin/sh
# Stand-in installer of Repair Client 1.0.0, served by the application update feed of stubs/server
# (signed with stubs/keys/update-application-private-1.pem); it installs nothing.
echo "Repair Client 1.0.0 stand-in installer: nothing to install"
