#!/bin/bash
# Builds the native stand-ins (JNI shims over Debian's libcrypto, libspeex, libspeexdsp, libopus
# and libyuv) into <outdir>: libSeedx.so, libSpeex.so, libOpus.so, libColorConvert.so.
# Usage: bash stubs/native/build.sh <outdir>
set -euo pipefail

out=${1:?usage: build.sh <outdir>}
src=$(cd "$(dirname "$0")" && pwd)
java_home=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
cc="gcc -shared -fPIC -O2 -I$java_home/include -I$java_home/include/linux"

mkdir -p "$out"
$cc -DOPENSSL_SUPPRESS_DEPRECATED -o "$out/libSeedx.so" "$src/seedx.c" -lcrypto
$cc -o "$out/libSpeex.so" "$src/speex.c" -lspeex -lspeexdsp -lpthread
$cc -o "$out/libOpus.so" "$src/opus.c" -lopus -lspeexdsp
$cc -o "$out/libColorConvert.so" "$src/colorconvert.c" -lyuv
