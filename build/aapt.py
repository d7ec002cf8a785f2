#!/usr/bin/env python3
# Build step run by Maven at generate-sources (python3 build/aapt.py <target dir>):
# unpacks the AARs that Maven copied to target/aars and target/test-aars, puts their classes on the
# class path (target/classes, target/test-classes), fixes their res/ up for Debian's aapt (Android
# 10), makes R for com.haj_ziyarat and each library package with aapt, packages the resources and
# assets into target/app.ap_, and writes the test_config.properties that Robolectric reads.
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "target"))
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
R_DIR = os.path.join(TARGET, "generated-sources", "r")
APP_PACKAGE = "com.haj_ziyarat"


def fix_res(res):
    """Rewrites an AAR's res/ into the forms that aapt v1 accepts."""
    for folder in glob.glob(os.path.join(res, "*")):
        if any(int(v) >= 30 for v in re.findall(r"-v(\d+)", os.path.basename(folder))):
            shutil.rmtree(folder)
    macros = {}
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[name] = value
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        fixed = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
        fixed = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], fixed)
        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', fixed)
        fixed = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', fixed)
        fixed = re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                       lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), fixed)
        fixed = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>',
                       r'<item type="dimen" format="fraction" name="\1">\2</item>', fixed)
        fixed = fixed.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        fixed = re.sub(r'\s+android:lStar="[^"]*"', "", fixed)
        fixed = re.sub(r'<item name="android:lStar">[^<]*</item>', "", fixed)
        if os.path.basename(os.path.dirname(path)).startswith("layout"):
            fixed = fixed.replace('"@id/', '"@+id/')
        if fixed != text:
            open(path, "w", encoding="utf-8").write(fixed)


def unpack(aar_dir, classes_dir):
    """Unpacks each AAR once; returns (res dirs, library packages)."""
    res_dirs, packages = [], []
    os.makedirs(classes_dir, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(aar_dir, "*.aar"))):
        out = os.path.join(TARGET, "aar", os.path.basename(aar)[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            if os.path.isdir(os.path.join(out, "res")):
                fix_res(os.path.join(out, "res"))
            for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        z.extractall(classes_dir, [n for n in z.namelist() if n.endswith(".class")])
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if os.path.isdir(os.path.join(out, "res")) and os.listdir(os.path.join(out, "res")):
            res_dirs.append(os.path.join(out, "res"))
        if os.path.exists(os.path.join(out, "R.txt")) and os.path.getsize(os.path.join(out, "R.txt")) > 0:
            packages.append(package)
    return res_dirs, packages


def main():
    res_dirs, packages = unpack(os.path.join(TARGET, "aars"), os.path.join(TARGET, "classes"))
    unpack(os.path.join(TARGET, "test-aars"), os.path.join(TARGET, "test-classes"))
    shutil.rmtree(R_DIR, ignore_errors=True)
    os.makedirs(R_DIR)
    apk = os.path.join(TARGET, "app.ap_")
    manifest = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
               "-S", os.path.join(ROOT, "src", "main", "res")]
    for res in res_dirs:
        command += ["-S", res]
    command += ["-A", os.path.join(ROOT, "src", "main", "assets"), "-I", FRAMEWORK, "-J", R_DIR, "-F", apk]
    subprocess.run(command, check=True)
    # The app's R classes stay open so that each library's R can extend them and share their ids.
    r_path = os.path.join(R_DIR, *APP_PACKAGE.split("."), "R.java")
    text = open(r_path, encoding="utf-8").read().replace("public static final class", "public static class")
    open(r_path, "w", encoding="utf-8").write(text)
    kinds = re.findall(r"public static class (\w+) \{", text)
    for package in sorted(set(packages) - {APP_PACKAGE}):
        folder = os.path.join(R_DIR, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        body = "".join(f"    public static class {k} extends {APP_PACKAGE}.R.{k} {{}}\n" for k in kinds)
        open(os.path.join(folder, "R.java"), "w").write(f"package {package};\n\npublic final class R {{\n{body}}}\n")
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\nandroid_custom_package={APP_PACKAGE}\n")


main()
