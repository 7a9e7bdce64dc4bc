/*
 * Checks that the configured Application is in place, then starts ActLogin. It makes the window
 * visible so it is laid out, prints its texts and saves a PNG of it.
 */
package com.seldevan.mall;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.seldevan.mall.activity.ActLogin;
import com.seldevan.mall.app.BbgShopApplication;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: the Application, then the launcher ActLogin; prints and saves the screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void startShowsLoginScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BbgShopApplication);
        // visible() attaches and lays out the window; without it the decor view has no size and
        // savePng cannot draw.
        ActLogin act = Robolectric.buildActivity(ActLogin.class).setup().visible().get();
        View root = act.getWindow().getDecorView();
        String texts = texts(root);
        System.out.println("== login screen ==\n" + texts);
        savePng(act, "target/screen-login.png");
        assertTrue(texts.contains("账号") && texts.contains("密码") && texts.contains("登录"));
        assertTrue(new File("target/screen-login.png").length() > 0);
    }
}
