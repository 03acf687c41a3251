/*
 * Runs YDLoginManager's NETEASE login with the given name and password from a throwaway activity.
 * It then waits, running the main looper through Await, until a listener callback records a
 * result.
 */
package testsupport;

import android.app.Activity;

import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.login.Params;
import com.youdao.ydaccount.login.YDLoginManager;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Signs a user in with mail and password through YDLoginManager, against the account stand-in. */
public final class Login {
    private Login() {
    }

    /** The login's result: the server's reply on success, else the LoginException. */
    public static Object as(final String name, final String password) throws InterruptedException {
        final List<Object> results = new ArrayList<>();
        // A bare Activity, built and set up, serves as the context and caller the login manager
        // takes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YDLoginManager.getInstance(activity).login(activity, new Params() {
            @Override
            public YDLoginManager.LoginType getLoginType() {
                return YDLoginManager.LoginType.NETEASE;
            }

            @Override
            public String getUserName() {
                return name;
            }

            @Override
            public String getPwd() {
                return password;
            }
        }, new YDLoginManager.LoginListener<String>() {
            @Override
            public void onSSOComplete() {
            }

            @Override
            public void onSuccess(String result) {
                results.add(result);
            }

            @Override
            public void onError(LoginException ex) {
                results.add(ex);
            }
        });
        // Throws an AssertionError if neither callback fires within Await's 20-second limit.
        Await.until("the login result", () -> !results.isEmpty());
        // The first recorded result is returned; any later callback is not waited for.
        return results.get(0);
    }
}
