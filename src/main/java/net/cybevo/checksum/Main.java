package net.cybevo.checksum;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.Provider;
import java.util.Iterator;
import java.util.LinkedList;

public class Main {

  // 16 KiB
  private static final int BUFSIZE = 16384;

  private static Flags flags;

  public static void main(String[] argv) {
    int exitCode = 0;
    try {
      flags = new Flags(argv);

      if (flags.isHelpRequested()) {
        System.out.println(flags.getHelp());
      } else if (flags.isVersionRequested()) {
        System.out.println("checksum v1.0.2");
      } else {
        MessageDigest md = getMessageDigest();

        LinkedList files = flags.getFiles();
        // With no files, standard input is hashed and reported under the name "-".
        if (files.size() == 0) {
          processFile(System.in, "-", md);
        } else {
          Iterator iter = files.listIterator();
          while (iter.hasNext()) {
            String file = (String) iter.next();
            InputStream is = new FileInputStream(file);
            processFile(is, file, md);
            is.close();
          }
        }
      }
    } catch (Exception e) {
      // An exception with a message is shown as a short banner. Only exceptions with no message
      // print a stack trace.
      String msg = e.getLocalizedMessage();
      if (msg != null) {
        System.err.println("***");
        System.err.println("*** checksum: Error: " + msg);
        System.err.println("***");
      } else {
        e.printStackTrace();
      }
      exitCode = 1;
    }
    // The exit code is 1 after any exception, including one from a later file after earlier ones
    // were already printed.
    System.exit(exitCode);
  }

  private static MessageDigest getMessageDigest() throws Exception {
    String hash = flags.getHash();
    String provider = flags.getProvider();
    String providerRoot = flags.getProviderRoot();

    // Flags rejects -p together with -r, so exactly one of the first three branches applies. The
    // final else cannot be reached.
    if ((provider == null) && (providerRoot == null)) {
      return MessageDigest.getInstance(hash);
    } else if (provider != null) {
      Provider p = Util.getProvider(provider);
      if (p == null) {
        String msg = "Unable to get provider by name \"" + provider + "\".";
        throw new RuntimeException(msg);
      } else {
        return MessageDigest.getInstance(hash, p);
      }
    } else if (providerRoot != null) {
      Provider p = Util.loadProviderDynamically(providerRoot);
      if (p == null) {
        String msg =
            "Unable to load provider by root class \"" + providerRoot + "\".";
        throw new RuntimeException(msg);
      } else {
        return MessageDigest.getInstance(hash, p);
      }
    } else {
      throw new RuntimeException("Internal Logic failure finding provider.");
    }
  }

  /**
   * The main work is done here.  Read in a chunk of data, update the digest,
   * then see if there's any more data.  Note that instead of using a
   * DigestInputStream, we could have just called md.update() ourselves.
   *
   * @param is is the InputStream to read and process.
   * @param name is the file or stream name we are processing.
   * @param md is the MessageDigest to use.  It is reset before the stream
   *     is read.
   */
  private static void processFile(InputStream is, String name,
      MessageDigest md) throws Exception {

    byte[] ba = new byte[BUFSIZE];
    // One digest object is reused for every file, so it must start empty each time.
    md.reset();
    DigestInputStream dis = new DigestInputStream(is, md);
    // Reading is done only for its side effect: DigestInputStream feeds every byte read into md.
    // The loop ends at end of stream, when read returns -1.
    while (dis.read(ba, 0, BUFSIZE) > 0) {
    }
    ba = md.digest();
    String digest = new BigInteger(1, ba).toString(16);
    // BigInteger drops leading zero digits, so the output is padded to two hex characters per
    // digest byte. For example, MD5 gives 16 bytes, which is 32 characters. If the first byte is
    // 0x0a, toString yields 31 characters, so one "0" is printed first.
    int needed = md.getDigestLength() * 2 - digest.length();
    for (int i = 0; i < needed; i++) {
      System.out.print("0");
    }
    // The hash, two spaces and the name are printed in that order.
    System.out.println(digest + "  " + name);
  }

}
