/*
 * Shows the per-category report rows in a list view. Each call inflates the category report item
 * layout, takes the VM_ReportTransazioniCategorie at the requested position, and fills six text
 * views. The name and count are written directly, and the four amounts are written through
 * GlobalUtility.formatCurrency.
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

public class VM_ReportTransazioniCategorieListAdapter extends ArrayAdapter<VM_ReportTransazioniCategorie> {

    private final Context context;
    private final List<VM_ReportTransazioniCategorie> reportTransazioniCategorie;

    /**
     * The list is passed to ArrayAdapter and also stored in a field. Both refer to the same
     * object, so the adapter's count matches what getView can index.
     */
    public VM_ReportTransazioniCategorieListAdapter(List<VM_ReportTransazioniCategorie> pReportTransazioniCategorie, Context pContext)
    {
        super(pContext,R.layout.item_report_transazioni_categorie,pReportTransazioniCategorie);
        this.reportTransazioniCategorie =  pReportTransazioniCategorie;
        this.context = pContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The stored context, not parent's, supplies the inflater. The row is inflated without
        // being attached, since the list view attaches it.
        LayoutInflater inflater = LayoutInflater.from(context);
        View lview = inflater.inflate(R.layout.item_report_transazioni_categorie,parent,false);
        // An index outside 0 to size minus one would make get throw, so the list must not shrink
        // while the view is still asking for old positions.
        VM_ReportTransazioniCategorie lvm = reportTransazioniCategorie.get(position);

        TextView tvNome =  lview.findViewById(R.id.tv_nome);
        TextView tvSaldoPrecedente = lview.findViewById(R.id.tv_saldo_precedente);
        TextView tvNumeroTransazioni = lview.findViewById(R.id.tv_numero_transazioni);
        TextView tvEntrate = lview.findViewById(R.id.tv_entrate);
        TextView tvUscite = lview.findViewById(R.id.tv_uscite);
        TextView tvSaldo = lview.findViewById(R.id.tv_saldo);

        tvNome.setText(lvm.getNome());
        tvSaldoPrecedente.setText(GlobalUtility.formatCurrency(lvm.getSaldo_precedente()));
        // The int count goes through String.valueOf, because setText(int) would treat the number
        // as a string resource id and fail or show the wrong text.
        tvNumeroTransazioni.setText(String.valueOf(lvm.getNumero_transazioni()));
        tvEntrate.setText(GlobalUtility.formatCurrency(lvm.getEntrate()));
        tvUscite.setText(GlobalUtility.formatCurrency(lvm.getUscite()));
        tvSaldo.setText(GlobalUtility.formatCurrency(lvm.getSaldo()));

        return lview;

    }
}
