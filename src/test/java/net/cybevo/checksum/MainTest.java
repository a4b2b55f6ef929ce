/*
 * Runs the checksum program end to end by starting a separate JVM for each case, feeding it
 * standard input and capturing its output, error text and exit code into a Run. Expected digests
 * are computed in this JVM by hex and compared with the program's lines, each a digest, two
 * spaces, then the name. assertBanner pins the exact three-line error banner and exit code 1.
 * Files are written into a per-test temporary folder that is also the child's working folder, so
 * bare file names in the arguments resolve there.
 */
package net.cybevo.checksum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as a user does, in a child JVM whose working folder holds the files it hashes,
 * and checks standard output, standard error and the exit code.
 */
public class MainTest {

  /**
   * A fresh folder is created before each test and deleted after it, so files written by one case
   * never reach another.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** What one run of the program printed and how it ended. */
  static class Run {
    String out;
    String err;
    int code;
  }

  /**
   * The java executable comes from java.home and the classpath from this JVM, so the child runs
   * the same runtime and classes as the test; args follow the main class name unchanged.
   */
  Run run(String stdin, String... args) throws Exception {
    List<String> command = new ArrayList<>(Arrays.asList(
        System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-cp", System.getProperty("java.class.path"), Main.class.getName()));
    command.addAll(Arrays.asList(args));
    // Standard error goes to a file rather than a pipe, so only standard output must be drained;
    // an unread full error pipe could block the child.
    File err = folder.newFile();
    Process process = new ProcessBuilder(command)
        .directory(folder.getRoot())
        .redirectError(err)
        .start();
    process.getOutputStream().write(stdin.getBytes(StandardCharsets.UTF_8));
    // Closing the stream signals end of input, even when stdin is empty; a program reading
    // standard input would otherwise wait forever.
    process.getOutputStream().close();
    Run run = new Run();
    // All of standard output is read before waitFor, so a large output cannot fill the pipe and
    // stall the child while the test waits.
    run.out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    run.code = process.waitFor();
    // The error file is read only after the child has exited, so its text is complete.
    run.err = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
    return run;
  }

  void write(String name, String content) throws Exception {
    Files.write(new File(folder.getRoot(), name).toPath(),
        content.getBytes(StandardCharsets.UTF_8));
  }

  static String hex(String algorithm, String content) throws Exception {
    byte[] digest = MessageDigest.getInstance(algorithm)
        .digest(content.getBytes(StandardCharsets.UTF_8));
    // BigInteger with signum 1 treats the digest as unsigned, and the width is twice the byte
    // count with zero padding: a 16-byte MD5 digest gives "%032x", so leading zero bytes survive.
    return String.format("%0" + digest.length * 2 + "x", new BigInteger(1, digest));
  }

  static void assertBanner(Run run, String message) {
    // The match is exact, so any extra text on standard error fails the test.
    assertEquals("***\n*** checksum: Error: " + message + "\n***\n", run.err);
    assertEquals(1, run.code);
  }

  @Test
  public void hashesStandardInputUnderTheNameDash() throws Exception {
    Run run = run("abc");
    assertEquals("900150983cd24fb0d6963f7d28e17f72  -\n", run.out);
    assertEquals(0, run.code);
  }

  @Test
  public void hashesEachFileInOrderWithMd5ByDefault() throws Exception {
    write("b.txt", "second file");
    write("a.txt", "first file");
    Run run = run("", "b.txt", "a.txt");
    assertEquals(hex("MD5", "second file") + "  b.txt\n"
        + hex("MD5", "first file") + "  a.txt\n", run.out);
    assertEquals(0, run.code);
  }

  @Test
  public void builtInHashOptionsInEitherDashFormAndAnyCase() throws Exception {
    write("a.txt", "abc");
    String[][] cases = {
        {"--MD5", "MD5"}, {"-Sha1", "SHA-1"}, {"-sha256", "SHA-256"},
        {"--sha384", "SHA-384"}, {"-SHA512", "SHA-512"}};
    for (String[] c : cases) {
      // The flag itself is the assertion message, so a failure names the case that broke.
      assertEquals(c[0], hex(c[1], "abc") + "  a.txt\n", run("", c[0], "a.txt").out);
    }
  }

  @Test
  public void functionOptionTakesAnyKnownAlgorithmAndRejectsAnUnknownOne() throws Exception {
    assertEquals(hex("SHA3-256", "abc") + "  -\n", run("abc", "--function", "SHA3-256").out);
    // -f is checked as the short form of --function; no output is expected, only the banner.
    Run unknown = run("abc", "-f", "NoSuchHash");
    assertEquals("", unknown.out);
    assertBanner(unknown, "NoSuchHash MessageDigest not available");
  }

  @Test
  public void everyArgumentAfterDashDashIsAFile() throws Exception {
    write("-sha1", "dash file");
    // After "--" the argument "-sha1" is a file name, so the default MD5 is still used.
    Run run = run("", "--", "-sha1");
    assertEquals(hex("MD5", "dash file") + "  -sha1\n", run.out);
    assertEquals(0, run.code);
  }

  @Test
  public void helpPrintsTheUsage() throws Exception {
    Run run = run("", "--help");
    assertTrue(run.out.contains("Usage: java -jar checksum.jar [options] [files]"));
    assertEquals(0, run.code);
  }

  @Test
  public void versionPrintsTheVersion() throws Exception {
    Run run = run("", "-version");
    assertEquals("checksum v1.0.2\n", run.out);
    assertEquals(0, run.code);
  }

  @Test
  public void unknownFlagsIncludingALoneDashEndInTheBanner() throws Exception {
    assertBanner(run("abc", "-x"), "Invalid flag: \"-x\"");
    // A lone "-" is an invalid flag here, even though standard input is printed under the name
    // "-".
    assertBanner(run("abc", "-"), "Invalid flag: \"-\"");
  }

  @Test
  public void lastHashOptionWinsAndFilesInterleaveWithOptions() throws Exception {
    write("a.txt", "one");
    write("b.txt", "two");
    // a.txt comes before both hash options yet is hashed with SHA-1, so the algorithm is fixed
    // only after all arguments are read and the last option given wins.
    Run run = run("", "a.txt", "-f", "SHA-224", "b.txt", "-sha1");
    assertEquals(hex("SHA-1", "one") + "  a.txt\n" + hex("SHA-1", "two") + "  b.txt\n", run.out);
    assertEquals(hex("SHA-224", "one") + "  a.txt\n",
        run("", "-sha512", "a.txt", "-f", "SHA-224").out);
  }

  @Test
  public void optionsThatTakeAValueAreRejectedWithoutOne() throws Exception {
    // Each flag is the last argument, so it has no value to take.
    for (String flag : new String[] {"-f", "-p", "-r"}) {
      Run run = run("abc", "-sha1", flag);
      assertEquals("", run.out);
      assertBanner(run, "Invalid flag: \"" + flag + "\"");
    }
  }

  @Test
  public void providerAndRootAreRejectedTogetherInEitherOrder() throws Exception {
    String message = "Invalid flag combination: -p and -r are mutually exclusive.";
    assertBanner(run("abc", "-p", "SUN", "-r", "sun.security.provider.Sun"), message);
    assertBanner(run("abc", "-r", "sun.security.provider.Sun", "-p", "SUN"), message);
  }

  @Test
  public void leadingZeroOfTheDigestIsKept() throws Exception {
    assertEquals("0cc175b9c0f1b6a831c399e269772661  -\n", run("a").out);
  }

  @Test
  public void filesBeforeAnUnreadableOneArePrinted() throws Exception {
    write("a.txt", "abc");
    // The second a.txt is never printed: output stops at the first file that cannot be read, and
    // the run exits with 1.
    Run run = run("", "a.txt", "missing.txt", "a.txt");
    assertEquals("900150983cd24fb0d6963f7d28e17f72  a.txt\n", run.out);
    assertTrue(run.err, run.err.startsWith("***\n*** checksum: Error: missing.txt"));
    assertEquals(1, run.code);
  }

  @Test
  public void providerByRegisteredOrMappedName() throws Exception {
    assertEquals(hex("SHA-224", "abc") + "  -\n", run("abc", "-p", "SUN", "-f", "SHA-224").out);
    // The expected digest is a fixed literal rather than a hex call, since hex uses only the
    // providers installed in the test's own JVM.
    assertEquals("de4c01b3054f8930a79d09ae738e92301e5a17085beffdc1b8d116713e74f82fa942d64cdbc4682d"
        + "  -\n", run("abc", "-p", "bc", "-f", "ripemd320").out);
  }

  @Test
  public void providerByRootClass() throws Exception {
    Run run = run("abc", "-f", "tiger", "-r", "org.bouncycastle.jce.provider.BouncyCastleProvider");
    assertEquals("2aab1484e8c158f2bfb8c5ff41b57a525129131c957b5f93  -\n", run.out);
    assertEquals(0, run.code);
  }

  @Test
  public void providersThatCannotBeHadEndInTheBanner() throws Exception {
    assertBanner(run("abc", "-p", "nosuch"), "Unable to get provider by name \"nosuch\".");
    assertBanner(run("abc", "-r", "no.such.Provider"),
        "Unable to load provider by root class \"no.such.Provider\".");
    // java.lang.String can be loaded but is not a provider, and it must give the same message as a
    // class that does not exist.
    assertBanner(run("abc", "-r", "java.lang.String"),
        "Unable to load provider by root class \"java.lang.String\".");
  }
}
