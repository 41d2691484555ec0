/*
 * Pairs a country code sent to the VAT check with the label shown in the dropdown; toString
 * returns the label, which selectSpinnerValue compares against.
 */
package com.fenbelia.primanotacloud.ui.Utility;

import androidx.annotation.NonNull;

class Paese {
    private final String CodicePaese;
    private final String NomePaese;

    public Paese(String codicePaese, String nomePaese) {
        CodicePaese = codicePaese;
        NomePaese = nomePaese;
    }

    public String getCodicePaese() {
        return CodicePaese;
    }

    public String getNomePaese() {
        return NomePaese;
    }

    @NonNull
    @Override
    public String toString() {
        return NomePaese;
    }
}
