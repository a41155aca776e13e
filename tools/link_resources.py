#!/usr/bin/env python3
"""Build step for the Android libraries (AARs) that Maven copied to target/aar-files.

Unpacks each AAR, puts its classes.jar (and libs/*.jar) into target/classes so that they are on the
compile and test class paths, then links the app's resources with every AAR's res/ through aapt,
which writes R for the app and for each library package and the resource table that Robolectric reads.
Usage: link_resources.py TARGET_DIR FRAMEWORK_RES_APK
"""
import os, re, shutil, subprocess, sys, zipfile

target, framework = sys.argv[1], sys.argv[2]
base = os.path.dirname(os.path.abspath(target))
unpacked = os.path.join(target, "aar")
r_dir = os.path.join(target, "generated-sources", "r")
classes = os.path.join(target, "classes")
for stale in (unpacked, r_dir):
    shutil.rmtree(stale, ignore_errors=True)
os.makedirs(r_dir)
os.makedirs(classes, exist_ok=True)

res_dirs, packages = [], []
for name in sorted(os.listdir(os.path.join(target, "aar-files"))):
    if not name.endswith(".aar"):
        continue
    folder = os.path.join(unpacked, name[:-4])
    with zipfile.ZipFile(os.path.join(target, "aar-files", name)) as aar:
        aar.extractall(folder)
    jars = ["classes.jar"]
    if os.path.isdir(os.path.join(folder, "libs")):
        jars += ["libs/" + j for j in os.listdir(os.path.join(folder, "libs")) if j.endswith(".jar")]
    for jar in jars:
        if os.path.isfile(os.path.join(folder, jar)):
            with zipfile.ZipFile(os.path.join(folder, jar)) as classes_jar:
                classes_jar.extractall(classes, [n for n in classes_jar.namelist() if not n.startswith("META-INF/")])
    res = os.path.join(folder, "res")
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
    r_txt = os.path.join(folder, "R.txt")
    if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0:
        with open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8") as manifest:
            packages.append(re.search(r'package="([^"]+)"', manifest.read()).group(1))

command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
           "-M", os.path.join(base, "src/main/AndroidManifest.xml"), "-S", os.path.join(base, "src/main/res")]
for res in res_dirs:
    command += ["-S", res]
command += ["-I", framework, "-J", r_dir, "-F", os.path.join(target, "resources.ap_")]
if packages:
    command += ["--extra-packages", ":".join(sorted(set(packages)))]
result = subprocess.run(command, capture_output=True, text=True)
if result.returncode != 0:
    sys.stderr.write(result.stdout + result.stderr)
    sys.exit("aapt failed")
