#!/bin/sh
# Run by Maven (generate-sources) after dependency:copy-dependencies put every aar into target/aar.
# aapt v1 rejects <id name=".."/> and a format= on android: attrs, so the aars' values are mended
# first; aars ship no R classes, so R is generated for each library package that has resources.
set -e
T=target; RES=; PKGS=
[ -f $T/resources.ap_ ] && [ -z "$(find pom.xml src/main/AndroidManifest.xml src/main/res -newer $T/resources.ap_)" ] && exit 0
rm -rf $T/aar-x $T/generated-sources/r; mkdir -p $T/aar-x $T/classes $T/generated-sources/r
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename $a .aar); unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && RES="$RES -S $d/res" && find $d/res -path '*/values*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  [ -s $d/R.txt ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  --extra-packages ${PKGS#:} -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
