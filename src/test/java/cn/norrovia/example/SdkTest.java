/*
 * Drives the SDK through the example GameActivity under Robolectric, one scenario per test. Each
 * test injects a config into ULTool's cached field before building the Activity, with URL replaced
 * by the mock server's address, then sends JSON commands and waits for the queued reply. Helpers
 * walk the content view tree to find float views, menu items and tips.
 */
package cn.norrovia.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.module.sdk.ULDefaultModule;
import cn.norrovia.module.sdk.floatwindow.FloatMenu;
import cn.norrovia.module.sdk.floatwindow.FloatView;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import event.bus.core.EventDispatcher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private final MockWebServer server = new MockWebServer();
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    @After
    public void tearDown() throws Exception {
        // Running the lifecycle through destroy makes NorroViaManager clear its static modules and
        // listeners before the next test.
        controller.pause().stop().destroy();
        server.shutdown();
    }

    /** Starts the game with the given SDK config, or with the shipped one when null. */
    private void start(String config) throws Exception {
        // Writing the private static cache skips the assets file, while null forces the shipped
        // file to be read on first use.
        Field field = ULTool.class.getDeclaredField("config");
        field.setAccessible(true);
        // e.g. URL becomes the server's root URL before parsing, so the URL-valued keys point at
        // this test's server.
        field.set(null, config == null ? null : JsonObject.readFrom(config.replace("URL", server.url("/").toString())));
        // setup runs create, start, postCreate, resume and visible, so init and the first resume
        // have already happened when it returns.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
    }

    private String send(String command) throws InterruptedException {
        NorroViaManager.handleCommand(command);
        // Returns null when no reply arrives within five seconds, so the assertion fails on null
        // instead of hanging.
        return game.rpcMessages.poll(5, TimeUnit.SECONDS);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, each idling the main looper so posted UI
        // work runs; a timeout returns quietly.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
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

    /**
     * Looks up an id name inside the first FloatMenu found, so the menu must already have been
     * expanded or get(0) throws.
     */
    private View item(String name) {
        return views(FloatMenu.class).get(0).findViewById(
                game.getResources().getIdentifier(name, "id", game.getPackageName()));
    }

    @Test
    public void startRunsCommandsAndLifecycleThroughModules() throws Exception {
        // With the shipped config the test expects two QQ groups and a visible float button that
        // pause hides and resume shows again.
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

    @Test
    public void checkNetworkReportsStatusWithinTimeout() throws Exception {
        start("{\"s_sdk_common_check_network_url\":\"URL\"}");
        // A two-second header delay outlasts the 200 ms timeout sent with the command, so code 0
        // is expected; a plain reply then gives 1 and a 500 reply gives 0.
        server.enqueue(new MockResponse().setHeadersDelay(2, TimeUnit.SECONDS));
        assertTrue(send("{\"cmd\":\"/c/checkNetwork\",\"data\":{\"timeout\":200}}").contains("\"code\":0"));
        server.enqueue(new MockResponse());
        assertTrue(send("{\"cmd\":\"/c/checkNetwork\"}").contains("\"code\":1"));
        server.enqueue(new MockResponse().setResponseCode(500));
        assertTrue(send("{\"cmd\":\"/c/checkNetwork\"}").contains("\"code\":0"));
    }

    @Test
    public void checkTimeChangeComparesServerTime() throws Exception {
        start("{\"s_sdk_common_server_time_address\":\"URL\"}");
        // Seconds since the epoch; the reply is expected to report it in milliseconds, hence the
        // 000 appended in the expected text.
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        server.enqueue(new MockResponse().setBody(now));
        String serverTime = ",\"serverTime\":\"", limit = "\",\"timeDeferenceLimit\":300000}}";
        String command = "{\"cmd\":\"/c/checkTimeChange\"}";
        assertEquals("{\"cmd\":\"/c/checkTimeChangeResult\",\"data\":{\"bChange\":false" + serverTime + now + "000" + limit,
                send(command));
        server.enqueue(new MockResponse().setBody("1000000000000"));
        assertTrue(send(command).contains("\"bChange\":true" + serverTime + "1000000000000"));
        server.enqueue(new MockResponse().setBody("later"));
        assertTrue(send(command).contains("\"bChange\":false" + serverTime + "later"));
        // Nothing is enqueued for this last send, and with no active network the expected reply
        // carries serverTime "0".
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(send(command).contains("\"bChange\":false" + serverTime + "0\""));
    }

    @Test
    public void changePatchInfoResultShowsOutcome() throws Exception {
        // With an empty config, the expected dialog title and message depend only on the code
        // sent, 1 or 2.
        start("{}");
        send("{\"cmd\":\"/c/changePatchInfoResult\",\"data\":{\"code\":1}}");
        assertEquals("补丁测试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        send("{\"cmd\":\"/c/changePatchInfoResult\",\"data\":{\"code\":2}}");
        assertEquals("失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void testModesShowTips() throws Exception {
        // Written before start because the tips are expected to be on screen right after startup.
        RuntimeEnvironment.getApplication().getSharedPreferences("ul_mc_config", Context.MODE_PRIVATE).edit()
                .putBoolean("isCopDebugOpen", true).putBoolean("isTestCopOpen", true)
                .putInt("copDebugCityId", 310000).putInt("copDebugProviderId", 3).putString("copDebugTemplateId", "t9")
                .commit();
        start("{}");
        List<String> tips = new ArrayList<>();
        views(TextView.class).forEach(view -> tips.add(view.getText().toString()));
        assertEquals(List.of("正处于cop调试模式中...", "(调试运营商:电信;城市:上海;cop模板id:t9)", "测试修改cop地址模式中..."), tips);
    }

    @Test
    public void forbiddenAreaAlertEndsGame() throws Exception {
        // Enqueued before start because the location lookup is expected to begin during init.
        server.enqueue(new MockResponse().setBody("852"));
        // The forbidden list mixes a number and a string, and the reply 852 is expected to match
        // the string entry.
        start("{\"a_sdk_common_forbidden_ip_area\":[853,\"852\"],\"s_sdk_common_ip_location_url\":\"URL\"}");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您所在区域被限制进入游戏", shadowOf(alert).getMessage());
        // Clicking confirm and then idling the looper is expected to finish the Activity.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void unlistedAreaShowsNoAlert() throws Exception {
        server.enqueue(new MockResponse().setBody("86"));
        start("{\"a_sdk_common_forbidden_ip_area\":[853,\"x\"],\"s_sdk_common_ip_location_url\":\"URL\"}");
        // Waits for the module to log the location, then idles once more so that a late dialog
        // would appear before the test asserts there is none.
        await(() -> ShadowLog.getLogsForTag("ULDefaultModule").stream().anyMatch(log -> log.msg.equals("ip location:86")));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void floatMenuItemsFollowConfigAndDispatch() throws Exception {
        start("{\"i_sdk_common_show_float_menu\":1,\"i_sdk_common_float_menu_show_kefu\":0,"
                + "\"i_sdk_common_float_menu_show_more_game\":1}");
        List<Object> events = new ArrayList<>();
        EventDispatcher.getInstance().addListener("eventOpenAdvancedSetting", events::add);
        EventDispatcher.getInstance().addListener("eventJumpLeisureSubject", data -> events.add("leisure"));
        View floatView = views(FloatView.class).get(0);
        // Clicking the button is expected to hide it and show the menu, with the service item
        // hidden by config.
        floatView.performClick();
        assertEquals(View.GONE, floatView.getVisibility());
        assertEquals(View.VISIBLE, views(FloatMenu.class).get(0).getVisibility());
        assertEquals(View.GONE, item("ul_float_window_contact_text").getVisibility());
        item("ul_float_window_setting").performClick();
        item("ul_float_window_moreGame").performClick();
        // events::add records the dispatched data, so the setting item is expected to send the
        // Activity itself.
        assertEquals(List.of(game, "leisure"), events);
        item("ul_float_window_close").performClick();
        assertEquals(View.GONE, views(FloatMenu.class).get(0).getVisibility());
        assertEquals(View.GONE, floatView.getVisibility());
        // Destroying removes the float view from the hierarchy, and a restart with the menu turned
        // off adds none.
        controller.pause().stop().destroy();
        assertTrue(views(FloatView.class).isEmpty());
        start("{\"i_sdk_common_show_float_menu\":0}");
        assertTrue(views(FloatView.class).isEmpty());
    }

    @Test
    public void qqGroupCommandsUseConfiguredKeys() throws Exception {
        start("{\"s_sdk_qq_group\":\"k1,k2,k3\"}");
        assertEquals("{\"cmd\":\"/c/getQqGroupNumResult\",\"data\":{\"num\":3}}", send("{\"cmd\":\"/c/getQqGroupNum\"}"));
        String join = "{\"cmd\":\"/c/joinQqGroup\",\"data\":{\"index\":7,\"userData\":\"u1\"}}";
        // index and userData are expected to be echoed back, and index 7, beyond the three keys,
        // is expected to select k3.
        assertEquals("{\"cmd\":\"/c/joinQqGroupResult\",\"data\":{\"code\":1,\"msg\":\"QQ群详情界面调起成功\",\"index\":7,\"userData\":\"u1\"}}",
                send(join));
        assertTrue(shadowOf(game).getNextStartedActivity().getDataString().endsWith("%26k%3Dk3"));
        // checkActivities(true) makes starting an intent that no activity resolves throw, so the
        // same join is expected to report code 0.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(send(join).contains("\"code\":0"));
        controller.pause().stop().destroy();
        // With no qq key the count is 0, and a join is expected to fail with the not-configured
        // message.
        start("{}");
        assertTrue(send("{\"cmd\":\"/c/getQqGroupNum\"}").contains("\"num\":0"));
        assertTrue(send(join).contains("\"code\":0,\"msg\":\"qq群未配置\""));
    }
}
