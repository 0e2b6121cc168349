// Stand-in for the SwipeMenuItem of the swipe-menu list library (com.baoyz.swipemenulistview),
// which is not available here. Written from the app's callers only.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: title, its size (sp) and colour, background and width (px).
 */
public class SwipeMenuItem {

    private final Context contexto;
    private Drawable fundo;
    private int largura;
    private String titulo;
    private int tamanhoTitulo;
    private int corTitulo;

    public SwipeMenuItem(Context context) {
        contexto = context;
    }

    public Context getContext() {
        return contexto;
    }

    public void setBackground(Drawable background) {
        fundo = background;
    }

    public Drawable getBackground() {
        return fundo;
    }

    public void setWidth(int width) {
        largura = width;
    }

    public int getWidth() {
        return largura;
    }

    public void setTitle(String title) {
        titulo = title;
    }

    public String getTitle() {
        return titulo;
    }

    public void setTitleSize(int titleSize) {
        tamanhoTitulo = titleSize;
    }

    public int getTitleSize() {
        return tamanhoTitulo;
    }

    public void setTitleColor(int titleColor) {
        corTitulo = titleColor;
    }

    public int getTitleColor() {
        return corTitulo;
    }
}
