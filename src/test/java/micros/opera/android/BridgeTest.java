package micros.opera.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;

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
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 and 7 to 10: the bridge and the page's messages. */
public class BridgeTest extends AppTestBase {

	@Test
	public void bridgeIsInjectedAndMessagesReachTheirHandler() throws Exception {
		start(DummyNoOpSwiper.class);
		shadowOf(activity.getWebView()).getWebViewClient().onPageFinished(activity.getWebView(), sentToPage());
		String stub = sentToPage();
		assertTrue(stub.startsWith("javascript:(function(){")
				&& stub.contains("AndroidWebViewJavascriptBridgeDelagate.sendMessage(msg)"));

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
		for (String reader : new String[] {DummyNoOpSwiper.class.getName(), "micros.opera.android.swipe.NoSuchSwiper"}) {
			start(reader);
			assertTrue(activity.getSwiper() instanceof DummyNoOpSwiper);
			page("{\"functionId\":\"getCardInfo\"}");
			assertEquals("http://host/webapp/C1/index.html", sentToPage());
		}
	}

	@Test
	public void stopListeningStopsTheReader() throws Exception {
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
		page("{\"functionId\":\"launchInNewWindow\",\"data\":{}}");
		assertNull(shadowOf(activity).getNextStartedActivity());

		byte[] report = "%PDF-1.4 report".getBytes("UTF-8");
		HttpsServer server = serveOverHttps(report);
		try {
			page("{\"functionId\":\"launchInNewWindow\",\"data\":{\"destination\":\"https://localhost:"
					+ server.getAddress().getPort() + "/reports/day.pdf\"}}");
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			Intent viewer = null;
			for (long end = System.currentTimeMillis() + 10000; viewer == null && System.currentTimeMillis() < end;) {
				Thread.sleep(50);
				idle();
				viewer = shadowOf(activity).getNextStartedActivity();
			}
			File file = new File(Environment.getExternalStorageDirectory(), "o9_reports/opera9report.pdf");
			assertEquals(Intent.ACTION_VIEW, viewer.getAction());
			assertEquals("application/pdf", viewer.getType());
			assertEquals(file.getAbsolutePath(), viewer.getData().getPath());
			assertArrayEquals(report, Files.readAllBytes(file.toPath()));
			assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.stop(0);
		}
	}

	/** Serves the report over HTTPS on localhost, with a certificate that the app's connections trust. */
	private static HttpsServer serveOverHttps(final byte[] report) throws Exception {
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
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/reports/day.pdf", exchange -> {
			exchange.sendResponseHeaders(200, report.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(report);
			}
		});
		server.start();
		return server;
	}
}
