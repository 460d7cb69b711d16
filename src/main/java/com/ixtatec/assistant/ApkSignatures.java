package com.ixtatec.assistant;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * The signer of an APK file, for telling whether two packages come from the same key.
 */
public class ApkSignatures {

    /**
     * The encoded signing certificates of the APK, read from its META-INF signature block; equal
     * for every APK signed with the same key. Null when the file has no such block or can't be
     * read.
     */
    public static String getSignature(String apkPath) {
        try {
            String block = ApkSignatureReader.readSignatures(apkPath).get("CERT_RSA");
            if (TextUtils.isEmpty(block)) {
                return null;
            }
            StringBuilder signers = new StringBuilder();
            for (Certificate cert : CertificateFactory.getInstance("X.509")
                    .generateCertificates(new ByteArrayInputStream(Base64Util.decode(block.getBytes())))) {
                signers.append(ByteEncoder.encode(cert.getEncoded()));
            }
            return signers.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
