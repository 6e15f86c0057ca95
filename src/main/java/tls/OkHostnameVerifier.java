/*
 * Decides whether a TLS peer's leaf certificate names the requested host, using only subject
 * alternative names. Hosts matching Patterns.IP_ADDRESS are compared case-insensitively with IP
 * entries. Other hosts are lowercased and matched against DNS entries, where a pattern may start
 * with one "*." wildcard label. getSubjectAltNames lists IP entries before DNS entries.
 */
package tls;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import android.util.Patterns;

public final class OkHostnameVerifier implements HostnameVerifier {
  public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();
  /**
   * GeneralName tag numbers for dNSName and iPAddress, as returned in the first element of each
   * getSubjectAlternativeNames entry.
   */
  public static final int ALT_DNS_NAME = 2;
  public static final int ALT_IPA_NAME = 7;  

  public static List<String> getSubjectAltNames(X509Certificate certificate) {
    List<String> altIpaNames = getSubjectAltNamesByType(certificate, ALT_IPA_NAME);
    List<String> altDnsNames = getSubjectAltNamesByType(certificate, ALT_DNS_NAME);

    List<String> altNames = new ArrayList<>(altIpaNames.size() + altDnsNames.size());
    altNames.addAll(altIpaNames);
    altNames.addAll(altDnsNames);
    return altNames;
  }

  /**
   * Collects the string value of each entry with the given tag. A missing extension or a parse
   * failure gives an empty list, and entries that are short or have a null value are skipped.
   */
  public static List<String> getSubjectAltNamesByType(X509Certificate certificate,
      int type) {
    List<String> result = new ArrayList<String>();
    try {
      Collection<List<?>> subjectAltNames = certificate.getSubjectAlternativeNames();
      if (subjectAltNames == null) {
        return Collections.emptyList();
      }
      for (List<?> subjectAltName : subjectAltNames) {
        if (subjectAltName == null || subjectAltName.size() < 2) {
          continue;
        }
        Integer altNameType = (Integer) subjectAltName.get(0);
        if (altNameType == null || altNameType != type) {
          continue;
        }
        String altName = (String) subjectAltName.get(1);
        if (altName != null) {
          result.add(altName);
        }
      }
      return result;
    } catch (CertificateParsingException e) {
      return Collections.emptyList();
    }
  }

  @Override
  public boolean verify(String host, SSLSession session) {
    try {
      Certificate[] certificates = session.getPeerCertificates();
      // Only the first peer certificate is checked. An unverified session makes
      // getPeerCertificates throw SSLPeerUnverifiedException, an SSLException, which gives false.
      return verifyHostname(host, (X509Certificate) certificates[0]);
    } catch (SSLException e) {
      return false;
    }
  }
  public final boolean verifyHostname(String host, X509Certificate certificate) {
    if (Patterns.IP_ADDRESS.matcher(host).matches()) {
      List<String> altNames = getSubjectAltNamesByType(certificate, ALT_IPA_NAME);
      for (int k = 0, size = altNames.size(); k < size; ++k) {
        if (host.equalsIgnoreCase(altNames.get(k))) {
          return true;
        }
      }
      return false;
    } else {
      String asciihost = host.toLowerCase(Locale.US);

      for (String altName : getSubjectAltNamesByType(certificate, ALT_DNS_NAME)) {
        if (verifyHostname(asciihost, altName)) {
          return true;
        }
      }
      return false;
    }
  }
  /**
   * Both names are rejected when they are empty, start with a dot or end in two dots.
   */
  private static boolean verifyHostname(String hostname, String pattern) {
    if ((hostname == null) || (hostname.length() == 0) || (hostname.startsWith("."))
        || (hostname.endsWith(".."))) {
      return false;
    }
    if ((pattern == null) || (pattern.length() == 0) || (pattern.startsWith("."))
        || (pattern.endsWith(".."))) {
      return false;
    }
    // compare both names in absolute form
    if (!hostname.endsWith(".")) {
      hostname = hostname + '.';
    }
    if (!pattern.endsWith(".")) {
      pattern = pattern + '.';
    }
    // hostname arrives lowercased from the caller, so lowercasing the pattern makes the comparison
    // case-insensitive.
    pattern = pattern.toLowerCase(Locale.US);

    if (!pattern.contains("*")) {
      return hostname.equals(pattern);
    }
    // only a single leading "*." wildcard label is supported
    if (!pattern.startsWith("*.") ||    
        pattern.indexOf('*', 1) != -1) {
      return false;
    }
    // A pattern longer than the host cannot match, and a bare "*." would otherwise match every
    // name.
    if (hostname.length() < pattern.length() ||
        "*.".equals(pattern)) {
      return false;
    }  
    // Drops the star but keeps its dot, so for "*.example.com." the host must end with
    // ".example.com.".
    pattern = pattern.substring(1);
    if (!hostname.endsWith(pattern)) {
      return false;
    }
    int suffixStartIndexInHostname = hostname.length() - pattern.length();
    if (suffixStartIndexInHostname <= 0) {
      return true;
    }
    // the wildcard must not span more than one label
    int prefixEndIndex = suffixStartIndexInHostname - 1;
    int lastDotIndexBeforeDomain = hostname.lastIndexOf('.', prefixEndIndex);
    if (lastDotIndexBeforeDomain == -1) {
      return true;
    }
    return false;
  }
}
