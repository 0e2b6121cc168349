/*
 * Reuses the statement preview for a closing. DE.extrato is pointed at DE.fechamento before the
 * inherited onCreate runs, so everything from then on works on the closing.
 */
package com.sunmi.printerhelper.activity.cb;

import android.os.Bundle;

/**
 * Shows DE.fechamento (the closing Fechamento just recorded) and prints it, as
 * Extrato_Demo_Impressao does for a statement: the preview of a closing is that screen.
 */
public class Fechamento_Demo_Impressao extends Extrato_Demo_Impressao {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DE.extrato = DE.fechamento;
        super.onCreate(savedInstanceState);
    }
}
