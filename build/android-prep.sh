#!/usr/bin/env bash
# Prepares an Android (AAR-based) Kotlin build for plain Maven. Run by exec-maven-plugin in generate-sources.
#  1. AAR classes (classes.jar + libs/*.jar) -> target/aar-classes (main) and target/aar-test-classes (test-only AARs)
#  2. aapt 1: app res + every AAR's res -> R.java (app + library packages) and target/app-resources.ap_
#  3. com/android/tools/test_config.properties for Robolectric (binary resources)
#  4. kotlinc argument files (class path incl. AAR classes, android-all without Kotlin module metadata)
#  5. kotlin-android-extensions relocated for the non-embeddable compiler that kotlin-maven-plugin runs
#  6. target/src-main: src/main/java and stubs/lib, less the files named in build/left-out.txt
#
# usage: android-prep.sh <basedir> <build dir> <app package> [framework res .apk]
# inputs written by dependency:build-classpath / dependency:copy in the initialize phase:
#   target/aars-main.txt, target/aars-test.txt  (.aar paths, dependency order: dependents first)
#   target/cp-compile.txt, target/cp-test.txt   (jar class paths, AARs excluded)
#   target/build-tools/*.jar                    (kotlin-android-extensions + jarjar and its ASM jars)
set -euo pipefail
basedir=$1; target=$2; pkg=$3
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${4:-${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}}
manifest=$basedir/src/main/AndroidManifest.xml
appres=$basedir/src/main/res
work=$target/aars
gen=$target/generated-sources/r
cls=$target/aar-classes
tcls=$target/aar-test-classes

rm -rf "$work" "$gen" "$cls" "$tcls"
mkdir -p "$work" "$gen" "$cls" "$tcls" "$target/test-classes/com/android/tools"

list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t main_aars < <(list "$target/aars-main.txt")
mapfile -t all_aars  < <(list "$target/aars-test.txt")

# aapt 1 (Android 10) does not understand some aapt2-era syntax found in AARs:
#  - <id name="x"/>                                   -> <item type="id" name="x"/>
#  - <attr format=".." name="android:x"/> in a declare-styleable ("already defined") -> drop format
#  - <dimen name="x">30%</dimen> ("Fraction types not allowed")  -> <item type="dimen" format="fraction">
aapt1_compat() {
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
}

n=0
explode() {   # $1 = .aar, $2 = class dir for classes.jar + libs/*.jar; sets $dir
  n=$((n+1))
  dir=$work/$(printf '%03d' $n)-$(basename "$1" .aar)
  mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF" "$2/module-info.class"
}

res_args=(); pkgs=(); assets=(); lib_r=()
for aar in "${main_aars[@]}"; do
  explode "$aar" "$cls"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt1_compat "$dir/res"
    res_args+=(-S "$dir/res")
  fi
  if [ -d "$dir/assets" ]; then assets+=("$dir/assets"); fi
  p=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$p" ] && [ "$p" != "$pkg" ]; then
    if [ -f "$dir/R.txt" ]; then                                   # small R from the library's own symbol list
      if [ -s "$dir/R.txt" ]; then lib_r+=("$p=$dir/R.txt"); fi    # (empty R.txt: no symbols, no R class)
    elif [ -d "$dir/res" ]; then pkgs+=("$p"); fi                  # no R.txt at all: let aapt write a full R
  fi
done
for aar in "${all_aars[@]}"; do     # test-only AARs (androidx.test:monitor, ...): classes only
  skip=0; for m in "${main_aars[@]}"; do if [ "$m" = "$aar" ]; then skip=1; break; fi; done
  if [ $skip = 0 ]; then explode "$aar" "$tcls"; fi
done

