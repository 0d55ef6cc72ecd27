#!/usr/bin/env python3
"""The Android part of the Maven build (generate-sources), run from the project's root.

1. Puts the classes of the AARs that target/aar and target/aar-test hold on the class paths.
2. Compiles the resources of the app and of the AARs with Debian's aapt into target/resources.ap_,
   keeping the numbers of the hand-written R classes (a public.xml made from them), and fails when
   aapt gave a pinned resource another number.
3. Writes an R class for each library package, and the view bindings of the app's layouts."""
import io, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

T = "target"
GEN = f"{T}/generated-sources/android"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
HAND_WRITTEN = {"com.lorverex.documentsaver": "src/main/java/com/lorverex/documentsaver/R.java",
                "androidx.cardview": "src/main/java/androidx/cardview/R.java",
                "androidx.navigation.common": "src/main/java/androidx/navigation/common/R.java"}
TYPE_IDS = {"attr": 3, "color": 5, "dimen": 6, "drawable": 7, "id": 8, "layout": 11, "menu": 12,
            "mipmap": 13, "navigation": 14, "string": 17, "style": 18}
ANDROID_NS = "{http://schemas.android.com/apk/res/android}"


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write(text)


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                zipfile.ZipFile(io.BytesIO(z.read(name))).extractall(dest)


def fix_library_res(folder):
    """Rewrites what aapt v1 can't read in a library's resources (BUILD-NOTES.md)."""
    macros, files = {}, []
    for root, _, names in os.walk(folder):
        files += [os.path.join(root, n) for n in names if n.endswith(".xml")]
    for path in files:
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(path).read()):
            macros[name] = value
    for path in files:
        text = original = open(path).read()
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            text = re.sub(r"<id (name=\"[^\"]+\")\s*/>", r'<item type="id" \1/>', text)
            text = re.sub(r"<id (name=\"[^\"]+\")>([^<]*)</id>", r'<item type="id" \1>\2</item>', text)
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
            text = re.sub(r'<attr format="[^"]*" (name="android:)', r"<attr \1", text)
            text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
            text = re.sub(r'<dimen (name="[^"]+")>([^<]*%)</dimen>',
                          r'<item type="dimen" format="fraction" \1>\2</item>', text)
        else:
            text = text.replace('"@id/', '"@+id/')
        text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
        if text != original:
            write(path, text)


def unpack_aars():
    """Returns (package, res folder or None, R.txt text) of each AAR of the app."""
    libraries = []
    shutil.rmtree(f"{T}/aar-res", ignore_errors=True)
    app_aars = set(os.listdir(f"{T}/aar"))
    for name in sorted(os.listdir(f"{T}/aar-test")):
        if name not in app_aars:
            unpack_classes(f"{T}/aar-test/{name}", f"{T}/test-classes")
    for name in sorted(app_aars):
        aar = f"{T}/aar/{name}"
        unpack_classes(aar, f"{T}/classes")
        with zipfile.ZipFile(aar) as z:
            package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
            symbols = z.read("R.txt").decode() if "R.txt" in z.namelist() else ""
            res = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
            folder = None
            if res:
                folder = f"{T}/aar-res/{name[:-4]}"
                z.extractall(folder, res)
                folder += "/res"
                fix_library_res(folder)
        libraries.append((package, folder, symbols))
    return libraries


def hand_written_fields(path):
    """(type, field, number) of each int field of a hand-written R class."""
    fields = []
    for kind, body in re.findall(r"static final class (\w+) \{(.*?)\n  \}", open(path).read(), re.S):
        fields += [(kind, f, int(v)) for f, v in re.findall(r"int (\w+) = (\d+);", body)]
    return fields


def resource_name(kind, field):
    return field.replace("_", ".") if kind == "style" else field


