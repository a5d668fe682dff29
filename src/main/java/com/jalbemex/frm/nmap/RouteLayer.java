/*
 * Keeps a route returned by RMNavigationUtil and draws it as polylines on the map in one of two
 * modes, chosen by the navigating flag. In guide mode, planGuide fills navigatePoints and
 * routeNodes, and refreshOverlays splits the points into runs on the current building and floor
 * and draws one line per run. setKeyRoute highlights one leg of that route, and moves can trigger
 * a replan. In navigation mode, planNavigation or changeToNavigation work on routePoints, which
 * each updateLocation call trims from the front. Those calls also count off-route updates, draw a
 * connector line back to the route and detect arrival. setNavigatePoints fills both lists, and
 * floorSegments and overlayLines stay index-aligned.
 */
package com.jalbemex.frm.nmap;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jalbemex.common.model.POI;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.model.RMRoute;
import com.jalbemex.core.utils.RMathUtils;
import com.jalbemex.core.utils.Utils;
import com.jalbemex.frm.nmap.internal.LocationDealtListener;
import com.jalbemex.frm.nmap.internal.model.FloorSegment;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.jalbemex.frm.nmap.ifs.OnGuidePathPlanCallBack;
import com.jalbemex.frm.nmap.ifs.OnNavigateChangeCallBack;
import com.jalbemex.frm.nmap.utils.NetUtil;
import com.jalbemex.frm.nmap.utils.RtmMath;
import com.jalbemex.net.RMNavigationUtil;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.define.RTMapPolyLine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RouteLayer extends BaseLayer {

  /**
   * Distance to the last remaining route point below which updateLocation reports arrival, in the
   * units RMathUtils.distance returns for map coordinates.
   */
  public static int DISTANCE_END = 10;
  /**
   * Distance from the route below which a location update counts as on the route, in both guide
   * and navigation mode.
   */
  public static int DISTANCE_LIMIT = 4;
  /**
   * One entry per floorSegments entry at the same index, null where a segment had fewer than two
   * points.
   */
  private List<RTMapPolyLine> overlayLines = new ArrayList<RTMapPolyLine>();
  /**
   * Runs of consecutive navigatePoints that lie on the map's current building and floor, rebuilt
   * by buildFloorSegments.
   */
  private List<FloorSegment> floorSegments = new ArrayList<FloorSegment>();
  /**
   * Holds the current location and the route point it should rejoin; drawPendingLine draws the
   * first two as the connector.
   */
  private List<RTMapPointF> pendingPoints = new ArrayList<RTMapPointF>();
  /**
   * Segment and point indices in floorSegments where the highlighted key leg starts; reset() sets
   * both to 0, not back to -1.
   */
  private RoutePosition startPosition = new RoutePosition(-1, -1);
  private RoutePosition endPosition = new RoutePosition(-1, -1);

  /**
   * Connector polyline from the location to the route while off route; removed once the location
   * is back within DISTANCE_LIMIT.
   */
  private RTMapPolyLine routeLine;

  /**
   * When true, a navigation update that is on the route moves the location onto the first
   * remaining route point.
   */
  private boolean pathConstraint = false;
  /**
   * Consecutive off-route updates in navigation mode; at 6, updateLocation calls
   * restartNavigation.
   */
  int deviationCount = 0;
  /**
   * Guide-mode counterpart of deviationCount; at 6, checkDeviation calls replan.
   */
  private int replanCount = 0;
  private Handler handler;
  private Location location;
  private boolean locationMoved = false;
  /**
   * Full point list of the last plan; buildFloorSegments always draws from this list, in either
   * mode.
   */
  private ArrayList<NavigatePoint> navigatePoints;
  private boolean simulationNavigation = false;
  private POI destination;

  /**
   * Every important point of the route plus its last point, in route order, each holding its index
   * into the point list.
   */
  private List<RouteNode> routeNodes = new LinkedList<RouteNode>();
  boolean navigating;
  private int lastIndex = 0;
  private LocationDealtListener locationDealtListener;
  OnNavigateChangeCallBack navigateChangeCallBack;
  private NavigatePoint lastPoint = null;
  private OnGuidePathPlanCallBack guidePathPlanCallBack;
  /**
   * Navigation copy of the route, trimmed from the front as the location advances, so it may
   * differ from navigatePoints.
   */
  private ArrayList<NavigatePoint> routePoints;
  /**
   * Route node whose leg, from the previous node up to this node, is highlighted in guide mode;
   * null when none is selected.
   */
  private RouteNode keyRoute;
  private int routeColor = Color.parseColor("#17AE1C");
  private int lineWidth = 40;
  private boolean navigateFlag = false;
  private RouteNode pendingNode;
  /**
   * Blocks a second startNavigationRequest while one is in flight; updateLocation also skips route
   * tracking while it is set.
   */
  boolean navigationRequesting;
  /**
   * Failed request attempts for the current navigation plan; cleared on success, stop and cancel.
   */
  int retryCount = 0;
  float distanceKm = 0;
  private int errorCode = 0;

  private boolean replanWhenDeviated = false;
  Context context;

  /**
   * The LayerHandler is created on the constructing thread's Looper, and initLists ensures both
   * point lists are non-null before any call.
   */
  RouteLayer(MapView mapView) {
    super(mapView);
    this.context = mapView.getContext();
    handler = new LayerHandler(this);
    initLists();
  }

  /**
   * Called on floor change. In navigation mode it replans from the location only when the location
   * is on the newly shown floor. In guide mode it redraws and re-highlights the key leg, and with
   * no key route the positions stay at the reset 0,0 or initial -1,-1, so the point check fails
   * and nothing is highlighted.
   */
  private void highlightCurrentSegment() {
    if (navigating) {
      if (location != null && location.getFloor().equals(mapView.floorId)) {
        restartNavigation();
      }
      return;
    }
    if (!navigatePoints.isEmpty()) {
      refreshOverlays();
      locateKeyIndices();
      if (startPosition.segment > -1 && startPosition.point > -1 && endPosition.segment > -1
          && endPosition.point > startPosition.point) {
        NavigatePoint startPos =
            floorSegments.get(startPosition.segment).getPoints().get(startPosition.point);
        NavigatePoint endPos =
            floorSegments.get(endPosition.segment).getPoints().get(endPosition.point);
        // Because && binds tighter than ||, the leg is highlighted when either its start or its
        // end point is on the current building and floor.
        if (startPos.getBuildId().equals(mapView.getCurrentBuildId())
            && startPos.getFloor().equals(mapView.getCurrentFloor())
            || endPos.getBuildId().equals(mapView.getCurrentBuildId())
            && endPos.getFloor().equals(mapView.getCurrentFloor())) {
          RTMapPolyLine polyLine = overlayLines.get(startPosition.segment);
          // Restyles points startPosition.point through endPosition.point of that segment's line;
          // for example, 2 and 7 restyle points 2 to 7 of polyline 0.
          mapView.rtMap.setOverlayLineSegmentStyle(polyLine, 0, startPosition.point,
              endPosition.point);
          mapView.moveToCenter(endPos.getX(), endPos.getY());
        }
      }
    }
  }

  /**
   * Requests a route and handles its result. planFlag true marks the first plan, reported through
   * onNavigationStarted together with location mode 3; false marks a replan, reported through
   * onPathReplaned. start, end, flag and planFlag are reused unchanged for every retry.
   */
  final void startNavigationRequest(final POI start, final POI end, final boolean flag,
      final boolean planFlag) {
    // A call made while a request is outstanding is dropped without any callback.
    if (!navigationRequesting) {
      navigationRequesting = true;
      RMNavigationUtil.requestNavigation(start.getBuildId(), start, end, null, true, flag, true,
          new RMNavigationUtil.OnNavigationListener() {

            @Override
            public void onFinished(final RMRoute route) {
              if (route.getError_code() == 0) {
                retryCount = 0;
                navigationRequesting = false;
                // A route needs two points to form a line; clearing navigating sends later updates
                // back through the guide-mode path.
                if (route.getPointlist().size() < 2) {
                  if (navigateChangeCallBack != null) {
                    navigateChangeCallBack.onNavigationFailed("The Path's size error");
                  }
                  navigating = false;
                  return;
                }
                distanceKm = route.getDistance() / 1000;
                for (NavigatePoint point : route.getPointlist()) {
                  logMessage(
                      "Path Node ========>" + point.getFloor() + " " + point.getAroundPoiName() + " "
                          + point.getAction()
                          + " " + point.getDistance());
                }
                // Copies the points into navigatePoints and routePoints and clears any key-route
                // selection before redrawing.
                setNavigatePoints(route.getPointlist());
                if (planFlag) {
                  if (navigateChangeCallBack != null) {
                    navigateChangeCallBack
                        .onNavigationStarted(distanceKm, route.getPointlist(), false);
                  }
                  mapView.setLocationMode(3);
                } else {
                  if (navigateChangeCallBack != null) {
                    navigateChangeCallBack.onPathReplaned(distanceKm, route.getPointlist());
                  }
                }
                // A fresh route starts with no off-route history, so earlier deviations cannot
                // trigger an immediate restart.
                deviationCount = 0;
                refreshOverlays();
              } else {
                if (NetUtil.isNetworkAvailable(context)) {
                  retryCount++;
                  // The flag is cleared before the recursive call, otherwise its own guard would
                  // drop the retry.
                  navigationRequesting = false;
                  // up to three retries before giving up
                  if (retryCount < 4) {
                    logMessage(Utils.getClassInfo() + Utils.getMethodName() + Utils.getLineInfo()
                        + " replan navigate " + retryCount);
                    startNavigationRequest(start, end, flag, planFlag);
                  } else {
                    navigationRequesting = false;
                    logMessage(Utils.getClassInfo() + Utils.getMethodName() + Utils.getLineInfo()
                        + " replan navigate error" + route.getError_msg());
                    if (navigateChangeCallBack != null) {
                      navigateChangeCallBack.onNavigationFailed(route.getError_msg());
                    }
                    navigating = false;
                  }
                } else {
                  Toast.makeText(context, "当前网络不可用，5秒后重新规划", Toast.LENGTH_SHORT).show();
                  // With no network, the retry waits 5000 ms; the count is shared with immediate
                  // retries, so any mix of four failures ends in onNavigationFailed.
                  new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                      retryCount++;
                      navigationRequesting = false;
                      if (retryCount < 4) {
                        logMessage(Utils.getClassInfo() + Utils.getMethodName() + Utils.getLineInfo()
                            + " replan navigate " + retryCount);
                        startNavigationRequest(start, end, flag, planFlag);
                      } else {
                        logMessage(Utils.getClassInfo() + Utils.getMethodName() + Utils.getLineInfo()
                            + " replan navigate error" + route.getError_msg());
                        if (navigateChangeCallBack != null) {
                          navigateChangeCallBack.onNavigationFailed(route.getError_msg());
                        }
                        navigating = false;
                      }
                    }
                  }, 5000);
                }
              }
            }
          });
    }
  }

  /**
   * Everything this layer logs goes out at error level through Utils.Log.e.
   */
  private void logMessage(String msgString) {
    Utils.Log.e(msgString);
  }

  /**
   * Pair of indices into floorSegments and into that segment's point list, filled by
   * locateKeyIndices.
   */
  class RoutePosition {

    int segment = -1;
    int point = -1;

    public RoutePosition(int segment, int point) {
      this.segment = segment;
      this.point = point;
    }

    public void reset() {
      // Sets both indices to 0, so the later "> -1" checks pass and only the point comparison
      // decides whether a leg is highlighted.
      segment = point = 0;
    }

    public void setSegment(int segment) {
      this.segment = segment;
    }

    public void setPoint(int point) {
      this.point = point;
    }

  }

  /**
   * Copies the element references into routePoints, so trimming routePoints later leaves the
   * source list and navigatePoints unchanged.
   */
  private void replaceRoutePoints(ArrayList<NavigatePoint> navigatePoints) {
    routePoints.clear();
    routePoints.addAll(navigatePoints);
  }

  /**
   * Replaces the connector line. Only the first two points are used, with style 2 against the 1
   * used for route lines, and a list shorter than two just removes the old line.
   */
  private void drawPendingLine(List<RTMapPointF> pendingPoints) {
    if (routeLine != null) {
      mapView.rtMap.removeOverlayLine(routeLine);
    }
    if (pendingPoints != null && pendingPoints.size() > 1) {
      RTMapPointF locationPoint = pendingPoints.get(0);
      RTMapPointF rejoinPoint = pendingPoints.get(1);
      routeLine = new RTMapPolyLine(new RTMapPointF[]{locationPoint, rejoinPoint}, 2, lineWidth);
      mapView.rtMap.addOverlayLine(routeLine);
    }
  }

  /**
   * The mode only decides which list must be non-empty before drawing; the drawing itself comes
   * from navigatePoints.
   */
  final void refreshOverlays() {
    if (navigating) {
      if (routePoints == null || routePoints.isEmpty()) {
        return;
      }
    } else {
      if (navigatePoints == null || navigatePoints.isEmpty()) {
        return;
      }
    }
    buildFloorSegments();
    redrawRoute();
  }

  /**
   * Plans a guide route and stores end as the destination used by replan. isFirstPlan only
   * controls whether onGuidePathPlanBegin fires here. A failed request only reports
   * onGuidePathPlanError and leaves the previous route and nodes in place.
   */
  private void requestGuidePlan(POI start, POI end, boolean flag, final boolean isFirstPlan) {
    logMessage(Utils.getClassInfo() + Utils.getMethodName() + Utils.getLineInfo());
    if (isFirstPlan) {
      if (guidePathPlanCallBack != null) {
        guidePathPlanCallBack.onGuidePathPlanBegin();
      }
    }
    this.destination = end;
    RMNavigationUtil.requestNavigation(start.getBuildId(), start, end, null, true, flag, true,
        new RMNavigationUtil.OnNavigationListener() {

          @Override
          public void onFinished(RMRoute route) {
            if (route.getError_code() == 0) {
              errorCode = 0;
              int size = route.getPointlist().size();
              if (size < 2) {
                logMessage(Utils.getClassInfo() + Utils.getMethodName() + Utils.getLineInfo()
                    + " route size left 2");
                if (guidePathPlanCallBack != null) {
                  guidePathPlanCallBack.onGuidePathPlanError("path error");
                }
                return;
              }
              // For points 0 to 4 with points 1 and 3 important, the nodes become (1, 0), (3, 1)
              // and (4, 2, final). The last point's own isImportant is never consulted.
              routeNodes.clear();
              for (int i = 0; i < size; i++) {
                NavigatePoint node = route.getPointlist().get(i);
                if (i == size - 1) {
                  routeNodes.add(new RouteNode(node, i, routeNodes.size(), true));
                  break;
                }
                if (node.isImportant()) {
                  routeNodes.add(new RouteNode(node, i, routeNodes.size()));
                }
              }
              setNavigatePoints(route.getPointlist());
              refreshOverlays();

              distanceKm = route.getDistance() / 1000;
              if (guidePathPlanCallBack != null) {
                guidePathPlanCallBack.onGuidePathPlanSuccess(distanceKm, route.getPointlist(), routeNodes,
                    false);
              }
            } else {
              logMessage(Utils.getClassInfo() + Utils.getMethodName() + Utils.getLineInfo()
                  + " replan guide error");
              if (guidePathPlanCallBack != null) {
                guidePathPlanCallBack.onGuidePathPlanError(route.getError_msg());
              }
            }
          }
        });
  }

  /**
   * Rebuilds floorSegments. A route that leaves the current floor and comes back gives separate
   * segments; for example, floors A A B A A with A current give [p0, p1] and [p3, p4].
   */
  private void buildFloorSegments() {
    if (navigatePoints == null || navigatePoints.size() == 0) {
      return;
    }
    floorSegments.clear();
    FloorSegment floorSegment = null;
    boolean newSegment = true;
    for (int i = 0; i < navigatePoints.size(); i++) {
      NavigatePoint navigatePoint = navigatePoints.get(i);
      if (navigatePoint.getBuildId().equals(mapView.getCurrentBuildId()) && navigatePoint.getFloor()
          .equals(mapView.getCurrentFloor())) {
        if (newSegment) {
          floorSegment = new FloorSegment(navigatePoint.getFloor());
          floorSegments.add(floorSegment);
          newSegment = false;
        }
        floorSegment.addPoint(navigatePoint);
      } else {
        newSegment = true;
      }
    }
  }

  private void redrawRoute() {
    drawRouteSegments();
  }

  /**
   * Removes every line this layer drew, then adds one polyline per segment. With no segment on the
   * current floor it returns before touching the map.
   */
  private void drawRouteSegments() {
    if (floorSegments.size() < 1) {
      return;
    }
    for (RTMapPolyLine polyLine : overlayLines) {
      if (polyLine != null) {
        mapView.rtMap.removeOverlayLine(polyLine);
      }
    }
    overlayLines.clear();
    for (int i = 0; i < floorSegments.size(); i++) {
      List<NavigatePoint> navigatePointList = floorSegments.get(i).getPoints();
      RTMapPointF[] points = new RTMapPointF[navigatePointList.size()];
      for (int j = 0; j < navigatePointList.size(); j++) {
        NavigatePoint navigatePoint = navigatePointList.get(j);
        points[j] = new RTMapPointF(navigatePoint.getX(), navigatePoint.getY());
      }
      // A segment with fewer than two points gets no line; a null keeps the indices of later
      // segments in step with floorSegments.
      if (points.length < 2) {
        overlayLines.add(null);
        continue;
      }
      RTMapPolyLine polyLine = new RTMapPolyLine(points, 1, lineWidth);
      mapView.rtMap.addOverlayLine(polyLine);
      overlayLines.add(polyLine);
    }
  }

  private void initLists() {
    navigatePoints = new ArrayList<NavigatePoint>();
    routePoints = new ArrayList<NavigatePoint>();
  }

  /**
   * Finds where the key leg starts and ends in floorSegments. The start is the point of the route
   * node just before keyRoute, or point 0 when keyRoute is the first node; for a key index of 2,
   * the start is routeNodes[1]'s point. The end is keyRoute's own point. Each is matched with
   * equals, taking the first hit, and a point off the current floor leaves its position at the
   * reset 0,0.
   */
  private void locateKeyIndices() {
    if (keyRoute == null) {
      return;
    }
    startPosition.reset();
    endPosition.reset();
    NavigatePoint startPoint;
    if (keyRoute.getKeyIndex() - 1 >= 0) {
      RouteNode node = routeNodes.get(keyRoute.getKeyIndex() - 1);
      startPoint = navigatePoints.get(node.getIndex());
    } else {
      startPoint = navigatePoints.get(0);
    }
    NavigatePoint endPoint = navigatePoints.get(keyRoute.getIndex());
    boolean flag = false;
    for (int i = 0; i < floorSegments.size(); i++) {
      FloorSegment floorSegment = floorSegments.get(i);
      List<NavigatePoint> points = floorSegment.getPoints();
      for (int j = 0; j < points.size(); j++) {
        NavigatePoint point = points.get(j);
        if (point.equals(startPoint)) {
          startPosition.setSegment(i);
          startPosition.setPoint(j);
          flag = true;
          break;
        }
      }
      if (flag) {
        break;
      }
    }
    flag = false;
    for (int i = 0; i < floorSegments.size(); i++) {
      FloorSegment floorSegment = floorSegments.get(i);
      List<NavigatePoint> points = floorSegment.getPoints();
      for (int j = 0; j < points.size(); j++) {
        NavigatePoint point = points.get(j);
        if (point.equals(endPoint)) {
          endPosition.setSegment(i);
          endPosition.setPoint(j);
          flag = true;
          break;
        }
      }
      if (flag) {
        break;
      }
    }
  }

  /**
   * Guide-mode deviation check, run only when updateLocation saw the location move. For each
   * segment it projects the location onto the segment. When getNearlyPoint accepts the projected
   * foot, the perpendicular distance competes for minPathDistance; otherwise the distance to the
   * segment's first vertex competes for minVertexDistance.
   */
  private void checkDeviation() {
    if (!hasData() || navigating) {
      return;
    }
    float minVertexDistance = -1;
    float minPathDistance = -1;
    float nearlyDistance;
    for (int i = 0; i < navigatePoints.size() - 1; i++) {
      NavigatePoint navigatePoint = navigatePoints.get(i);
      NavigatePoint nextNavigatePoint = navigatePoints.get(i + 1);
      if (nextNavigatePoint.getFloor().equals(navigatePoint.getFloor())
          && nextNavigatePoint.getFloor().equals(location.getFloor())
          && nextNavigatePoint.getBuildId().equals(location.getBuildId())
          && nextNavigatePoint.getBuildId().equals(navigatePoint.getBuildId())) {
        float[] point = RtmMath
            .getVerticalPoint(location.getX(), location.getY(), navigatePoint.getX(),
                Math.abs(navigatePoint.getY()),
                nextNavigatePoint.getX(), Math.abs(nextNavigatePoint.getY()));
        if (RtmMath
            .getNearlyPoint(point[0], point[1], navigatePoint.getX(),
                Math.abs(navigatePoint.getY()),
                nextNavigatePoint.getX(), Math.abs(nextNavigatePoint.getY()))) {
          nearlyDistance = RMathUtils
              .distance(location.getX(), location.getY(), point[0],
                  point[1]);
          if (minPathDistance == -1 || minPathDistance > nearlyDistance) {
            minPathDistance = nearlyDistance;
          }
        } else {
          nearlyDistance = RMathUtils
              .distance(location.getX(), location.getY(), navigatePoint.x, navigatePoint.getY());
          if (minVertexDistance == -1 || minVertexDistance > nearlyDistance) {
            minVertexDistance = nearlyDistance;
          }
        }
      } else {
        // only the leading part of the route on the current floor is checked
        break;
      }
    }
    // If the smaller candidate found is within DISTANCE_LIMIT, the count resets. When no segment
    // qualifies, both stay -1, and -1 < DISTANCE_LIMIT also resets it.
    if ((minVertexDistance != -1 && minVertexDistance < minPathDistance) || minPathDistance == -1) {
      if (minVertexDistance < RouteLayer.DISTANCE_LIMIT) {
        replanCount = 0;
      } else {
        replanCount++;
      }
    } else {
      if (minPathDistance < RouteLayer.DISTANCE_LIMIT) {
        replanCount = 0;
      } else {
        replanCount++;
      }
    }
    // Six counted moves away from the route in a row start a new guide plan.
    if (replanCount >= 6) {
      replan();
    }
  }

  /**
   * Plans again from the current location to the stored destination through planGuide, so
   * listeners see onGuidePathReplan followed by onGuidePathPlanBegin.
   */
  private void replan() {
    if (guidePathPlanCallBack != null) {
      guidePathPlanCallBack.onGuidePathReplan();
    }
    planGuide(new POI(location.getBuildId(), location.getFloor(), "我的位置", location.getX(),
        location.getY()), destination);
  }

  /**
   * Replans navigation from the current location with planFlag false, so success is reported as
   * onPathReplaned. The request is asynchronous, so the final refreshOverlays redraws the points
   * still held, and the new route is drawn in the request callback.
   */
  private void restartNavigation() {
    // -99 tells the handler to report that the location left the route
    handler.sendEmptyMessage(-99);
    deviationCount = 0;
    pendingPoints.clear();
    if (routeLine != null) {
      mapView.rtMap.removeOverlayLine(routeLine);
      routeLine = null;
    }
    for (RTMapPolyLine polyLine : overlayLines) {
      if (polyLine != null) {
        mapView.rtMap.removeOverlayLine(polyLine);
      }
    }
    overlayLines.clear();
    startNavigationRequest(
        new POI(location.getBuildId(), location.getFloor(), "我的位置", location.getX(),
            location.getY()), destination, navigateFlag, false);
    refreshOverlays();
  }

  /**
   * Handles each location fix. locationMoved compares exact coordinates with the previous fix and
   * stays false on the very first one. Guide mode only runs checkDeviation. Navigation mode
   * projects the location onto the leading same-floor run of routePoints, trims passed points when
   * on route, and otherwise draws a connector and counts the deviation. The finally block notifies
   * locationDealtListener on every return, with the possibly snapped location.
   */
  void updateLocation(final Location location) {
    try {
      if (this.location != null) {
        if (this.location.getX() == location.getX() && this.location.getY() == location.getY()) {
          locationMoved = false;
        } else {
          locationMoved = true;
        }
      }
      this.location = location;
      if (!navigating) {
        if (replanWhenDeviated && hasData() && locationMoved) {
          checkDeviation();
        }
        return;
      }
      if (navigationRequesting) {
        return;
      }
      if (routePoints.size() > 1 && !navigationRequesting) {
        float minVertexDistance = -1;
        float minPathDistance = -1;
        float nearlyDistance;
        int lastIndex = -1;
        NavigatePoint navigatePoint = null;
        NavigatePoint nearestPoint = null;
        int nearestIndex = 0;
        for (int i = 0; i < routePoints.size() - 1; i++) {
          NavigatePoint navigatePoint1 = routePoints.get(i);
          NavigatePoint navigatePoint2 = routePoints.get(i + 1);
          if (navigatePoint2.getFloor().equals(navigatePoint1.getFloor())
              && navigatePoint2.getFloor().equals(location.getFloor())
              && navigatePoint2.getBuildId().equals(location.getBuildId())
              && navigatePoint2.getBuildId().equals(navigatePoint1.getBuildId())) {
            float[] point = RtmMath
                .getVerticalPoint(location.getX(), location.getY(), navigatePoint1.getX(),
                    Math.abs(navigatePoint1.getY()),
                    navigatePoint2.getX(), Math.abs(navigatePoint2.getY()));
            if (RtmMath
                .getNearlyPoint(point[0], point[1], navigatePoint1.getX(),
                    Math.abs(navigatePoint1.getY()),
                    navigatePoint2.getX(), Math.abs(navigatePoint2.getY()))) {
              nearlyDistance = RMathUtils
                  .distance(location.getX(), location.getY(), point[0],
                      point[1]);
              if (minPathDistance == -1 || minPathDistance > nearlyDistance) {
                // Projecting onto segment 2 to 3 gives lastIndex 3, so points 0 to 2 are dropped
                // and the foot point is inserted before the old point 3.
                lastIndex = i + 1;
                minPathDistance = nearlyDistance;
                navigatePoint = new NavigatePoint();
                navigatePoint.setX(point[0]);
                navigatePoint.setY(point[1]);
                navigatePoint.setFloor(location.getFloor());
                navigatePoint.setBuildId(location.getBuildId());
              }
            } else {
              nearlyDistance = RMathUtils
                  .distance(location.getX(), location.getY(), navigatePoint1.x,
                      navigatePoint1.getY());
              if (minVertexDistance == -1 || minVertexDistance > nearlyDistance) {
                minVertexDistance = nearlyDistance;
                nearestPoint = navigatePoint1;
                nearestIndex = i;
              }
            }
          } else {
            break;
          }
        }
        // minVertexDistance holds the smallest distance to a segment start vertex where the
        // projection fell outside its segment, minPathDistance the smallest perpendicular
        // distance; -1 in either means no candidate was found. The smaller of those found decides
        // whether this update counts as on the route.
        if ((minVertexDistance != -1 && minVertexDistance < minPathDistance) || minPathDistance == -1) {

          if (minVertexDistance < DISTANCE_LIMIT) {
            deviationCount = 0;
            // Drops the points before the nearest vertex; for example, nearestIndex 2 removes
            // points 0 and 1, so that vertex becomes the head of the route.
            for (int i = 0; i < nearestIndex; i++) {
              routePoints.remove(0);
            }
            pendingPoints.clear();
            if (routeLine != null) {
              mapView.rtMap.removeOverlayLine(routeLine);
              routeLine = null;
            }
          } else {
            // This branch needs a vertex candidate, because a -1 distance would be below
            // DISTANCE_LIMIT, so nearestPoint is set here.
            pendingPoints.clear();
            pendingPoints.add(new RTMapPointF(location.getX(), location.getY()));
            pendingPoints.add(new RTMapPointF(nearestPoint.getX(), nearestPoint.getY()));
            drawPendingLine(pendingPoints);
            deviationCount++;
          }
        } else {
          if (minPathDistance < DISTANCE_LIMIT) {
            deviationCount = 0;
            for (int i = 0; i < lastIndex; i++) {
              routePoints.remove(0);
            }
            // the projected position becomes the new start of the route
            routePoints.add(0, navigatePoint);
            pendingPoints.clear();
            if (routeLine != null) {
              mapView.rtMap.removeOverlayLine(routeLine);
              routeLine = null;
            }
          } else {
            // Reaching the outer else requires minPathDistance other than -1, so navigatePoint
            // holds the projected foot here.
            pendingPoints.clear();
            pendingPoints
                .add(new RTMapPointF(location.getX(), location.getY()));
            pendingPoints.add(new RTMapPointF(navigatePoint.getX(), navigatePoint.getY()));
            drawPendingLine(pendingPoints);
            deviationCount++;
          }
        }
        // Six off-route updates in a row in navigation mode request a new route from the current
        // location.
        if (deviationCount >= 6) {
          if (!navigationRequesting && navigating) {
            restartNavigation();
            return;
          }
        }
        // Arrival is only tested once five or fewer points remain, measured to the last point; it
        // clears the route and ends navigation through stopNavigation.
        if (routePoints.size() <= 5) {
          NavigatePoint end = routePoints.get(routePoints.size() - 1);
          if (RMathUtils
              .distance(location.getX(), location.getY(), end.getX(),
                  end.getY())
              < DISTANCE_END) {
            logMessage(
                Utils.getClassInfo() + Utils.getMethodName() + Utils.getLineInfo() + " navigate over");
            if (navigateChangeCallBack != null) {
              navigateChangeCallBack.onArrived();
            }
            routePoints.clear();
            stopNavigation();
            return;
          }
        }
        // Rebuilds the route book from the remaining points, using the same node rule as
        // requestGuidePlan, and sets the first node's distance from the current location before
        // reporting it.
        if (!routePoints.isEmpty()) {
          List<NavigatePoint> points = new ArrayList<NavigatePoint>();
          points.addAll(routePoints);
          List<RouteNode> nodes = new ArrayList<RouteNode>();
          int size = points.size();
          for (int i = 0; i < size; i++) {
            NavigatePoint node = points.get(i);
            if (i == size - 1) {
              nodes.add(new RouteNode(node, i, nodes.size(), true));
              break;
            }
            if (node.isImportant()) {
              nodes.add(new RouteNode(node, i, nodes.size()));
            }
          }
          if (nodes.size() > 0) {
            RouteNode keyRouteNode = nodes.get(0);
            keyRouteNode.setDistance(RMathUtils
                .distance(location.getX(), location.getY(), keyRouteNode.getX(),
                    keyRouteNode.getY()));
            logMessage(Utils.getClassInfo() + Utils.getMethodName() + Utils.getLineInfo()
                + " routebook changed");
            if (navigateChangeCallBack != null) {
              navigateChangeCallBack.onRouteBookChanged(nodes, keyRouteNode);
            }
          }
          NavigatePoint nearestNode = routePoints.get(0);
          // Snapping changes the Location object the caller passed in, since this.location holds
          // the same reference.
          if (pathConstraint && deviationCount == 0) {
            location.setX(nearestNode.getX());
            location.setY(nearestNode.getY());
          }
          // lastPoint tracks the head of the remaining route; the early return only skips updating
          // it, and the finally block still runs.
          if (nearestNode.equals(lastPoint)) {
            return;
          }
          lastPoint = nearestNode;
        }
      }
    } finally {
      if (locationDealtListener != null) {
        locationDealtListener.onLocationDealt(location);
      }
    }
  }

  /**
   * Same teardown as stopNavigation, but it reports onNavigationCanceled. Neither method clears
   * navigatePoints or routePoints, so the plan stays available to changeToNavigation.
   */
  public void cancelNavigation() {
    mapView.setLocationMode(2);
    for (RTMapPolyLine polyLine : overlayLines) {
      if (polyLine != null) {
        mapView.rtMap.removeOverlayLine(polyLine);
      }
    }
    overlayLines.clear();
    retryCount = 0;
    if (routeLine != null) {
      mapView.rtMap.removeOverlayLine(routeLine);
    }
    if (navigating) {
      navigating = false;
      if (navigateChangeCallBack != null) {
        navigateChangeCallBack.onNavigationCanceled();
      }
    }
  }

  /**
   * Turns the remaining, already trimmed navigation route into a guide route without a new
   * request. It rebuilds the nodes from routePoints, clears the key selection and reports success
   * with the last distanceKm and true. onGuidePathPlanBegin fires first, so every error callback
   * comes after it.
   */
  public void changeToGuide() {
    if (guidePathPlanCallBack != null) {
      guidePathPlanCallBack.onGuidePathPlanBegin();
    }
    if (!navigating) {
      if (guidePathPlanCallBack != null) {
        guidePathPlanCallBack.onGuidePathPlanError("Alread in guide mode");
      }
      return;
    }
    if (navigateChangeCallBack != null) {
      navigateChangeCallBack.onNavigationFinished();
    }
    navigating = false;
    if (routePoints.isEmpty() || routePoints.size() < 2) {
      if (guidePathPlanCallBack != null) {
        guidePathPlanCallBack.onGuidePathPlanError("The Path's size error");
      }
      return;
    }
    routeNodes.clear();
    navigatePoints.clear();
    navigatePoints.addAll(routePoints);
    int size = navigatePoints.size();
    for (int i = 0; i < size; i++) {
      NavigatePoint node = navigatePoints.get(i);
      if (i == size - 1) {
        routeNodes.add(new RouteNode(node, i, routeNodes.size(), true));
        break;
      }
      if (node.isImportant()) {
        routeNodes.add(new RouteNode(node, i, routeNodes.size()));
      }
    }

    startPosition.reset();
    endPosition.reset();
    keyRoute = null;
    mapView.setLocationMode(2);
    refreshOverlays();

    if (guidePathPlanCallBack != null) {
      guidePathPlanCallBack
          .onGuidePathPlanSuccess(distanceKm, navigatePoints, routeNodes, true);
    }
  }

  /**
   * Starts navigation on the route already planned, without a new request, and needs at least two
   * points in routePoints. Only a real navigation needs a known location; a simulated one skips
   * that check. In both cases onNavigationStarted fires before navigating is set.
   */
  public void changeToNavigation() {
    if (navigateChangeCallBack != null) {
      navigateChangeCallBack.onNavigationBegin();
    }
    if (navigatePoints.isEmpty()) {
      if (navigateChangeCallBack != null) {
        navigateChangeCallBack.onNavigationFailed("The Path is empty");
      }
      return;
    }
    if (navigating) {
      if (navigateChangeCallBack != null) {
        navigateChangeCallBack.onNavigationFailed("Already in navigation mode");
      }
      return;
    }
    if (simulationNavigation) {
      navigationRequesting = false;
      if (getNavigateRoutePoints().size() < 2) {
        if (navigateChangeCallBack != null) {
          navigateChangeCallBack.onNavigationFailed("The Path's size error");
        }
        return;
      }
      Log.d("mapsdk", "更改为导航模式");
      if (navigateChangeCallBack != null) {
        navigateChangeCallBack
            .onNavigationStarted(distanceKm, getNavigateRoutePoints(), true);
      }
    } else {
      if (location == null) {
        if (navigateChangeCallBack != null) {
          navigateChangeCallBack.onNavigationFailed("Unkown the location");
        }
        return;
      }
      navigationRequesting = false;
      if (getNavigateRoutePoints().size() < 2) {
        if (navigateChangeCallBack != null) {
          navigateChangeCallBack.onNavigationFailed("The Path's size error");
        }
        return;
      }
      Log.d("mapsdk", "更改为导航模式");
      if (navigateChangeCallBack != null) {
        navigateChangeCallBack
            .onNavigationStarted(distanceKm, getNavigateRoutePoints(), true);
      }
    }
    navigating = true;
    mapView.setLocationMode(3);
    deviationCount = 0;
    keyRoute = null;
    refreshOverlays();


  }

  /**
   * Does nothing while navigating. Otherwise it drops all route data, selection and drawn lines,
   * and resets both positions to 0.
   */
  @Override
  public void clearLayer() {
    if (navigating) {
      return;
    }
    routeNodes.clear();
    navigatePoints.clear();
    routePoints.clear();
    endPosition.reset();
    startPosition.reset();
    keyRoute = null;
    destination = null;
    pendingNode = null;
    navigateFlag = false;
    retryCount = 0;
    errorCode = 0;
    for (RTMapPolyLine polyLine : overlayLines) {
      if (polyLine != null) {
        mapView.rtMap.removeOverlayLine(polyLine);
      }
    }
    overlayLines.clear();
    if (routeLine != null) {
      mapView.rtMap.removeOverlayLine(routeLine);
    }
  }

  /**
   * Returns the live list, so changes made by a caller alter the layer's route directly.
   */
  public ArrayList<NavigatePoint> getNavigatePoints() {
    return navigatePoints;
  }

  /**
   * Live navigation list; updateLocation trims it from the front during navigation.
   */
  public ArrayList<NavigatePoint> getNavigateRoutePoints() {
    return routePoints;
  }

  public List<RouteNode> getRouteNodes() {
    return routeNodes;
  }

  /**
   * Looks only at navigatePoints, so a trimmed or empty routePoints does not affect the result.
   */
  public boolean hasData() {
    return navigatePoints != null && navigatePoints.size() != 0;
  }

  public boolean isConstraint() {
    return pathConstraint;
  }

  @Override
  public boolean isEmpty() {
    return !hasData();
  }

  public boolean isNavigating() {
    return navigating;
  }

  public boolean isReplanWhenDeviated() {
    return replanWhenDeviated;
  }

  @Override
  public void onBuildChanged() {
  }

  @Override
  public void onFloorChanged() {
    // Floor changes re-run the segment split and the key-leg highlight, or the replan check while
    // navigating.
    highlightCurrentSegment();
  }

  @Override
  public void onLocationChanged(Location location) {
  }

  public void planGuide(POI start, POI end) {
    planGuide(start, end, false);
  }

  public void planGuide(POI start, POI end, boolean flag) {
    requestGuidePlan(start, end, flag, true);
  }

  public void planNavigation(POI end) {
    planNavigation(end, false);
  }

  /**
   * Sets navigating before the request is sent, so updateLocation takes the navigation path but
   * returns early until the response clears navigationRequesting. flag is kept in navigateFlag for
   * later restarts.
   */
  public void planNavigation(POI end, boolean flag) {
    this.navigateFlag = flag;
    if (location == null || end == null) {
      if (navigateChangeCallBack != null) {
        navigateChangeCallBack.onNavigationFailed("Unkown the location");
      }
      navigating = false;
      return;
    }
    this.destination = end;
    navigating = true;
    POI start = new POI(location.getBuildId(), location.getFloor(), "我的位置",
        location.getX(),
        location.getY());
    if (navigateChangeCallBack != null) {
      navigateChangeCallBack.onNavigationBegin();
    }
    startNavigationRequest(start, end, flag, true);
  }

  /**
   * Ignored while navigating or with no route. For a node on another floor it only loads that
   * floor in the current building; otherwise it highlights the leg as highlightCurrentSegment
   * does. The floor comparison does not check the building.
   */
  public void setKeyRoute(RouteNode routeNode) {
    if (navigatePoints.isEmpty() || navigating) {
      return;
    }
    keyRoute = routeNode;
    locateKeyIndices();
    if (!keyRoute.getFloor().equals(mapView.getCurrentFloor())) {
      mapView.loadMap(mapView.getCurrentBuildId(), keyRoute.getFloor());
    } else {
      if (endPosition.segment > -1 && startPosition.segment > -1 && endPosition.point > startPosition.point) {
        RTMapPolyLine polyLine = overlayLines.get(startPosition.segment);
        mapView.rtMap
            .setOverlayLineSegmentStyle(polyLine, 0, startPosition.point, endPosition.point);
        mapView.moveToCenter(keyRoute.getX(), keyRoute.getY());
      }
    }
  }

  /**
   * Converts dp to pixels and ignores non-positive values; only lines drawn after this call use
   * the new width.
   */
  public void setLineWidth(int lineWidth) {
    if (lineWidth <= 0) {
      return;
    }
    this.lineWidth = Utils.dp2px(context, lineWidth);
  }

  /**
   * Clears any key-route selection, because its indices refer to the old route, then puts the same
   * elements into both point lists.
   */
  public void setNavigatePoints(ArrayList<NavigatePoint> navigatePoints) {
    startPosition.reset();
    endPosition.reset();
    keyRoute = null;
    this.navigatePoints.clear();
    this.navigatePoints.addAll(navigatePoints);
    replaceRoutePoints(navigatePoints);
  }

  public void setOnGuidePathPlanCallBack(OnGuidePathPlanCallBack onGuidePathPlanCallBack) {
    this.guidePathPlanCallBack = onGuidePathPlanCallBack;
  }

  public void setOnLocationDealtListener(LocationDealtListener locationDealtListener) {
    this.locationDealtListener = locationDealtListener;
  }

  public void setOnNavigateChangeCallBack(OnNavigateChangeCallBack onNavigateChangeCallBack) {
    this.navigateChangeCallBack = onNavigateChangeCallBack;
  }

  public void setPathConstraint(boolean pathConstraint) {
    this.pathConstraint = pathConstraint;
  }

  public void setReplanWhenDeviated(boolean replanWhenDeviated) {
    this.replanWhenDeviated = replanWhenDeviated;
  }

  public void setSimulationNavigation(boolean isSimulationNavigation) {
    this.simulationNavigation = isSimulationNavigation;
  }

  /**
   * Holds the layer through a weak reference, so a queued message does not keep the layer
   * reachable. It handles only -99, which it turns into onMyLocationObliqued.
   */
  private static class LayerHandler extends Handler {

    WeakReference<RouteLayer> weakReference;

    public LayerHandler(RouteLayer layer) {
      this.weakReference = new WeakReference<RouteLayer>(layer);
    }

    @Override
    public void handleMessage(Message msg) {
      RouteLayer layer = weakReference.get();
      if (layer == null || layer.context == null) {
        return;
      }
      switch (msg.what) {
        case -99:
          if (layer.navigateChangeCallBack != null) {
            layer.navigateChangeCallBack.onMyLocationObliqued();
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Removes the drawn route and connector lines, returns the location mode to 2 and reports
   * onNavigationFinished only if navigation was active.
   */
  public void stopNavigation() {
    mapView.setLocationMode(2);
    for (RTMapPolyLine polyLine : overlayLines) {
      if (polyLine != null) {
        mapView.rtMap.removeOverlayLine(polyLine);
      }
    }
    overlayLines.clear();
    retryCount = 0;
    if (routeLine != null) {
      mapView.rtMap.removeOverlayLine(routeLine);
    }
    if (navigating) {
      navigating = false;
      if (navigateChangeCallBack != null) {
        navigateChangeCallBack.onNavigationFinished();
      }
    }
  }

}
