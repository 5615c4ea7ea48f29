/*
 * Gives every test a fresh server on the default port and stops it afterwards, so the next test
 * can bind the same port again.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import org.junit.After;
import org.junit.Before;

import companyserver.CompanyServer;

/** Starts the company server stand-in, with its seed data, for each test. */
public abstract class ServerTestBase extends AppTestBase {
	protected CompanyServer server;

	@Before
	public void startServer() throws Exception {
		server = CompanyServer.start(CompanyServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}
}
