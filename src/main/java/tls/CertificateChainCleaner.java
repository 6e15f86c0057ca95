/*
 * Rebuilds a peer's chain into an ordered path from its first certificate to a trusted root,
 * leaving out certificates not on that path. Each step first asks rootIndex for a trusted issuer
 * of the newest certificate, and otherwise searches the rest of the chain for a certificate that
 * signed it. The walk succeeds at a self-signed trusted certificate, or when no signer remains
 * after a trusted one was met; otherwise it throws.
 */
package tls;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.tls.TrustRootIndex;

public final class CertificateChainCleaner extends okhttp3.internal.tls.CertificateChainCleaner {
  public final TrustRootIndex rootIndex;

  public CertificateChainCleaner(TrustRootIndex rootIndex) {
        this.rootIndex = rootIndex;
  }
  @Override
  public final List<Certificate> clean(List<Certificate> chain, String hostname) throws SSLPeerUnverifiedException {
    ArrayDeque<Certificate> queue = new ArrayDeque<>(chain);
    List<Certificate> result = new ArrayList<>();
    // The first certificate is taken as the leaf, and an empty chain makes removeFirst throw.
    result.add(queue.removeFirst());
    boolean foundTrustedCertificate = false;
    followIssuerChain:
    for (int depth = 0; depth < 9; depth++) {
      X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);
      X509Certificate trustedCert = rootIndex.findByIssuerAndSignature(toVerify);
      if (trustedCert != null) {
        // Keeps a trusted leaf from being added twice when the index returns the leaf itself.
        if (result.size() > 1 || !toVerify.equals(trustedCert)) {
          result.add(trustedCert);
        }
        // a self-signed trusted cert ends the chain
        if (isSignedBy(trustedCert, trustedCert)) {
          return result;
        }
        foundTrustedCertificate = true;
        continue;
      }
      for (Iterator<Certificate> i = queue.iterator(); i.hasNext();) {
        X509Certificate signingCert = (X509Certificate) i.next();
        if (isSignedBy(toVerify, signingCert)) {
          i.remove();
          result.add(signingCert);
          continue followIssuerChain;
        }
      }
      // no more signing certs remaining
      if (!foundTrustedCertificate) {
        throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
      } else {
        return result;
      }
    }
    throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
  }


  public final boolean isSignedBy(X509Certificate toVerify, X509Certificate signingCert) {
    if (!toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) {
      return false;
    } 
    try {
      toVerify.verify(signingCert.getPublicKey());
    } catch (GeneralSecurityException e) {
      return false;
    }
    return true;
  }


  @Override public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    return obj instanceof CertificateChainCleaner
      && ((CertificateChainCleaner) obj).rootIndex.equals(rootIndex);
  }

  @Override public final int hashCode() {
    return rootIndex.hashCode();
  }
}
