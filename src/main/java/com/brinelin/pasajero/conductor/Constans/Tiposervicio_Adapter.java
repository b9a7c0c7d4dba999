/*
 * Adapts three parallel string arrays to list rows: position i takes its name, capacity and icon
 * from index i of each array. A recycled row view is rebound rather than inflated again.
 */
package com.brinelin.pasajero.conductor.Constans;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelin.pasajero.R;
import com.squareup.picasso.Picasso;

/**
 * Service types for the registration spinner: each row shows the type's icon, name and capacity.
 */
public class Tiposervicio_Adapter extends BaseAdapter {

    Context context;
    String[] iconos;
    String[] nombres;
    String[] capacidades;
    LayoutInflater inflater;

    public Tiposervicio_Adapter(Context context, String[] iconos, String[] nombres, String[] capacidades) {
        this.context = context;
        this.iconos = iconos;
        this.nombres = nombres;
        this.capacidades = capacidades;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count comes from nombres alone, so iconos and capacidades need at least as many
        // entries or getView throws ArrayIndexOutOfBoundsException.
        return nombres.length;
    }

    @Override
    public Object getItem(int i) {
        // The item is the name string, so a spinner using this adapter reports a name as its
        // selected item.
        return nombres[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_tiposervicio, viewGroup, false);
        }
        ImageView icono = view.findViewById(R.id.imgtiposervicio);
        TextView nombre = view.findViewById(R.id.txtnombreservicio);
        TextView capacidad = view.findViewById(R.id.txtcapacidadservicio);
        nombre.setText(nombres[i]);
        capacidad.setText(capacidades[i]);
        // Picasso loads the icon asynchronously. An empty or null icon string skips the load.
        if (!TextUtils.isEmpty(iconos[i])) {
            Picasso.get().load(iconos[i]).into(icono);
        }
        return view;
    }
}
