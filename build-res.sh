#!/usr/bin/env bash
# Run by Maven before compiling: puts the classes of the AARs that copy-dependencies fetched on the class
# path, makes R and the resource apk with aapt, the stand-in server's key pair (also the test JVM's trust
# store), its hosts file and the config by which Robolectric finds the apk.
set -e
t=target res= pk=
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for a in $t/aar/$scope/*.aar; do
    [ -f "$a" ] || continue
    d=$t/aar/x/$(basename $a .aar); rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out; done
    [ $scope = test ] && continue
    [ -d $d/res ] && res="$res -S $d/res"
    pk="$pk:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  done
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pk#:} -J $t/generated-sources/r -F $t/app.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/app.apk" "$PWD/src/main/AndroidManifest.xml" \
  > $t/test-classes/com/android/tools/test_config.properties
[ -f $t/server.p12 ] || keytool -genkeypair -keystore $t/server.p12 -storetype PKCS12 -storepass stubpass -alias server \
  -keyalg RSA -validity 3650 -dname CN=api.backend.example -ext SAN=dns:api.backend.example
echo "127.0.0.1 api.backend.example localhost" > $t/hosts
