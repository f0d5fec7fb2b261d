#!/bin/bash
# Stand-in for the smart card: a SoftHSM2 token (Debian package softhsm2) holding a private key and
# a certificate like a qualified signing card's (nonRepudiation, qcStatements).
# Usage: bash stubs/card.sh [rsa|ec]   RSA 2048 by default, EC P-384 with "ec"; token GIB-RSA or
# GIB-EC, PIN 1234. A token that is already there is kept, so running it twice does no harm.
set -e
ALG=${1:-rsa}; LABEL=GIB-${ALG^^}; PIN=1234
slot() { softhsm2-util --show-slots | awk -v l="$LABEL" '/^Slot [0-9]/{s=$2} $1=="Label:" && $2==l {print s}'; }
[ -n "$(slot)" ] && exit 0
softhsm2-util --init-token --free --label "$LABEL" --so-pin 12345678 --pin $PIN >/dev/null
T=$(mktemp -d); trap 'rm -rf $T' EXIT
printf 'name=card\nlibrary=/usr/lib/softhsm/libsofthsm2.so\nslot=%s\n' "$(slot)" > $T/p11.cfg
[ "$ALG" = ec ] && KEY="-keyalg EC -groupname secp384r1" || KEY="-keyalg RSA -keysize 2048"
# 1.3.6.1.5.5.7.1.3 qcStatements: one QcCompliance (0.4.0.1862.1.1) statement
keytool -genkeypair -keystore $T/k.p12 -storepass 123456 -alias sign $KEY -validity 3650 \
    -dname "CN=Test Imza Sahibi,SERIALNUMBER=12345678901,C=TR" -ext KU:c=nonRepudiation \
    -ext 1.3.6.1.5.5.7.1.3=300a3008060604008e460101
keytool -importkeystore -srckeystore $T/k.p12 -srcstorepass 123456 -destkeystore NONE -deststoretype PKCS11 \
    -providerClass sun.security.pkcs11.SunPKCS11 -providerArg $T/p11.cfg -deststorepass $PIN
