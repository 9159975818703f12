#!/usr/bin/env bash
# Starts the whole program: the server replacement from stubs/ and the MIDlet in a MicroEmulator window.
# Environment: PORT (server port, default 8080), LATEST_VERSION (the version the server offers as an update), PHONE_HOME (the phone's home, default target/phone),
# DISPLAY (an X display; without one, Xvfb is started on :99).
set -eu
cd "$(dirname "$0")"
PORT=${PORT:-8080}
PHONE_HOME=${PHONE_HOME:-$PWD/target/phone}
[ -f target/TourismRadio.jar ] && [ -z "$(find src stubs pom.xml -newer target/TourismRadio.jar -print -quit)" ] \
  || mvn -B -q package -DskipTests
# the phone: memory card with the sample tour, ALSA null sink, GPS file
CARD="$PHONE_HOME/.microemulator/filesystem/Memory Card/Fentarel"
mkdir -p "$CARD"
cp -rn sample/. "$CARD/"
printf 'pcm.!default {\n  type null\n}\n' > "$PHONE_HOME/.asoundrc"
GPS_FILE=${GPS_FILE:-$PHONE_HOME/gps.txt}
touch "$GPS_FILE"
sed "s|localhost:8080|localhost:$PORT|" src/main/jad/TourismRadio.jad > target/TourismRadio.jad
if [ -z "${DISPLAY:-}" ]; then
  export DISPLAY=:99
  Xvfb :99 -screen 0 1024x768x24 -nolisten tcp >/dev/null 2>&1 &
  XVFB=$!
  sleep 1
fi
# a server already answering on PORT (started as the README shows) is used as it is, and keeps its accounts
if ! (exec 3<>/dev/tcp/127.0.0.1/"$PORT") 2>/dev/null; then
  java -Dserver.advertDir=sample-adverts -cp target/classes fentarelserver.FentarelServer "$PORT" ${LATEST_VERSION:-} &
  SERVER=$!
  sleep 1
fi
trap 'kill ${SERVER:-} ${XVFB:-} 2>/dev/null' EXIT
HOME="$PHONE_HOME" java -Duser.home="$PHONE_HOME" -Dgps.file="$GPS_FILE" -Dsupports.video.capture=true -Dvideo.snapshot.encodings="encoding=jpeg encoding=png" \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
  -cp "target/TourismRadio-device.jar:target/lib/*" org.microemu.app.Main --quit \
  -d org/microemu/device/resizable/device.xml --resizableDevice 240 320 \
  --appclasspath target/TourismRadio.jar SelmeVel.TourismRadioMIDlit --propertiesjad target/TourismRadio.jad
