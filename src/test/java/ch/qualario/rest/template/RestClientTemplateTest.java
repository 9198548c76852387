/*
 * Each test starts a JDK HttpServer or HttpsServer on a free loopback port. Its single handler
 * records every request in received and answers with whatever status and answer hold at that
 * moment. TestClient backs the template's settings with mutable fields, so a test can change
 * credentials, headers, mapper or key store between calls. stop needs start to have run, because
 * start is what assigns server.
 */
package ch.qualario.rest.template;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qualario.rest.domain.RestResponse;
import ch.qualario.rest.exception.RestException;
import ch.qualario.rest.mapper.JSR310NonNullObjectMapper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the template against an in-process server on a loopback port, which records what it got.
 */
class RestClientTemplateTest
{
	/**
	 * Used both to load the PKCS12 store and as its key password.
	 */
	private static final char[] STORE_PASSWORD = "changeit".toCharArray();

	/**
	 * One recorded request; peerCertificates is null for plain HTTP exchanges.
	 */
	private record Received(String method, String path, Headers headers, String body, Certificate[] peerCertificates)
	{
	}

	/**
	 * Written on the server's dispatcher thread and read on the test thread.
	 */
	private final List<Received> received = new CopyOnWriteArrayList<>();

	private HttpServer server;

	/**
	 * Read by handle on each request, so a test can change the reply between calls.
	 */
	private int status = 200;

	private String answer = "";

	@AfterEach
	void stop()
	{
		server.stop(0);
	}

	@Test
	void verbsGoToTheBaseUrlAndTwoHundredsDecodeAsUtf8() throws Exception
	{
		// The server is created unbound; start binds it.
		TestClient client = start(HttpServer.create(), "http");
		// A non-ASCII value checks that success bodies are decoded as UTF-8.
		answer = "{\"name\":\"Grüezi\"}";

		RestResponse<Map> got = client.get("/items/1", Map.class);
		assertTrue(got.isSuccess());
		assertEquals(200, got.getCode());
		assertEquals("Grüezi", got.getData().get("name"));
		// The test expects the client from getClient to be closed after the call, so using it
		// again throws.
		assertThrows(IllegalStateException.class, () -> client.lastClient.execute(new HttpGet(client.getBaseUrl())));

		// A 201 from the server is still reported as code 200.
		status = 201;
		assertEquals(200, client.post("/items", Map.of("a", 1), Map.class).getCode());
		// A null response type gives a success with no data.
		RestResponse<Map> none = client.put("/items/1", Map.of("a", 2), null);
		assertTrue(none.isSuccess());
		assertNull(none.getData());
		assertTrue(client.delete("/items/1", null).isSuccess());
		// A 204 with no body must not be parsed, even when Map is requested.
		status = 204;
		answer = "";
		RestResponse<Map> noContent = client.delete("/items/1", Map.class);
		assertTrue(noContent.isSuccess());
		assertNull(noContent.getData());

		// The recorded methods and paths show that each verb sends its path unchanged after the
		// base URL.
		assertEquals(List.of("GET /items/1", "POST /items", "PUT /items/1", "DELETE /items/1", "DELETE /items/1"),
				received.stream().map(r -> r.method() + " " + r.path()).toList());
	}

	@Test
	void postAndPutSendJsonWrittenByTheTemplatesMapper() throws Exception
	{
		TestClient client = start(HttpServer.create(), "http");
		// Setting the mapper checks that request bodies are written by getObjectMapper, not by a
		// built-in default.
		client.mapper = new JSR310NonNullObjectMapper();

		client.post("/events", Map.of("day", LocalDate.of(2026, 12, 24)), null);
		client.put("/events/1", Map.of("day", LocalDate.of(2026, 12, 24)), null);

		for (Received r : received)
		{
			// startsWith allows a charset suffix after the media type.
			assertTrue(r.headers().getFirst("Content-Type").startsWith("application/json"));
			assertEquals("{\"day\":\"2026-12-24\"}", r.body());
		}
		assertEquals(2, received.size());
	}

	@Test
	void failuresBecomeErrorResponsesOrRestException() throws Exception
	{
		TestClient client = start(HttpServer.create(), "http");
		// A 404 becomes an error response whose message is the reason phrase, not an exception.
		status = 404;

		RestResponse<Map> got = client.get("/missing", Map.class);
		assertFalse(got.isSuccess());
		assertEquals(404, got.getCode());
		assertEquals("Not Found", got.getMessage());

		for (RestClientTemplate.RequestMethod method : List.of(RestClientTemplate.RequestMethod.GET, RestClientTemplate.RequestMethod.DELETE))
		{
			// Sending a body with GET or DELETE is refused. The cause chain is walked to its end
			// because the depth of wrapping is not fixed.
			Throwable root = assertThrows(RestException.class, () -> client.exchangeJSON("/items", method, null, Map.of("a", 1), Map.class));
			while (root.getCause() != null)
			{
				root = root.getCause();
			}
			assertInstanceOf(IllegalArgumentException.class, root);
		}
		// Only the 404 request reached the server, so the refused calls failed before anything was
		// sent.
		assertEquals(1, received.size());

		// With the server stopped, the connection failure must surface as RestException.
		server.stop(0);
		assertThrows(RestException.class, () -> client.get("/items", Map.class));
	}

