/*
 * Turns a command-line argument array into settings: a digest algorithm name, an optional provider
 * name or provider root class, help and version requests, and a list of file operands. The
 * constructor does all the work in one left-to-right pass and reports bad input by throwing
 * RuntimeException. The getters only return the stored results, so they are meaningful only after
 * a constructor call that returned normally.
 */
package net.cybevo.checksum;

import java.util.LinkedList;

public class Flags {

  /**
   * File operands in the order they appeared, stored as Strings in a raw list; it stays empty when
   * only options are given.
   */
  private LinkedList files = new LinkedList();
  private boolean helpRequested;
  /**
   * Returned as-is by getHelp; this class never prints it.
   */
  private String help =
      "\n" +
      "Usage: java -jar checksum.jar [options] [files]\n" +
      "\n" +
      "Options:\n" +
      "\n" +
      "                -md5 : Use MD5 hash function.  This is the default.\n" +
      "               -sha1 : Use SHA-1 hash function.\n" +
      "             -sha256 : Use SHA-256 hash function.\n" +
      "             -sha384 : Use SHA-384 hash function.\n" +
      "             -sha512 : Use SHA-512 hash function.\n" +
      "                  -- : Disables option parsing; only files remain.\n" +
      "                  -h : Print help.\n" +
      "       -f <function> : If one of the above hash functions is not what you\n" +
      "                       want, you can specify the an alternative here.\n" +
      "                       The hash functions above are the ones available\n" +
      "                       in the SUN provider which is the default provider\n" +
      "                       in an unaltered installation.  If you use this\n" +
      "                       option with any of the above hash functions, the\n" +
      "                       last one you specify is the one that is used.\n" +
      "       -p <provider> : Use <provider> as the security provider.  The\n" +
      "                       default is the first provider in\n" +
      "                       jre/lib/security/java.security that provides the\n" +
      "                       requested hash function.  Do not use this option\n" +
      "                       with the -r option.\n" +
      "           -r <root> : Use <root> as the root class to load for your\n" +
      "                       provider.  Do not use this option with the -p\n" +
      "                       option.\n" +
      "                  -v : Print version.\n" +
      "\n" +
      "Files:\n" +
      "\n" +
      "        If no files are specified, standard input is used.\n" +
      "\n" +
      "Examples:\n" +
      "\n" +
      "  1) java -jar checksum.jar\n" +
      "\n" +
      "  2) java -jar checksum.jar -sha1\n" +
      "\n" +
      "  3) java -jar checksum.jar -sha1 -p CryptixCrypto\n" +
      "\n" +
      "  4) java -jar checksum.jar -f ripemd320 -p bc\n" +
      "\n" +
      "  5) export CLASSPATH=checksum.jar:cryptix-jce-provider.jar\n" +
      "     java net.cybevo.checksum.Main \\\n" +
      "          -f tiger -r cryptix.jce.provider.CryptixCrypto\n" +
      "\n" +
      "  6) export CLASSPATH=checksum.jar:bcprov-jdk14-124.jar\n" +
      "     java net.cybevo.checksum.Main \\\n" +
      "          -f tiger -r org.bouncycastle.jce.provider.BouncyCastleProvider\n" +
      "";
  /**
   * Default used when no hash option appears; each later hash option, including -f, overwrites the
   * value, so the last one given wins.
   */
  private String hash = "MD5";
  private String provider;
  private String providerRoot;
  private boolean versionRequested;
  /**
   * Once "--" is seen, every later argument is taken as a file, even one beginning with "-".
   */
  private boolean dashDashSeen;

  public Flags(String[] argv) {
    for (int i = 0; i < argv.length; i++) {
      String arg = argv[i];
      // A lone "-" starts with "-", so before "--" it goes through option matching, matches
      // nothing and is rejected as an invalid flag.
      if (dashDashSeen || !arg.startsWith("-")) {
        files.add(arg);
      } else {
        // Option names are compared case-insensitively, so "-SHA1" is accepted, while "--" below
        // is compared exactly.
        if (arg.equalsIgnoreCase("-md5") ||
            arg.equalsIgnoreCase("--md5")) {
          hash = "MD5";
        } else if (arg.equalsIgnoreCase("-sha1") ||
            arg.equalsIgnoreCase("--sha1")) {
          hash = "SHA-1";
        } else if (arg.equalsIgnoreCase("-sha256") ||
            arg.equalsIgnoreCase("--sha256")) {
          hash = "SHA-256";
        } else if (arg.equalsIgnoreCase("-sha384") ||
            arg.equalsIgnoreCase("--sha384")) {
          hash = "SHA-384";
        } else if (arg.equalsIgnoreCase("-sha512") ||
            arg.equalsIgnoreCase("--sha512")) {
          hash = "SHA-512";
        } else if (arg.equalsIgnoreCase("-f") ||
            arg.equalsIgnoreCase("-function") ||
            arg.equalsIgnoreCase("--function")) {
          // Options that take a value need a following argument. failInvalidFlag always throws, so
          // the break is never reached.
          if (i + 1 >= argv.length) {
            failInvalidFlag(arg);
            break;
          }
          // The pre-increment consumes the value so the loop skips it: for {"-f", "tiger",
          // "a.txt"} the hash becomes "tiger" and only "a.txt" is added as a file. The value is
          // stored unchecked, even if it begins with "-".
          hash = argv[++i];
        } else if (arg.equalsIgnoreCase("-h") ||
            arg.equalsIgnoreCase("-help") ||
            arg.equalsIgnoreCase("--help")) {
          // Only records the request and keeps parsing, so a later invalid argument still throws.
          helpRequested = true;
        } else if (arg.equalsIgnoreCase("-p") ||
            arg.equalsIgnoreCase("-provider") ||
            arg.equalsIgnoreCase("--provider")) {
          if (i + 1 >= argv.length) {
            failInvalidFlag(arg);
            break;
          }
          provider = argv[++i];
        } else if (arg.equalsIgnoreCase("-r") ||
            arg.equalsIgnoreCase("-root") ||
            arg.equalsIgnoreCase("--root")) {
          if (i + 1 >= argv.length) {
            failInvalidFlag(arg);
            break;
          }
          providerRoot = argv[++i];
        } else if (arg.equalsIgnoreCase("-v") ||
                   arg.equalsIgnoreCase("-version") ||
                   arg.equalsIgnoreCase("--version")) {
          versionRequested = true;
        } else if (arg.equals("--")) {
          dashDashSeen = true;
        } else {
          failInvalidFlag(arg);
          break;
        }
      }
    }
    // Checked after the whole loop, so argument order does not matter: "-r X -p Y" fails just like
    // "-p Y -r X".
    if (provider != null && providerRoot != null) {
      throw new RuntimeException(
          "Invalid flag combination: -p and -r are mutually exclusive.");
    }
  }

  /**
   * Declared void but always throws, so it never returns to its caller.
   */
  private void failInvalidFlag(String arg) {
    throw new RuntimeException("Invalid flag: \"" + arg + "\"");
  }

  /**
   * Returns the internal list itself, not a copy, so a caller that changes it changes this
   * object's file list.
   */
  public LinkedList getFiles() {
    return files;
  }

  public String getHelp() {
    return help;
  }

  public boolean isHelpRequested() {
    return helpRequested;
  }

  public String getHash() {
    return hash;
  }

  public String getProvider() {
    return provider;
  }

  public String getProviderRoot() {
    return providerRoot;
  }

  public boolean isVersionRequested() {
    return versionRequested;
  }

}
