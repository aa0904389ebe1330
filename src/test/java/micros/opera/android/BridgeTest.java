/*
 * Drives the JavaScript bridge end to end. page pushes JSON messages into the object the activity
 * registered on its WebView, and the tests read back the started intents and the last URL loaded.
 * The PDF test runs real HTTP and HTTPS servers on free localhost ports. openedAfterDownload waits
 * until the progress dialog closes before it checks which viewer intent, if any, was started.
 */
package micros.opera.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import IDTech.MSR.uniMag.uniMagReader;
import micros.opera.android.swipe.DummyNoOpSwiper;
import micros.opera.android.swipe.idtech.UniMagSwiper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The bridge and the page's messages. */
public class BridgeTest extends AppTestBase {

	@Test
	public void bridgeIsInjectedAndMessagesReachTheirHandler() throws Exception {
		start(DummyNoOpSwiper.class);
		// Calling onPageFinished by hand makes the WebView client inject the bridge script, which
		// becomes the last loaded URL.
		shadowOf(activity.getWebView()).getWebViewClient().onPageFinished(activity.getWebView(), sentToPage());
		String stub = sentToPage();
		assertTrue(stub.startsWith("javascript:(function(){")
				&& stub.contains("AndroidWebViewJavascriptBridgeDelagate.sendMessage(msg)"));

		// Malformed JSON, a message with no functionId and an unknown functionId must each be
		// dropped: nothing starts and nothing new is loaded into the page.
		page("{\"functionId\":");
		page("{\"data\":{\"destination\":\"http://host/help\"}}");
		page("{\"functionId\":\"noSuchFunction\",\"data\":{\"destination\":\"http://host/help\"}}");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(stub, sentToPage());

		page("{\"functionId\":\"launchInSafari\",\"data\":{\"destination\":\"http://host/help\"}}");
		assertEquals("http://host/help", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutAReaderCardInfoDoesNothing() throws Exception {
		// A stored class that does not exist falls back to the no-op reader just as the explicit
		// one does. In both cases getCardInfo leaves the start page in place.
		for (String reader : new String[] {DummyNoOpSwiper.class.getName(), "micros.opera.android.swipe.NoSuchSwiper"}) {
			start(reader);
			assertTrue(activity.getSwiper() instanceof DummyNoOpSwiper);
			page("{\"functionId\":\"getCardInfo\"}");
			assertEquals("http://host/webapp/C1/index.html", sentToPage());
		}
	}

	@Test
	public void stopListeningStopsTheReader() throws Exception {
		// With no reader stored, the activity has no swiper at all, and stopListening must not
		// throw on that null.
		store(R.string.pref_server_key, "host", R.string.pref_client_id_key, "C1");
		activity = Robolectric.buildActivity(OperaWrapperActivity.class).setup().get();
		assertNull(activity.getSwiper());
		page("{\"functionId\":\"stopListening\"}");

		start(UniMagSwiper.class);
		page("{\"functionId\":\"getCardInfo\"}");
		page("{\"functionId\":\"stopListening\"}");
		uniMagReader.swipeCard("%B4111^DOE^2512?");
		idle();
		assertEquals("http://host/webapp/C1/index.html", sentToPage());
	}

	@Test
	public void workstationIdReachesThePage() throws Exception {
		start(DummyNoOpSwiper.class);
		for (String id : new String[] {"WS-1", "WS-2"}) {
			// The setting is stored after start, so the handler must read it on each request and
			// not once at start.
			store(R.string.pref_workstation_id_key, id);
			page("{\"functionId\":\"getWorkstationId\"}");
			assertEquals(toPageHandler("{\"response\":{\"workstationId\":\"" + id
					+ "\"},\"functionId\":\"getWorkstationId\"}"), sentToPage());
		}
	}

	@Test
	public void linksOpenOutsideTheAppAndPdfsAreDownloaded() throws Exception {
		start(DummyNoOpSwiper.class);
		for (String function : new String[] {"launchInSafari", "launchInNewWindow"}) {
			page("{\"functionId\":\"" + function + "\",\"data\":{\"destination\":\"http://host/" + function + "\"}}");
			Intent opened = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals("http://host/" + function, opened.getDataString());
		}
		// An empty data object has no destination, so no activity is started.
		page("{\"functionId\":\"launchInNewWindow\",\"data\":{}}");
		assertNull(shadowOf(activity).getNextStartedActivity());

		byte[] report = "%PDF-1.4 report".getBytes("UTF-8");
		File file = new File(Environment.getExternalStorageDirectory(), "o9_reports/opera9report.pdf");
		// Port 0 lets the system pick a free port, which openedAfterDownload reads back from
		// getAddress.
		HttpServer http = serve(HttpServer.create(new InetSocketAddress("localhost", 0), 0), report);
		HttpServer https = serve(httpsServer(), report);
		try {
			// With checkActivities on, a started intent must resolve to an installed activity. The
			// first download therefore has no viewer to open, yet the file must still be written.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			assertNull("no PDF viewer installed", openedAfterDownload(http, "day.pdf"));
			assertArrayEquals(report, Files.readAllBytes(file.toPath()));

			ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.PdfActivity");
			IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
			pdfs.addCategory(Intent.CATEGORY_DEFAULT);
			pdfs.addDataType("application/pdf");
			shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
			shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, pdfs);
			// The file is deleted so that the byte check below proves the HTTPS download wrote it
			// again.
			file.delete();
			Intent opened = openedAfterDownload(https, "day.pdf");
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals("application/pdf", opened.getType());
			assertEquals(file.getAbsolutePath(), opened.getData().getPath());
			assertArrayEquals(report, Files.readAllBytes(file.toPath()));

			assertNull("a failed download opens nothing", openedAfterDownload(https, "missing.pdf"));
		} finally {
			http.stop(0);
			https.stop(0);
		}
	}

	/** Sends the page's link to a report on the server and waits until its download dialog closes. */
	private Intent openedAfterDownload(HttpServer server, String report) throws Exception {
		// The scheme follows the server type, so this one helper covers both the HTTP and the
		// HTTPS download.
		page("{\"functionId\":\"launchInNewWindow\",\"data\":{\"destination\":\""
				+ (server instanceof HttpsServer ? "https" : "http") + "://localhost:"
				+ server.getAddress().getPort() + "/reports/" + report + "\"}}");
		// The progress dialog must already be showing when page returns, and its closing marks the
		// end of the download.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Poll for up to ten seconds, draining the main looper each time so that work posted from
		// the download can run and close the dialog.
		for (long end = System.currentTimeMillis() + 10000;
				ShadowDialog.getLatestDialog().isShowing() && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			idle();
		}
		// A further 200 ms wait and drain let any work posted after the dialog closes run before
		// the check.
		Thread.sleep(200);
		idle();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Serves the report at /reports/day.pdf; any other path answers 404. */
	private static HttpServer serve(HttpServer server, final byte[] report) {
		server.createContext("/reports/day.pdf", exchange -> {
			exchange.sendResponseHeaders(200, report.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(report);
			}
		});
		server.start();
		return server;
	}

	/** An HTTPS server on localhost, with a certificate that the app's connections trust. */
	private static HttpsServer httpsServer() throws Exception {
		// Only the unique name is needed, so the empty file is removed and keytool creates the
		// keystore itself.
		File store = File.createTempFile("localhost", ".p12");
		store.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keyalg", "RSA", "-alias", "localhost", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
				"-validity", "1", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "password")
				.inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "password".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "password".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same keystore serves as the trust store, so the self-signed certificate is trusted.
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		// Every HttpsURLConnection created afterwards in this JVM uses this context unless it is
		// given its own factory.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		return server;
	}
}
