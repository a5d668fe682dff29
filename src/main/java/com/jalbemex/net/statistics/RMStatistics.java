/*
 * Posts one statistics event as a JSON body to the web API's statistics path, through an
 * RMAsyncTask whose finish step does nothing.
 */
package com.jalbemex.net.statistics;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.net.statistics.entity.RQBaseEntity;

/**
 * Sends usage events to the statistics server, off the main thread; the reply is not read.
 */
public class RMStatistics {

    public static void statistics(final RQBaseEntity entity) {
        // A null entity sends nothing.
        if (entity == null) {
            return;
        }
        new RMAsyncTask(new RMCallBack() {
            @Override
            public Object onCallBackStart(Object... params) {
                // toJson is called when the start step runs, so fields put on the entity after
                // this call may still be sent.
                return RMHttpUtil.postConnection(RMHttpUrl.getWEB_URL() + "lbs_api/v1/statistics",
                        entity.toJson().toString());
            }

            @Override
            public void onCallBackFinish(Object result) {
            }
        }).run();
    }
}
