/*
 * Bridges a Flutter method channel to Android features: face verification, AR and map screens,
 * WeChat sharing and mini program launch, Wi-Fi and location checks, APK install and Tencent
 * location updates. onMethodCall dispatches on the method name to private helpers. Some helpers
 * reply at once, some reply later from SDK callbacks, and several send nothing back to Dart. The
 * companion object holds state shared between instances: the current Activity, set on attachment,
 * and wxApi, set by wxInstall or wxRegister, must both be assigned before any helper that reads
 * them, or the lateinit access throws. Attaching to the engine registers a fresh AirportPlugin as
 * the channel handler and also registers two platform view factories.
 */
package com.example.sz_airport

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Toast

import androidx.core.content.FileProvider

import com.veltara.mapkit.MapKitHomeActivity
import com.veltara.mapkit.MapKitHomeEnActivity
import com.solrotro.libnar.ArHomeActivity
import com.solrotro.libnar.ArHomeEnActivity
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.contants.WbFaceVerifyResult
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener
import com.webank.facelight.tools.WbCloudFaceVerifySdk
import com.webank.facelight.ui.FaceVerifyStatus

import com.example.sz_airport.map.ViewFactory

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

import java.io.File
import java.util.UUID

/** AirportPlugin */
class AirportPlugin : MethodCallHandler, FlutterPlugin, ActivityAware,
    TencentLocationListener, PluginRegistry.ActivityResultListener {
    /**
     * Tag for the face verification logging. The map code logs under its own literal tag instead.
     */
    val logTag = "AppHandler"
    /**
     * Each constant below is a method name that Dart sends on the channel, matched in
     * onMethodCall. A name not listed falls into the empty else branch and its Result gets no
     * reply.
     */
    private val authMethod = "auth"
    private val arMethod = "ar"
    private val mapMethod = "map"
    private val wxInstallMethod = "wxInstall"
    private val wxRegisterMethod = "wxRegister"
    private val shareWebMethod = "shareWeb"
    private val isWifiOpenMethod = "isWifiOpen"
    private val isOpenGpsMethod = "isOpenGps"
    private val connectWifiMethod = "connectWifi"
    private val isAlreadyConnectMethod = "isAlreadyConnect"
    private val shareMinMethod = "shareMin"
    private val initPushMethod = "initPush"
    private val downPathMethod = "downPath"
    private val installAppMethod = "installApp"
    private val startLocationMethod = "startLocation"
    private val stopLocationMethod = "stopLocation"
    private val openMinMethod = "openMin"
    private val startGpsMethod = "startGps"

    /**
     * Holds the startLocation Result until the first usable fix or a request error. It is nulled
     * after one reply, because a Result accepts only one reply while location updates keep
     * arriving.
     */
    private var locationResult: Result?= null
    companion object{
        /**
         * Set by shareWeb and shareMin before the request is sent. Nothing in this class completes
         * it.
         */
        var pendingShareResult: Result?= null
        /**
         * Remembered before the user is sent to the unknown-sources settings screen, so
         * onActivityResult can retry the install. Only that path reads it, and it is assigned just
         * before that request.
         */
        lateinit var pendingInstallPath: String

        /**
         * Request code that links the settings launch in installApk to the check in
         * onActivityResult.
         */
        private var installRequestCode = 5

        /**
         * Created by wxInstall or wxRegister from the Dart appId. The share helpers and
         * launchMiniProgram call sendReq on it and throw if neither call came first.
         */
        lateinit var wxApi: IWXAPI

        /**
         * Parked initPush Result. It is answered immediately only when MainActivity already has a
         * push flag and payload.
         */
        var pendingPushResult: Result?= null

        /**
         * Lives in the companion because the channel handler is a separate instance from the one
         * Flutter attaches to the Activity, so this field is how both instances share it.
         */
        lateinit var activity: Activity
    }

    /**
     * A null path only shows a storage toast. On Android O and later without install permission,
     * it opens this package's unknown-sources screen and returns, leaving onActivityResult to call
     * back in. If launching that screen throws, the empty catch falls through and the install is
     * tried anyway. Any later exception is only printed. The installApp caller never gets a reply
     * in any case.
     */
    private fun installApk(path: String?) {
        if (path == null) {
            Toast.makeText(activity, "安装失败，请确认存储卡是否有剩余空间", Toast.LENGTH_SHORT)
                .show()
            return
        }
        try {
            // 更进一步的适配
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val has = activity.packageManager.canRequestPackageInstalls()

                if (!has) {
                    try {
                        Toast.makeText(
                            activity,
                            "安装应用需要打开未知来源权限，请去设置中开启权限",
                            Toast.LENGTH_SHORT
                        ).show()
                        // 注意这个是8.0新API
                        val selfPackageUri = Uri.parse("package:${activity.packageName}")
                        val intent = Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            selfPackageUri
                        )
                        // The activity result carries only a request code, so the path has to be
                        // stored here to survive the round trip.
                        pendingInstallPath = path
                        activity.startActivityForResult(intent, installRequestCode)
                        return
                    } catch (e: Exception) {
                    }
                }
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val apkUri: Uri?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // getUriForFile throws IllegalArgumentException when no provider is configured
                // with the authority "<packageName>.fileprovider"; the outer catch then swallows
                // it.
                apkUri = FileProvider.getUriForFile(
                    activity,
                    activity.packageName + ".fileprovider", File(path)
                )
                // Lets the package installer read the content URI that this app owns.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                apkUri = Uri.fromFile(File(path))
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Replies with whatever WifiHelper.connectToNetwork returns. The Result is nullable here, so a
     * null one would skip the reply, but onMethodCall always passes a non-null one.
     */
    private fun connectWifi(ssId: String, result: Result?) {
        val connectUtil = WifiHelper(activity)
        result?.success(
            connectUtil.connectToNetwork(
                ssId,
                "",
                1
            )
        )
    }

    /**
     * Opens the release build of a WeChat mini program. onMethodCall fills userName from the
     * "appId" argument. The path is set only when non-null, so the request otherwise keeps its
     * default.
     */
    private fun launchMiniProgram(userName: String?, path: String?) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = userName

        // path为小程序的页面路径
        if (path != null) {
            req.path = path
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        Companion.wxApi.sendReq(req)
    }

    /**
     * A null isEnglish counts as false, which selects ArHomeActivity. Extras are added only for
     * non-null values, so the target sees them as absent instead of null.
     */
    private fun openArHome(buildId: String?, floor: String?, isEnglish: Boolean?) {
        var intent: Intent = Intent(activity, ArHomeActivity::class.java)
        if (isEnglish ?: false) {
            intent = Intent(activity, ArHomeEnActivity::class.java)
        }
        if (buildId != null) intent.putExtra("buildId", buildId)
        if (floor != null) intent.putExtra("floor", floor)
        activity.startActivity(intent)
    }

    /**
     * The scene comes from Dart and defaults to 0 when that argument is missing.
     */
    private fun shareWebpage(webpageUrl: String?, title: String?, description: String?, scene: Int) {
        //初始化 WXWebpageObject，填写url
        val webpage = WXWebpageObject()
        webpage.webpageUrl = webpageUrl

//用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description

//构造一个Req
        val req = SendMessageToWX.Req()
        // The transaction is a UUID with its hyphens removed. For example,
        // 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000.
        req.transaction = UUID.randomUUID().toString().replace("-", "")
        req.scene = scene
        req.message = msg

//调用api接口，发送数据到微信
        Companion.wxApi.sendReq(req)
    }

    /**
     * Unlike shareWebpage, the scene here is always WXSceneSession, whatever Dart asks for.
     */
    private fun shareMiniProgram(
        webpageUrl: String?,
        userName: String?,
        path: String?,
        title: String?,
        description: String?
    ) {
        //兼容低版本的网页链接
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl=webpageUrl
        miniProgramObj.userName=userName     // 小程序原始id
        miniProgramObj.path=path            //小程序页面路径
        miniProgramObj.miniprogramType=WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE// 正式版:0，测试版:1，体验版:2

        val msg= WXMediaMessage(miniProgramObj)
        msg.title=title
        msg.description=description

//构造一个Req
        val req = SendMessageToWX.Req()
        req.transaction = UUID.randomUUID().toString().replace("-", "")
        req.scene = SendMessageToWX.Req.WXSceneSession
        req.message = msg

//调用api接口，发送数据到微信
        Companion.wxApi.sendReq(req)
    }

    /**
     * Runs in two stages. initSdk logs in first, and only its onLoginSuccess starts the actual
     * verification, whose onFinish sends the reply. Each path replies exactly once with a String:
     * "" means success, and anything else is an error reason or a fixed fallback text. Missing
     * Dart arguments arrive here as empty strings.
     */
    private fun startFaceVerify(faceId: String, order: String, nonce: String, sign: String, userId: String, appId: String, licence: String, result: Result) {
        val bundle = Bundle()
        val inputData = WbCloudFaceVerifySdk.InputData(
            faceId,
            order,
            "ip",
            "gps",
            appId,
            "1.0.0",
            nonce,
            userId,
            sign,
            FaceVerifyStatus.Mode.REFLECTION,
            licence
        )
        bundle.putSerializable("inputData", inputData) //传入的参数信息
        bundle.putBoolean("showSuccessPage", true) //是否显示刷脸页面的成功页
        bundle.putBoolean("showFailPage", true) //是否显示刷脸页面的失败页
        bundle.putBoolean("videoUpload", true) //刷脸过程中是否录制视频并且上传
        bundle.putBoolean("videoCheck", false) //对上传的视频中活体分值较高帧进行审核
        bundle.putBoolean("enableCloseEyes", true) //是否提示睁眼
        bundle.putString("compareType", "idCard")
        //获取SDK
        WbCloudFaceVerifySdk.getInstance().initSdk(activity, bundle, object : WbCloudFaceVeirfyLoginListner {
            override fun onLoginSuccess() { //执行刷脸验证的方法, 该方法需要在onLoginSuccess回调中执行
                Log.i(logTag, "onLoginSuccess")
                WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(Companion.activity, object : WbCloudFaceVeirfyResultListener {
                    override fun onFinish(verifyResult: WbFaceVerifyResult?) {
                        val retString: String
                        if (verifyResult != null) {
                            // Success is reported as an empty string, so Dart tells success from
                            // failure by whether the text is empty.
                            if (verifyResult.isSuccess()) {
//刷脸成功
                                result.success("")
                                retString = "刷脸成功! " +
                                        "; liveRate=" + verifyResult.liveRate +
                                        "; similarity=" + verifyResult.similarity
                                Log.d(logTag, retString)
                            } else { //刷脸失败
                                val error: WbFaceError? = verifyResult.error
                                if (error != null) {
                                    result.success(error.reason)
                                    retString = "刷脸失败！" +
                                            "domain=" + error.domain +
                                            " ;code= " + error.code +
                                            " ;desc=" + error.desc +
                                            "" +
                                            ";reason=" + error.reason
                                    Log.d(logTag, retString)
                                    // Errors in the compare-server domain also log the liveness
                                    // and similarity scores.
                                    if (error.domain == "WBFaceErrorDomainCompareServer") {
//对比失败的case
                                        Log.d(logTag, "对比失败，liveRate=" + verifyResult.liveRate + "; similarity=" + verifyResult.similarity)
                                    }
                                } else {
                                    result.success("未知错误")
                                    Log.e(logTag, "sdk返回error为空！")
                                }
                            }
                        } else {
                            result.success("返回结果为空")
                            Log.e(logTag, "sdk返回结果为空！")
                        }
                    }
                })
            }

            // A login failure ends the call here, because verification is never started, and the
            // reason goes back to Dart.
            override fun onLoginFailed(error: WbFaceError?) {
                Log.i(logTag, "onLoginFailed!")
                if (error != null) {
                    result.success(error.reason)
                    Log.d(logTag, "登录失败！" +
                            "domain=" + error.domain +
                            " ;code= " + error.code +
                            " ;desc=" + error.desc +
                            ";reason=" + error.reason)
                    if (error.domain == "WBFaceErrorDomainParams") {
                    }
                } else {
                    result.success("未知错误")
                    Log.e(logTag, "sdk返回error为空！")
                }
            }
        })
    }

    /**
     * Chooses the English or default MapKit screen, with a null isEnglish treated as false. The id
     * extras are put even when null. The point selection follows a priority: classId first, then a
     * single poiId, then poiIdList. Only the first non-null one is used.
     */
    private fun openMapKit(
        buildingId: String?,
        floor: String?,
        poiId: String?,
        classId: String?,
        openId: String?,
        sessionId: String?,
        poiIdList: java.util.ArrayList<String>?,
        isEnglish: Boolean?,
        isUi: Boolean?
    ) {
        var intent: Intent
        if (isEnglish ?: false) {
            intent = Intent(activity, MapKitHomeEnActivity::class.java)
        } else {
            intent = Intent(activity, MapKitHomeActivity::class.java)
        }
        // Dart sends "buildId", which onMethodCall passes in here, and it is stored under
        // "buildingId". Likewise sessionId is stored under the lowercase key "sessionid".
        intent.putExtra("buildingId", buildingId)
        intent.putExtra("floor", floor)
        intent.putExtra("openId", openId)
        intent.putExtra("sessionid", sessionId)
        if (classId != null) {
            Log.i("ljtest", "classId:" + classId)
            // isUi decides the extra key for the same value: "classId" when true, "categroyId"
            // when false or null.
            if (isUi ?: false) {
                intent.putExtra("classId", classId);
            }else{
                intent.putExtra("categroyId", classId)
            }

        } else if (poiId != null) {
            Log.i("ljtest", "单个点")
            intent.putExtra("poiId", poiId)

        } else if (poiIdList != null) {
            Log.i("ljtest", "多个点")

            intent.putExtra("poiIdList", poiIdList.toTypedArray())
            // The middle index is found by integer division. For example, 5 ids give 2, 4 ids give
            // 2, and an empty list gives 0.
            intent.putExtra("centerIndex", poiIdList.size/2)
        }

        activity.startActivity(intent)
    }

    /**
     * Replies null when StorageUtil has no storage path. Otherwise it appends "/Download", for
     * example "/storage/x" becomes "/storage/x/Download", and creates the folder if it is missing
     * before replying with that path.
     */
    private fun replyDownloadPath(result: Result) {
        val storagePath = StorageUtil.getStoragePath()

        if (storagePath == null) {
            result.success(null)
        } else {
            var dataPath = (storagePath + "/Download")
            if (!File(dataPath).exists()) {
                File(dataPath).mkdirs()
            }
            result.success(dataPath)
        }

    }

    /**
     * Replies with WifiHelper's check of whether the device is on the given SSID. A missing ssId
     * arrives as "".
     */
    private fun replyWifiConnected(ssId: String, result: Result?) {
        val connectUtil = WifiHelper(activity)

        result?.success(connectUtil.isConnectedToSsid(activity, ssId))
    }

    /**
     * Replies true if either the GPS provider or the network provider is enabled, and false only
     * when both are off. A null Result gets no reply.
     */
    private fun replyLocationEnabled(result: Result?) {
        val manager =
            activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager ?: return
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        val gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        // 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）
        val network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (gps || network) {
            result ?: return
            result?.success(true)

            return
        }
        result ?: return

        result?.success(false)
    }

    /**
     * Reads the Wi-Fi state through the application context's WifiManager.
     */
    private fun isWifiEnabled(): Boolean {
        val iWifiManager = activity?.applicationContext
            ?.getSystemService(Service.WIFI_SERVICE) as WifiManager
        return iWifiManager.isWifiEnabled
    }

    /**
     * Registers this instance as the listener with an interval of 3000 and POI-level detail. A
     * non-zero return from requestLocationUpdates replies at once with a map holding only "code".
     * A zero return leaves the reply to onLocationChanged. Updates continue until stopLocation,
     * even after the reply.
     */
    private fun startTencentLocation() {
        val request = TencentLocationRequest.create()
        request.interval=3000
        request.requestLevel=TencentLocationRequest.REQUEST_LEVEL_POI
        val manager = TencentLocationManager.getInstance(activity)

        val error = manager.requestLocationUpdates(request, this)
        if (error != 0) {
            val reply = HashMap<String, String>()
            reply["code"] = error.toString()
            locationResult?.success(reply)
            locationResult = null
        }
    }
    /**
     * Only opens the system location settings. No reply is sent to Dart.
     */
    private fun openLocationSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        activity.startActivity(intent)
    }
    /**
     * Removes this instance as the listener. The pending locationResult is left as it is and no
     * reply is sent.
     */
    private fun stopTencentLocation() {
        val manager = TencentLocationManager.getInstance(activity)
        manager.removeUpdates(this)
    }

    /**
     * Retries installApk only for RESULT_OK on the install request code. The retry checks the
     * permission again, so a still-denied permission opens the settings screen again. It returns
     * true for every request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == installRequestCode) {
                installApk(pendingInstallPath)
            }
        }
        return true
    }

    /**
     * Adds the result listener before storing the Activity. Reattaching after a configuration
     * change runs this same code with the new binding.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        binding.addActivityResultListener(this)
        Companion.activity = binding.activity
    }

    /**
     * The channel name must match the one used on the Dart side. A new AirportPlugin, not this
     * one, handles the calls, so it shares only companion state with the instance Flutter attaches
     * to the Activity.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        val channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.example.szairport.AirportPlugin")
        channel.setMethodCallHandler(AirportPlugin())

        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            "plugins.airport.com/tencentMap",
            ViewFactory(flutterPluginBinding.binaryMessenger))

        flutterPluginBinding.platformViewRegistry.registerViewFactory(
            "plugins.airport.com/map",
            com.example.sz_airport.navi.ViewFactory(flutterPluginBinding.binaryMessenger))
    }

    override fun onDetachedFromActivity() {
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    }

    /**
     * Replies only for ERROR_OK with a non-null location that has a city. A fix without a city is
     * ignored and the Result stays pending for the next update. When present, the first POI
     * supplies poiId from its uid and address from its name. After one reply, locationResult is
     * nulled and later updates are dropped.
     */
    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        if (error == TencentLocation.ERROR_OK) {
            location ?: return
            location.city?:return
            val reply = HashMap<String, String?>()
            reply["code"] = error.toString()
            reply["latitude"] = location.latitude.toString()
            reply["longitude"] = location.longitude.toString()
            reply["city"] =location.city
            val pois = location.poiList
            if (pois != null && pois.size > 0) {
                val poi = pois[0]
                reply["poiId"] = poi.uid
                reply["address"] = poi.name
            }

            locationResult?.success(reply)
            locationResult = null
        }
    }

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            authMethod-> {
                // Missing arguments become empty strings, so startFaceVerify always gets non-null
                // values.
                startFaceVerify(
                    call.argument("faceId")?: "",
                     call.argument("order")?: "",
                    call.argument("nonce")?: "",
                     call.argument("sign")?: "",
                     call.argument("userId")?: "",
                     call.argument("appId")?: "",
                     call.argument("licence")?: "",
                    result)
            }
            arMethod -> {
                openArHome(call.argument("buildId"), call.argument("floor"), call.argument("isEnglish"))
            }
            mapMethod -> {
                openMapKit(call.argument("buildId"), call.argument("floor"), call.argument("poiId"), call.argument("classId"),  call.argument("openId"),  call.argument("sessionId"),  call.argument("poiIdList"),  call.argument("isEnglish"), call.argument("isUi"))
            }
            wxInstallMethod -> {
                // Creating the API here also assigns the companion wxApi that the later share and
                // openMin calls rely on.
                wxApi = WXAPIFactory.createWXAPI(activity, call.argument("appId"))
                result.success(wxApi.isWXAppInstalled)
            }
            wxRegisterMethod -> {
                wxApi = WXAPIFactory.createWXAPI(activity, call.argument("appId"))
                // The same appId is used both to create the API and to register it. The reply is
                // registerApp's Boolean.
                result.success(wxApi.registerApp(call.argument("appId")))
            }
            shareWebMethod -> {
                // The Result is stored instead of answered, so this call stays open until other
                // code replies to it.
                com.example.sz_airport.AirportPlugin.pendingShareResult = result
                shareWebpage(
                    call.argument("url"),
                    call.argument("title"),
                    call.argument("description"),
                     call.argument("scene") ?: 0
                )
            }
            isWifiOpenMethod -> {
                result.success(isWifiEnabled())
            }
            connectWifiMethod -> {
                connectWifi(call.argument("ssId") ?: "", result)

            }
            isAlreadyConnectMethod -> {
                replyWifiConnected(call.argument("ssId") ?: "", result)

            }
            shareMinMethod -> {
                com.example.sz_airport.AirportPlugin.pendingShareResult = result
                shareMiniProgram(
                    call.argument("url"),
                    call.argument("userName"),
                    call.argument("path"),
                    call.argument("title"),
                    call.argument("description")
                )
            }
            initPushMethod -> {
                com.example.sz_airport.AirportPlugin.pendingPushResult = result
                // Both the push flag and the payload must be present. The payload is sent at once,
                // the flag is cleared so it is not delivered again, and the parked Result is
                // dropped. Otherwise the Result waits in pendingPushResult.
                if (MainActivity.getPushFlag() != null && MainActivity.getPushPayload() != null) {
                    com.example.sz_airport.AirportPlugin.pendingPushResult?.success(
                        MainActivity.getPushPayload()
                    )
                    MainActivity.setPushFlag(null)
                    com.example.sz_airport.AirportPlugin.pendingPushResult = null
                }
            }
            downPathMethod -> {
                replyDownloadPath(result)
            }
            installAppMethod -> {
                // installApp never replies to Dart, whether the install starts or fails.
                val path = call.argument<String>("path")
                installApk(path)
            }
            startLocationMethod -> {
                // Stored before the request starts so an immediate error code from
                // startTencentLocation can still reply to this Result. A second startLocation
                // before any reply replaces the earlier Result.
                locationResult = result
                startTencentLocation()
            }
            stopLocationMethod -> {
                stopTencentLocation()
            }
            openMinMethod -> {
                // The "appId" argument is what launchMiniProgram uses as the mini program
                // userName.
                launchMiniProgram(call.argument<String>("appId"), call.argument<String>("path"))
            }
            isOpenGpsMethod -> {
               replyLocationEnabled(result)
            }
            startGpsMethod -> {
                openLocationSettings()
            }
            else -> {
            }
        }
    }
}
