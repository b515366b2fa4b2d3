# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, and aapt
# makes the app's R, the R of the support libraries that carry resources, and target/app.ap_.
set -e
cd target
res=()
for aar in aar/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir" classes
    (cd "$dir" && jar xf ../$(basename "$aar"))
    (cd classes && jar xf "../$dir/classes.jar")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -J generated-sources/r -F app.ap_
