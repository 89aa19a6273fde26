package it.adinfo.idont;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;

import it.adinfo.idont.fragments.manager.FragmentSelector;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Helpers for the tests: a small web service on 127.0.0.1 that answers ?r=<method> with the text
 * a test puts in replies (no reply closes the connection, as a server that is down), the looper
 * driven until a condition holds, and apps installed in Robolectric's package manager.
 */
public class TestSupport {

	public static final Map<String, String> replies = new ConcurrentHashMap<>();
	public static final List<String> requests = new CopyOnWriteArrayList<>();
	public static String base;
	private static HttpServer server;

	// RESTClient reads idont.ws once, so the server starts before any request and stays up.
	public static void startServer() throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				String query = exchange.getRequestURI().getQuery();
				String key = query != null && query.startsWith("r=") ? query.substring(2) : exchange.getRequestURI().getPath();
				requests.add(key + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String reply = replies.get(key);
				if (reply == null) {
					exchange.close();
					return;
				}
				byte[] body = reply.getBytes(StandardCharsets.ISO_8859_1);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
			System.setProperty("idont.ws", base + "/ws/?r=%s");
		}
		replies.clear();
		requests.clear();
	}

	public static final String QUESTIONS = ok("[{\"id\":1,\"title\":\"Sveglia\",\"text\":\"Quando guardi il telefono?\",\"responses\":[\"Tardi\",\"Subito\"]},"
			+ "{\"id\":2,\"title\":\"Pasti\",\"text\":\"A tavola?\",\"responses\":[\"Mai\",\"A volte\",\"Sempre\"]}]");

	public static String ok(String content) {
		return "{\"code\":200,\"content\":" + content + "}";
	}

	// yyyy-MM-dd, as DBAdapter writes days
	public static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Fragment current() {
		idle();
		return FragmentSelector.getInstance().getActualFragment();
	}

	// An app with a launcher activity, as getLaunchIntentForPackage finds it.
	public static ApplicationInfo installApp(String packageName, CharSequence label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		var pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
		return info.applicationInfo;
	}
}
