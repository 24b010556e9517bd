# Run by Maven at generate-sources: unpacks the AARs that target/aar holds, puts their classes into
# target/classes, and has aapt build R and the resource APK that Robolectric reads.
set -e
cd target && mkdir -p r
S="-S ../src/main/res" P=
for a in aar/*.aar; do
  d=aar/$(basename $a .aar)
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  [ ! -d $d/res ] || S="$S -S $d/res"
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m -J r --auto-add-overlay $S --extra-packages ${P#:} -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -F app.apk
javac -nowarn -d classes $(find r -name R.java)
mkdir -p classes/com/android/tools
printf 'android_resource_apk=%s/app.apk\nandroid_merged_manifest=%s/../src/main/AndroidManifest.xml\n' $PWD $PWD \
  > classes/com/android/tools/test_config.properties
