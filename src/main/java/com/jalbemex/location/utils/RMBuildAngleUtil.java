/*
 * Fetches build detail for each building id one after another inside a single RMAsyncTask and
 * collects the parsed angles into one BuildAngleList. Each request reads into its own
 * BuildAngleList, so one building's failure is recorded without disturbing the shared result, and
 * buildings that succeed are still added.
 */
package com.jalbemex.location.utils;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.BuildingInfo;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.location.entity.BuildAngleList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the map server for the map angle of each building (its build detail). The listener gets
 * the buildings on the main thread; the error code is that of the first building that failed, 0
 * when none did.
 */
public class RMBuildAngleUtil {

	public interface OnGetBuildAngleListener {
		void onGetBuildAngle(BuildAngleList buildAngleList);
	}

	public static void requestBuildAngle(final String apiKey, final String[] buildIds,
			final OnGetBuildAngleListener listener) {
		new RMAsyncTask(new RMCallBack() {

			@Override
			public Object onCallBackStart(Object... params) {
				BuildAngleList result = new BuildAngleList();
				result.setInterfaceName("build_angle");
				int error = 0;
				// An empty buildIds array yields an empty list with error code 0.
				for (String buildId : buildIds) {
					BuildAngleList one = new BuildAngleList();
					try {
						JSONObject json = one.read(RMHttpUtil.connInfo(0,
								RMHttpUrl.getWEB_URL() + "lbs_api/v1/map/build_detail",
								new String[]{"key", "buildid"}, new String[]{apiKey, buildId}));
						// When read yields null, the building is skipped, but its error code is
						// still checked below.
						if (json != null) {
							JSONObject build = json.getJSONObject("build");
							BuildingInfo info = new BuildingInfo();
							info.setBuildId(build.getString("buildid"));
							info.setBuildName(build.optString("build_name"));
							// getDouble throws when map_angle is missing, so that building counts
							// as failed instead of being stored with angle 0.
							info.setMapAngle((float) build.getDouble("map_angle"));
							result.getList().add(info);
						}
					} catch (JSONException | RuntimeException e) {
						one.fail(e);
					}
					// Only the first failure's code and message are kept; for example, failures
					// with codes 5 and then 7 report 5.
					if (error == 0 && one.getError_code() != 0) {
						error = one.getError_code();
						result.setError_msg(one.getError_msg());
					}
				}
				result.setError_code(error);
				return result;
			}

			@Override
			public void onCallBackFinish(Object result) {
				if (listener != null) {
					listener.onGetBuildAngle((BuildAngleList) result);
				}
			}
		}).run();
	}
}