def app_resources():
    """(type, name) of each resource that src/main/res defines."""
    defined = set()
    for folder in os.listdir("src/main/res"):
        kind = folder.split("-")[0]
        for file in os.listdir(f"src/main/res/{folder}"):
            if kind != "values":
                defined.add((kind, file.split(".")[0]))
                continue
            for element in ET.parse(f"src/main/res/{folder}/{file}").getroot():
                kind_of = element.get("type") if element.tag == "item" else element.tag
                defined.add((kind_of, element.get("name")))
    return defined


def public_xml(libraries):
    """Pins the numbers of the hand-written R classes, and every other type to a free type id."""
    defined = app_resources()
    pins, ids = {}, []
    for package, path in HAND_WRITTEN.items():
        for kind, field, number in hand_written_fields(path):
            name = resource_name(kind, field)
            if kind != "styleable" and (package != "com.lorverex.documentsaver" or kind == "id"
                                        or (kind, name) in defined):
                pins[(kind, name)] = number
                if package == "com.lorverex.documentsaver" and kind == "id":
                    ids.append(name)
    # aapt v1 gives type 0x01 to the first unpinned type and then stops unless it is attr.
    other_types = {kind: name for kind, name in defined if kind not in TYPE_IDS}
    for _, _, symbols in libraries:
        for kind, name in re.findall(r"^int (\w+) (\w+) ", symbols, re.M):
            if kind != "styleable" and kind not in TYPE_IDS:
                other_types.setdefault(kind, name)
    free = [t for t in range(2, 0x30) if t not in TYPE_IDS.values()]
    for (kind, name), type_id in zip(sorted(other_types.items()), free):
        pins[(kind, name)] = 0x7F000000 | type_id << 16
    lines = [f'  <public type="{k}" name="{n}" id="0x{v:08x}"/>' for (k, n), v in sorted(pins.items())]
    write(f"{T}/pinned-res/values/public.xml", "<resources>\n" + "\n".join(lines) + "\n</resources>\n")
    write(f"{T}/pinned-res/values/ids.xml",
          "<resources>\n" + "".join(f'  <item type="id" name="{n}"/>\n' for n in ids) + "</resources>\n")
    return pins


def aapt(arguments):
    """aapt package, whose many warnings about the libraries are shown only when it fails."""
    run = subprocess.run(["aapt", "package", "-f"] + arguments, capture_output=True, text=True)
    if run.returncode:
        sys.exit(run.stdout + run.stderr)


def lstar_stub():
    """A package "android" that declares android:lStar, which API 29's framework-res lacks."""
    write(f"{T}/lstar/AndroidManifest.xml", '<manifest package="android"/>\n')
    write(f"{T}/lstar/res/values/public.xml", '<resources><attr name="lStar" format="float"/>'
          '<public type="attr" name="lStar" id="0x01010647"/></resources>\n')
    aapt(["-x", "-M", f"{T}/lstar/AndroidManifest.xml", "-S", f"{T}/lstar/res", "-F", f"{T}/lstar.apk"])


def run_aapt(libraries):
    os.makedirs(f"{T}/aapt-r", exist_ok=True)
    arguments = ["-m", "--auto-add-overlay", "--no-version-vectors",
                 "--min-sdk-version", "23", "--target-sdk-version", "34", "--max-res-version", "30",
                 "--rename-manifest-package", "com.example.documentsaver",
                 "-M", "src/main/AndroidManifest.xml", "-S", f"{T}/pinned-res", "-S", "src/main/res"]
    for _, folder, _ in libraries:
        if folder:
            arguments += ["-S", folder]
    aapt(arguments + ["-I", FRAMEWORK, "-I", f"{T}/lstar.apk", "-J", f"{T}/aapt-r",
                      "--output-text-symbols", T, "-F", f"{T}/resources.ap_"])


def read_symbols(text):
    """{(type, name): value text} of an R.txt."""
    return {(k, n): v for k, n, v in re.findall(r"^int(?:\[\])? (\w+) (\w+) (.*)$", text, re.M)}


