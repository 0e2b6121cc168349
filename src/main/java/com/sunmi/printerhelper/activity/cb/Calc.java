/*
 * Empty AppCompatActivity: onCreate only calls super and sets no content view, so the
 * calculator-mode screen opens blank.
 */
package com.sunmi.printerhelper.activity.cb;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tela do modo calculadora que o Login abre quando DE.modo_calc está ligado; sem conteúdo.
 */
public class Calc extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
