// Stands in for the console host's class COM.ralvarex.util.X509Cert: the signer certificate chain
// of a plug-in jar, its display fields and its stored form (DER certificates one after another).
package COM.ralvarex.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtValue;

/**
 * Wraps a copy of a certificate chain whose first certificate, read as X.509, supplies every
 * display field. certToGtAttr concatenates each certificate's DER encoding, which is the form
 * loadCertificates parses back into a chain. Equality and hashing compare the chains element by
 * element.
 */
public class X509Cert {
    private final Certificate[] chain;

    private X509Cert(Certificate[] chain) {
        this.chain = chain.clone();
    }

    public static X509Cert newInstance(Certificate[] chain) {
        return new X509Cert(chain);
    }

    public static X509Cert loadCertificates(byte[] encoded) throws CertificateException {
        return new X509Cert(CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(encoded)).toArray(new Certificate[0]));
    }

    public static boolean isEquals(Certificate[] a, Certificate[] b) {
        return Arrays.equals(a, b);
    }

    /** The chain as the opaque attribute "cert_fields", the form loadCertificates reads back. */
    public GtAttr certToGtAttr() throws CertificateException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Certificate c : chain) {
            out.writeBytes(c.getEncoded());
        }
        return new GtAttr("cert_fields", new GtValue(out.toByteArray()));
    }

    private X509Certificate signer() {
        return (X509Certificate) chain[0];
    }

    public String getIssuedTo() {
        return commonName(getSubjectDN());
    }

    public String getIssuedBy() {
        return commonName(getIssuerDN());
    }

    public String getVersion() {
        return "V" + signer().getVersion();
    }

    public String getSerialNumber() {
        return signer().getSerialNumber().toString(16);
    }

    public String getSigAlgName() {
        return signer().getSigAlgName();
    }

    public String getIssuerDN() {
        return signer().getIssuerX500Principal().getName();
    }

    public String getSubjectDN() {
        return signer().getSubjectX500Principal().getName();
    }

    public Date getValidFrom() {
        return signer().getNotBefore();
    }

    public Date getValidTo() {
        return signer().getNotAfter();
    }

    public String getSignature() {
        return HexFormat.of().formatHex(signer().getSignature());
    }

    /** The CN of a distinguished name, or the whole name when it has none. */
    private static String commonName(String dn) {
        try {
            for (Rdn rdn : new LdapName(dn).getRdns()) {
                if (rdn.getType().equalsIgnoreCase("CN")) {
                    return rdn.getValue().toString();
                }
            }
        } catch (InvalidNameException e) {
            // not a parsable name: shown whole
        }
        return dn;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof X509Cert && Arrays.equals(chain, ((X509Cert) o).chain);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(chain);
    }
}
