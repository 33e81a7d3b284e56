package org.syviro.nexttisseo.bean;

import java.io.Serializable;

/**
 * Bean de représentation d'une station (zone d'arrêt)
 *
 */
public class Station implements Serializable {
    private String id = "";
    private String libelle = "";
    /**
     * Texte des prochains passages, vide tant qu'ils n'ont pas été chargés.
     */
    private String lastMessage = "";
    private boolean selectionnee = false;

    public Station(String id, String libelle) {
        this.id = id;
        this.libelle = libelle;
    }

    public String getId() {
        return id;
    }

    public String getLibelle() {
        return libelle;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean isSelectionnee() {
        return selectionnee;
    }

    public void setSelectionnee(boolean selectionnee) {
        this.selectionnee = selectionnee;
    }
}
