package app.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Only ip must be non-null. Equality and hashing use all three fields.
 */
public final class ExitInfo {
public final String ip;
public final String country;
public final String code;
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
 if (!Intrinsics.areEqual(this.ip, otherInfo.ip)) return false;
 if (!Intrinsics.areEqual(this.country, otherInfo.country)) return false;
 if (!Intrinsics.areEqual(this.code, otherInfo.code)) return false;
 return true;
}
@Override public final int hashCode() {
 // country and code may be null
 int countryHash = this.country == null ? 0 : this.country.hashCode();
 int codeHash = this.code == null ? 0 : this.code.hashCode();
 // This equals (ip*31 + country)*31 + code, so equal objects always get equal hashes.
 return codeHash + ((countryHash + (this.ip.hashCode() * 31)) * 31);
}
@Override public final String toString() {
 StringBuilder toStringSb = new StringBuilder("ExitInfo(ip=");
 toStringSb.append(this.ip);
 toStringSb.append(", country=");
 toStringSb.append(this.country);
 toStringSb.append(", code=");
 return toStringSb.append(this.code).append(")").toString();
}
}
