# Run by Maven (generate-sources): puts the AARs' classes on the class paths and makes R and the resources apk.
set -e
cd target
rm -rf r-aar generated-sources/r && mkdir -p r-aar generated-sources/r classes test-classes
res=() packages=()
for aar in aar/main/*.aar aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  [[ $aar == aar/test/* && -e aar/main/$name.aar ]] && continue
  out=classes; [[ $aar == aar/test/* ]] && out=test-classes
  unzip -qo "$aar" -d "r-aar/$name"
  [ -e "r-aar/$name/classes.jar" ] && unzip -qo "r-aar/$name/classes.jar" -d "$out"
  [ -d "r-aar/$name/res" ] && res+=(-S "r-aar/$name/res")
  packages+=("$(grep -o 'package="[^"]*"' "r-aar/$name/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
