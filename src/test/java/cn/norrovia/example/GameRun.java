package cn.norrovia.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.norrovia.base.NorroViaManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example game under Robolectric and hands it the JSON commands in -Dcommands (separated by
 * white space); the game prints each RPC message until none has come for two seconds.
 * The default test run skips this class: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {
    @Test
    public void run() throws InterruptedException {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        for (String command : System.getProperty("commands", "").trim().split("(?<=})\\s+(?=\\{)")) {
            NorroViaManager.handleCommand(command);
        }
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (game.rpcMessages.poll(2, TimeUnit.SECONDS) != null);
    }
}
