package com.obrefen.iops.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One menu entry of the app (table MOBILE_MODULE). processType decides which screen it opens.
 * Top-level entries have an empty parentMobileModule; their children point at the parent id.
 */
public class MobileModule {

    private String id, sn, app, status, type;

    /**
     * "blank" makes the menu show a spacer row.
     */
    @SerializedName("module_name")
    private String moduleName;

    @SerializedName("process_type")
    private String processType;

    @SerializedName("icon_img")
    private String iconImg;

    @SerializedName("parent_mobile_module")
    private String parentMobileModule;

    @SerializedName("shift_assignment")
    private String shiftAssignment;

    /**
     * Filled only by the menu queries in DatabaseHelper, and left null otherwise. A top-level
     * module gets checklists and child; a child gets checklists and dailyChecklists.
     */
    private List<Checklist> checklists;
    private List<MobileModule> child;
    private List<DailyChecklist> dailyChecklists;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getProcessType() {
        return processType;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIconImg() {
        return iconImg;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public void setParentMobileModule(String parentMobileModule) {
        this.parentMobileModule = parentMobileModule;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setShiftAssignment(String shiftAssignment) {
        this.shiftAssignment = shiftAssignment;
    }

    public void setChecklists(List<Checklist> checklists) {
        this.checklists = checklists;
    }

    public void setChild(List<MobileModule> child) {
        this.child = child;
    }

    public void setDailyChecklists(List<DailyChecklist> dailyChecklists) {
        this.dailyChecklists = dailyChecklists;
    }

    /**
     * Shown on the menu row as "completed / total", counting the checklists and daily checklists
     * of this module and of its children, with "Completed" matched ignoring case. For example, 3
     * checklists of which one is Completed give "1 / 3". Lists that were never set count as empty,
     * and a module with nothing to count (request, task or alert menus) gives "".
     */
    public String getStatusCompleted() {
        int total = 0, complete = 0;

        List<MobileModule> modules = new ArrayList<>();
        modules.add(this);
        if (child != null)
            modules.addAll(child);

        for (MobileModule mm : modules) {
            if (mm.checklists != null) {
                for (Checklist c : mm.checklists) {
                    total++;
                    if ("Completed".equalsIgnoreCase(c.getStatus()))
                        complete++;
                }
            }
            if (mm.dailyChecklists != null) {
                for (DailyChecklist dc : mm.dailyChecklists) {
                    total++;
                    if ("Completed".equalsIgnoreCase(dc.getStatus()))
                        complete++;
                }
            }
        }

        if (total == 0)
            return "";
        return complete + " / " + total;
    }
}
