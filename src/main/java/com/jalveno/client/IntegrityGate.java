/*
 * Decides whether the running app is official by hashing the first signing certificate of its own
 * package with SHA-256 and comparing the text form, ignoring case, with a fixed expected value.
 * isOfficial turns any lookup or hashing failure into false.
 */
package com.jalveno.client;

import app.ui.ServerLambda;

import kotlin.collections.ArraysKt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class IntegrityGate {
    private static final String OFFICIAL_SHA256 = "";

    public static final IntegrityGate INSTANCE = new IntegrityGate();

    private IntegrityGate() {}

    public final boolean isOfficial(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        try {
            String sha = sigSha256(ctx);
            // Case is ignored, so the letter case produced by the byte formatter does not matter.
            return StringsKt.equals(sha, OFFICIAL_SHA256, true);
        } catch (Throwable t) {
            return false;
        }
    }

    private final String sigSha256(Context ctx) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        PackageManager pm = ctx.getPackageManager();
        Signature[] signatures;

        // From API 28, signers are read through SigningInfo; older releases use the GET_SIGNATURES
        // flag.
        if (Build.VERSION.SDK_INT >= 28) {
            // Android P+
            String pkg = ctx.getPackageName();
            PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES);
            SigningInfo signingInfo = info.signingInfo;
            signatures = signingInfo != null
                    ? signingInfo.getApkContentsSigners()
                    : null;
            // A missing signer array becomes empty, so the first-element pick below needs only a
            // length check.
            if (signatures == null) {
                signatures = new Signature[0];
            }
        } else {
            // Deprecated path for older platforms
            PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            signatures = info.signatures;
            if (signatures == null) {
                signatures = new Signature[0];
            }
        }

        // When several signers exist, only the first is hashed.
        Signature sig = signatures.length == 0 ? null : signatures[0];
        if (sig == null) {
            return "";
        }
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(sig.toByteArray());
        Intrinsics.checkNotNull(digest);
        // Each digest byte is passed through ServerLambda.HEX_BYTE and the pieces are joined with
        // no separator, prefix or suffix; limit -1 keeps every byte, so the truncation text is
        // never used.
        return ArraysKt.joinToString(digest, "", "", "", -1, "...", ServerLambda.HEX_BYTE);
    }
}
