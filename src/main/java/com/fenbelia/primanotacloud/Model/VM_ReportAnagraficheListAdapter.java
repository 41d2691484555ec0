/*
 * Shows a list of per-party report rows in a list view. Each row is inflated from the report item
 * layout, and its six text fields are filled from the matching VM_ReportAnagrafiche. The
 * constructor passes the list to ArrayAdapter and also keeps its own reference, so getView reads
 * the same element the base adapter counts.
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

public class VM_ReportAnagraficheListAdapter extends ArrayAdapter<VM_ReportAnagrafiche> {

    private final Context context;
    private final List<VM_ReportAnagrafiche> reportAnagrafiche;

    /**
     * The base adapter and the reportAnagrafiche field hold the same list object, so positions and
     * counts stay in step.
     */
    public VM_ReportAnagraficheListAdapter(List<VM_ReportAnagrafiche> pReportAnagrafiche, Context pContext)
    {
        super(pContext,R.layout.item_report_anagrafiche,pReportAnagrafiche);
        this.reportAnagrafiche =  pReportAnagrafiche;
        this.context = pContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call. Passing parent with attachToRoot false applies
        // the parent's layout params without adding the view, because the list view adds it
        // itself.
        LayoutInflater inflater = LayoutInflater.from(context);
        View lview = inflater.inflate(R.layout.item_report_anagrafiche,parent,false);
        // The list view supplies positions from 0 to size minus one; any other index makes get
        // throw.
        VM_ReportAnagrafiche lvm = reportAnagrafiche.get(position);

        TextView tvNome =  lview.findViewById(R.id.tv_nome);
        TextView tvSaldoPrecedente = lview.findViewById(R.id.tv_saldo_precedente);
        TextView tvNumeroTransazioni = lview.findViewById(R.id.tv_numero_transazioni);
        TextView tvEntrate = lview.findViewById(R.id.tv_entrate);
        TextView tvUscite = lview.findViewById(R.id.tv_uscite);
        TextView tvSaldo = lview.findViewById(R.id.tv_saldo);

        tvNome.setText(lvm.getDenominazione());
        tvSaldoPrecedente.setText(GlobalUtility.formatCurrency(lvm.getSaldo_precedente()));

        // The count is an int, so String.valueOf turns it into text. Passing the int straight to
        // setText would make Android treat it as a string resource id.
        tvNumeroTransazioni.setText(String.valueOf(lvm.getNumero_transazioni()));
        tvEntrate.setText(GlobalUtility.formatCurrency(lvm.getEntrate()));
        tvUscite.setText(GlobalUtility.formatCurrency(lvm.getUscite()));
        tvSaldo.setText(GlobalUtility.formatCurrency(lvm.getSaldo()));

        return lview;

    }
}
