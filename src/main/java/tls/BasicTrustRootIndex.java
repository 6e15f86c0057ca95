/*
 * Indexes trusted CA certificates by subject name so a chain cleaner can find which trusted
 * certificate issued a given one. A lookup narrows the candidates by the certificate's issuer
 * name, then returns the first candidate whose public key verifies its signature. Equality and
 * hashing follow the map.
 */
package tls;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import okhttp3.internal.tls.TrustRootIndex;

public final class BasicTrustRootIndex implements TrustRootIndex {
  public final LinkedHashMap<X500Principal, Set<X509Certificate>> certsBySubject = new LinkedHashMap<>();

  /**
   * Each subject maps to an insertion-ordered set, since several CAs can share one subject. An
   * equal certificate given twice is kept once.
   */
  public BasicTrustRootIndex(X509Certificate... caCerts) {
    for (X509Certificate caCert : caCerts) {
      X500Principal subject = caCert.getSubjectX500Principal();
      Set<X509Certificate> subjectCerts = certsBySubject.get(subject);
      if (subjectCerts == null) {
        subjectCerts = new LinkedHashSet<X509Certificate>(1);
        certsBySubject.put(subject, subjectCerts);
      }
      subjectCerts.add(caCert);
    }
  }

  @Override
  public final X509Certificate findByIssuerAndSignature(X509Certificate cert) {
    X500Principal issuer = cert.getIssuerX500Principal();
    Set<X509Certificate> subjectCerts = this.certsBySubject.get(issuer);
    if (subjectCerts == null) {
      return null;
    }
    // A failed verify only moves on to the next candidate, and null means no trusted key verified
    // the certificate.
    for (X509Certificate caCert : subjectCerts) {
      PublicKey publicKey = caCert.getPublicKey();
      try {
        cert.verify(publicKey);
        return caCert;
      } catch (Exception verifyFailed) {
        
      }
    }
    return null;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof BasicTrustRootIndex)) {
      return false;
    }
    return ((BasicTrustRootIndex) obj).certsBySubject.equals(this.certsBySubject);
  }

  @Override
  public final int hashCode() {
    return this.certsBySubject.hashCode();
  }
}
