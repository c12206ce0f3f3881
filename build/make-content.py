#!/usr/bin/env python3
"""Content build step, run by Maven (maven-antrun-plugin, phase generate-sources, before android-prep).

Turns the readable content sources into the archives and databases the app and the stand-in server read:
  src/main/content/app_config.json, bundled_permissions.json     -> target/generated-assets/ (as they are)
  src/main/content/android_app_content/<package>/                -> target/generated-assets/android_app_content.tar
  src/main/content/android_events_content/<event>/<package>/     -> target/generated-assets/android_events_content.tar
  stubs/server/content/apps/<package>/, events/<event>/...        -> target/stub-content/ (+ index.json)
android-prep.sh hands target/generated-assets to aapt as an asset directory (-A).

Rules:
  * The app's unTar creates no parent directories, so every archive holds a directory entry before the files in it.
  * A package directory's *.sql files, run in name order, make each database its android_data/config.json lists in
    "files" (SQLite user_version stays 0); the .sql files themselves are not packed.
  * A newer package under stubs/server/content/{apps,events/<bundled event>}/<package>/ holds only what changed:
    it is laid over the bundled package (a file replaces the bundled file; a .json object is merged into the bundled
    one key by key, objects recursively, other values replaced).
  * Each package's version is the "version" of its config.json.
Python 3 standard library only. usage: make-content.py <basedir> <builddir>
"""
import gzip
import io
import json
import os
import shutil
import sqlite3
import sys
import tarfile

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
OUT = os.path.abspath(sys.argv[2] if len(sys.argv) > 2 else os.path.join(BASE, 'target'))
CONTENT = os.path.join(BASE, 'src', 'main', 'content')
SERVED = os.path.join(BASE, 'stubs', 'server', 'content')
ASSETS = os.path.join(OUT, 'generated-assets')
STUB = os.path.join(OUT, 'stub-content')
WORK = os.path.join(OUT, 'content-work')


def merge(base, over):
    if isinstance(base, dict) and isinstance(over, dict):
        merged = dict(base)
        for key, value in over.items():
            merged[key] = merge(base[key], value) if key in base else value
        return merged
    return over


def read_json(path):
    with open(path, encoding='utf-8') as f:
        return json.load(f)


def lay_over(src, dest):
    """Copies the files of src into dest; .json files that already exist in dest are merged."""
    for root, _, files in os.walk(src):
        target = os.path.join(dest, os.path.relpath(root, src))
        os.makedirs(target, exist_ok=True)
        for name in files:
            source, sink = os.path.join(root, name), os.path.join(target, name)
            if name.endswith('.json') and os.path.exists(sink):
                merged = merge(read_json(sink), read_json(source))
                with open(sink, 'w', encoding='utf-8') as f:
                    json.dump(merged, f, indent=2, ensure_ascii=False)
            else:
                shutil.copyfile(source, sink)


def make_databases(package_dir):
    """Builds the databases of an android_data package from its .sql files and removes the scripts."""
    scripts = sorted(n for n in os.listdir(package_dir) if n.endswith('.sql'))
    if not scripts:
        return
    sql = ''
    for name in scripts:
        with open(os.path.join(package_dir, name), encoding='utf-8') as f:
            sql += f.read() + '\n'
        os.remove(os.path.join(package_dir, name))
    for name in read_json(os.path.join(package_dir, 'config.json'))['files']:
        db = sqlite3.connect(os.path.join(package_dir, name))
        db.executescript(sql)
        db.commit()
        db.close()


def compose(name, *sources):
    """A package (or a whole event) in WORK/name: the first source, with the later ones laid over it."""
    dest = os.path.join(WORK, name)
    shutil.rmtree(dest, ignore_errors=True)
    os.makedirs(dest)
    for source in sources:
        if os.path.isdir(source):
            lay_over(source, dest)
    for root, _, files in os.walk(dest):
        if 'config.json' in files and any(n.endswith('.sql') for n in files):
            make_databases(root)
    return dest


