/*
 * Holds one display string set in the constructor; there is no setter.
 */
package com.sunmi.printerhelper.activity.cb;

/**
 * Um item de menu/lista: só o texto exibido.
 */
public class Listas {

    private String item;

    public Listas(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
