#!/usr/bin/env python3
"""Makes AAPT2-era AAR resources linkable by Debian's aapt v1 against the API 29 framework-res.apk.
usage: aarres_filter.py DIR   (DIR holds one copied res/ folder per AAR; edited in place)"""
import os, re, shutil, subprocess, sys

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
dump = subprocess.run(["aapt", "d", "resources", FRAMEWORK], capture_output=True, text=True).stdout
KNOWN = set(re.findall(r"spec resource 0x0101[0-9a-f]{4} android:attr/(\w+)", dump))
root = sys.argv[1]

def too_new(qualifiers):
    m = re.search(r"-v(\d+)$", qualifiers)
    return m is not None and int(m.group(1)) >= 30

macros = {}
MACRO = re.compile(r'<macro name="([^"]+)">(.*?)</macro>\s*', re.S)
for aar in os.listdir(root):
    for d in os.listdir(os.path.join(root, aar)):
        p = os.path.join(root, aar, d)
        if too_new(d):
            shutil.rmtree(p)
            continue
        if d.startswith("values"):
            for f in os.listdir(p):
                t = open(os.path.join(p, f), encoding="utf-8").read()
                for name, value in MACRO.findall(t):
                    macros[name] = value.strip()

def unknown_android(name):
    return name not in KNOWN

def fix_values(t):
    t = MACRO.sub("", t)
    t = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', t)
    t = re.sub(r"<id name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', t)
    t = re.sub(r'<attr format="[^"]*" name="(android:\w+)"\s*/>', r'<attr name="\1"/>', t)
    t = re.sub(r'<attr name="(android:\w+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', t)
    t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', t)
    # a newer framework attr in a styleable keeps its R field name through a local attr
    t = re.sub(r'<attr name="android:(\w+)"\s*/>',
               lambda m: m.group(0) if not unknown_android(m.group(1)) else f'<attr name="android_{m.group(1)}" format="float"/>', t)
    t = re.sub(r'\s*<item name="android:(\w+)">[^<]*</item>',
               lambda m: m.group(0) if not unknown_android(m.group(1)) else "", t)
    return t

def fix_xml(t):
    t = t.replace('"@id/', '"@+id/')
    t = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if not unknown_android(m.group(1)) else "", t)
    return t

def inline_macros(t):
    for _ in range(5):
        n = re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), m.group(0)), t)
        if n == t:
            break
        t = n
    return t

for aar in os.listdir(root):
    for d in os.listdir(os.path.join(root, aar)):
        p = os.path.join(root, aar, d)
        for f in os.listdir(p):
            if not f.endswith(".xml"):
                continue
            fp = os.path.join(p, f)
            t = open(fp, encoding="utf-8").read()
            n = inline_macros(fix_values(t) if d.startswith("values") else fix_xml(t))
            if n != t:
                open(fp, "w", encoding="utf-8").write(n)
