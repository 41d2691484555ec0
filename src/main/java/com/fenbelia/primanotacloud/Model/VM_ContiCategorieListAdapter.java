/*
 * Fills rows of item_lista_conto_categorie from a list of VM_ContiCategorie, writing only each
 * item's name into tv_nome. The adapter shares the list it was given.
 */
package com.fenbelia.primanotacloud.Model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenbelia.primanotacloud.R;

import java.util.List;

public class VM_ContiCategorieListAdapter extends ArrayAdapter<VM_ContiCategorie> {

    private final List<VM_ContiCategorie> conti_categorie;
    private final Context context;

    public VM_ContiCategorieListAdapter(List<VM_ContiCategorie> conti_categorie, Context context){

        super(context, R.layout.item_lista_conto_categorie,conti_categorie);
        this.conti_categorie=conti_categorie;
        this.context=context;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflates a new row on every call and ignores the recycled view argument; the annotation
        // silences lint's warning about not reusing views.
        @SuppressLint("ViewHolder") View item_conto_categoria = inflater.inflate(R.layout.item_lista_conto_categorie, parent, false);

        VM_ContiCategorie conti_categorie_corrente = conti_categorie.get(position);

        TextView tv_nome = item_conto_categoria.findViewById(R.id.tv_nome);

        // The name is shown as returned, with no placeholder for empty values.
        tv_nome.setText(conti_categorie_corrente.getNome());

        return item_conto_categoria;
    }
}
