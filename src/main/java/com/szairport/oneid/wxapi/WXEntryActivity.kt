/*
 * Each delivery, whether on first start or as a new intent to a running instance, is handled and
 * the activity then finishes at once, so it never stays on screen.
 */
package com.szairport.oneid.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.example.sz_airport.AirportPlugin
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat's callback activity: WeChat starts it with its response to a request. The intent is
 * handed to the API that sent the request, and the response's errCode answers the waiting
 * shareWeb or shareMin call once.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newest intent rather than the one the activity
        // started with.
        setIntent(intent)
        handle(intent)
    }

    // Nothing waits when no share was sent from this process, and then wxApi may not be set yet.
    private fun handle(intent: Intent) {
        if (AirportPlugin.pendingShareResult != null) AirportPlugin.wxApi.handleIntent(intent, this)
        finish()
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        AirportPlugin.pendingShareResult?.success(resp.errCode)
        // Clearing the field after answering makes any later response a no-op, because the safe
        // call skips a null result.
        AirportPlugin.pendingShareResult = null
    }
}
