/*
 * An ArrayAdapter that turns each VM_Conti into one row of the item_lista_conti layout, showing
 * name, category, starting balance and notes, with a placeholder string for any missing text.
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

public class VM_ContiListAdapter extends ArrayAdapter<VM_Conti>{

    /**
     * The same list handed to super, so positions passed to getView index this list directly.
     */
    private final List<VM_Conti> conti;
    private final Context context;

    public VM_ContiListAdapter(List<VM_Conti> conti, Context context) {
        super(context, R.layout.item_lista_conti , conti);
        this.conti = conti;
        this.context = context;
    }

    @Override
    public View getView(int position, View oldView, ViewGroup parent) {
        // this method handle UI widgets of the cell views of the listView
        LayoutInflater inflater=LayoutInflater.from(context);
        // A new row is inflated on every call; passing parent with attachToRoot false gives it the
        // parent's layout params while the ListView adds the returned view itself.
        View itemView=inflater.inflate(R.layout.item_lista_conti, parent , false);
        VM_Conti current=conti.get(position);

        TextView tv_nome = itemView.findViewById(R.id.tv_nome);
        TextView tv_categoria = itemView.findViewById(R.id.tv_categoria);
        TextView tv_saldo_iniziale = itemView.findViewById(R.id.tv_saldo_iniziale);
        TextView tv_note = itemView.findViewById(R.id.tv_note);

        // setto dato se non nullo
        String NonSpecificato = getContext().getResources().getString(R.string.non_specificato);
        tv_nome.setText(GlobalUtility.IsNullOrEmpty(current.getNome()) ? NonSpecificato : current.getNome());
        tv_categoria.setText(GlobalUtility.IsNullOrEmpty(current.getNome_categoria()) ? NonSpecificato : current.getNome_categoria());
        tv_saldo_iniziale.setText(GlobalUtility.formatCurrency(current.getSaldo_iniziale()));
        tv_note.setText(GlobalUtility.IsNullOrEmpty(current.getNote()) ? NonSpecificato : current.getNote());
        return itemView;

    }
}
