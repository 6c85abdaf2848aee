"""Build step: merges the AARs' manifests into the app's, as Android's manifest merger does for the
parts this app needs: permissions and the components and meta-data of <application>.
Usage: merge-manifest.py APP_MANIFEST OUT AAR_MANIFEST..."""
import sys
import xml.etree.ElementTree as ET

A = "{http://schemas.android.com/apk/res/android}"
ET.register_namespace("android", A[1:-1])
ET.register_namespace("tools", "http://schemas.android.com/tools")

app_tree = ET.parse(sys.argv[1])
app = app_tree.getroot()
package = app.get("package")
application = app.find("application")
merged = {(e.tag, e.get(A + "name")): e for e in list(app) + list(application)}

for path in sys.argv[3:]:
    lib = ET.parse(path).getroot()
    parts = [(app, e) for e in lib if e.tag == "uses-permission"]
    lib_application = lib.find("application")
    if lib_application is not None:
        parts += [(application, e) for e in lib_application]
    for parent, element in parts:
        for node in element.iter():
            for attr, value in node.attrib.items():
                node.set(attr, value.replace("${applicationId}", package))
        key = (element.tag, element.get(A + "name"))
        if key not in merged:
            merged[key] = element
            parent.append(element)
            continue
        # A component that several libraries declare (e.g. Firebase's component discovery
        # service) gets the meta-data of all of them.
        known = {child.get(A + "name") for child in merged[key]}
        for child in element:
            if child.get(A + "name") not in known:
                merged[key].append(child)

app_tree.write(sys.argv[2], encoding="utf-8", xml_declaration=True)
