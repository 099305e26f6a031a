#!/usr/bin/env bash
# Run by exec-maven-plugin. Env: BASEDIR TARGET CLASSES JDK_HOME AAPT FRAMEWORK_RES APP_PACKAGE
#  res    : unzip AARs listed in $TARGET/aars.txt, classes.jar -> $CLASSES, aapt v1 -> R.java (app + AAR pkgs)
#           and $TARGET/resources.ap_ (manifest+res+assets; what Robolectric loads)
#  native : gcc src/main/jni/*.c -> $TARGET/native/libprocessing.so
set -euo pipefail
AARS="$TARGET/aars"; GEN="$TARGET/generated-sources/r"; APK="$TARGET/resources.ap_"; JAR="$JDK_HOME/bin/jar"
case "${1:?res|native}" in
res)
  list=$(cat "$TARGET/aars.txt")
  if [ "$list" != "$(cat "$AARS/.list" 2>/dev/null)" ]; then
    echo "[android-build] (re)unpacking AARs"
    rm -rf "$AARS" "$CLASSES" "$APK"     # drop stale AAR classes; maven-compiler then recompiles everything
    mkdir -p "$AARS" "$CLASSES"
    IFS=: read -r -a files <<< "$list"
    for aar in "${files[@]}"; do
      [ -n "$aar" ] || continue
      d="$AARS/$(basename "$aar" .aar)"; mkdir -p "$d"
      (cd "$d" && "$JAR" xf "$aar")
      for j in "$d/classes.jar" "$d"/libs/*.jar; do          # AAR code -> target/classes (on javac+surefire cp)
        if [ -f "$j" ]; then (cd "$CLASSES" && "$JAR" xf "$j" && rm -rf META-INF); fi
      done
      if [ -d "$d/res" ]; then   # aapt2-only syntax aapt v1 rejects: <id name="x"/> -> <item type="id" name="x"/>
        find "$d/res" -path '*/values*' -name '*.xml' -exec \
          sed -i -e 's#<id \(name="[^"]*"\)[[:space:]]*/>#<item type="id" \1/>#g' {} +
      fi
    done
    printf '%s' "$list" > "$AARS/.list"
  fi
  if [ -f "$APK" ] && [ -d "$GEN" ] && [ -z "$(find "$BASEDIR/src/main/res" "$BASEDIR/src/main/assets" \
        "$BASEDIR/src/main/AndroidManifest.xml" -newer "$APK" -print -quit 2>/dev/null)" ]; then
    echo "[android-build] resources up to date"; exit 0
  fi
  res_args=(); pkgs=()
  for d in "$AARS"/*/; do
    d=${d%/}
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && pkgs+=("$p")
    fi
  done
  extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx "$APP_PACKAGE" | sort -u | paste -sd: -)
  assets=(); [ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")
  rm -rf "$GEN"; mkdir -p "$GEN"
  set -x
  "$AAPT" package -f -m --auto-add-overlay --no-version-vectors -M "$BASEDIR/src/main/AndroidManifest.xml" \
    -S "$BASEDIR/src/main/res" "${res_args[@]}" "${assets[@]}" -I "$FRAMEWORK_RES" \
    -J "$GEN" --extra-packages "$extra" -F "$APK"
  ;;
native)
  so="$TARGET/native/libprocessing.so"
  if [ -f "$so" ] && [ -z "$(find "$BASEDIR/src/main/jni" -newer "$so" -print -quit)" ]; then exit 0; fi
  mkdir -p "$TARGET/native"; set -x
  gcc -shared -fPIC -O2 -I"$JDK_HOME/include" -I"$JDK_HOME/include/linux" -o "$so" "$BASEDIR"/src/main/jni/*.c
  ;;
*) echo "usage: $0 res|native" >&2; exit 2 ;;
esac
