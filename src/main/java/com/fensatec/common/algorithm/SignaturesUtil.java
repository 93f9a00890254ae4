/*
 * Fingerprints of the certificate this package is signed with (MD5, SHA1, SHA256) as upper-case
 * hex pairs joined by ':', the form keytool and the developer consoles show. "" when the package
 * has no readable signature.
 */
package com.fensatec.common.algorithm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import com.fensatec.common.log.FNLog;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * The three public methods share getFingerprint and differ only in the MessageDigest algorithm
 * name.
 */
public class SignaturesUtil {
    private static final String TAG = "SignaturesUtil";

    public static String getMD5(Context context) {
        return getFingerprint(context, "MD5");
    }

    public static String getSHA1(Context context) {
        return getFingerprint(context, "SHA1");
    }

    public static String getSHA256(Context context) {
        return getFingerprint(context, "SHA256");
    }

    private static String getFingerprint(Context context, String algorithm) {
        byte[] cert = getSigningCertificate(context);
        // With no certificate the result is "" and no digest is computed.
        if (cert == null || cert.length == 0) {
            return "";
        }
        try {
            // An algorithm name the provider does not accept throws and ends in the catch, which
            // also returns "".
            byte[] digest = MessageDigest.getInstance(algorithm).digest(cert);
            // Each byte takes two hex digits plus a separator, so 16 MD5 bytes give 47 characters
            // and 32 SHA256 bytes give 95.
            StringBuilder sb = new StringBuilder(digest.length * 3);
            for (int i = 0; i < digest.length; i++) {
                if (i > 0) {
                    sb.append(':');
                }
                // & 0xff maps the signed byte to 0..255, so byte -1 prints as "FF"; Locale.US
                // keeps the digits ASCII.
                sb.append(String.format(Locale.US, "%02X", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (Throwable e) {
            FNLog.e(TAG, "getFingerprint >> " + algorithm + " " + e);
            return "";
        }
    }

    /**
     * 当前签名证书（第一个签名者）的 DER 字节，读取不到时为 null。
     */
    @SuppressWarnings("deprecation")
    private static byte[] getSigningCertificate(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures;
            // From API 28 the certificates come from SigningInfo; older versions use the
            // deprecated GET_SIGNATURES flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = info.signingInfo;
                // A missing SigningInfo leaves signatures null, and the check below then returns
                // null.
                signatures = signingInfo == null ? null : signingInfo.getApkContentsSigners();
            } else {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            // Only the first signer is used; any further signers are ignored.
            if (signatures == null || signatures.length == 0 || signatures[0] == null) {
                FNLog.w(TAG, "no signature found");
                return null;
            }
            // toByteArray gives the encoded certificate bytes, and those bytes are what
            // getFingerprint digests.
            return signatures[0].toByteArray();
        } catch (Throwable e) {
            FNLog.e(TAG, "getSigningCertificate >> " + e);
            return null;
        }
    }
}
