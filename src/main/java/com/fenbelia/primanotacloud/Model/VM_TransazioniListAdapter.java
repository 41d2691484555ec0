/*
 * Turns each transaction into a row of the transaction list layout. It fills in the date,
 * counterpart, account, category, operation and the three amounts, and colours a side bar by the
 * sign of income minus expense.
 */
package com.fenbelia.primanotacloud.Model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenbelia.primanotacloud.R;

import java.math.BigDecimal;
import java.util.List;

public class VM_TransazioniListAdapter extends ArrayAdapter<VM_Transazioni> {

    private final Context context;
    private final List<VM_Transazioni> transazioni;

    /**
     * The same list goes to ArrayAdapter, so getCount and getItem follow it, and position in
     * getView indexes it directly.
     */
    public VM_TransazioniListAdapter(List<VM_Transazioni> Transazioni, Context context) {
        // must call the constructor
        super(context, R.layout.item_lista_transazioni, Transazioni);
        this.context = context;
        this.transazioni = Transazioni;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = LayoutInflater.from(context).inflate(R.layout.item_lista_transazioni, parent, false);

        TextView barra = rowView.findViewById(R.id.tv_barra);
        TextView data = rowView.findViewById(R.id.tv_data);
        TextView anagrafica = rowView.findViewById(R.id.tv_controparte);
        TextView conto = rowView.findViewById(R.id.tv_conto);
        TextView categoria = rowView.findViewById(R.id.tv_categoria);
        TextView operazione = rowView.findViewById(R.id.tv_operazione);
        TextView entrate = rowView.findViewById(R.id.tv_entrate);
        TextView uscite = rowView.findViewById(R.id.tv_uscite);
        TextView saldo_data = rowView.findViewById(R.id.tv_saldo);

        // Position comes from the ListView and is always within the size ArrayAdapter reports for
        // this list.
        VM_Transazioni elemento = this.transazioni.get(position);
        data.setText(GlobalUtility.getDateLocalFromDate(elemento.getData()));
        // These getters return String, so String.valueOf(Object) is chosen and a null name is
        // shown as the text null.
        anagrafica.setText(String.valueOf(elemento.getNome_anagrafica()));
        conto.setText(String.valueOf(elemento.getNome_conto()));
        categoria.setText(String.valueOf(elemento.getNome_categoria()));
        operazione.setText(String.valueOf(elemento.getOperazione()));

        entrate.setText(GlobalUtility.formatCurrency(elemento.getEntrate()));
        uscite.setText(GlobalUtility.formatCurrency(elemento.getUscite()));
        saldo_data.setText(GlobalUtility.formatCurrency(elemento.getSaldo_data()));

        // Both amounts must be non-null or subtract throws. compareTo ignores scale: entrate
        // 100.00 and uscite 30.00 give 70.00, which is positive, so the bar is green; entrate
        // 50.00 and uscite 50 give 0.00, which equals ZERO, so the bar is violet.
        BigDecimal Importo = elemento.getEntrate().subtract(elemento.getUscite());
        int intValue =  Importo.compareTo(BigDecimal.ZERO);
        if(intValue < 0){
            barra.setBackgroundResource(R.color.colorRed);
        }else if(intValue > 0) {
            barra.setBackgroundResource(R.color.colorGreen);
        }else barra.setBackgroundResource(R.color.colorViolet);
        return rowView;
    }
}
