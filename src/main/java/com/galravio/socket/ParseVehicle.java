/*
 * Turns a JSON vehicle-group response into a tree of Node objects under a root the caller passes
 * in, and fills lookup collections on the TSApplication. setVehicleGroup parses the text and hands
 * the group array to getVehicleDetail. That method recurses through each group's children and
 * calls getVehList for each group's vehicles, producing nested maps. setVehicleGroup then walks
 * those maps up to five group levels deep, creating group and vehicle nodes. The node fields act
 * as cursors for the current group at each depth while the nested loops run, and vehicleLists must
 * exist before getVehicleDetail runs because getVehList appends plate numbers to it.
 */
package com.galravio.socket;

import android.content.Context;

import com.galravio.application.TSApplication;
import com.galravio.bean.Node;
import com.ln.datangwulian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <Pre> 车辆   </Pre>
 */

public class ParseVehicle {
    private TSApplication application;
    private Context context;
    /**
     * Plate numbers gathered by getVehList during one parse; setVehicleGroup creates it, copies it
     * into the application, then sets it to null.
     */
    private List<String> vehicleLists;
    /**
     * Parsed group maps from getVehicleDetail; each map holds VehGroupName and VehGroupID, plus
     * vehList and children lists when the JSON had them.
     */
    private List<Map<String, Object>> vehicleList;
    /**
     * Current group at each depth of the walk in setVehicleGroup; each is read again after its
     * inner loops finish, so it must still refer to the group being processed at that depth.
     */
    private Node groupNode = null;
    private Node subGroupNode = null;
    private Node subSubGroupNode = null;
    private Node subSubSubGroupNode = null;
    private Node deepGroupNode = null;
    /**
     * Last vehicle node created at the third, second and first group level; each is only used
     * while it is being attached.
     */
    private Node subSubVehicleNode = null;
    private Node subVehicleNode = null;
    private Node vehicleNode = null;

    /**
     * The context's application context must be a TSApplication, or this cast throws
     * ClassCastException.
     */
    public ParseVehicle(Context context) {
        this.application = (TSApplication) context.getApplicationContext();
        this.context = context;
    }

