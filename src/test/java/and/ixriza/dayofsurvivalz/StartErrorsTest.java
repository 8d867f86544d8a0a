/*
 * Checks that the start refuses bad input. A module listed in the config without a registered
 * service makes OneMTSDK.init throw, and SDKConfigManager.init rejects config text that is empty
 * or cannot be decrypted. withConfigText gives init a context whose resources return the chosen
 * text.
 */
package and.ixriza.dayofsurvivalz;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.entry.OneMTSDK;
import com.ixriza.testing.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * What stops the start: a missing or undecryptable config, a module without a service.
 */
@RunWith(RobolectricTestRunner.class)
public class StartErrorsTest {

    @Test
    public void moduleWithoutAServiceStopsTheStart() {
        UnityPlayerActivity activity = GameHost.startGame().get();
        // Adds a module name to the live config after a normal start, so that init meets it.
        SDKConfigManager.getSDKConfig().modules.add("reportBase");
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> OneMTSDK.init(activity));
        // The message names the route that was looked up, so a missing service can be traced.
        assertTrue(error.getMessage().contains("/omt_sdk_report_base/init"));
    }

    @Test
    public void missingOrUndecryptableConfigIsRefused() {
        assertThrows(RuntimeException.class, () -> SDKConfigManager.init(withConfigText("")));
        // Non-empty text that does not decrypt to a config is refused as well.
        assertThrows(RuntimeException.class, () -> SDKConfigManager.init(withConfigText("bm90IGVuY3J5cHRlZA==")));
    }

    /** A context whose string resource ixriza_config_text holds the given text. */
    @SuppressWarnings("deprecation")
    private static Context withConfigText(String text) {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                // 1 is just the id this fake resource answers to; getString below maps it back to
                // the text.
                return "ixriza_config_text".equals(name) ? 1 : super.getIdentifier(name, defType, defPackage);
            }

            @Override
            public String getString(int id) {
                return id == 1 ? text : super.getString(id);
            }
        };
        // Only getResources is replaced, so everything else still comes from the test application.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
