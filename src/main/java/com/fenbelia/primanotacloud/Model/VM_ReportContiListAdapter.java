/*
 * Shows the per-account report rows in a list view. For each position it inflates the report item
 * layout, takes the VM_ReportConti at that index and writes its name, count and four amounts into
 * the matching text views. Amounts pass through GlobalUtility.formatCurrency, while the count is
 * shown as plain digits.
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

public class VM_ReportContiListAdapter extends ArrayAdapter<VM_ReportConti> {
    private final Context context;
    private final List<VM_ReportConti> reportConto;

    /**
     * The same list reference goes to ArrayAdapter and to reportConto, so adding to or removing
     * from it changes what both see.
     */
    public VM_ReportContiListAdapter(List<VM_ReportConti> pConti, Context pContext)
    {
        super(pContext,R.layout.item_report_conti,pConti);
        this.reportConto =  pConti;
        this.context = pContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated from the layout on each call, with the parent given only for
        // layout params (attachToRoot false).
        LayoutInflater inflater = LayoutInflater.from(context);
        View lview = inflater.inflate(R.layout.item_report_conti,parent,false);
        // position comes from the list view and must be within the list's bounds.
        VM_ReportConti lvm = reportConto.get(position);

        TextView tvNome =  lview.findViewById(R.id.tv_nome);
        TextView tvSaldoPrecedente = lview.findViewById(R.id.tv_saldo_precedente);
        TextView tvNumeroTransazioni = lview.findViewById(R.id.tv_numero_transazioni);
        TextView tvEntrate = lview.findViewById(R.id.tv_entrate);
        TextView tvUscite = lview.findViewById(R.id.tv_uscite);
        TextView tvSaldo = lview.findViewById(R.id.tv_saldo);

        tvNome.setText(lvm.getNome());
        tvSaldoPrecedente.setText(GlobalUtility.formatCurrency(lvm.getSaldo_precedente()));

        // String.valueOf is required here: setText with a bare int would look the number up as a
        // resource id.
        tvNumeroTransazioni.setText(String.valueOf(lvm.getNumero_transazioni()));

        tvEntrate.setText(GlobalUtility.formatCurrency(lvm.getEntrate()));

        tvUscite.setText(GlobalUtility.formatCurrency(lvm.getUscite()));

        tvSaldo.setText(GlobalUtility.formatCurrency(lvm.getSaldo()));

        return lview;
    }

}
