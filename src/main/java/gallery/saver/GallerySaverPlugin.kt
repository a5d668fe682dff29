/*
 * Exposes image and video saving to Flutter over the gallery_saver method channel. The channel
 * lives from engine attach to engine detach. The GallerySaver is rebuilt on every activity attach,
 * including after a configuration change, and is registered for that activity's permission
 * results. Method calls are sent by name to the current saver with the matching MediaType.
 */
package gallery.saver

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The gallery saver plugin on channel `gallery_saver`: `saveImage` and `saveVideo` (arguments
 * `path`, `albumName`) go to the activity's [GallerySaver], which also gets the permission results.
 */
class GallerySaverPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null
    private var gallerySaver: GallerySaver? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "gallery_saver")
        // The plugin handles its own calls, so onMethodCall below receives everything sent on
        // gallery_saver.
        channel?.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        val saver = GallerySaver(binding.activity)
        // Registering the saver as a permission-result listener lets the activity's answers to
        // runtime permission prompts reach it.
        binding.addRequestPermissionsResultListener(saver)
        gallerySaver = saver
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // After a configuration change, the new activity gets its own saver, built the same way as
        // on first attach.
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onDetachedFromActivity() {
        // With no activity attached, the saver is null, and the save branches below do nothing.
        gallerySaver = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Unknown method names are answered with notImplemented, which the Dart side receives as a
        // MissingPluginException.
        when (call.method) {
            "saveImage" -> gallerySaver?.handleSaveCall(call, result, MediaType.image)
            "saveVideo" -> gallerySaver?.handleSaveCall(call, result, MediaType.video)
            else -> result.notImplemented()
        }
    }
}
