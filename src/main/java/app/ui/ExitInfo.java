/*
 * Immutable value holding an ip, a country and a code. Equality, hashing and toString cover all
 * three fields, and the two last fields may be null.
 */
package app.ui;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class ExitInfo {
public final String ip;
public final String country;
public final String code;
/**
 * Only ip is checked for null; country and code may be null.
 */
public ExitInfo(String ip, String country, String code) {
 Intrinsics.checkNotNullParameter(ip, "ip");
 this.ip=ip;
 this.country=country;
 this.code=code;
}
@Override public final boolean equals(Object other) {
 if (this == other) return true;
 if (!(other instanceof ExitInfo)) return false;
 ExitInfo otherInfo = (ExitInfo) other;
 if (!Objects.equals(this.ip, otherInfo.ip)) return false;
 if (!Objects.equals(this.country, otherInfo.country)) return false;
 if (!Objects.equals(this.code, otherInfo.code)) return false;
 return true;
}
@Override public final int hashCode() {
 // country and code may be null
 int countryHash = this.country == null ? 0 : this.country.hashCode();
 int codeHash = this.code == null ? 0 : this.code.hashCode();
 // Combines the fields in order: (ip.hashCode() * 31 + countryHash) * 31 + codeHash, in line with
 // equals, which compares all three fields.
 return codeHash + ((countryHash + (this.ip.hashCode() * 31)) * 31);
}
@Override public final String toString() {
 StringBuilder sb = new StringBuilder("ExitInfo(ip=");
 sb.append(this.ip);
 sb.append(", country=");
 sb.append(this.country);
 sb.append(", code=");
 return sb.append(this.code).append(")").toString();
}
}
