// Stand-in for the SwipeMenuListView of the swipe-menu list library (com.baoyz.swipemenulistview),
// which is not available here. Written from the app's callers only (Lancamentos, Lanc_Set_19,
// Lanc_Inserir_Apostas): a ListView whose rows show a menu of buttons when swiped sideways.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * ListView whose rows open a menu when swiped in the chosen direction. The menu is built by the
 * SwipeMenuCreator at the moment it opens and is shown at once beside the row's own view (no
 * animation). A tap on a menu button calls the OnMenuItemClickListener with the row's position
 * and the button's index; the menu then closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    /** Swipe towards the left; the menu shows on the right of the row. */
    public static final int DIRECTION_LEFT = 1;
    /** Swipe towards the right; the menu shows on the left of the row. */
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator criador;
    private OnMenuItemClickListener ouvinteMenu;
    private int direcao = DIRECTION_LEFT;

    private float xInicial, yInicial;
    private int posicaoToque = INVALID_POSITION;
    private boolean deslizando;

    private int posicaoAberta = INVALID_POSITION;
    private SwipeMenu menuAberto;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        criador = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        ouvinteMenu = onMenuItemClickListener;
    }

    public void setSwipeDirection(int direction) {
        direcao = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        posicaoAberta = INVALID_POSITION;
        menuAberto = null;
        super.setAdapter(adapter == null ? null : new AdaptadorSwipe(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                xInicial = ev.getX();
                yInicial = ev.getY();
                deslizando = false;
                posicaoToque = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (posicaoToque != posicaoAberta) fecharMenu();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (!deslizando && posicaoToque != INVALID_POSITION) {
                    float dx = ev.getX() - xInicial;
                    float dy = ev.getY() - yInicial;
                    int limite = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    // DIRECTION_LEFT (1) opens on a move to the left (dx < 0), DIRECTION_RIGHT (-1) on a move to the right.
                    if (Math.abs(dx) > limite && Math.abs(dx) > Math.abs(dy) && dx * direcao < 0) {
                        deslizando = true;
                        MotionEvent cancelar = MotionEvent.obtain(ev);
                        cancelar.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancelar);
                        cancelar.recycle();
                        abrirMenu(posicaoToque);
                    }
                }
                if (deslizando) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) deslizando = false;
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                deslizando = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void abrirMenu(int posicao) {
        if (criador == null) return;
        SwipeMenu menu = new SwipeMenu(getContext());
        // The menu is built again at each opening here; the library instead builds a row's menu
        // once in its adapter, when that row view is first created, and reuses it.
        criador.create(menu);
        fecharMenu();
        if (menu.getMenuItems().isEmpty()) return;
        posicaoAberta = posicao;
        menuAberto = menu;
        View filho = getChildAt(posicao - getFirstVisiblePosition());
        if (filho instanceof Linha) mostrarMenu((Linha) filho, menu, posicao);
    }

    private void fecharMenu() {
        if (posicaoAberta == INVALID_POSITION) return;
        View filho = getChildAt(posicaoAberta - getFirstVisiblePosition());
        if (filho instanceof Linha) esconderMenu((Linha) filho);
        posicaoAberta = INVALID_POSITION;
        menuAberto = null;
    }

    private void mostrarMenu(Linha linha, final SwipeMenu menu, final int posicao) {
        linha.menu.removeAllViews();
        List<SwipeMenuItem> itens = menu.getMenuItems();
        for (int i = 0; i < itens.size(); i++) {
            SwipeMenuItem item = itens.get(i);
            TextView botao = new TextView(getContext());
            botao.setText(item.getTitle());
            // A title size of 0 or less keeps the TextView's default size here, whereas the
            // library always applies the item's title size to the title.
            if (item.getTitleSize() > 0) botao.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            botao.setTextColor(item.getTitleColor());
            botao.setBackground(item.getBackground());
            botao.setGravity(Gravity.CENTER);
            final int indice = i;
            botao.setOnClickListener(v -> {
                boolean manterAberto = ouvinteMenu != null && ouvinteMenu.onMenuItemClick(posicao, menu, indice);
                if (!manterAberto) fecharMenu();
            });
            // A width of 0 or less falls back to the title's own width here, whereas the library
            // gives each button the item's width unchanged, so an unset width makes a zero-width
            // button there.
            int largura = item.getWidth() > 0 ? item.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
            linha.menu.addView(botao, new LinearLayout.LayoutParams(largura, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        linha.removeView(linha.menu);
        linha.addView(linha.menu, direcao == DIRECTION_RIGHT ? 0 : linha.getChildCount());
        linha.menu.setVisibility(VISIBLE);
    }

    private static void esconderMenu(Linha linha) {
        linha.menu.removeAllViews();
        linha.menu.setVisibility(GONE);
    }

    /** A row: the adapter's own view plus the (normally hidden) menu. */
    private static class Linha extends LinearLayout {
        View conteudo;
        final LinearLayout menu;

        Linha(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            menu = new LinearLayout(context);
            menu.setOrientation(HORIZONTAL);
            menu.setVisibility(GONE);
            addView(menu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Hands everything to the caller's adapter and puts each of its views inside a Linha. */
    private class AdaptadorSwipe implements ListAdapter {
        private final ListAdapter adaptador;

        AdaptadorSwipe(ListAdapter adapter) {
            adaptador = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Linha linha = convertView instanceof Linha ? (Linha) convertView : new Linha(getContext());
            View antigo = linha.conteudo;
            View novo = adaptador.getView(position, antigo, parent);
            if (novo != antigo) {
                if (antigo != null) linha.removeView(antigo);
                ViewGroup.LayoutParams lp = novo.getLayoutParams();
                int altura = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
                linha.addView(novo, new LinearLayout.LayoutParams(0, altura, 1));
                linha.conteudo = novo;
            }
            if (position == posicaoAberta && menuAberto != null) mostrarMenu(linha, menuAberto, position);
            else esconderMenu(linha);
            return linha;
        }

        @Override public boolean areAllItemsEnabled() { return adaptador.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return adaptador.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { adaptador.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { adaptador.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return adaptador.getCount(); }
        @Override public Object getItem(int position) { return adaptador.getItem(position); }
        @Override public long getItemId(int position) { return adaptador.getItemId(position); }
        @Override public boolean hasStableIds() { return adaptador.hasStableIds(); }
        @Override public int getItemViewType(int position) { return adaptador.getItemViewType(position); }
        @Override public int getViewTypeCount() { return adaptador.getViewTypeCount(); }
        @Override public boolean isEmpty() { return adaptador.isEmpty(); }
    }
}
