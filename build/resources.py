#!/usr/bin/env python3
"""Resource step of the build (Maven runs it at generate-sources).

1. Unpacks each AAR in target/aars and its classes into target/classes.
2. Links src/main/res with the AARs' res through Debian's aapt against framework-res.apk
   into target/resources.ap_, and gives the one R.java to every R package that the code
   or an AAR reads.
3. Writes the kotlinx.android.synthetic.main.<layout> properties from res/layout.
"""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
RES = os.path.join(BASE, "src/main/res")
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
GEN_R = os.path.join(TARGET, "generated-sources/r")
GEN_SYN = os.path.join(TARGET, "generated-sources/synthetic")
ANDROID = "{http://schemas.android.com/apk/res/android}"
APP_PACKAGE = "com.cylerix.android.videoeditor"
# R packages that the app's own code reads.
APP_R_PACKAGES = [
    "com.cylerix", "com.cylerix.android.videoeditor", "com.pelvovik", "app", "com.cylerix.core",
    "com.syvitia.android.ad", "com.syvitia.video.framework", "com.syvitia.video.premiere",
    "app.base.ui", "app.common.ui.res", "com.just.agentweb",
    "net.lucode.hackware.magicindicator", "com.shuyu.gsyvideoplayer",
]


def unpack_aars():
    """Unzips every AAR once; returns [(manifest package, res dir or None)]."""
    out = []
    classes = os.path.join(TARGET, "classes")
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        dest = aar[:-4]
        if not os.path.isdir(dest):
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
            jars = [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar"))
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for n in z.namelist():
                            if not n.startswith("META-INF/") or n.endswith(".kotlin_module"):
                                z.extract(n, classes)
            if os.path.isdir(os.path.join(dest, "res")):
                fix_res_for_aapt1(os.path.join(dest, "res"))
        package = ET.parse(os.path.join(dest, "AndroidManifest.xml")).getroot().get("package")
        res = os.path.join(dest, "res")
        out.append((package, res if os.path.isdir(res) else None))
    return out


def fix_res_for_aapt1(res):
    """Rewrites aapt2-era forms that aapt v1 rejects, in the unpacked copy only."""
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', new)
        new = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", new)

        def dedupe(m):
            seen = set()

            def once(a):
                if a.group(1) in seen:
                    return ""
                seen.add(a.group(1))
                return a.group(0)
            return re.sub(r'<attr\s+name="([^"]+)"\s*/>', once, m.group(0))
        new = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, new, flags=re.S)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)
    for path in glob.glob(os.path.join(res, "layout*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = text.replace('"@id/', '"@+id/')
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def link(aars):
    tmp = os.path.join(TARGET, "aapt-r")
    shutil.rmtree(tmp, ignore_errors=True)
    os.makedirs(tmp)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", MANIFEST, "-S", RES]
    for _, res in aars:
        if res:
            cmd += ["-S", res]
    cmd += ["-A", os.path.join(BASE, "src/main/assets")]  # the app's bundled assets
    cmd += ["-I", FRAMEWORK, "-J", tmp, "-F", os.path.join(TARGET, "resources.ap_")]
    subprocess.run(cmd, check=True)
    r_java = glob.glob(os.path.join(tmp, "**", "R.java"), recursive=True)[0]
    text = open(r_java, encoding="utf-8").read()
    packages = set(APP_R_PACKAGES) | {p for p, _ in aars}
    shutil.rmtree(GEN_R, ignore_errors=True)
    for package in sorted(packages):
        folder = os.path.join(GEN_R, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        body = re.sub(r"^package [\w.]+;", "package %s;" % package, text, count=1, flags=re.M)
        open(os.path.join(folder, "R.java"), "w", encoding="utf-8").write(body)


def view_type(tag, element):
    if tag == "view":
        tag = element.get("class", "android.view.View")
    if tag in ("include", "merge", "fragment", "requestFocus", "tag"):
        return "android.view.View"
    if "." in tag:
        return tag
    if tag in ("View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView"):
        return "android.view." + tag
    if tag == "WebView":
        return "android.webkit.WebView"
    return "android.widget." + tag


def synthetic():
    """kotlinx.android.synthetic.main.<layout>: the Activity, Fragment and View properties."""
    shutil.rmtree(GEN_SYN, ignore_errors=True)
    r = APP_PACKAGE + ".R"
    for path in sorted(glob.glob(os.path.join(RES, "layout", "*.xml"))):
        layout = os.path.basename(path)[:-4]
        ids = {}
        for element in ET.parse(path).iter():
            value = element.get(ANDROID + "id", "")
            if value.startswith("@+id/") or value.startswith("@id/"):
                name = value.split("/", 1)[1]
                ids.setdefault(name, view_type(element.tag, element))
        if not ids:
            continue
        package = "kotlinx.android.synthetic.main." + layout
        folder = os.path.join(GEN_SYN, *package.split("."))
        os.makedirs(os.path.join(folder, "view"), exist_ok=True)
        main = ["@file:Suppress(\"UNCHECKED_CAST\", \"USELESS_CAST\")",
                "package " + package, ""]
        view = ["package %s.view" % package, ""]
        for name, kind in sorted(ids.items()):
            main.append("val android.app.Activity.%s: %s get() = findViewById<android.view.View>(%s.id.%s) as %s"
                        % (name, kind, r, name, kind))
            main.append("val androidx.fragment.app.Fragment.%s get() = kotlinx.android.synthetic.FragmentViews.find<%s>(this, %s.id.%s)"
                        % (name, kind, r, name))
            view.append("val android.view.View.%s: %s get() = findViewById<android.view.View>(%s.id.%s) as %s"
                        % (name, kind, r, name, kind))
        open(os.path.join(folder, "Synthetic.kt"), "w", encoding="utf-8").write("\n".join(main) + "\n")
        open(os.path.join(folder, "view", "Synthetic.kt"), "w", encoding="utf-8").write("\n".join(view) + "\n")
    # As the plugin's own properties: a fragment with no view yet (or no more) answers null, not an exception.
    open(os.path.join(GEN_SYN, "kotlinx", "android", "synthetic", "FragmentViews.java"), "w", encoding="utf-8").write(
        "package kotlinx.android.synthetic;\n\npublic final class FragmentViews {\n"
        "    public static <T extends android.view.View> T find(androidx.fragment.app.Fragment fragment, int id) {\n"
        "        return fragment.getView() == null ? null : fragment.getView().<T>findViewById(id);\n    }\n}\n")


def main():
    aars = unpack_aars()
    link(aars)
    synthetic()


if __name__ == "__main__":
    sys.exit(main())
