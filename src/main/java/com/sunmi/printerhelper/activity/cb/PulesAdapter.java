/*
 * Adapter that renders each PulesPendentes as a linha_pule_pendente row. It fills the id, data,
 * total and string TextViews from the item at that position. The list it reads from is the same
 * one handed to the superclass, so positions match the adapter's count.
 */
package com.sunmi.printerhelper.activity.cb;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sunmi.printerhelper.R;

import java.util.ArrayList;

public class PulesAdapter extends ArrayAdapter<PulesPendentes> {

    private final Context context;
    private final ArrayList<PulesPendentes> elementos;

    public PulesAdapter(Context context, ArrayList<PulesPendentes> elementos) {

        super(context, R.layout.linha_pule_pendente, elementos);
        this.context = context;
        this.elementos = elementos;
    }

    /**
     * Inflates a fresh row on every call rather than reusing convertView, then reads the item at
     * position once per field.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        // infla o layout para podermos pegar as views
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the ListView adds the returned row itself; parent is
        // passed only so the row's layout params are resolved.
        View rowView = inflater.inflate(R.layout.linha_pule_pendente, parent, false);

        // pega o TextView do layout
        TextView tv_id = rowView.findViewById(R.id.id);
        TextView tv_data = rowView.findViewById(R.id.data);
        TextView tv_total = rowView.findViewById(R.id.total);
        TextView tv_string = rowView.findViewById(R.id.string);

        // muda o texto do TextView
        tv_id.setText(elementos.get(position).getId());
        tv_data.setText(elementos.get(position).getData());
        tv_total.setText(elementos.get(position).getTotal());
        tv_string.setText(elementos.get(position).getString());

        return rowView;
    }


}
