/*
 * Starts the SDK in onCreate with a consumer that prints and queues every RPC message for tests to
 * poll. Resume and pause are forwarded after the base class call, while destroy tears the SDK down
 * before super.
 */
package cn.norrovia.example;

import android.app.Activity;
import android.os.Bundle;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULActivityEvents;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Example game Activity, the host's part: starts the SDK, forwards its lifecycle and prints each RPC message.
 */
public class GameActivity extends Activity {
    /**
     * Thread-safe and unbounded, so the test thread can poll messages added from any thread.
     */
    final BlockingQueue<String> rpcMessages = new LinkedBlockingQueue<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NorroViaManager.init(this, message -> {
            System.out.println(message);
            rpcMessages.add(message);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ULActivityEvents.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ULActivityEvents.onPause();
    }

    @Override
    protected void onDestroy() {
        NorroViaManager.onDestroy();
        super.onDestroy();
    }
}
