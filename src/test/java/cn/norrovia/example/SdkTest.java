package cn.norrovia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.module.sdk.ULDefaultModule;
import cn.norrovia.module.sdk.floatwindow.FloatView;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private final MockWebServer server = new MockWebServer();
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        server.shutdown();
    }

    /** Starts the game with the given SDK config, or with the shipped one when null. */
    private void start(String config) throws Exception {
        Field field = ULTool.class.getDeclaredField("config");
        field.setAccessible(true);
        field.set(null, config == null ? null : JsonObject.readFrom(config.replace("URL", server.url("/").toString())));
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
    }

    private String send(String command) throws InterruptedException {
        NorroViaManager.handleCommand(command);
        return game.rpcMessages.poll(5, TimeUnit.SECONDS);
    }

    private <T extends View> List<T> views(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(game.findViewById(android.R.id.content), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    @Test
    public void startRunsCommandsAndLifecycleThroughModules() throws Exception {
        start(null);
        assertEquals("{\"cmd\":\"/c/getQqGroupNumResult\",\"data\":{\"num\":2}}", send("{\"cmd\":\"/c/getQqGroupNum\"}"));
        View floatView = views(FloatView.class).get(0);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        controller.pause();
        assertEquals(View.GONE, floatView.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, floatView.getVisibility());
        assertNull(new ULDefaultModule().handleCommand("not json"));
    }
}
