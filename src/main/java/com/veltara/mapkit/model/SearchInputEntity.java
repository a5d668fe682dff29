package com.veltara.mapkit.model;

import com.jalbemex.net.statistics.entity.RQBaseEntity;

/**
 * 搜索统计响应对象
 *
 */
public class SearchInputEntity extends RQBaseEntity {
    /**
     * 构造函数
     *
     * @param appkey    应用名称
     * @param version   应用版本号
     * @param userId    用户ID（可以是IMEI）
     * @param device    设备名称和平台类型（Android/iOS）
     * @param channel   应用渠道
     * @param sessionId sessionId
     */
    public SearchInputEntity(String appkey, String version,
                             String userId, String device, String channel,
                             String sessionId, String cityId, int partitionId) {
        // Every instance reports the fixed event type "search_input". Only appkey, version, userId
        // and device reach the base entity.
        super(appkey, version, "search_input", userId, device);
    }
}
