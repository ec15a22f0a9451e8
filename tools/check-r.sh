#!/bin/bash
# Build check: every resource that aapt numbers keeps the number that R.java gives it, and every
# R.<type>.<name> that the Java code uses comes out of aapt. R.java stays the only R compiled.
export LC_ALL=C
given=src/main/java/brirator/passmanlite/R.java
made=target/aapt/brirator/passmanlite/R.java
pairs() { awk '/ class [a-z]+ \{/ { t = $5 } / int [A-Za-z0-9_$]+=/ { sub(/;.*/, ""); print t "." $NF }' "$1" | sort -t= -k1,1; }
fail=0
while IFS='=' read -r name made_value given_value; do
  if [ "$made_value" != "$given_value" ]; then echo "check-r: $name is $made_value in aapt's R, $given_value in R.java"; fail=1; fi
done < <(join -t= <(pairs "$made") <(pairs "$given"))
for name in $(comm -23 <(grep -rhoE '(^|[^.[:alnum:]_])R\.[a-z]+\.[A-Za-z0-9_$]+' src/main/java --exclude=R.java | sed 's/^.*R\.//' | sort -u) \
                       <(pairs "$made" | cut -d= -f1 | sort)); do
  echo "check-r: R.$name is used by the code but missing from aapt's output"; fail=1
done
exit $fail
