#!/usr/bin/env bash
# Build step (run by maven-antrun in generate-sources): explodes the AARs' classes into target/classes,
# links the app's and the AARs' resources with Debian's aapt v1 against framework-res.apk, pins the ids
# of the hand-written R$drawable classes, compiles the R classes of the app, of each AAR package and of
# each package in APP_EXTRA_PACKAGES, and writes Robolectric's test_config.properties.
set -euo pipefail
FRAMEWORK="$1"
T=target
AARS=$T/aar-files
mkdir -p $T/classes $T/test-classes/com/android/tools
stamp=$T/aapt.stamp
if [ -f $stamp ] && [ -z "$(find pom.xml src/main/res src/main/AndroidManifest.xml tools -newer $stamp 2>/dev/null | head -1)" ] \
   && [ -z "$(find src/main/java -name 'R$*.java' -newer $stamp | head -1)" ]; then
  exit 0
fi
rm -rf $T/aar $T/aar-res $T/pinned-res $T/generated-sources/r $T/r-classes
mkdir -p $T/aar $T/aar-res $T/generated-sources/r $T/r-classes
RES_ARGS=()
PKGS=""
for f in $AARS/*.aar; do
  n=$(basename "$f" .aar)
  d=$T/aar/$n
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ]; then cp -r "$d/res" $T/aar-res/$n; RES_ARGS+=(-S $T/aar-res/$n); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] && PKGS="$PKGS $p"
done
rm -f $T/classes/module-info.class
python3 tools/aarres_filter.py $T/aar-res
link() {
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "$@" \
    -S src/main/res "${RES_ARGS[@]}" -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/app.ap_ >$T/aapt.log 2>&1 \
    || { cat $T/aapt.log; exit 1; }
}
link
if python3 tools/pin_ids.py $T/generated-sources/r $T/pinned-res src/main/java; then
  link -S $T/pinned-res
fi
APP=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
RJ=$T/generated-sources/r/${APP//.//}/R.java
for p in $PKGS ${APP_EXTRA_PACKAGES//,/ }; do
  [ "$p" = "$APP" ] && continue
  o=$T/generated-sources/r/${p//.//}
  mkdir -p $o
  sed "s/^package $APP;/package $p;/" $RJ > $o/R.java
done
find $T/generated-sources/r -name R.java > $T/r-sources.txt
javac -nowarn -encoding UTF-8 -d $T/classes @$T/r-sources.txt
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
P
touch $stamp
