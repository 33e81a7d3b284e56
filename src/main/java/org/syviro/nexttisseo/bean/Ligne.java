/*
 * Holds one transit line as read from the lines web service: its id, short and long labels,
 * transport type and background and text colour strings. Only the id can be changed after
 * construction; every other field is set once through a constructor and read through getters.
 */
package org.syviro.nexttisseo.bean;

import java.io.Serializable;

/**
 * Bean de représentation d'une ligne
 *
 */
public class Ligne implements Serializable {
    /**
     * Each field starts as an empty string, so values a constructor does not set read back as ""
     * rather than null; a null passed to a constructor is still stored as null.
     */
    private String id = "";
    private String libelleCourt = "";
    private String libelleLong = "";
    private String type = "";
    private String couleurBack = "";
    private String couleurText = "";

    /**
     * Leaves type, couleurBack and couleurText at their empty-string defaults.
     */
    public Ligne(String id, String libelleCourt, String libelleLong) {
        this.id = id;
        this.libelleCourt = libelleCourt;
        this.libelleLong = libelleLong;
    }
    public Ligne(String id, String libelleCourt, String libelleLong, String type, String couleurBack, String couleurText) {
        this.id = id;
        this.libelleCourt = libelleCourt;
        this.libelleLong = libelleLong;
        this.type = type;
        this.couleurBack = couleurBack;
        this.couleurText = couleurText;
    }

    public String getId() {
        return id;
    }

    /**
     * The only setter in the class, so the id is the one field that can change after construction.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getLibelleCourt() {
        return libelleCourt;
    }

    public String getLibelleLong() {
        return libelleLong;
    }

    public String getType() {
        return type;
    }

    public String getCouleurBack() {
        return couleurBack;
    }

    public String getCouleurText() {
        return couleurText;
    }
}
