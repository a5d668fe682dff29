/*
 * The companion holds process-wide state: the latest activity, the application context, and the
 * pending push payload and flag. onCreate and onNewIntent both feed keepPush, so a payload from
 * either a fresh launch or a relaunch becomes pending.
 */
package com.example.sz_airport

import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

/**
 * The Flutter activity of the app: adds the app's plugins to its engine and keeps the "push"
 * extra it is started with as the pending push payload that initPush answers.
 */
class MainActivity : FlutterActivity() {
    companion object {
        var instance: MainActivity? = null
        private var pushFlagValue: Boolean? = null
        private var pushPayloadValue: String? = null
        private var appContextValue: Context? = null

        @JvmStatic
        fun getPushFlag(): Boolean? = pushFlagValue

        @JvmStatic
        fun setPushFlag(flag: Boolean?) {
            pushFlagValue = flag
        }

        @JvmStatic
        fun getPushPayload(): String? = pushPayloadValue

        /**
         * Throws until the first onCreate has stored the context.
         */
        @JvmStatic
        fun getAppContext(): Context = appContextValue!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The context is stored before super.onCreate, so code reached from that call can already
        // read it.
        appContextValue = applicationContext
        instance = this
        keepPush(intent)
        super.onCreate(savedInstanceState)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(AirportPlugin())
        flutterEngine.plugins.add(gallery.saver.GallerySaverPlugin())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        keepPush(intent)
    }

    private fun keepPush(intent: Intent?) {
        // Without a push extra nothing changes, so any earlier payload and flag stay pending.
        val push = intent?.getStringExtra("push") ?: return
        pushPayloadValue = push
        pushFlagValue = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The instance is cleared only if it still points here, so an older activity's destruction
        // can't wipe a newer instance.
        if (instance == this) instance = null
    }
}
