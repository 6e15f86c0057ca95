#!/usr/bin/env python3
"""Brings the .aar libraries into the Maven build and runs Debian's aapt.

Usage: aar.py <project dir> <framework-res.apk>
Reads target/aars.txt and target/test-aars.txt (written by dependency:build-classpath),
puts each .aar's classes into target/classes (test ones into target/test-classes),
runs aapt over the app's res/ and every library's res/, writes R for the app
and each library package, and the Robolectric test config pointing at the apk.
"""
import os, re, shutil, subprocess, sys, zipfile

base, framework = sys.argv[1], sys.argv[2]
target = os.path.join(base, "target")
work = os.path.join(target, "aar")
gen = os.path.join(target, "generated-sources", "r")
classes = os.path.join(target, "classes")
test_classes = os.path.join(target, "test-classes")
apk = os.path.join(target, "resources.apk")
app_package = "com.dream.hqyc.ai"
extra_packages = ["com.rendara", "com.melmeria", "com.garnonix"]


def read_list(name):
    path = os.path.join(target, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p.endswith(".aar")]


def extract_jar(jar, into):
    with zipfile.ZipFile(jar) as z:
        for entry in z.namelist():
            if entry.endswith("/") or entry.startswith("META-INF/"):
                continue
            z.extract(entry, into)


def unpack(aar, into_classes):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(work, name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        res = os.path.join(out, "res")
        # aapt v1 rejects <id name="x"/>
        for root, _, files in os.walk(res):
            for f in files:
                if f.endswith(".xml"):
                    p = os.path.join(root, f)
                    text = open(p, encoding="utf-8").read()
                    fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    if fixed != text:
                        open(p, "w", encoding="utf-8").write(fixed)
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            extract_jar(jar, into_classes)
    manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    return out, package


def main():
    os.makedirs(work, exist_ok=True)
    os.makedirs(gen, exist_ok=True)
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    main_aars = read_list("aars.txt")
    test_aars = [a for a in read_list("test-aars.txt") if a not in main_aars]
    libraries = [unpack(a, classes) for a in main_aars]
    for a in test_aars:
        unpack(a, test_classes)

    symbols = os.path.join(target, "symbols")
    os.makedirs(symbols, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(base, "src/main/AndroidManifest.xml"), "-I", framework,
           "-S", os.path.join(base, "src/main/res")]
    for out, _ in libraries:
        if os.path.isdir(os.path.join(out, "res")):
            cmd += ["-S", os.path.join(out, "res")]
    assets = os.path.join(base, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["--custom-package", app_package, "--extra-packages", ":".join(extra_packages),
            "--output-text-symbols", symbols, "-J", gen, "-F", apk]
    subprocess.run(cmd, check=True)

    merged = {}
    for line in open(os.path.join(symbols, "R.txt"), encoding="utf-8"):
        parts = line.split(" ", 3)
        if len(parts) == 4:
            merged[(parts[1], parts[2])] = line.rstrip("\n")
    done = set([app_package] + extra_packages)
    for out, package in libraries:
        rtxt = os.path.join(out, "R.txt")
        if package in done or not os.path.exists(rtxt):
            continue
        done.add(package)
        types = {}
        for line in open(rtxt, encoding="utf-8"):
            parts = line.split(" ", 3)
            if len(parts) == 4 and (parts[1], parts[2]) in merged:
                kind, rtype, name, value = merged[(parts[1], parts[2])].split(" ", 3)
                java_type = "int[]" if kind == "int[]" else "int"
                types.setdefault(rtype, []).append(f"    public static {java_type} {name} = {value};")
        path = os.path.join(gen, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w", encoding="utf-8") as f:
            f.write(f"package {package};\n\npublic final class R {{\n")
            for rtype, lines in types.items():
                f.write(f"  public static final class {rtype} {{\n" + "\n".join(lines) + "\n  }\n")
            f.write("}\n")

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_resource_apk={apk}\n"
                f"android_merged_manifest={os.path.join(base, 'src/main/AndroidManifest.xml')}\n"
                f"android_custom_package={app_package}\n")


main()
