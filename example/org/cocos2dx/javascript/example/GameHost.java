/*
 * Runs the app inside a Robolectric test as an interactive console. play starts a local
 * GameServer, writes an expansion file and launches the launcher activity, then reads one command
 * per line from standard input until quit or end of input. run handles views, permissions, pushes,
 * files and server state itself, and passes any other command to call, which picks a matching SDK
 * method by reflection. After each command, settle pumps the main looper and keeps the activity
 * stack in step. It then prints what is new since the last round: bridge scripts, SDK logs, server
 * requests, toasts, recorded static lists and newly shown windows.
 */
package org.cocos2dx.javascript.example;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.view.*;
import android.view.inspector.*;
import android.webkit.*;
import android.widget.*;
import com.zenvono.commonapi.device.*;
import com.zenvono.commonapi.net.*;
import com.zenvono.pay.*;
import com.zenvono.pay.adapter.*;
import com.zenvono.pay.entity.*;
import com.zenvono.pay.service.*;
import gameserver.*;
import org.cocos2dx.javascript.*;
import org.cocos2dx.lib.*;
import org.cocos2dx.service.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import java.io.*;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.*;
import java.util.stream.*;
import java.util.zip.*;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** The start: the host around the game (see README). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = App.class)
public class GameHost {
	/**
	 * Controllers of the activities built here, bottom first; the last is the foreground activity
	 * that top returns and that windows reports on.
	 */
	List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Maps an activity started for a result to {caller activity, request code}, so updateStack can
	 * deliver its result when it finishes.
	 */
	Map<Activity, Object[]> callers = new HashMap<>();
	Map<String, Integer> printed = new HashMap<>();
	/**
	 * Window roots already printed; settle prints only roots not in here, so removing one makes it
	 * print again.
	 */
	Set<View> shown = new HashSet<>();
	Application app = RuntimeEnvironment.getApplication();
	GameServer server = new GameServer();

	/**
	 * Runs the test class through JUnitCore so the console works from a plain java launch.
	 * Failures print their traces, and the exit status is 0 only when every test passed.
	 */
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result r = JUnitCore.runClasses(GameHost.class);
		r.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// The server listens on the port of server_url, so the app's requests reach it; a URL with
		// no explicit port gives -1 here.
		server.start(Uri.parse(ConfigStore.getValue("server_url")).getPort());
		putObb(true);
		// Only the start is recorded here; updateStack builds the activity during the settle that
		// follows.
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		settle();
		var in = new Scanner(System.in, "UTF-8");
		for (String l; in.hasNextLine() && !(l = in.nextLine().trim()).equals("quit"); ) {
			if (l.isEmpty()) continue;
			if (System.console() == null) say("> " + l);
			try {
				// The first word is the command and the rest, minus leading spaces, is its
				// argument: type et_name Ann gives c=type and a=et_name Ann.
				run(l.split(" ")[0], l.replaceFirst("^\\S+\\s*", ""));
				settle();
			} catch (Throwable e) {
				say("error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
			}
		}
	}

