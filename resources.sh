#!/usr/bin/env bash
# Android's resource step, run by Maven at generate-sources: unpacks the AARs that Maven copied
# to target/aar and puts their classes in target/classes, packages src/main/res with every AAR's
# res through Debian's aapt (R.java for the app and each library, target/resources.ap_), and
# tells Robolectric where the packaged resources and the manifest are.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD; gen=target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen" target/classes target/test-classes/com/android/tools
res=(); pkgs=()
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$top/$aar" && cd "$top/target/classes" && jar xf "$top/$dir/classes.jar")
  fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.ap_
android_custom_package=tw.com.bravimex.rjcafe2
PROPS
# The stand-in's https side (stubs/java/standin) uses a key for applog.example; the tests' JVM
# trusts its certificate (surefire's argLine).
if [ ! -f target/standin-trust.p12 ]; then
  keytool -genkeypair -alias applog -keyalg RSA -dname CN=applog.example -ext SAN=dns:applog.example \
    -validity 3650 -storetype PKCS12 -keystore target/standin.p12 -storepass standin
  keytool -exportcert -alias applog -keystore target/standin.p12 -storepass standin -rfc -file target/standin.pem
  keytool -importcert -noprompt -alias applog -storetype PKCS12 -keystore target/standin-trust.p12 \
    -storepass standin -file target/standin.pem
fi
