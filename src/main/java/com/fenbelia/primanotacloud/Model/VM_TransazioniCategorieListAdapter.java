/*
 * Shows transaction categories in a list view, with each one's name and a type label. For every
 * row it inflates the category item layout, takes the element at the position, and asks
 * GlobalUtility to turn the category's tipologia into display text using the adapter's context.
 */
package com.fenbelia.primanotacloud.Model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenbelia.primanotacloud.R;

import java.util.List;

public class VM_TransazioniCategorieListAdapter extends ArrayAdapter<VM_TransazioniCategorie> {
    private final Context context;
    private final List<VM_TransazioniCategorie> categorie;

    /**
     * The caller's list goes both to ArrayAdapter and to the categorie field, so both index the
     * same elements.
     */
    public VM_TransazioniCategorieListAdapter(List<VM_TransazioniCategorie> categoria, Context pContext)
    {
        super(pContext,R.layout.item_lista_transazioni_categorie,categoria);
        this.categorie =  categoria;
        this.context = pContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View lview = inflater.inflate(R.layout.item_lista_transazioni_categorie,parent,false);
        VM_TransazioniCategorie lvm = categorie.get(position);

        // The label is resolved first. It receives the context given to the constructor, which
        // label lookups based on resources need.
        String nomeTipologaTransazioneCategoria = GlobalUtility.getNomeTipologaTransazioneCategoria(context,lvm.getTipologia());

        TextView tvNome =  lview.findViewById(R.id.tv_nome);
        TextView tvTipologia = lview.findViewById(R.id.tv_tipologia);

        tvNome.setText(lvm.getNome());
        // The label text is whatever getNomeTipologaTransazioneCategoria returned for this
        // tipologia.
        tvTipologia.setText(nomeTipologaTransazioneCategoria);

        return lview;
    }
}