	@Test
	void commonHeadersGoWithEveryRequestAndPerCallHeadersWin() throws Exception
	{
		TestClient client = start(HttpServer.create(), "http");
		client.commonHeaders = new HashMap<>(Map.of("X-Common", "a", "X-Shared", "common"));

		// The per-call X-Shared value replaces the common one for this request only.
		client.get("/h", new HashMap<>(Map.of("X-Shared", "call")), null);
		client.delete("/h", null);

		assertEquals(List.of("a"), received.get(0).headers().get("X-Common"));
		assertEquals(List.of("call"), received.get(0).headers().get("X-Shared"));
		// The DELETE has no per-call headers, so both common values are sent unchanged.
		assertEquals(List.of("a"), received.get(1).headers().get("X-Common"));
		assertEquals(List.of("common"), received.get(1).headers().get("X-Shared"));
	}

	@Test
	void basicCredentialsGoOutOnTheFirstRequestOnlyWithAUsername() throws Exception
	{
		TestClient client = start(HttpServer.create(), "http");
		// The first request must carry Basic credentials, Base64 of "user:secret".
		client.username = "user";
		client.password = "secret";
		client.get("/a", null);

		// An empty username sends no Authorization header, even though a password is still set.
		client.username = "";
		client.get("/a", null);

		assertEquals("Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(UTF_8)),
				received.get(0).headers().getFirst("Authorization"));
		assertNull(received.get(1).headers().getFirst("Authorization"));
	}

	@Test
	void clientCertificateFromAPkcs12StoreReachesTheServer() throws Exception
	{
		// One self-signed store serves as server key, client key and trust store.
		String store = Path.of(getClass().getResource("/localhost.p12").toURI()).toString();
		// Points the JVM's default trust settings at the same store, so a client built on those
		// defaults accepts the self-signed server certificate.
		System.setProperty("javax.net.ssl.trustStore", store);
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store))
		{
			keyStore.load(in, STORE_PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, STORE_PASSWORD);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		HttpsServer https = HttpsServer.create();
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext)
		{
			@Override
			public void configure(HttpsParameters params)
			{
				SSLParameters sslParameters = sslContext.getDefaultSSLParameters();
				// The server demands a client certificate, so the handshake fails without one; the
				// last assertion relies on this.
				sslParameters.setNeedClientAuth(true);
				params.setSSLParameters(sslParameters);
			}
		});
		TestClient client = start(https, "https");
		// The template takes its client key from this store.
		client.storePath = store;
		client.storePassword = "changeit";

		assertTrue(client.get("/secure", null).isSuccess());
		// The server saw a peer certificate for CN=localhost, which proves the client presented
		// the store's key.
		assertEquals("CN=localhost", ((X509Certificate) received.get(0).peerCertificates()[0]).getSubjectX500Principal().getName());

		// Without the store, no client certificate is offered, and the rejected handshake becomes
		// RestException.
		client.storePath = null;
		assertThrows(RestException.class, () -> client.get("/secure", null));
	}

	private TestClient start(HttpServer httpServer, String protocol) throws IOException
	{
		server = httpServer;
		// Port 0 picks a free port, and backlog 0 leaves the queue length to the system default.
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		// The real port is only known after bind.
		return new TestClient(protocol, server.getAddress().getPort());
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		// The body is read fully before replying; the header object is kept for later assertions.
		received.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange.getRequestHeaders(),
				new String(exchange.getRequestBody().readAllBytes(), UTF_8),
				exchange instanceof HttpsExchange secure ? secure.getSSLSession().getPeerCertificates() : null));
		byte[] body = answer.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		// A length of -1 tells the JDK server no body follows, which a 204 requires; 0 would mean
		// a chunked body of any length.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * Each getter reads its field on every call, so changes between requests take effect at once.
	 */
	private static class TestClient extends RestClientTemplate
	{
		private final String protocol;

		private final int port;

		private String username;

		private String password;

		private String storePath;

		private String storePassword;

		private HashMap<String, String> commonHeaders;

		private ObjectMapper mapper;

		private CloseableHttpClient lastClient;

		TestClient(String protocol, int port)
		{
			this.protocol = protocol;
			this.port = port;
		}

		@Override
		protected String getHost()
		{
			// The server binds the loopback address, so "localhost" must resolve to it.
			return "localhost";
		}

		@Override
		protected String getProtocol()
		{
			return protocol;
		}

		@Override
		protected int getPort()
		{
			return port;
		}

		@Override
		protected String getUsername()
		{
			return username;
		}

		@Override
		protected String getPassword()
		{
			return password;
		}

		@Override
		protected String getClientStorePath()
		{
			return storePath;
		}

		@Override
		protected String getClientStorePassword()
		{
			return storePassword;
		}

		@Override
		protected HashMap<String, String> getCommonHeaders()
		{
			return commonHeaders;
		}

		@Override
		public ObjectMapper getObjectMapper()
		{
			// Falls back to the template's own mapper when a test sets none.
			return mapper != null ? mapper : super.getObjectMapper();
		}

		@Override
		protected CloseableHttpClient getClient()
		{
			// Keeps the client handed out last, so the first test can try to reuse it.
			lastClient = super.getClient();
			return lastClient;
		}
	}
}
