#!/usr/bin/env bash
# Builds the native stand-ins in this folder with gcc and installs them where the Java code
# loads them: the OPE library as /usr/lib/libope.so (enc.OPE) and /usr/lib/libOPE.so
# (enc.OPEOld), the FNR library as ~/libfnr.so (enc.FNR through JNA).
set -eu
here=$(cd "$(dirname "$0")" && pwd)
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -O2 -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" "$here/ope.c" -o /usr/lib/libope.so
cp /usr/lib/libope.so /usr/lib/libOPE.so
gcc -O2 -shared -fPIC "$here/fnr.c" -o "$HOME/libfnr.so"
