#!/bin/sh
# Asks the sign-in address for the IL's auth token and writes the token file that
# CommonUtil.getAuthToken reads. Settings: config/script.properties, or the common one when it exists.
props="$(cd "$(dirname "$0")/.." && pwd)/config/script.properties"
[ -f /home/appuser/mticketFirmware/common/script.properties ] && props=/home/appuser/mticketFirmware/common/script.properties
get() { sed -n "s/^$1=//p" "$props" | tail -n 1; }
tokenFile=$(get tokenFile)
mkdir -p "$(dirname "$tokenFile")"
curl -sf -X POST --data-urlencode grant_type=client_credentials \
    --data-urlencode "client_id=$(get clientId)" --data-urlencode "client_secret=$(get clientSecret)" \
    -o "$tokenFile.tmp" "$(get tokenUrl)" && mv "$tokenFile.tmp" "$tokenFile" && echo "Token written to $tokenFile"
