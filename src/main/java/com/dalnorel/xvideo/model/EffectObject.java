/*
 * Mutable pair of an effect name and a command string, both set by the constructor and replaceable
 * through setters, with no checks on either value.
 */
package com.dalnorel.xvideo.model;

public class EffectObject {

    private String nameEffect;
    private String commandEffect;

    public EffectObject(String nameEffect, String commandEffect) {
        this.nameEffect = nameEffect;
        this.commandEffect = commandEffect;
    }

    public String getNameEffect() {
        return nameEffect;
    }

    public void setNameEffect(String nameEffect) {
        this.nameEffect = nameEffect;
    }

    public String getCommandEffect() {
        return commandEffect;
    }

    public void setCommandEffect(String commandEffect) {
        this.commandEffect = commandEffect;
    }
}
