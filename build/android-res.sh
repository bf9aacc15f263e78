#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files (classes onto target/classes),
# then runs Debian's aapt over src/main/res and the AARs' res to make R for every package
# the code names, and R2 (ButterKnife) for the home and mine packages.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/aar-classes $T/classes $T/generated-sources/r
RES_ARGS=()
PKGS=()
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  d=$T/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$f" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qo "$j" -x 'META-INF/*' -d $T/aar-classes || true; }
    done
  fi
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
cp -r $T/aar-classes/. $T/classes/
# Packages whose R the first commit uses and does not hold itself.
PKGS+=(com.valsaro.minebex.base com.valsaro.beifanli.home com.valsaro.beifanli.compat
  com.valsaro.beifanli.mine com.valsaro.minebex.bizview com.valsaro.beifanli.base
  com.valsaro.minebex.weex com.minebex.common.share com.calnerex.beidai.megvii
  com.minebex.android.hbautumn com.valsaro.minebex.basesdk com.minebex.android.feedback
  com.valsaro.android.hbvideoplayer com.minebex.android.hbview com.valsaro.minebex.automation
  com.valsaro.minebex.imageloader com.valsaro.minebex.debugdevelopsdk
  com.handmark.pulltorefresh.library com.valsaro.android.labels com.valsaro.android.update
  com.valsaro.minebex.analyse com.valsaro.minebex.utils)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$EXTRA"
for p in com/valsaro/beifanli/home com/valsaro/beifanli/mine; do
  sed -e 's/public final class R /public final class R2 /' -e 's/private R()/private R2()/' \
    $T/generated-sources/r/$p/R.java > $T/generated-sources/r/$p/R2.java
done
