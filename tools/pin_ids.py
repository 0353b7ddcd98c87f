#!/usr/bin/env python3
"""Pins the ids of the hand-written R classes (R$drawable.java, R.java under SRC) with a public.xml,
for the names that the first aapt link defined. Exits 1 when there is nothing to pin.
usage: pin_ids.py GENERATED_R_DIR OUT_RES_DIR SRC"""
import os, re, sys

gen, out, src = sys.argv[1:4]
defined = set()
for dp, _, fs in os.walk(gen):
    for f in fs:
        if f == "R.java":
            cls = None
            for line in open(os.path.join(dp, f)):
                m = re.match(r"\s*public static final class (\w+)", line)
                if m: cls = m.group(1)
                m = re.match(r"\s*public static final int (\w+)=0x", line)
                if m and cls: defined.add((cls, m.group(1)))
            break
pins = {}
for dp, _, fs in os.walk(src):
    for f in fs:
        if not re.fullmatch(r"R(\$\w+)?\.java", f):
            continue
        cls = f[2:-5] or None
        for line in open(os.path.join(dp, f)):
            m = re.match(r"\s*public static (?:final )?class (\w+)", line)
            if m and f == "R.java": cls = m.group(1)
            m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x7f[0-9a-fA-F]{6}|21\d{8})\s*;", line)
            if m and cls and (cls, m.group(1)) in defined:
                pins[(cls, m.group(1))] = "0x%08x" % int(m.group(2), 0)
if not pins:
    sys.exit(1)
os.makedirs(os.path.join(out, "values"), exist_ok=True)
with open(os.path.join(out, "values", "public.xml"), "w") as w:
    w.write("<resources>\n")
    for (cls, name), v in sorted(pins.items()):
        w.write(f'  <public type="{cls}" name="{name}" id="{v}"/>\n')
    w.write("</resources>\n")
