/*
 * Read-only record of one pending pule: index, date and time, total, pule string and draw names.
 * Every field is a String kept exactly as passed to the constructor, and there are no setters or
 * logic.
 */
package com.sunmi.printerhelper.activity.cb;

/**
 * Uma pule pendente de validação: índice, data/hora, total, string da pule e extrações.
 */
public class PulesPendentes {

    private String id;
    private String data;
    private String total;
    private String string;
    private String extracoes;

    public PulesPendentes(String id, String data, String total, String string, String extracoes) {
        this.id = id;
        this.data = data;
        this.total = total;
        this.string = string;
        this.extracoes = extracoes;
    }

    public String getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public String getTotal() {
        return total;
    }

    public String getString() {
        return string;
    }

    public String getExtracoes() {
        return extracoes;
    }
}
