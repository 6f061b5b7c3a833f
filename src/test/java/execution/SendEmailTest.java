/*
 * Tests SendEmail.main end to end through what it prints: one test checks the printed reason for a
 * missing mailbox.json, a malformed one, and too few arguments; the other runs the EWS server in
 * stubs/ExchangeStandIn.java, points mailbox.json at it, and compares what that server saved.
 */
package execution;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class SendEmailTest {
	/**
	 * Runs SendEmail.main as a user calls it and returns what it printed.
	 */
	static String run(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			SendEmail.main(args);
		} finally {
			// Restoring in finally keeps later output on the console even when main throws.
			System.setOut(out);
		}
		return printed.toString();
	}

	static void mailBox(Path dir, String ewsURL) throws Exception {
		Files.writeString(dir.resolve("mailbox.json"),
				"{\"ewsURL\":\"" + ewsURL + "\",\"login\":\"me\",\"password\":\"pw\"}");
	}

	@Test
	public void printsWhyItCannotSend() throws Exception {
		Path dir = Files.createTempDirectory("mail");
		assertTrue(run(dir + "/", "to@example.com").contains("mailbox.json could not be read because of: "));
		Files.writeString(dir.resolve("mailbox.json"), "{bad");
		assertTrue(run(dir.toString(), "to@example.com")
				.contains("mailbox.json is not properly formatted because of: "));
		mailBox(dir, "http://localhost/");
		// Only two arguments are passed, so reading a third fails with this message.
		assertTrue(run(dir.toString(), "to@example.com").contains("Index 2 out of bounds for length 2"));
	}

	@Test
	public void sendsTheMessageWithItsAttachment() throws Exception {
		Path dir = Files.createTempDirectory("mail");
		Process standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/ExchangeStandIn.java", "0", dir + "/outbox").start();
		try {
			mailBox(dir, "http://localhost:" + standIn.inputReader().readLine().replaceAll("\\D", "") + "/EWS/Exchange.asmx");
			// Success must print nothing at all.
			assertEquals("", run(dir.toString(), "to@example.com", "Report", "See attached", "report.xml", "pom.xml"));
			Path sent = Files.list(dir.resolve("outbox")).findFirst().get();
			assertEquals("To: to@example.com\nSubject: Report\n\nSee attached",
					Files.readString(sent.resolve("message.txt")));
			// Bytes must match exactly after the server decodes the attachment's base64 content.
			assertArrayEquals(Files.readAllBytes(Path.of("pom.xml")), Files.readAllBytes(sent.resolve("report.xml")));
		} finally {
			// Stops the server even when an assertion fails.
			standIn.destroy();
		}
	}
}
