/*
 * Builds one list row per VM_Anagrafica by inflating item_lista_anagrafica and filling in code,
 * name, contact and category name. Any field that GlobalUtility.IsNullOrEmpty flags is shown as
 * the non_specificato string instead. The adapter keeps the very list it was given, so rows follow
 * changes to that list once the adapter is notified.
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

public class VM_AnagraficaListAdapter extends ArrayAdapter<VM_Anagrafica> {

    private final List<VM_Anagrafica> anagrafiche;
    private final Context context;

    public VM_AnagraficaListAdapter(List<VM_Anagrafica> anagrafiche, Context context){
        super(context, R.layout.item_lista_anagrafica,anagrafiche);
        this.anagrafiche=anagrafiche;
        this.context=context;
    }

    @Override
    public View getView(int position,View view, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);

        View item_anagrafica = inflater.inflate(R.layout.item_lista_anagrafica, parent, false);

        VM_Anagrafica anagrafica_corrente = anagrafiche.get(position);

        TextView tv_codice = item_anagrafica.findViewById(R.id.tv_codice);
        TextView tv_denominazione = item_anagrafica.findViewById(R.id.tv_denominazione);
        TextView tv_referente = item_anagrafica.findViewById(R.id.tv_referente);
        TextView tv_categoria = item_anagrafica.findViewById(R.id.tv_categoria);

        // The fallback text is read once per row and shared by all four fields.
        String str_indefinito = getContext().getResources().getString(R.string.non_specificato);

        tv_codice.setText(GlobalUtility.IsNullOrEmpty(anagrafica_corrente.getCodice()) ? str_indefinito : anagrafica_corrente.getCodice());
        tv_denominazione.setText(GlobalUtility.IsNullOrEmpty(anagrafica_corrente.getDenominazione()) ? str_indefinito : anagrafica_corrente.getDenominazione());
        tv_referente.setText(GlobalUtility.IsNullOrEmpty(anagrafica_corrente.getReferente()) ? str_indefinito : anagrafica_corrente.getReferente());
        tv_categoria.setText(GlobalUtility.IsNullOrEmpty(anagrafica_corrente.getNome_categoria()) ? str_indefinito : anagrafica_corrente.getNome_categoria());

        return item_anagrafica;
    }
}
