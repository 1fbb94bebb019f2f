#!/usr/bin/env bash
# Android build step for plain Maven; exec-maven-plugin runs it in generate-sources, from the project root.
# In:  target/aars.txt  every AAR file Maven resolved (dependency:build-classpath with includeTypes=aar)
# Out: target/classes/                the classes of every AAR (classes.jar, libs/*.jar): compile + test class path
#      target/generated-sources/r/    R.java for the app package and for every AAR's package, all with the same ids
#      target/app.ap_                 binary resources + manifest, for Robolectric (see test_config.properties)
set -euo pipefail
shopt -s nullglob
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk  # API 29; aapt cannot read Robolectric's android-all
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $FRAMEWORK ] ||
  { echo "android-prep: needs apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
T=target

# Nothing that feeds aapt is newer than the last APK: done.
if [ -f $T/app.ap_ ] && [ -z "$(find src/main $T/aars.txt "$0" -path src/main/java -prune -o -newer $T/app.ap_ -print)" ]; then
  echo "android-prep: up to date"; exit 0
fi

# Resources in AARs are made for aapt2 and API 3x; Debian's aapt is aapt1 with the API 29 framework. Rewrite:
# API 30+ folders (dropped); <macro> (inlined); <id name=>; @id/x used before its @+id/x; android:lStar (API 31;
# kept as a local attr so R.styleable.*_android_lStar still exists); android: attrs re-declared with a format;
# fractions (30%) in <dimen>.
patch_res() {
  find "$1" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -r {} +
  local macros
  macros=$(sed -n 's|.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*|s#@macro/\1\\([<"]\\)#\2\\1#g|p' /dev/null "$1"/values/*.xml)
  find "$1" -name '*.xml' -exec sed -i -e "$macros" -e '/<macro /d' \
    -e 's|<id name=|<item type="id" name=|g' \
    -e 's|="@id/|="@+id/|g' \
    -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' \
    -e 's|<attr format="[^"]*" name="\(android:[^"]*\)"|<attr name="\1"|g' \
    -e 's|<attr name="\(android:[^"]*\)" format="[^"]*"|<attr name="\1"|g' \
    -e 's|<dimen name="\([^"]*\)">\([^<]*%\)</dimen>|<item name="\1" type="dimen">\2</item>|g' {} +
}

rm -rf $T/aar $T/res $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r
cp -r src/main/res $T/res && patch_res $T/res  # the app's own res gets the same rewrite (e.g. @id/ before @+id/)
res=(-S $T/res); assets=(); pkgs=()
if [ -d src/main/assets ]; then assets+=(-A src/main/assets); fi
for aar in $(tr ':' ' ' < $T/aars.txt); do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do unzip -q -o "$jar" -d $T/classes; done
  if [ -s "$d/R.txt" ] || [ ! -f "$d/R.txt" ]; then  # an empty R.txt: the library's code uses no R
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$d/res" ]; then patch_res "$d/res"; res+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then assets+=(-A "$d/assets"); fi
done

# Packages whose R the app's own code names although no AAR here provides them (same ids as the app's R).
extra=(butterknife com.zhpan.bannerview com.qq.e com.sigmob.sdk com.kwad.sdk com.obbevel.mygold)

# The first -S wins (the app), --auto-add-overlay merges the libraries' resources in.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK "${res[@]}" "${assets[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" "${extra[@]}" | sort -u | paste -sd:)" -J $T/generated-sources/r -F $T/app.ap_
echo "android-prep: $(wc -w < <(tr ':' ' ' < $T/aars.txt)) AARs, R.java for $(find $T/generated-sources/r -name R.java | wc -l) packages, $T/app.ap_"
