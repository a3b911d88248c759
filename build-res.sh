#!/bin/bash
# Unpacks each AAR, puts its classes on the class path, runs Debian's aapt over the app's and the
# AARs' resources (one table, R classes for every package) and writes Robolectric's test config.
set -e
t=target; res=""; pk=""
mkdir -p $t/classes $t/aapt $t/generated-sources/r
for f in $t/aar-files/*.aar; do
  d=$t/aar/$(basename $f .aar)
  rm -rf $d; mkdir -p $d; (cd $d && jar xf $OLDPWD/$f classes.jar AndroidManifest.xml res 2>/dev/null || true)
  [ -f $d/classes.jar ] && (cd $t/classes && jar xf $OLDPWD/$d/classes.jar)
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    find $d/res -name "*.xml" -path "*values*" -exec sed -i 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk="$pk:$p"
done
mkdir -p $t/test-classes
for f in $t/aar-test-files/*.aar; do
  [ -f "$f" ] || continue
  (cd $t/test-classes && unzip -q -o -p $OLDPWD/$f classes.jar > classes.tmp.jar && jar xf classes.tmp.jar && rm classes.tmp.jar)
done
aapt package -f -m --auto-add-overlay --extra-packages "${pk#:}:app:app.core.common:app.ui.base:app.ui.main" \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/aapt/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/aapt/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.mivitor.gpt
P
