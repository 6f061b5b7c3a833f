package execution;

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
	static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			SendEmail.main(args);
		} catch (Exception ex) {
			// main throws after printing when mailbox.json cannot be used
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void printsWhyItCannotSend() throws Exception {
		Path dir = Files.createTempDirectory("mail");
		assertTrue(run(dir + "/", "to@example.com").contains("mailbox.json could not be read because of: "));
		Files.writeString(dir.resolve("mailbox.json"), "{bad");
		assertTrue(run(dir.toString(), "to@example.com")
				.contains("mailbox.json is not properly formatted because of: "));
		Files.writeString(dir.resolve("mailbox.json"), "{\"ewsURL\":\"http://localhost/\",\"login\":\"me\",\"password\":\"pw\"}");
		assertTrue(run(dir.toString(), "to@example.com").contains("Index 2 out of bounds for length 2"));
	}
}
