#!/usr/bin/env bash
# Runs at generate-sources (pom.xml): unpacks the AARs that maven-dependency-plugin copied, puts
# their classes on the main and test class paths, and runs Debian's aapt over the app's and the
# AARs' resources to make the R classes and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
lTarget=$PWD/target
lFramework=/usr/share/android-framework-res/framework-res.apk
lResources=()

unpack() { # unpack <aar folder> <class output>
	mkdir -p "$2"
	for lAar in "$1"/*.aar; do
		[ -e "$lAar" ] || continue
		lDir=$lTarget/aar/$(basename "$lAar" .aar)
		rm -rf "$lDir"
		mkdir -p "$lDir"
		unzip -qo "$lAar" -d "$lDir"
		for lJar in "$lDir"/classes.jar "$lDir"/libs/*.jar; do
			[ -e "$lJar" ] && unzip -qo "$lJar" -d "$2"
		done
		if [ -d "$lDir/res" ]; then lResources+=(-S "$lDir/res"); fi
	done
}

unpack "$lTarget/aars/test" "$lTarget/test-classes"
lResources=()
unpack "$lTarget/aars/main" "$lTarget/classes"

mkdir -p "$lTarget/generated-sources/r"
lAssets=()
if [ -d src/main/assets ]; then lAssets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay \
	--extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:uk.co.chrisjenx.calligraphy:me.zhanghai.android.materialprogressbar:com.mixpanel.android \
	-M src/main/AndroidManifest.xml -S src/main/res "${lResources[@]}" "${lAssets[@]}" \
	-I "$lFramework" -J "$lTarget/generated-sources/r" -F "$lTarget/resources.ap_"

# Robolectric reads these keys without the Android Gradle plugin.
mkdir -p "$lTarget/test-classes/com/android/tools"
cat > "$lTarget/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$lTarget/resources.ap_
android_custom_package=com.bradaza.securekeyboard
PROPS
