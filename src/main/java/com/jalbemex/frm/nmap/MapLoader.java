/*
 * load records the target building and floor on the view, then fetches the scene in an
 * RMAsyncTask. When the task finishes, the scene JSON goes to rtMap.loadScene, or an error message
 * goes to the handler as message -5. init must run first, because load uses mapView and the
 * callback uses handler.
 */
package com.jalbemex.frm.nmap;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.RMResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a floor into a MapView: fetches the floor's scene from the map server and hands it to
 * the renderer, which then reports progress and status to the view. A failure goes to the view's
 * handler as message -5 with the reason under "emsg".
 */
class MapLoader {

	private static final int MAP_LOAD_ERROR = -5;

	private MapView mapView;

	private Handler handler;

	MapLoader() {
	}

	void init(MapView mapView, Handler handler) {
		this.mapView = mapView;
		this.handler = handler;
		XunluMap.getInstance().init(mapView.getContext());
	}

	void load(final String buildId, final String floorId) {
		// Writing the ids before the request lets onCallBackFinish compare against them and drop a
		// reply once a newer load has replaced them.
		mapView.buildId = buildId;
		mapView.floorId = floorId;
		// The scene version the view holds for this building is sent as a string with the request.
		final String version = String.valueOf(mapView.getSceneDataVersion(buildId));
		final String apiKey = XunluMap.getInstance().getApiKey();
		new RMAsyncTask(new RMCallBack() {

			@Override
			public Object onCallBackStart(Object... params) {
				RMResult rsp = new RMResult();
				try {
					// read returns null for a missing reply or a non-zero code; the message it
					// stored is then returned in place of a scene.
					JSONObject json = rsp.read(RMHttpUtil.connInfo(0,
							RMHttpUrl.getWEB_URL() + "lbs_api/v1/map/scene",
							new String[]{"key", "buildid", "floor", "version"},
							new String[]{apiKey, buildId, floorId, version}));
					if (json != null) {
						// A reply without a "scene" object throws JSONException, which is caught
						// below.
						return json.getJSONObject("scene");
					}
				} catch (JSONException | RuntimeException e) {
					rsp.fail(e);
				}
				// Returning a String marks failure; onCallBackFinish tells the two kinds of result
				// apart by their type.
				return rsp.getError_msg();
			}

			@Override
			public void onCallBackFinish(Object result) {
				// a later load has taken the view's place
				if (!buildId.equals(mapView.buildId) || !floorId.equals(mapView.floorId)) {
					return;
				}
				// result is either the scene JSONObject or the error message String, so the cast
				// in the else branch holds.
				if (result instanceof JSONObject) {
					mapView.rtMap.loadScene(buildId, floorId, (JSONObject) result);
				} else {
					Message msg = handler.obtainMessage(MAP_LOAD_ERROR);
					Bundle data = new Bundle();
					data.putString("emsg", (String) result);
					msg.setData(data);
					msg.sendToTarget();
				}
			}
		}).run();
	}
}
