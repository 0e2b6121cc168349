/*
 * Plain holder for one betting block of a pule. It keeps the block's kind (0 base, 1 vale), its
 * bet strings, an id, three column texts plus a symbol column, and an amount in cents. It has no
 * logic: each setter stores its argument as given.
 */
package com.sunmi.printerhelper.activity.cb;

/**
 * Um bloco de apostas da pule montado no Lanc_Set_19. tipo 0 = base, 1 = vale; valor em
 * centavos.
 */
public class Bloco {

    private int tipo;
    private String[] apostas;
    private String id;
    private String col1;
    private String col2;
    private String col3;
    private String colSimbolo;
    private int valor;

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public String[] getApostas() {
        return apostas;
    }

    /**
     * The array is kept by reference, so later changes made by the caller show through getApostas.
     */
    public void setApostas(String[] apostas) {
        this.apostas = apostas;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCol1() {
        return col1;
    }

    public void setCol1(String col1) {
        this.col1 = col1;
    }

    public String getCol2() {
        return col2;
    }

    public void setCol2(String col2) {
        this.col2 = col2;
    }

    public String getCol3() {
        return col3;
    }

    public void setCol3(String col3) {
        this.col3 = col3;
    }

    public String getColSimbolo() {
        return colSimbolo;
    }

    public void setColSimbolo(String colSimbolo) {
        this.colSimbolo = colSimbolo;
    }

    public int getValor() {
        return valor;
    }

    public void setValor(int valor) {
        this.valor = valor;
    }
}
