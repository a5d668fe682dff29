/*
 * Gathers the map screens' string resource ids under one class, each constant holding the id of
 * the same-named string resource. Callers resolve them with getString or pass them wherever a
 * string resource id is accepted. The names keep the resources' own spellings, so the right-hand
 * side must change together with the resource, while the left-hand name is only this class's.
 */
package com.veltara.mapkit;

/**
 * String ids of the map screens (the generated R's values).
 */
public final class MapKitStrings {
    /**
     * Spellings such as bulid, navigationg and guid are the resources' names as they stand.
     */
    public static final int lib_mapkit_bulid_id_empty = R.string.lib_mapkit_bulid_id_empty;
    public static final int lib_mapkit_bulid_info_empty = R.string.lib_mapkit_bulid_info_empty;
    public static final int lib_mapkit_cancel = R.string.lib_mapkit_cancel;
    /**
     * lib_mapkit_fetch_error and lib_mapkit_search are also exposed by StringIds, holding the same
     * ids.
     */
    public static final int lib_mapkit_fetch_empty = R.string.lib_mapkit_fetch_empty;
    public static final int lib_mapkit_fetch_error = R.string.lib_mapkit_fetch_error;
    public static final int lib_mapkit_loading = R.string.lib_mapkit_loading;
    public static final int lib_mapkit_loading_error = R.string.lib_mapkit_loading_error;
    public static final int lib_mapkit_loading_simulation = R.string.lib_mapkit_loading_simulation;
    public static final int lib_mapkit_my_location = R.string.lib_mapkit_my_location;
    public static final int lib_mapkit_navigating_to = R.string.lib_mapkit_navigating_to;
    public static final int lib_mapkit_navigationg_error = R.string.lib_mapkit_navigationg_error;
    public static final int lib_mapkit_navigationg_started = R.string.lib_mapkit_navigationg_started;
    public static final int lib_mapkit_no_location = R.string.lib_mapkit_no_location;
    public static final int lib_mapkit_open = R.string.lib_mapkit_open;
    public static final int lib_mapkit_open_bth = R.string.lib_mapkit_open_bth;
    public static final int lib_mapkit_pick_end = R.string.lib_mapkit_pick_end;
    public static final int lib_mapkit_pick_start = R.string.lib_mapkit_pick_start;
    public static final int lib_mapkit_planned_again = R.string.lib_mapkit_planned_again;
    public static final int lib_mapkit_planned_error = R.string.lib_mapkit_planned_error;
    public static final int lib_mapkit_planning_path = R.string.lib_mapkit_planning_path;
    public static final int lib_mapkit_quit_guid = R.string.lib_mapkit_quit_guid;
    /**
     * The elevator and escalator entries each come as an up and a down resource, so a caller
     * chooses one of the pair itself.
     */
    public static final int lib_mapkit_route_elevator_down = R.string.lib_mapkit_route_elevator_down;
    public static final int lib_mapkit_route_elevator_up = R.string.lib_mapkit_route_elevator_up;
    public static final int lib_mapkit_route_escalator_down = R.string.lib_mapkit_route_escalator_down;
    public static final int lib_mapkit_route_escalator_up = R.string.lib_mapkit_route_escalator_up;
    public static final int lib_mapkit_route_goalone = R.string.lib_mapkit_route_goalone;
    public static final int lib_mapkit_route_goleft = R.string.lib_mapkit_route_goleft;
    public static final int lib_mapkit_route_goright = R.string.lib_mapkit_route_goright;
    public static final int lib_mapkit_route_nearby_end = R.string.lib_mapkit_route_nearby_end;
    public static final int lib_mapkit_route_node = R.string.lib_mapkit_route_node;
    public static final int lib_mapkit_search = R.string.lib_mapkit_search;
    public static final int lib_mapkit_search_hint_2 = R.string.lib_mapkit_search_hint_2;
    public static final int lib_mapkit_sure = R.string.lib_mapkit_sure;
    public static final int lib_mapkit_tips = R.string.lib_mapkit_tips;
    /**
     * The walk-time title and its seconds form are separate resources; neither is derived from the
     * other here.
     */
    public static final int lib_mapkit_title_walk_time = R.string.lib_mapkit_title_walk_time;
    public static final int lib_mapkit_title_walk_time_seconds = R.string.lib_mapkit_title_walk_time_seconds;
    public static final int lib_mapkit_walk_time = R.string.lib_mapkit_walk_time;

    /**
     * No instances; every member is a static id.
     */
    private MapKitStrings() {
    }
}
