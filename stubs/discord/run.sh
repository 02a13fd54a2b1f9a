#!/usr/bin/env bash
# Stand-in for Discord's servers: builds it and the example bot, then starts the stand-in with its
# console on this terminal and ExampleBot against it beside it, its lines marked [bot]. The bot
# reads token.txt in the project's root. STANDIN_PORT sets the proxy's port (default 8443).
set -euo pipefail
stub=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$stub/../.." && pwd)
port=${STANDIN_PORT:-8443}
store="$stub/target/discord.p12" trust="$stub/target/truststore.p12" pass=standin

mvn -q -B -f "$stub/pom.xml" compile dependency:build-classpath -Dmdep.outputFile="$stub/target/classpath.txt"
mvn -q -B -f "$root/pom.xml" compile dependency:build-classpath -Dmdep.outputFile="$root/target/classpath.txt"
if [ ! -f "$trust" ]; then
  rm -f "$store"
  keytool -genkeypair -alias discord -keyalg RSA -keysize 2048 -validity 3650 -dname CN=discord.com \
    -ext SAN=dns:discord.com -storetype PKCS12 -keystore "$store" -storepass "$pass" -keypass "$pass"
  keytool -exportcert -alias discord -keystore "$store" -storepass "$pass" -file "$stub/target/discord.cer"
  keytool -importcert -noprompt -alias discord -file "$stub/target/discord.cer" -storetype PKCS12 \
    -keystore "$trust" -storepass "$pass"
fi

# The bot starts once the proxy listens, and stops with the stand-in.
(
  until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
  cd "$root"
  exec java -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$port" \
    -Djavax.net.ssl.trustStore="$trust" -Djavax.net.ssl.trustStorePassword="$pass" \
    -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" lib.bot.example.ExampleBot
) > >(sed -u 's/^/[bot] /') 2>&1 &
bot=$!
trap 'kill $bot 2>/dev/null || true' EXIT

java -cp "$stub/target/classes:$(cat "$stub/target/classpath.txt")" standin.discord.DiscordStandIn \
  "$stub/discord.json" "$port" "$store" "$pass"
