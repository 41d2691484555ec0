/*
 * Adapts a list of VM_AnagraficaCategorie into list rows that show only each item's name.
 */
package com.fenbelia.primanotacloud.Model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenbelia.primanotacloud.R;

import java.util.List;

public class VM_AnagraficaCategorieListAdapter extends ArrayAdapter<VM_AnagraficaCategorie> {

    private final List<VM_AnagraficaCategorie> anagrafiche_categorie;
    private final Context context;

    public VM_AnagraficaCategorieListAdapter(List<VM_AnagraficaCategorie> anagrafiche_categorie, Context context){
        super(context, R.layout.item_lista_anagrafica_categorie, anagrafiche_categorie);
        this.anagrafiche_categorie = anagrafiche_categorie;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call and convertView is not reused; attachToRoot is false
        // because the list view attaches the returned row itself.
        View row = inflater.inflate(R.layout.item_lista_anagrafica_categorie, parent, false);
        // Reads from the same list handed to the base adapter, which reports its size as the
        // count, so position stays in range.
        VM_AnagraficaCategorie item = anagrafiche_categorie.get(position);

        //collegamento oggetti schermata
        TextView tv_nome = row.findViewById(R.id.tv_nome);

        tv_nome.setText(item.getNome());

        return row;
    }
}
