package net.cybevo.checksum;

import java.security.Provider;
import java.security.Security;

public class Util {

  /**
   * First, try and get the provider by name via the standard security
   * infrastructure.  If that fails, then try and map the provider name to
   * a class name of the provider's root class.  If we were able to do that,
   * try and load the provider and, if successful, return it.
   *
   * @param provider is the human-friendly name of the provider you are
   *     trying to find.  This can be "CryptixCrypto", "BC", or any other
   *     name.
   * @return the Provider you requested, or null if it cannot be found.
   */
  public static Provider getProvider(String provider) {
    // A provider already registered under this name is preferred. Only if none is found is the
    // name mapped to a known root class and loaded.
    Provider p = Security.getProvider(provider);
    if (p == null) {
      // For an unmapped name, the class name is null. Class.forName then throws, and
      // loadProviderDynamically returns null.
      p = loadProviderDynamically(mapProviderToRootClass(provider));
    }
    return p;
  }

  /**
   * Assuming the provider class provided is a valid class name, load the
   * provider and add it as a new provider.  In case something fails, we
   * really don't know its internals (like its name), so all errors return
   * a null.
   *
   * @param cname is the canonical name of the provider's root class.
   * @return the new Provider on success, null otherwise.
   */
  public static Provider loadProviderDynamically(String cname) {
    Provider p = null;
    try {
      // The class must have a public no-argument constructor and be a Provider subclass. Any
      // failure, including a ClassCastException, is caught below.
      p =  (Provider) Class.forName(cname).newInstance();
      // The provider is appended at the lowest preference. If a provider with the same name is
      // already installed, addProvider does nothing, but this new instance is still returned and
      // used directly.
      Security.addProvider(p);
    } catch (Exception e) {
      p = null;
    }
    return p;
  }

  /**
   * Given a "provider name", convert it to the correct class name.  For
   * example, converts "BC" to "org.bouncycastle.jce.provider.BouncyCastleProvider".
   *
   * @param provider is the human-friendly name of the provider you are
   *     trying to find.  This can be "CryptixCrypto", "BC", or any other
   *     name.
   * @return a class name for the root of the provider.  null if there is
   *     no corresponding mapped class name for the name you provided.
   */
  public static String mapProviderToRootClass(String provider) {
    String canonical = null;
    // Names are matched case-insensitively, so "bc" and "BC" both map to the same class. Any other
    // name yields null.
    if (provider.equalsIgnoreCase("BC")) {
      canonical = "org.bouncycastle.jce.provider.BouncyCastleProvider";
    } else if (provider.equalsIgnoreCase("CryptixCrypto")) {
      canonical = "cryptix.jce.provider.CryptixCrypto";
    }
    return canonical;
  }

}