def check_pins(pins, symbols):
    wrong = []
    for (kind, name), number in pins.items():
        given = symbols.get((kind, name.replace(".", "_")))
        if kind in TYPE_IDS and given != f"0x{number:08x}":
            wrong.append(f"{kind}/{name}: R has 0x{number:08x}, aapt gave {given}")
    if wrong:
        sys.exit("pinned resources that aapt numbered otherwise:\n" + "\n".join(wrong))


def library_r_classes(libraries, symbols):
    entries = {}
    for package, _, text in libraries:
        if package not in HAND_WRITTEN:
            entries.setdefault(package, set()).update(read_symbols(text))
    for package, keys in entries.items():
        kinds = {}
        for kind, name in sorted(keys):
            value = symbols.get((kind, name))
            if value is not None:
                array = value.startswith("{")
                kinds.setdefault(kind, []).append(
                    f"    public static final int{'[]' if array else ''} {name} = "
                    f"{'new int[] ' if array else ''}{value};\n")
        body = "".join(f"  public static final class {kind} {{\n{''.join(lines)}  }}\n"
                       for kind, lines in kinds.items())
        write(f"{GEN}/{package.replace('.', '/')}/R.java",
              f"package {package};\n\npublic final class R {{\n{body}}}\n")


def camel(name, first_upper):
    parts = name.split("_")
    text = parts[0] + "".join(p[:1].upper() + p[1:] for p in parts[1:])
    return text[:1].upper() + text[1:] if first_upper else text


def view_class(tag):
    if "." in tag:
        return tag
    return f"android.view.{tag}" if tag in ("View", "ViewStub") else f"android.widget.{tag}"


def view_bindings():
    """What Android's view binding makes of each layout whose binding the sources don't hold."""
    package = "com.lorverex.documentsaver.databinding"
    for file in sorted(os.listdir("src/main/res/layout")):
        layout = file[:-4]
        name = camel(layout, True) + "Binding"
        if os.path.exists(f"src/main/java/{package.replace('.', '/')}/{name}.java"):
            continue
        root = ET.parse(f"src/main/res/layout/{file}").getroot()
        root_type = view_class(root.tag)
        views = [(e.get(ANDROID_NS + "id").split("/")[1], view_class(e.tag)) for e in root.iter()
                 if e.get(ANDROID_NS + "id") and e.tag not in ("fragment", "include")]
        views = [(i, camel(i, False), t) for i, t in views]
        fields = "".join(f"  public final {t} {f};\n" for _, f, t in views)
        finds = "".join(f"    {t} {f} = ViewBindings.findChildViewById(rootView, R.id.{i});\n"
                        f"    if ({f} == null) throw new NullPointerException("
                        f"\"Missing required view with ID: {i}\");\n" for i, f, t in views)
        arguments = "".join(f", {f}" for _, f, _ in views)
        assignments = "".join(f"    this.{f} = {f};\n" for _, f, _ in views)
        parameters = "".join(f", {t} {f}" for _, f, t in views)
        write(f"{GEN}/{package.replace('.', '/')}/{name}.java", f"""package {package};

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.lorverex.documentsaver.R;

public final class {name} implements ViewBinding {{
  private final {root_type} rootView;
{fields}
  private {name}({root_type} rootView{parameters}) {{
    this.rootView = rootView;
{assignments}  }}

  @Override
  public {root_type} getRoot() {{
    return rootView;
  }}

  public static {name} inflate(LayoutInflater inflater) {{
    return inflate(inflater, null, false);
  }}

  public static {name} inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {{
    View root = inflater.inflate(R.layout.{layout}, parent, false);
    if (attachToParent) parent.addView(root);
    return bind(root);
  }}

  public static {name} bind(View rootView) {{
{finds}    return new {name}(({root_type}) rootView{arguments});
  }}
}}
""")


def main():
    libraries = unpack_aars()
    pins = public_xml(libraries)
    lstar_stub()
    run_aapt(libraries)
    symbols = read_symbols(open(f"{T}/R.txt").read())
    check_pins(pins, symbols)
    library_r_classes(libraries, symbols)
    view_bindings()


if __name__ == "__main__":
    main()
