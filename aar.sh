# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go to
# target/classes, their res and the app's go through one aapt call, and the R classes are compiled.
set -e
cd target/aar
res="" pkgs=""
for a in *.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d ../classes
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res="$res -S target/aar/$d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  pkgs="$pkgs${pkgs:+:}$p"
done
cd ../..
rm -rf target/r && mkdir -p target/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J target/r \
  -F target/master.ap_ --extra-packages "$pkgs"
javac -nowarn -d target/classes $(find target/r -name R.java)
