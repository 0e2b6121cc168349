package com.sunmi.printerhelper.activity.cb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sunmi.printerhelper.R;

import java.util.ArrayList;

/**
 * Shows each Listas item as a single text row in R.layout.linha.
 */
public class ListasAdapter extends ArrayAdapter<Listas> {
    private final Context context;
    private final ArrayList<Listas> elementos;

    public ListasAdapter (Context context, ArrayList<Listas> elementos) {
        super(context, R.layout.linha, elementos);
        this.context = context;
        // The same list is handed to super, so positions here match the adapter's positions.
        this.elementos = elementos;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row, and convertView is not reused.
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recupera o xml de layout / Infla o layout para podermos pegar e mexer nos dados
        View rowView = inflater.inflate(R.layout.linha, parent, false);
        // Recupera os objetos de tela
        TextView item = rowView.findViewById(R.id.item);
        // Altera texto do textView
        item.setText(elementos.get(position).getItem());

        return rowView;
    }
}