def tar_bytes(arcname, path):
    """A tar of the directory path named arcname, each directory before its files, with fixed owner and time."""
    def tidy(info):
        info.uid = info.gid = 0
        info.uname = info.gname = ''
        info.mtime = 1700000000
        return info
    buffer = io.BytesIO()
    with tarfile.open(fileobj=buffer, mode='w', format=tarfile.USTAR_FORMAT) as tar:
        tar.add(path, arcname=arcname, filter=tidy)
    return buffer.getvalue()


def write(path, data, gzipped=False):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    if gzipped:
        data = gzip.compress(data, mtime=0)
    with open(path, 'wb') as f:
        f.write(data)
    return len(data)


def version(package_dir):
    return read_json(os.path.join(package_dir, 'config.json')).get('version', 0)


def packages(event_dir):
    return sorted(n for n in os.listdir(event_dir) if os.path.isdir(os.path.join(event_dir, n)))


def main():
    for d in (ASSETS, STUB, WORK):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)

    # APK assets
    for name in ('app_config.json', 'bundled_permissions.json'):
        shutil.copyfile(os.path.join(CONTENT, name), os.path.join(ASSETS, name))
    app_content = compose('android_app_content', os.path.join(CONTENT, 'android_app_content'))
    write(os.path.join(ASSETS, 'android_app_content.tar'), tar_bytes('android_app_content', app_content))

    bundled_root = os.path.join(CONTENT, 'android_events_content')
    bundled = sorted(os.listdir(bundled_root))
    events_dir = os.path.join(WORK, 'android_events_content')
    os.makedirs(events_dir)
    for event in bundled:
        event_dir = compose(os.path.join('bundled', event), os.path.join(bundled_root, event))
        write(os.path.join(events_dir, event + '.tar'), tar_bytes(event, event_dir))
    write(os.path.join(ASSETS, 'android_events_content.tar'), tar_bytes('android_events_content', events_dir))

    # What the stand-in server hands out
    index = {'apps': {}, 'events': {}}
    for package in sorted(os.listdir(app_content)):
        served = compose(os.path.join('apps', package), os.path.join(app_content, package),
                         os.path.join(SERVED, 'apps', package))
        file = 'apps/%s.tar.gz' % package
        write(os.path.join(STUB, file), tar_bytes(package, served), gzipped=True)
        index['apps'][package] = {'version': version(served), 'file': file}

    app_config = read_json(os.path.join(app_content, 'android_app_config', 'config.json'))
    for event in app_config['config']['events']:
        identifier = event['identifier']
        if identifier in bundled:
            event_dir = os.path.join(WORK, 'bundled', identifier)
            current = compose(os.path.join('served', identifier), os.path.join(bundled_root, identifier),
                              os.path.join(SERVED, 'events', identifier))
        elif os.path.isdir(os.path.join(SERVED, 'events', identifier)):
            event_dir = current = compose(os.path.join('served', identifier), os.path.join(SERVED, 'events', identifier))
        else:
            continue
        bundle = 'events/%s.tar.gz' % identifier
        write(os.path.join(STUB, bundle), tar_bytes(identifier, event_dir), gzipped=True)
        listed = {}
        for package in packages(current):
            file = 'events/%s/%s.tar.gz' % (identifier, package)
            size = write(os.path.join(STUB, file), tar_bytes(package, os.path.join(current, package)), gzipped=True)
            listed[package] = {'version': version(os.path.join(current, package)), 'file': file, 'size': size}
        index['events'][event['api_key']] = {'identifier': identifier, 'bundle': bundle, 'packages': listed}

    with open(os.path.join(STUB, 'index.json'), 'w', encoding='utf-8') as f:
        json.dump(index, f, indent=2)
    shutil.rmtree(WORK)
    print('make-content: %s, %s' % (os.path.relpath(ASSETS, BASE), os.path.relpath(STUB, BASE)))


if __name__ == '__main__':
    main()
