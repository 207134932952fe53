#!/usr/bin/env python3
"""Moves the anim resources of an aapt-built resource package from type 0x03 to type 0x01.

Debian's aapt (version 1) insists that type 0x01 of a package is attr, while the committed R classes
give anim the ids 0x7f01NNNN. res/values/public.xml therefore pins anim at 0x7f03NNNN (same entry
numbers), and this step swaps the type ids 0x01 (attr) and 0x03 (anim) in resources.arsc and in
every compiled XML file of the package, references included, and in the R classes that aapt wrote
for the libraries (-J, --extra-packages) under GEN_DIR/androidx; the app's own R classes are the
committed ones, so the R classes that aapt wrote for them are deleted.

usage: swap_anim_type.py IN.ap_ OUT.ap_ GEN_DIR
"""
import os
import re
import shutil
import struct
import sys
import zipfile

A, B = 0x01, 0x03


def swap_id(tid):
    return B if tid == A else A if tid == B else tid


def fix_ref(v):
    if (v >> 24) == 0x7f:
        t = (v >> 16) & 0xff
        if t in (A, B):
            return (v & 0xff00ffff) | (swap_id(t) << 16)
    return v


REF_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute


def fix_value(buf, off):
    """Res_value at off: size u16, res0 u8, dataType u8, data u32."""
    dtype = buf[off + 3]
    if dtype in REF_TYPES:
        (data,) = struct.unpack_from('<I', buf, off + 4)
        struct.pack_into('<I', buf, off + 4, fix_ref(data))


def fix_u32(buf, off):
    (v,) = struct.unpack_from('<I', buf, off)
    struct.pack_into('<I', buf, off, fix_ref(v))


def fix_table(data):
    buf = bytearray(data)
    ctype, hsize, size, npkg = struct.unpack_from('<HHII', buf, 0)
    assert ctype == 0x0002, 'not a resource table'
    pos = hsize
    while pos < size:
        ctype, hsize, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0200:
            fix_package(buf, pos, hsize, csize)
        pos += csize
    return bytes(buf)


def fix_package(buf, start, hsize, csize):
    pkg_id = struct.unpack_from('<I', buf, start + 8)[0]
    type_strings = struct.unpack_from('<I', buf, start + 8 + 4 + 256)[0]
    # type string pool: type id n is string n-1; swap the offsets of strings A-1 and B-1
    sp = start + type_strings
    sp_hsize = struct.unpack_from('<H', buf, sp + 2)[0]
    count = struct.unpack_from('<I', buf, sp + 8)[0]
    assert count >= B, 'fewer than %d types' % B
    oa, ob = sp + sp_hsize + 4 * (A - 1), sp + sp_hsize + 4 * (B - 1)
    va, vb = struct.unpack_from('<I', buf, oa)[0], struct.unpack_from('<I', buf, ob)[0]
    struct.pack_into('<I', buf, oa, vb)
    struct.pack_into('<I', buf, ob, va)

    pos = start + hsize
    end = start + csize
    while pos < end:
        ctype, chsize, ccsize = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0202:      # type spec
            buf[pos + 8] = swap_id(buf[pos + 8])
        elif ctype == 0x0201:    # type
            buf[pos + 8] = swap_id(buf[pos + 8])
            n, entries_start = struct.unpack_from('<II', buf, pos + 12)
            for i in range(n):
                eoff = struct.unpack_from('<I', buf, pos + chsize + 4 * i)[0]
                if eoff == 0xFFFFFFFF:
                    continue
                e = pos + entries_start + eoff
                esize, eflags = struct.unpack_from('<HH', buf, e)
                if eflags & 0x0001:  # map entry: parent, count, then name + value pairs
                    fix_u32(buf, e + 8)
                    mcount = struct.unpack_from('<I', buf, e + 12)[0]
                    m = e + esize
                    for _ in range(mcount):
                        fix_u32(buf, m)
                        fix_value(buf, m + 4)
                        m += 12
                else:
                    fix_value(buf, e + esize)
        pos += ccsize


def fix_xml(data):
    buf = bytearray(data)
    ctype, hsize, size = struct.unpack_from('<HHI', buf, 0)
    if ctype != 0x0003:
        return data
    pos = hsize
    while pos < size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0180:      # resource map: attribute ids
            for o in range(pos + chsize, pos + csize, 4):
                fix_u32(buf, o)
        elif ctype == 0x0102:    # start element
            ext = pos + chsize
            attr_start, attr_size, attr_count = struct.unpack_from('<HHH', buf, ext + 8)
            a = ext + attr_start
            for _ in range(attr_count):
                fix_value(buf, a + 12)
                a += attr_size
        pos += csize
    return bytes(buf)


def main(src, dst):
    with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst, 'w') as zout:
        for info in zin.infolist():
            data = zin.read(info)
            if info.filename == 'resources.arsc':
                data = fix_table(data)
            elif info.filename.endswith('.xml'):
                data = fix_xml(data)
            zout.writestr(info, data)


def fix_r_classes(gen):
    shutil.rmtree(os.path.join(gen, 'com'), ignore_errors=True)
    for folder, _, names in os.walk(os.path.join(gen, 'androidx')):
        for name in names:
            path = os.path.join(folder, name)
            text = open(path).read()
            text = re.sub(r'0x7f0([13])([0-9a-f]{4})', lambda m: '0x7f0%d%s' % (swap_id(int(m.group(1))), m.group(2)), text)
            open(path, 'w').write(text)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
    fix_r_classes(sys.argv[3])
