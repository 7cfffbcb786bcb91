#!/bin/bash
# Links the app's resources with those of its AARs: R.java for each package, and the resource APK
# that Robolectric loads. Unzips each AAR's classes.jar into the build's classes folder.
# Argument: the build directory (default target).
set -e
T=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S=(-S src/main/res); P=()
for a in $T/aars/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && (cd $T/classes && { unzip -qo $d/classes.jar -x 'META-INF/*' || [ $? = 11 ]; })
  [ -d $d/res ] && S+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && P+=($p)
done
aapt package -f -m --auto-add-overlay --extra-packages $(IFS=:; echo "${P[*]}") -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_custom_package=com.jaldelor\n' "$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
