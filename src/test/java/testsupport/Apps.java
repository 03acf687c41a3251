/*
 * Registers a package with the given name and version name in Robolectric's shadow package
 * manager, so code that looks up installed apps finds it.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

/** The apps on the phone, as a user installs them. */
public final class Apps {
    private Apps() {
    }

    public static void install(String packageName, String versionName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.versionName = versionName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }
}
