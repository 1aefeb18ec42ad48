#!/bin/bash
# Usage: prepare.sh <basedir> <target dir>
# Unpacks AAR classes onto the class path, runs aapt, writes Robolectric's test_config.properties,
# and makes the TLS key pair and trust store of the web-service stand-in used by the tests.
set -euo pipefail
B=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f $FW ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

# 1. explode every AAR copied by maven-dependency-plugin (it cannot unpack type aar itself);
#    classes.jar (+ libs/*.jar) of main AARs -> target/classes, of test AARs -> target/test-aar-classes
mkdir -p $T/classes $T/test-aar-classes $T/generated-sources/r $T/test-classes/com/android/tools
for spec in "aar:$T/classes" "test-aar:$T/test-aar-classes"; do
  src=$T/${spec%%:*}; dst=${spec#*:}
  [ -d $src ] || continue
  for a in $src/*.aar; do
    x=${a%.aar}; rm -rf $x; mkdir -p $x; unzip -qo $a -d $x
    for j in $x/classes.jar $x/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$dst"
    done
  done
done

# 2. aapt: app res first (highest priority), then every AAR's res dir that has content
S_ARGS=(-S $B/src/main/res); PKGS=()
for m in $(find $T/aar -maxdepth 2 -name AndroidManifest.xml | sort); do
  d=$(dirname $m)
  [ -n "$(ls -A $d/res 2>/dev/null)" ] && S_ARGS+=(-S $d/res)
  PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $m | head -1))
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
A_ARGS=(); [ -d $B/src/main/assets ] && A_ARGS=(-A $B/src/main/assets)
CMD=(aapt package -f -m --auto-add-overlay
     -M $B/src/main/AndroidManifest.xml "${S_ARGS[@]}" "${A_ARGS[@]}"
     -I $FW -J $T/generated-sources/r --extra-packages $EXTRA -F $T/resources.ap_)
echo "${CMD[@]}" > $T/aapt-command.txt
"${CMD[@]}"

# 3. Robolectric build-system API config
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.torrovan.jvvnl_fdrms_13
EOP

# 4. TLS key pair for the web-service stand-in (stubs/service), valid for the five host names the app
#    names; stubs/hosts maps them to 127.0.0.1 for the test JVM
if [ ! -f $T/tls/server.p12 ]; then
  mkdir -p $T/tls
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=fdrms.example \
    -ext SAN=dns:fdrms.example,dns:feeders.example,dns:feeder-service.example,dns:fdrms.vendor.example,dns:feeders.service.example \
    -keystore $T/tls/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit -noprompt
  keytool -exportcert -alias server -keystore $T/tls/server.p12 -storepass changeit -file $T/tls/server.cer
  keytool -importcert -alias server -file $T/tls/server.cer -keystore $T/tls/trust.p12 -storetype PKCS12 -storepass changeit -noprompt
fi
