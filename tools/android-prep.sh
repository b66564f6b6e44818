#!/usr/bin/env bash
# What Maven can't do for an Android build. Run by exec-maven-plugin in generate-sources:
#   android-prep.sh <target dir> <framework apk for aapt -I>
# Needs: aapt (Debian package aapt), unzip, perl, jar (JDK).
#  1. unzip each AAR that maven-dependency-plugin copied to target/aar-files/{main,test}
#  2. classes.jar + libs/*.jar of main AARs -> target/classes, of test-only AARs -> target/test-classes
#  3. rewrite the AAPT2-only syntax in the AAR resources that AAPT1 rejects
#  4. aapt: R.java for the app and for every AAR package (those compiled here), and target/resources.ap_ (with src/main/assets) for Robolectric
#  5. target/test-classes/com/android/tools/test_config.properties for Robolectric
#  6. target/src-main: src/main/java less the files listed in build-excluded.txt (the compiled source root)
set -euo pipefail
T=$(cd "$1" && pwd)
FW=$2
BASE=$(dirname "$T")
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets

# framework table for -I: a plain zip of resources.arsc + AndroidManifest.xml (unpacked from android-all by Maven)
if [ ! -f "$FW" ] && [ -d "${FW%.apk}" ]; then
  jar --create --no-manifest --no-compress --file "$FW" -C "${FW%.apk}" .
fi
# Debian's framework-res (API 29) has no android:lStar (API 31): then drop it and alias the R field
LEGACY_FW=0
[ "$(aapt dump resources "$FW" 2>/dev/null | grep -m1 -c ':attr/lStar:' || true)" = 1 ] || LEGACY_FW=1

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

