package shadows;

import android.app.TabActivity;
import android.widget.TabHost;

import com.belnevo.shopmao.MainActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for the tabbed main screen: Robolectric's own TabHost shadow starts no tab
 * content, so these pass-through shadows (given with @Config(shadows = ...)) let the real TabHost
 * start and embed each tab's activity.
 */
public class MainScreen {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	/** Starts the main screen as GuideActivity does, with its tabs running. */
	public static ActivityController<MainActivity> start() throws Exception {
		// The flags must be in place before setup(), which runs onCreate and so starts the tab
		// activities.
		allowTabs();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** LocalActivityManager asks the SDK sandbox flags, which have no provider here. */
	public static void allowTabs() throws Exception {
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
		Class<?> api = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		// Every boolean flag reads false. A method with another primitive return type would throw
		// NullPointerException, because the proxy answers null.
		Object answer = Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] { api },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
		Field field = flags.getDeclaredField("FEATURE_FLAGS");
		// FEATURE_FLAGS is not public, so it must be opened before it is set.
		field.setAccessible(true);
		// The field is static, so no instance is passed.
		field.set(null, answer);
	}
}