	void run(String c, String a) throws Exception {
		// Appending a space keeps w two long even for short arguments: 5 gives [5, ""] and an
		// empty argument gives ["", ""].
		var w = (a + " ").split("\\s+", 2);
		var v = windows();
		boolean yes = c.equals("grant") || c.equals("push");
		switch (c) {
			case "show" -> v.forEach(this::print);
			case "click" -> click(find(a));
			case "type" -> ((TextView) find(w[0])).setText(w[1].trim());
			case "drag" -> {
				View b = find("iv_float_ball");
				var at = (WindowManager.LayoutParams) b.getRootView().getLayoutParams();
				for (int i = 0; i < 3; i++) {
					// Three events at the ball's window position plus 9. Actions are i*2%3 = 0, 2,
					// 1 (DOWN, MOVE, UP), and the last two are shifted by dx and dy.
					// offsetLocation then makes the coordinates relative to the ball's window.
					var e = MotionEvent.obtain(0, i, i * 2 % 3, at.x + 9 + (i > 0 ? Float.parseFloat(w[0]) : 0), at.y + 9 + (i > 0 ? Float.parseFloat(w[1]) : 0), 0);
					e.offsetLocation(-at.x, -at.y);
					b.dispatchTouchEvent(e);
				}
			}
			// Back goes to the last shown dialog of the top activity, or to the activity itself
			// when it has none.
			case "back" -> v.keySet().stream().map(this::dialogOf).filter(Objects::nonNull).reduce((x, y) -> y).ifPresentOrElse(Dialog::onBackPressed, () -> top().onBackPressed());
			case "grant", "deny" -> {
				// Every requested permission gets 0 (granted) or -1 (denied); a grant is also
				// recorded in the app, so later permission checks agree with the answer.
				var r = shadowOf(top()).getLastRequestedPermission();
				int[] res = new int[r.requestedPermissions.length];
				Arrays.fill(res, yes ? 0 : -1);
				if (yes) shadowOf(app).grantPermissions(r.requestedPermissions);
				top().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, res);
			}
			case "push", "pushtoken" -> {
				// push sends extras from a JSON object argument, with title and body put under
				// gcm.notification. keys; pushtoken sends the argument as the new token and adds
				// no other extras.
				Intent i = new Intent(yes ? "com.google.firebase.MESSAGING_EVENT" : "com.google.firebase.messaging.NEW_TOKEN").putExtra(yes ? "from" : "token", yes ? "fcm" : a);
				map(yes ? a : "{}").forEach((k, x) -> i.putExtra(k.matches("title|body") ? "gcm.notification." + k : k, x));
				Robolectric.buildService(MyFirebaseMessagingService.class, i).create().startCommand(0, 1).destroy();
				// Prints every notification posted so far, not only the one from this push.
				if (yes) for (Notification n : shadowOf((NotificationManager) app.getSystemService("notification")).getAllNotifications())
					say("notification: " + n.extras.get("android.title") + " | " + n.extras.get("android.text"));
			}
			case "putobb" -> say(putObb(!a.equals("off")));
			case "openobb" -> {
				start(new Intent(app, GoogleDownloadActivity.class));
				settle();
				say("files: " + Arrays.toString(app.getFilesDir().list()));
			}
			case "games" -> {
				var games = new ArrayList<GameInfo>();
				// games takes a JSON array of game objects; raw exposes the array's backing list,
				// so a non-array argument fails the cast.
				for (Object o : (List<?>) raw(value(a))) games.add(GameInfo.fromJson((JSONObject) o));
				var adapter = new GameListAdapter(top());
				adapter.setGames(games);
				var list = new ListView(top());
				list.setAdapter(adapter);
				top().setContentView(list);
				// Forgetting the decor view makes the next settle print the screen again, now
				// showing the list.
				shown.remove(top().getWindow().peekDecorView());
			}
			case "alarm" -> app.sendBroadcast(new Intent(app, GoogleDownloadAlarmReceiver.class));
			case "wait" -> {
				// wait N sleeps N real seconds for background threads, then advances the main
				// looper by N*1000 ms so delayed posts come due.
				Thread.sleep(Long.parseLong(a) * 1000);
				ShadowLooper.idleMainLooper(Long.parseLong(a) * 1000);
			}
			case "server" -> server(ServerState.class.getField(w[0]), w[1].trim());
			default -> call(c, a);
		}
	}

	void call(String name, String a) throws Exception {
		// g marks parameters that take no word: contexts and activities, and interfaces other than
		// Map, which get a proxy that prints each callback.
		Predicate<Class<?>> g = p -> Context.class.isAssignableFrom(p) || p.isInterface() && p != Map.class;
		ToIntFunction<Method> typed = m -> (int) Arrays.stream(m.getParameterTypes()).filter(g.negate()).count();
		for (Method m : Stream.of(SdkService.class, ZenvoNoSDK.class).flatMap(k -> Arrays.stream(k.getMethods())).sorted(Comparator.comparingInt(typed).reversed()).toList()) {
			var ps = m.getParameterTypes();
			int n = typed.applyAsInt(m);
			// n words at most, the last keeping the rest with its spaces: n=2 and a b c gives [a,
			// b c]. When n is 0, only an empty argument matches.
			var w = a.isEmpty() ? new String[0] : a.split("\\s+", Math.max(n, 1));
			// The argument bitmap is accepted only by an overload with a Bitmap parameter, which
			// gets a blank 9 by 9 bitmap; any other argument skips such overloads.
			if (!m.getName().equals(name) || w.length != n || a.equals("bitmap") != List.of(ps).contains(Bitmap.class)) continue;
			var args = new Object[ps.length];
			try {
				for (int i = 0, j = 0; i < ps.length; i++) {
					var p = ps[i];
					var s = g.test(p) ? "" : w[j++].replaceAll("^\"\"$", "");
					// Parameters are filled by type: the app for contexts it fits, the top
					// activity for activity types, a Uri for a word with a scheme, a string map
					// for JSON, the word itself for String, value for other classes, and a proxy
					// for interfaces.
					args[i] = p.isInstance(app) ? app : p.isAssignableFrom(AppActivity.class) ? top() : p == Uri.class ? uri(s) : p == Map.class ? map(s)
							: p == Bitmap.class ? Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888) : p == String.class ? s : !p.isInterface() ? value(s)
							: Proxy.newProxyInstance(p.getClassLoader(), new Class<?>[]{p}, (o, cb, x) -> say("callback: " + cb.getName() + (x == null ? "" : " " + format(Arrays.asList(x)))));
				}
				// All overloads are invoked on SdkService.getInstance(); a static method ignores
				// the receiver. An IllegalArgumentException from filling or invoking moves on to
				// the next overload. Exceptions thrown inside the method arrive wrapped and are
				// not caught here.
				Object r = m.invoke(SdkService.getInstance(), args);
				if (r != null) say(name + ": " + r);
				return;
			} catch (IllegalArgumentException e) {
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Puts the expansion file of this version where Play installs it with the app, or deletes it. */
	String putObb(boolean on) throws IOException {
		File obb = new File(GoogleObbUtil.getObbFilePath(app));
		if (!on) return (obb.delete() ? "deleted " : "no ") + obb;
		obb.getParentFile().mkdirs();
		// The archive holds an empty res/game.js and a text entry named like the file with obb
		// changed to txt. Its content is the second dot-separated part of the name: main.7.x.obb
		// gives main.7.x.txt containing 7.
		try (var z = new ZipOutputStream(new FileOutputStream(obb))) {
			z.putNextEntry(new ZipEntry("res/game.js"));
			z.putNextEntry(new ZipEntry(obb.getName().replace("obb", "txt")));
			z.write(obb.getName().split("\\.")[1].getBytes());
		}
		return "put " + obb;
	}

	/** A word with a scheme as a Uri; any other word is no Uri, so another overload is tried. */
	static Uri uri(String s) {
		if (Uri.parse(s).getScheme() == null) throw new IllegalArgumentException(s);
		return Uri.parse(s);
	}

	/**
	 * Returns null so it can serve as the return value of the callback proxies built in call.
	 */
	static Object say(String s) {
		System.out.println(s);
		return null;
	}

	static Map<String, String> map(String s) throws JSONException {
		JSONObject j = new JSONObject(s);
		Map<String, String> m = new HashMap<>();
		for (String k : j.keySet()) m.put(k, j.getString(k));
		return m;
	}

	Activity top() { return stack.get(stack.size() - 1).get(); }

	void start(Intent i) { app.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); }

	/**
	 * Works in two passes: finished activities are taken down, then recorded starts are built. It
	 * returns whether the stack changed, which keeps settle pumping.
	 */
	boolean updateStack() throws Exception {
		var before = new ArrayList<>(stack);
		for (int i = stack.size() - 1; i >= 0; i--) {
			var c = stack.get(i);
			var a = c.get();
			if (!a.isFinishing()) continue;
			var top = i == stack.size() - 1;
			stack.remove(i);
			(top ? c.pause().stop() : c).destroy();
			var by = callers.remove(a);
			if (by != null) shadowOf((Activity) by[0]).callOnActivityResult((Integer) by[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			if (top && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
		}
		for (ShadowActivity.IntentForResult next; (next = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
			var in = next.intent;
			var perms = in.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
			if (perms != null) say("permission request: " + Arrays.toString(perms));
			else if (in.getComponent() == null) say("intent: " + in.toUri(0));
			else {
				var below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
				var c = Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in);
				if (below != null) below.pause();
				stack.add(c);
				// Only a start with a nonnegative request code and an activity below it expects a
				// result.
				if (next.requestCode >= 0 && below != null) callers.put(c.get(), new Object[]{below.get(), next.requestCode});
				// An activity that finishes in onCreate is not started; the next pass removes it.
				if (!c.create().get().isFinishing()) c.start().postCreate(null).resume().visible();
				if (below != null) below.stop().saveInstanceState(new android.os.Bundle());
			}
		}
		return !before.equals(stack);
	}

	void settle() throws Exception {
		// Pumps until three rounds in a row change no activity and leave no request pending, or
		// until 3000 rounds have passed (at least 30 s of sleeps).
		for (int i = 0, q = 0; q < 3 && i < 3000; i++) {
			ShadowLooper.idleMainLooper();
			q = updateStack() || !ApiRequest.isIdle() ? 0 : q + 1;
			Thread.sleep(10);
		}
		news("js", Cocos2dxJavascriptJavaBridge.scripts, s -> s);
		news("log", ShadowLog.getLogsForTag("SdkService"), l -> l.msg);
		news("server <-", server.state.requests, r -> r.opt("path") + " " + r.opt("params").toString().replaceAll("\"(app_id|channel_id|device_id|token)\":\"[^\"]*\",?", "").replace(",}", "}"));
		news("toast", shadowOf(app).getShownToasts(), t -> "" + getField(shadowOf(t), "text"));
		// Each static List field of every class under stubs/java, cocos2dx ones aside, is printed
		// as a record. The first 11 characters (stubs/java/) and the .java ending are cut off to
		// get the class name.
		try (var s = Files.walk(Paths.get("stubs/java"))) {
			for (String n : s.map(p -> "" + p).filter(n -> n.endsWith(".java") && !n.contains("cocos2dx")).toList())
				for (Field f : Class.forName(n.substring(11, n.length() - 5).replace('/', '.')).getFields())
					if (Modifier.isStatic(f.getModifiers()) && f.get(null) instanceof List<?> l) news("record " + f.getDeclaringClass().getSimpleName() + "." + f.getName(), l, this::format);
		}
		var now = windows();
		shown.retainAll(now.keySet());
		now.forEach((v, l) -> {
			if (shown.add(v)) print(v, l);
		});
	}

	<T> void news(String label, List<T> list, Function<T, String> f) {
		// The copy fixes the size for this call. With 3 printed and 5 present, entries 3 and 4
		// print and 5 is stored.
		var copy = new ArrayList<>(list);
		for (int i = printed.getOrDefault(label, 0); i < copy.size(); i++) say(label + ": " + f.apply(copy.get(i)));
		printed.put(label, copy.size());
	}

	String format(Object o) {
		// Lists are formatted element by element. An object whose text is the default Class@hash
		// form prints as its simple name with its instance fields, formatted the same way.
		// Contexts and null keep their plain text.
		String s = o instanceof List<?> l ? "" + l.stream().map(this::format).toList() : "" + o;
		return o == null || o instanceof Context || !s.startsWith(o.getClass().getName() + "@") ? s : o.getClass().getSimpleName() + Arrays.stream(o.getClass().getDeclaredFields())
				.filter(f -> !Modifier.isStatic(f.getModifiers())).map(f -> f.getName() + "=" + format(getField(o, f.getName()))).toList();
	}

	Map<View, String> windows() {
		var found = new LinkedHashMap<View, String>();
		for (View root : WindowInspector.getGlobalWindowViews()) {
			var d = dialogOf(root);
			var p = (WindowManager.LayoutParams) root.getLayoutParams();
			var c = root.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
			if (root == top().getWindow().peekDecorView()) found.put(root, "screen " + top().getClass().getSimpleName());
			else if (c == top()) found.put(root, d != null ? "dialog " + d.getClass().getSimpleName() : "window " + root.getClass().getSimpleName() + " at " + p.x + "," + p.y + (root.getVisibility() == 0 ? "" : " (hidden)"));
		}
		return found;
	}

	Dialog dialogOf(View root) {
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.getWindow().peekDecorView() == root) return d;
		return null;
	}

	void print(View root, String label) {
		say(label);
		for (View v : views(root, new ArrayList<>())) {
			var w = v instanceof WebView wv ? shadowOf(wv) : null;
			String id = id(v), t = w != null ? Objects.toString(w.getLastLoadedUrl(), w.getLastLoadDataWithBaseURL() == null ? "" : w.getLastLoadDataWithBaseURL().data)
					: v instanceof TextView tv && tv.getText().length() > 0 ? "\"" + tv.getText() + "\"" : "";
			if (v instanceof CompoundButton b) t += b.isChecked() ? " [on]" : " [off]";
			if (id != null || !t.isEmpty()) say("  " + (id != null ? "#" + id + " " : "") + v.getClass().getSimpleName() + " " + t);
		}
	}

	/**
	 * Depth-first, parents before children; an invisible view drops its whole subtree, but a root
	 * is always kept so hidden windows still print.
	 */
	List<View> views(View v, List<View> out) {
		if (v.getVisibility() != 0 && v != v.getRootView()) return out;
		out.add(v);
		for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) views(g.getChildAt(i), out);
		return out;
	}

	/**
	 * Only ids whose top byte is 0x7f, the package of the app's own resources, get a name;
	 * framework and generated ids give null.
	 */
	static String id(View v) { return v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : null; }

	/**
	 * Matches an app id name, or the text of a Button without one. An optional index picks the nth
	 * match: ok 1 is the second. Roots are scanned from the last, so newer windows match first.
	 */
	View find(String a) {
		var k = a.split("\\s+");
		List<View> all = new ArrayList<>(), roots = new ArrayList<>(windows().keySet());
		for (int i = roots.size() - 1; i >= 0; i--) views(roots.get(i), all);
		all.removeIf(v -> !k[0].equals(id(v)) && !(id(v) == null && v instanceof Button b && k[0].equals("" + b.getText())));
		int n = k.length > 1 ? Integer.parseInt(k[1]) : 0;
		if (all.size() <= n) throw new NoSuchElementException(a);
		return all.get(n);
	}

	/**
	 * Views with a listener, checkables and roots are clicked directly. A list row goes through
	 * its AdapterView's item click, and anything else passes the click to its parent, so a label
	 * inside a row reaches the row.
	 */
	void click(View v) {
		if (v.hasOnClickListeners() || v instanceof CompoundButton || !(v.getParent() instanceof View)) v.performClick();
		else if (v.getParent() instanceof AdapterView<?> l) l.performItemClick(v, l.getPositionForView(v), l.getItemIdAtPosition(l.getPositionForView(v)));
		else click((View) v.getParent());
	}

	void server(Field f, String a) throws Exception {
		if (f.getName().matches("(?i).*(order|paid|purchase).*")) throw new IllegalArgumentException("orders stay unpaid");
		// An empty value only prints the field. Plain fields are replaced, String ones with the
		// raw text. Final lists take a JSON object as one more item or a JSON array as their whole
		// new content. Final maps take key and value, where off or nothing removes the key.
		Object t = raw(f.get(server.state)), v = value(a);
		var e = (a + " ").split("\\s+", 2);
		if (a.isEmpty()) ;
		else if (!Modifier.isFinal(f.getModifiers())) f.set(server.state, f.getType() == String.class ? a : v);
		else if (t instanceof List l) {
			if (!(v instanceof JSONObject)) l.clear();
			l.addAll(v instanceof JSONObject ? List.of(v) : (List<?>) raw(v));
		} else if ((v = value(e[1].trim())) == null) ((Map<?, ?>) t).remove(e[0]);
		else ((Map<String, Object>) t).put(e[0], f.getGenericType().getTypeName().endsWith("byte[]>") ? e[1].trim().getBytes("UTF-8")
				: f.getType() == Map.class && v instanceof JSONArray ? raw(v) : v);
		say("server " + f.getName() + ": " + format(f.get(server.state)));
	}

	/**
	 * Reaches the backing list or map of JSONArray or JSONObject by reflection, so edits through
	 * it change the JSON value itself; other values pass through unchanged.
	 */
	static Object raw(Object o) { return o instanceof JSONArray ? getField(o, "values") : o instanceof JSONObject ? getField(o, "nameValuePairs") : o; }

	/**
	 * off and the empty string mean null; text starting with { or [, integers and true/false are
	 * parsed as JSON, so -3 gives -3; anything else, 1.5 included, stays a string.
	 */
	static Object value(String s) throws JSONException {
		return s.matches("off|") ? null : s.matches("[{\\[].*|-?\\d+|true|false") ? new JSONTokener(s).nextValue() : s;
	}
}