    /**
     * 车组
     */
    public Node setVehicleGroup(String jsonString, Node rootNode) {
        // Starts as an empty list, so a parse failure or a Result other than "1" leaves nothing to
        // walk and rootNode comes back unchanged.
        vehicleList = new ArrayList<Map<String, Object>>();
        try {
            JSONObject json = new JSONObject(jsonString);
            if (json.getString("Result").equals("1")) {
                // Must be created before getVehicleDetail runs, because getVehList appends every
                // parsed plate number to it.
                vehicleLists = new ArrayList<String>();
                vehicleList = getVehicleDetail(json.getJSONArray("vehGroupList"));
                // The application's plate list is replaced, not merged: old entries are cleared
                // and the fresh plates copied in.
                if (application.vehicleLists != null && application.vehicleLists.size() > 0) {
                    application.vehicleLists.clear();
                }
                application.vehicleLists.addAll(vehicleLists);
                vehicleLists = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /** 车组 */
        for (int i = 0; i < vehicleList.size(); i++) {
            // Each group is registered in groupCars and groupMaps under its name plus the
            // car_group string; a duplicate name keeps only the last ID in groupMaps. Example: a
            // group named A with ID 7 maps the key A-plus-suffix to 7.
            String vehGroupName = (String) vehicleList.get(i).get("VehGroupName");
            String vehGroupID = (String) vehicleList.get(i).get("VehGroupID");
            application.groupCars.add(vehGroupName + context.getString(R.string.car_group));
            application.groupMaps.put(vehGroupName + context.getString(R.string.car_group), vehGroupID);
            // Group nodes carry the tag myGroup as their second constructor argument, while
            // vehicle nodes carry their VehID there.
            groupNode = new Node(vehGroupName, "myGroup");
            groupNode.setGroupID(vehGroupID);
            groupNode.setParent(rootNode);
            groupNode.setIcon(R.drawable.icon_head);
            rootNode.addNode(groupNode);
            // children is null when the JSON had no usable children array, because
            // getVehicleDetail stores null in that case.
            if (vehicleList.get(i).get("children") != null) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> vehGroupList = (List<Map<String, Object>>) vehicleList.get(i).get("children");
                /** 车组下级 */
                for (int j = 0; j < vehGroupList.size(); j++) {
                    // The second level repeats the top-level steps and attaches its groups to
                    // groupNode.
                    String subVehGroupName = (String) vehGroupList.get(j).get("VehGroupName");
                    String subVehGroupID = (String) vehGroupList.get(j).get("VehGroupID");
                    application.groupCars.add(subVehGroupName + context.getString(R.string.car_group));
                    application.groupMaps.put(subVehGroupName + context.getString(R.string.car_group), subVehGroupID);
                    subGroupNode = new Node(subVehGroupName, "myGroup");
                    subGroupNode.setGroupID(subVehGroupID);
                    subGroupNode.setParent(groupNode);
                    subGroupNode.setIcon(R.drawable.icon_head);
                    groupNode.addNode(subGroupNode);
                    if (vehGroupList.get(j).get("children") != null) {
                        @SuppressWarnings("unchecked")
                        List<Map<String, Object>> subVehGroupList = (List<Map<String, Object>>) vehGroupList.get(j)
                                .get("children");
                        // The third level attaches to subGroupNode in the same way.
                        for (int k = 0; k < subVehGroupList.size(); k++) {
                            String subSubVehGroupName = (String) subVehGroupList.get(k).get("VehGroupName");
                            String subSubVehGroupID = (String) subVehGroupList.get(k).get("VehGroupID");
                            application.groupCars.add(subSubVehGroupName + context.getString(R.string.car_group));
                            application.groupMaps.put(subSubVehGroupName + context.getString(R.string.car_group),
                                    subSubVehGroupID);
                            subSubGroupNode = new Node(subSubVehGroupName, "myGroup");
                            subSubGroupNode.setGroupID(subSubVehGroupID);
                            subSubGroupNode.setParent(subGroupNode);
                            subSubGroupNode.setIcon(R.drawable.icon_head);
                            subGroupNode.addNode(subSubGroupNode);
                            if (subVehGroupList.get(k).get("children") != null) {
                                @SuppressWarnings("unchecked")
                                List<Map<String, Object>> deepSubVehGroup = (List<Map<String, Object>>) subVehGroupList
                                        .get(k).get("children");
                                // The fourth level attaches to subSubGroupNode in the same way.
                                for (int l = 0; l < deepSubVehGroup.size(); l++) {
                                    String subSubSubVehGroupName = (String) deepSubVehGroup.get(l).get("VehGroupName");
                                    String subSubSubVehGroupID = (String) deepSubVehGroup.get(l).get("VehGroupID");
                                    application.groupCars.add(subSubSubVehGroupName + context.getString(R.string.car_group));
                                    application.groupMaps.put(subSubSubVehGroupName + context.getString(R.string.car_group),
                                            subSubSubVehGroupID);
                                    subSubSubGroupNode = new Node(subSubSubVehGroupName, "myGroup");
                                    subSubSubGroupNode.setGroupID(subSubSubVehGroupID);
                                    subSubSubGroupNode.setParent(subSubGroupNode);
                                    subSubSubGroupNode.setIcon(R.drawable.icon_head);
                                    subSubGroupNode.addNode(subSubSubGroupNode);
                                    if (deepSubVehGroup.get(l).get("children") != null) {
                                        @SuppressWarnings("unchecked")
                                        List<Map<String, Object>> deepDeepSubVehGroup = (List<Map<String, Object>>) deepSubVehGroup
                                                .get(l).get("children");
                                        // The fifth level is the deepest one read: its children
                                        // are never looked at, only its vehList, so groups nested
                                        // further do not reach the tree.
                                        for (int m = 0; m < deepDeepSubVehGroup.size(); m++) {
                                            String deepSubVehGroupName = (String) deepDeepSubVehGroup.get(m).get("VehGroupName");
                                            String deepSubVehGroupID = (String) deepDeepSubVehGroup.get(m).get("VehGroupID");
                                            application.groupCars.add(deepSubVehGroupName + context.getString(R.string.car_group));
                                            application.groupMaps.put(deepSubVehGroupName + context.getString(R.string.car_group),
                                                    deepSubVehGroupID);
                                            deepGroupNode = new Node(deepSubVehGroupName, "myGroup");
                                            deepGroupNode.setGroupID(deepSubVehGroupID);
                                            deepGroupNode.setIcon(R.drawable.icon_head);
                                            deepGroupNode.setParent(subSubSubGroupNode);
                                            subSubSubGroupNode.addNode(deepGroupNode);
                                            // Vehicles of a fifth-level group become gray-car
                                            // leaves under deepGroupNode.
                                            if (deepDeepSubVehGroup.get(m).get("vehList") != null) {
                                                @SuppressWarnings("unchecked")
                                                List<Map<String, Object>> deepDeepSubVehList = (List<Map<String, Object>>) deepDeepSubVehGroup
                                                        .get(m).get("vehList");
                                                for (int n = 0; n < deepDeepSubVehList.size(); n++) {
                                                    Node deepVehicleNode = new Node((String) deepDeepSubVehList.get(n).get("PlateNo"),
                                                            (String) deepDeepSubVehList.get(n).get("VehID"));
                                                    deepVehicleNode.setIcon(R.drawable.ic_gray_car);
                                                    deepVehicleNode.setParent(deepGroupNode);
                                                    deepGroupNode.addNode(deepVehicleNode);
                                                }
                                            }
                                        }
                                    }
                                    // A group's vehicles are added after all of its subgroups, so
                                    // in each node's child order groups come before vehicles; this
                                    // holds at every level.
                                    if (deepSubVehGroup.get(l).get("vehList") != null) {
                                        @SuppressWarnings("unchecked")
                                        List<Map<String, Object>> deepSubVehList = (List<Map<String, Object>>) deepSubVehGroup.get(l)
                                                .get("vehList");
                                        for (int m = 0; m < deepSubVehList.size(); m++) {
                                            Node deepVehicleNode = new Node((String) deepSubVehList.get(m).get("PlateNo"),
                                                    (String) deepSubVehList.get(m).get("VehID"));
                                            deepVehicleNode.setIcon(R.drawable.ic_gray_car);
                                            deepVehicleNode.setParent(subSubSubGroupNode);
                                            subSubSubGroupNode.addNode(deepVehicleNode);
                                        }
                                    }
                                }
                            }
                            // Vehicles of a third-level group attach to subSubGroupNode, which
                            // still holds group k here.
                            if (subVehGroupList.get(k).get("vehList") != null) {
                                @SuppressWarnings("unchecked")
                                List<Map<String, Object>> subSubVehList = (List<Map<String, Object>>) subVehGroupList.get(k)
                                        .get("vehList");
                                for (int l = 0; l < subSubVehList.size(); l++) {
                                    subSubVehicleNode = new Node((String) subSubVehList.get(l).get("PlateNo"),
                                            (String) subSubVehList.get(l).get("VehID"));
                                    subSubVehicleNode.setIcon(R.drawable.ic_gray_car);
                                    subSubVehicleNode.setParent(subSubGroupNode);
                                    subSubGroupNode.addNode(subSubVehicleNode);
                                }
                            }
                        }
                    }
                    // Vehicles of a second-level group attach to subGroupNode, which still holds
                    // group j because the deeper loops never reassign it.
                    if (vehGroupList.get(j).get("vehList") != null) {
                        @SuppressWarnings("unchecked")
                        List<Map<String, Object>> subVehList = (List<Map<String, Object>>) vehGroupList.get(j).get("vehList");
                        for (int k = 0; k < subVehList.size(); k++) {
                            subVehicleNode = new Node((String) subVehList.get(k).get("PlateNo"),
                                    (String) subVehList.get(k).get("VehID"));
                            subVehicleNode.setIcon(R.drawable.ic_gray_car);
                            subVehicleNode.setParent(subGroupNode);
                            subGroupNode.addNode(subVehicleNode);
                        }
                    }
                }
            }
            /** 车辆 */
            if (vehicleList.get(i).get("vehList") != null) {
                // Top-level vehicles attach to groupNode, which still holds group i because the
                // inner loops never reassign it.
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> vehList = (List<Map<String, Object>>) vehicleList.get(i).get("vehList");
                for (int j = 0; j < vehList.size(); j++) {
                    vehicleNode = new Node((String) vehList.get(j).get("PlateNo"), (String) vehList.get(j).get("VehID"));
                    vehicleNode.setIcon(R.drawable.ic_gray_car);
                    vehicleNode.setParent(groupNode);
                    groupNode.addNode(vehicleNode);
                }
            }
        }
        // The parsed maps are only needed for this walk, so they are released; the tree and the
        // application collections keep the results.
        if (vehicleList != null) {
            vehicleList.clear();
            vehicleList = null;
        }
        return rootNode;
    }

    /**
     * Converts a JSON group array into a list of maps, recursing into each group's children. The
     * org.json getJSONArray throws rather than returning null when a key is missing or not an
     * array, so the catch blocks are what store null for vehList or children. A group missing
     * VehGroupName or VehGroupID fails object.get and is skipped entirely. The level entry is "1"
     * at every depth. getVehList needs the vehicleLists field set first.
     */
    public List<Map<String, Object>> getVehicleDetail(JSONArray array) {
        List<Map<String, Object>> vehGroupLists = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object;
            try {
                object = array.getJSONObject(i);
                Map<String, Object> vehGroupMap = new HashMap<String, Object>();
                vehGroupMap.put("VehGroupName", object.get("VehGroupName"));
                vehGroupMap.put("icon_head", R.drawable.icon_head);
                vehGroupMap.put("level", "1");
                vehGroupMap.put("VehGroupID", object.get("VehGroupID"));
                try {
                    if (object.getJSONArray("vehList") != null) {
                        vehGroupMap.put("vehList", getVehList(object.getJSONArray("vehList")));
                    }
                } catch (Exception e) {
                    vehGroupMap.put("vehList", null);
                    e.printStackTrace();
                }
                try {
                    if (object.getJSONArray("children") != null) {
                        vehGroupMap.put("children", getVehicleDetail(object.getJSONArray("children")));
                    }
                } catch (Exception e) {
                    vehGroupMap.put("children", null);
                    e.printStackTrace();
                }
                vehGroupLists.add(vehGroupMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return vehGroupLists;
    }

    /**
     * 车辆
     */
    private List<Map<String, Object>> getVehList(JSONArray vehicleList) {
        JSONObject object;
        List<Map<String, Object>> vehLists = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < vehicleList.length(); i++) {
            try {
                // Each vehicle is recorded four ways: as a map for the tree, as plate-to-ID in
                // vehicleMaps, as plate-to-Vedios in vehicleVedios, and as a plate in
                // vehicleLists. optString gives an empty string when Vedios is absent, so only
                // that key is optional; a missing VehID or PlateNo throws before anything is
                // stored, and the vehicle is skipped.
                object = vehicleList.getJSONObject(i);
                Map<String, Object> vehMap = new HashMap<String, Object>();
                vehMap.put("VehID", object.get("VehID"));
                vehMap.put("PlateNo", object.get("PlateNo"));
                vehLists.add(vehMap);
                application.vehicleMaps.put(object.get("PlateNo").toString(), object.get("VehID").toString());
                application.vehicleVedios.put(object.get("PlateNo").toString(), object.optString("Vedios"));
                // Duplicate plates appear twice in this list but overwrite each other in the two
                // maps above.
                vehicleLists.add(object.get("PlateNo").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return vehLists;
    }

    /**
     * Drops this parser's working references only; the returned tree and the application
     * collections stay as they are.
     */
    public void clearAll() {
        vehicleLists = null;
        vehicleList = null;
        groupNode = null;
        subGroupNode = null;
        subSubGroupNode = null;
        subSubSubGroupNode = null;
        deepGroupNode = null;
        subSubVehicleNode = null;
        subVehicleNode = null;
        vehicleNode = null;
    }
}
