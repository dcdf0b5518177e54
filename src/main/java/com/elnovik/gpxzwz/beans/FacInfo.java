/*
 * A plain mutable record of thirteen String fields with a getter and setter for each, so callers
 * fill and read it field by field. Every field starts as null and no setter checks or converts its
 * argument, so empty, null or badly formatted values pass through unchanged.
 */
package com.elnovik.gpxzwz.beans;

public class FacInfo {
    /**
     * No setter enforces uniqueness or non-null on facId; it is stored exactly as given.
     */
    private String facId;
    private String unitsFull;
    private String unitsAbd;
    private String creUser;
    private String modUser;
    /**
     * creTime and modTime are kept as text, so nothing here parses or orders them, and setting
     * modTime does not touch creTime or either user field.
     */
    private String creTime;
    private String modTime;
    private String phone;
    /**
     * The five info*File fields are independent strings, and setting one never clears or changes
     * another.
     */
    private String infoSqwtsFile;
    private String infoYyzzFile;
    private String infoSwdjzFile;
    private String infoJgdmzFile;
    private String infoSszFile;

    /**
     * Accessor pairs are not in field order, so look a field up by name rather than by position.
     */
    public String getInfoSwdjzFile() {
        return infoSwdjzFile;
    }

    public void setInfoSwdjzFile(String infoSwdjzFile) {
        this.infoSwdjzFile = infoSwdjzFile;
    }

    public String getInfoJgdmzFile() {
        return infoJgdmzFile;
    }

    public void setInfoJgdmzFile(String infoJgdmzFile) {
        this.infoJgdmzFile = infoJgdmzFile;
    }

    public String getFacId() {
        return facId;
    }

    public void setFacId(String facId) {
        this.facId = facId;
    }

    public String getUnitsFull() {
        return unitsFull;
    }

    public void setUnitsFull(String unitsFull) {
        this.unitsFull = unitsFull;
    }

    public String getUnitsAbd() {
        return unitsAbd;
    }

    public void setUnitsAbd(String unitsAbd) {
        this.unitsAbd = unitsAbd;
    }

    public String getCreUser() {
        return creUser;
    }

    public void setCreUser(String creUser) {
        this.creUser = creUser;
    }

    public String getModUser() {
        return modUser;
    }

    public void setModUser(String modUser) {
        this.modUser = modUser;
    }

    public String getCreTime() {
        return creTime;
    }

    public void setCreTime(String creTime) {
        this.creTime = creTime;
    }

    public String getModTime() {
        return modTime;
    }

    public void setModTime(String modTime) {
        this.modTime = modTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getInfoSqwtsFile() {
        return infoSqwtsFile;
    }

    public void setInfoSqwtsFile(String infoSqwtsFile) {
        this.infoSqwtsFile = infoSqwtsFile;
    }

    public String getInfoYyzzFile() {
        return infoYyzzFile;
    }

    public void setInfoYyzzFile(String infoYyzzFile) {
        this.infoYyzzFile = infoYyzzFile;
    }

    public String getInfoSszFile() {
        return infoSszFile;
    }

    public void setInfoSszFile(String infoSszFile) {
        this.infoSszFile = infoSszFile;
    }
}
