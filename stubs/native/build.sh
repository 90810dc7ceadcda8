#!/usr/bin/env bash
# Builds the stand-in native libraries: usage build.sh JAVA_HOME OUTPUT_FOLDER
# The engine libraries are empty, there only so that TIDisassemblyJNI's load chain goes through.
set -e
mkdir -p "$2"
for sName in dvt_tpiarm dvt_tpiarm_x dvt_tpic55xp dvt_tpi55xx dvt_tpic6x dvt_ti_targetdb_parser \
        dvt_disassemble_c6x dvt_tpi dvt_TIDisas; do
    gcc -shared -fPIC -x c /dev/null -o "$2/lib$sName.so"
done
gcc -shared -fPIC -Wall -I"$1/include" -I"$1/include/linux" "$(dirname "$0")/TIDisassemblyCppJni.c" \
    -o "$2/libTIDisassemblyCppJni.so"