# aapt2 <macro name="m">value</macro> (material >= 1.8/1.9): aapt 1 has no macros -> inline every @macro/m
# reference (in all library res) and drop the <macro> elements.
inline_macros() {
  perl -MFile::Find -e '
    my (@files, %m);
    find(sub { push @files, $File::Find::name if /\.xml$/ }, @ARGV);
    for my $f (@files) { open my $h, "<", $f or next; while (<$h>) { $m{$1} = $2 while /<macro name="([^"]+)">([^<]*)<\/macro>/g } }
    exit 0 unless %m;
    my $sub = sub { my $s = shift; $s =~ s{\@macro/([\w.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge; $s };
    $m{$_} = $sub->($sub->($m{$_})) for keys %m;            # macros naming macros
    for my $f (@files) {
      local $/; open my $h, "<", $f or next; my $s = <$h>; close $h; my $o = $s;
      $s =~ s{^[ \t]*<macro name="[^"]+">[^<]*</macro>[ \t]*\n}{}mg;
      $s = $sub->($s);
      if ($s ne $o) { open my $w, ">", $f or die; print $w $s; close $w }
    }' "$@"
}
lib_res_dirs=(); for a in "${res_args[@]}"; do if [ "$a" != "-S" ]; then lib_res_dirs+=("$a"); fi; done
if [ ${#lib_res_dirs[@]} -gt 0 ]; then inline_macros "${lib_res_dirs[@]}"; fi

# aapt 1 rejects @id/x used before an @+id/x created it (aapt2 allows it): declare all ids up front.
mkdir -p "$work/_ids/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$appres" "$work"/*/res 2>/dev/null | sed -E 's#@\+?id/##' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$work/_ids/values/ids.xml"
res_args+=(-S "$work/_ids")

# aapt 1 takes a single -A: merge AAR assets (app assets win)
asset_args=()
if [ ${#assets[@]} -gt 0 ] || [ -d "$basedir/src/main/assets" ]; then
  mkdir -p "$work/_assets"
  for a in "${assets[@]}"; do cp -r "$a/." "$work/_assets/"; done
  if [ -d "$basedir/src/main/assets" ]; then cp -r "$basedir/src/main/assets/." "$work/_assets/"; fi
  asset_args=(-A "$work/_assets")
fi

extra_args=()
extra=$(printf '%s\n' "${pkgs[@]}" | sed '/^$/d' | awk '!seen[$0]++' | paste -sd: -)
if [ -n "$extra" ]; then extra_args=(--extra-packages "$extra"); fi
"$AAPT" package -f -m --auto-add-overlay \
  -M "$manifest" -I "$FRAMEWORK_RES" \
  -S "$appres" "${res_args[@]}" "${asset_args[@]}" \
  -J "$gen" "${extra_args[@]}" --output-text-symbols "$target" \
  -F "$target/app-resources.ap_"

# Library R classes (like AGP): only the symbols in the library's R.txt, with the app's final ids/indexes.
# (aapt --extra-packages would copy ALL ~40k lines into every package: 80+ MB of Java, +10 s of javac.)
gen_lib_r() {   # $1 package  $2 library R.txt
  local out="$gen/${1//.//}"; mkdir -p "$out"
  awk -v pkg="$1" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; arr[k] = ($1 == "int[]"); next }
    { k = $2 " " $3
      if (!(k in val) || (k in seen)) next
      seen[k] = 1; if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] sprintf("    public static final %s %s = %s;\n", arr[k] ? "int[]" : "int", $3, val[k]) }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}" }' "$target/R.txt" "$2" > "$out/R.java"
}
declare -A done_r=()
for e in "${lib_r[@]}"; do
  p=${e%%=*}; if [ -n "${done_r[$p]:-}" ]; then continue; fi; done_r[$p]=1
  gen_lib_r "$p" "${e#*=}"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/app-resources.ap_
android_custom_package=$pkg
PROPS

# Kotlin 1.7 cannot read the Kotlin module metadata inside android-all 15 (metadata 1.9 / newer format):
# compile against a copy without META-INF/*.kotlin_module. Robolectric still runs the real jar.
cp_compile=$(cat "$target/cp-compile.txt"); cp_test=$(cat "$target/cp-test.txt")
aa=$(tr ':' '\n' < "$target/cp-compile.txt" | grep '/android-all-[^/]*\.jar$' | head -1)
aa_stripped=$target/android-all-compile.jar
if [ -n "$aa" ]; then
  if [ ! -f "$aa_stripped" ] || [ "$aa" -nt "$aa_stripped" ]; then
    cp "$aa" "$aa_stripped.tmp"; zip -q -d "$aa_stripped.tmp" 'META-INF/*.kotlin_module' || true
    mv "$aa_stripped.tmp" "$aa_stripped"
  fi
  cp_compile=${cp_compile//$aa/$aa_stripped}; cp_test=${cp_test//$aa/$aa_stripped}
fi
# Jars with Kotlin 2.x module metadata crash kotlinc 1.7 even with -Xskip-metadata-version-check
# (InvalidProtocolBufferException in JvmModuleProtoBuf): keep them off kotlinc's class path (surefire keeps them).
KOTLINC_DROP=${KOTLINC_DROP:-/test-parameter-injector-}
cp_compile=$(tr ':' '\n' <<<"$cp_compile" | grep -vE "$KOTLINC_DROP" | paste -sd: -)
cp_test=$(tr ':' '\n' <<<"$cp_test" | grep -vE "$KOTLINC_DROP" | paste -sd: -)
printf -- '-classpath\n%s\n' "$cls:$cp_compile" > "$target/kotlinc-main.args"
printf -- '-classpath\n%s\n' "$target/classes:$tcls:$cls:$cp_test" > "$target/kotlinc-test.args"

# kotlin-android-extensions on Maven is built for kotlin-compiler-embeddable (com.intellij relocated to
# org.jetbrains.kotlin.com.intellij); kotlin-maven-plugin runs the plain kotlin-compiler: undo the relocation.
kae_in=$(ls "$target"/build-tools/kotlin-android-extensions-*.jar)
kae_out=$target/kotlin-android-extensions-maven.jar
if [ ! -f "$kae_out" ] || [ "$kae_in" -nt "$kae_out" ]; then
  echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > "$target/kae-rules.txt"
  java -cp "$(ls "$target"/build-tools/*.jar | grep -v kotlin-android-extensions | paste -sd: -)" \
    org.pantsbuild.jarjar.Main process "$target/kae-rules.txt" "$kae_in" "$kae_out"
fi

echo "android-prep: ${#main_aars[@]} main AARs, $(( ${#all_aars[@]} - ${#main_aars[@]} )) test-only AARs; R for $pkg + ${#done_r[@]} library packages (R.txt) + $(sed '/^$/d' <<<"$extra" | tr ':' '\n' | grep -c . || true) (full)"

# Main sources for kotlinc: the first commit's files that can't compile yet are left out (README names them)
rm -rf "$target/src-main"; mkdir -p "$target/src-main"
cp -r "$basedir/src/main/java/." "$target/src-main/"
if [ -d "$basedir/stubs/lib" ]; then cp -r "$basedir/stubs/lib/." "$target/src-main/"; fi
if [ -f "$basedir/build/left-out.txt" ]; then
  sed -e 's/#.*//' -e '/^[[:space:]]*$/d' "$basedir/build/left-out.txt" | while read -r f; do rm -f "$target/src-main/$f"; done
fi