mkdir -p "$T/aar" "$T/classes" "$T/test-classes"
RES_DIRS=() ; LATE_RES_DIRS=() ; PKGS=()
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for f in "$T/aar-files/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=$T/aar/$(basename "$f" .aar)
    # pre-AndroidX support-library AARs (android.support.*, for material-dialogs 0.9.x) live beside AndroidX:
    # AndroidX wins where both ship a class or a resource
    SUPPORT=0; case $(basename "$d") in com.android.support.*) SUPPORT=1 ;; esac
    if [ "$(cat "$d/.done" 2>/dev/null)" != "$LEGACY_FW" ] || [ "$f" -nt "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -q -o "$f" -d "$d"
      # support AARs: unzip -n (never overwrite), as support-compat 28 also ships classes that androidx.core has
      # (androidx/core/graphics/drawable/IconCompatParcelizer, the android/support/v4 AIDL classes)
      OVERWRITE=-o; [ $SUPPORT = 1 ] && OVERWRITE=-n
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q $OVERWRITE "$j" -d "$dest"; fi
      done
      rm -rf "$dest/META-INF/MANIFEST.MF" "$dest/module-info.class" "$dest/META-INF/versions"
      if [ -d "$d/res" ]; then
        # values: <id name=x/> -> <item type="id">; framework attrs re-declared with a format;
        #         percent dimens -> fraction items
        find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
          s#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
          s#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="$1"/>#g;
          s#<attr name="(android:[^"]*)" format="[^"]*"\s*/>#<attr name="$1"/>#g;
          s#<dimen name="([^"]+)">\s*(-?[0-9.]+%p?)\s*</dimen>#<item name="$1" type="dimen" format="fraction">$2</item>#g;'
        # support-library attrs are AndroidX's under the same names, and aapt rejects the second
        # definition ("already defined with incompatible format"): keep AndroidX's, drop theirs
        if [ $SUPPORT = 1 ]; then
          find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
            s#<declare-styleable\b.*?</declare-styleable>##gs; s#<attr\b[^>]*/>##g; s#<attr\b[^>]*>.*?</attr>##gs;'
        fi
        # other xml (layouts...): forward @id/x references need @+id/x in AAPT1
        find "$d/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's#"\@id/#"\@+id/#g'
        # <macro> (AAPT2 only): inline @macro/x references, drop the declarations
        if grep -rqs '<macro ' "$d/res"; then
          perl -e '
            my %m; my @v = glob("$ARGV[0]/values*/*.xml");
            for my $f (@v) { open my $h, "<", $f; local $/; my $c = <$h>; $m{$1} = $2 while $c =~ m#<macro name="([^"]+)">([^<]*)</macro>#g; }
            for my $f (glob("$ARGV[0]/*/*.xml")) { open my $h, "<", $f; local $/; my $c = <$h>; close $h; my $o = $c;
              $c =~ s#\s*<macro name="[^"]+">[^<]*</macro>##g;
              for (1..3) { $c =~ s#\@macro/([A-Za-z0-9_.]+)#exists $m{$1} ? $m{$1} : "\@macro/$1"#ge; }
              if ($c ne $o) { open my $w, ">", $f; print $w $c; close $w; } }' "$d/res"
        fi
        if [ $LEGACY_FW = 1 ]; then
          find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i '/<attr name="android:lStar"\/>/d'
          # folders qualified -v31 and newer (material's dynamic colours: @android:color/system_*, android:lStar)
          # need an API 31+ framework: leave them out
          find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[1-9]|[4-9][0-9]|[1-9][0-9]{2})' -exec rm -rf {} +
        fi
      fi
      echo "$LEGACY_FW" > "$d/.done"
    fi
    if [ $scope = main ]; then
      # support res last: aapt takes the first definition of a name, so AndroidX's win
      if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        if [ $SUPPORT = 1 ]; then LATE_RES_DIRS+=(-S "$d/res"); else RES_DIRS+=(-S "$d/res"); fi
      fi
      [ -s "$d/R.txt" ] && PKGS+=("$(pkg_of "$d/AndroidManifest.xml")")
    fi
  done
done

APP_PKG=$(pkg_of "$MANIFEST")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | { grep -vx "$APP_PKG" || true; } | sort -u | paste -sd: -)
GEN=$T/generated-sources/aapt
TMP=$T/aapt-tmp
# aapt runs again only when the app's resources, the manifest or the AAR set changed
RES_STAMP=$( { find "$APP_RES" "$APP_ASSETS" "$MANIFEST" -type f -print0 | sort -z | xargs -0 md5sum; echo "${RES_DIRS[*]} ${LATE_RES_DIRS[*]} $FW"; } | md5sum | cut -d' ' -f1 )
if [ "$(cat "$T/res.stamp" 2>/dev/null)" != "$RES_STAMP" ] || [ ! -f "$T/resources.ap_" ]; then
  rm -rf "$TMP"; mkdir -p "$TMP" "$GEN"
  aapt package -f -m --auto-add-overlay \
    -M "$MANIFEST" -A "$APP_ASSETS" -S "$APP_RES" "${RES_DIRS[@]}" "${LATE_RES_DIRS[@]}" \
    -I "$FW" -J "$TMP" -F "$T/resources.ap_" \
    ${EXTRA:+--extra-packages "$EXTRA"}

  if [ $LEGACY_FW = 1 ]; then
    # androidx.core reads R.styleable.ColorStateListItem_android_lStar: alias it to the app:lStar index
    find "$TMP" -name R.java -print0 | xargs -0 perl -pi -e \
      's#^(\s*public static final int ColorStateListItem_lStar\s*=\s*(\d+);)#$1\n        public static final int ColorStateListItem_android_lStar = $2;#'
  fi
  echo "$RES_STAMP" > "$T/res.stamp"
fi

# the app's R.java goes to the source root, copied only when changed so javac/kotlinc see no change on a rebuild;
# the libraries' R classes (each holds the whole merged table) are compiled here, once per change of resources
APP_R=${APP_PKG//.//}/R.java
mkdir -p "$GEN/$(dirname "$APP_R")"
cmp -s "$TMP/$APP_R" "$GEN/$APP_R" || cp "$TMP/$APP_R" "$GEN/$APP_R"
find "$GEN" -name '*.java' ! -path "$GEN/$APP_R" -delete
LIB_R=$( cd "$TMP" && find . -name R.java ! -path "./$APP_R" | sort )
STAMP=$( cd "$TMP" && cat $LIB_R | md5sum | cut -d' ' -f1 )
if [ "$(cat "$T/lib-r.stamp" 2>/dev/null)" != "$STAMP" ]; then
  ( cd "$TMP" && javac -nowarn -encoding UTF-8 --release 17 -d "$T/classes" $LIB_R )
  echo "$STAMP" > "$T/lib-r.stamp"
fi

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF
# the compiled source root: every file of src/main/java but those on build-excluded.txt (a path a line, then the reason)
SRC=$T/src-main
declare -A OUT=()
while read -r path _; do
  case "$path" in src/main/java/*) OUT[${path#src/main/java/}]=1 ;; esac
done < <(grep -v '^#' "$BASE/build-excluded.txt" 2>/dev/null || true)
declare -A KEEP=()
while IFS= read -r -d '' f; do
  r=${f#"$BASE/src/main/java/"}
  [ -n "${OUT[$r]:-}" ] && continue
  KEEP[$r]=1
  mkdir -p "$SRC/$(dirname "$r")"
  cmp -s "$f" "$SRC/$r" || cp "$f" "$SRC/$r"
done < <(find "$BASE/src/main/java" -type f -print0)
mkdir -p "$SRC"
while IFS= read -r -d '' f; do
  [ -n "${KEEP[${f#"$SRC/"}]:-}" ] || rm -f "$f"
done < <(find "$SRC" -type f -print0)

echo "android-prep: ${#KEEP[@]} source files, ${#OUT[@]} kept out; $(( (${#RES_DIRS[@]} + ${#LATE_RES_DIRS[@]}) / 2 )) AAR res dirs; R for $APP_PKG and ${EXTRA//:/ }; legacy framework=$LEGACY_FW"
