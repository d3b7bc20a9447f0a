#!/usr/bin/env python3
"""Regenerates src/main/res/values/public.xml and ids.xml from the two given R.java files:
every resource that res/ defines, and every id that the code or the layouts use, pinned to its value in R.java.
Run from the project's root after adding resources: python3 .ci/public.py"""
import os, re, glob

RES = 'src/main/res'
values = {}
for rfile in ('src/main/java/cn/com/zalrifen/decoration/R.java', 'src/main/java/com/example/textjar1/R.java'):
    kind = None
    for line in open(rfile, encoding='utf-8'):
        m = re.search(r'class (\w+) \{', line)
        if m:
            kind = m.group(1)
        m = re.search(r'int (\w+) = (0x[0-9a-fA-F]+);', line)
        if m and kind != 'styleable':
            values.setdefault((kind, m.group(1)), m.group(2))

defined = set()
for path in glob.glob(RES + '/*/*'):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.splitext(os.path.basename(path))[0].split('.')[0]
    if folder == 'values':
        text = open(path, encoding='utf-8').read()
        for tag, n in re.findall(r'<(string|color|dimen|style|array|string-array|integer-array|attr|declare-styleable)\s+name="([\w.]+)"', text):
            kind = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
            if kind == 'declare-styleable':
                continue
            defined.add((kind, n.replace('.', '_')))
    else:
        defined.add((folder, name))

used_ids = set()
for path in glob.glob('src/main/java/**/*.java', recursive=True) + glob.glob('stubs/**/*.java', recursive=True):
    if path.endswith('/R.java'):
        continue
    used_ids.update(re.findall(r'R\.id\.(\w+)', open(path, encoding='utf-8').read()))
for path in glob.glob(RES + '/*/*.xml'):
    used_ids.update(re.findall(r'@\+?id/(\w+)', open(path, encoding='utf-8').read()))
used_ids = {n for n in used_ids if ('id', n) in values}

entries = sorted((k, n) for k, n in defined if (k, n) in values) + sorted(('id', n) for n in used_ids)
styles = {}
for path in glob.glob(RES + '/values/*.xml'):
    for n in re.findall(r'<style\s+name="([\w.]+)"', open(path, encoding='utf-8').read()):
        styles[n.replace('.', '_')] = n
with open(RES + '/values/public.xml', 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in entries:
        out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, styles.get(name, name) if kind == 'style' else name, values[(kind, name)]))
    out.write('</resources>\n')
with open(RES + '/values/ids.xml', 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(used_ids):
        out.write('    <item type="id" name="%s"/>\n' % name)
    out.write('</resources>\n')
