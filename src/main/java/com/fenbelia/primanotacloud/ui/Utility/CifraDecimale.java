/*
 * Immutable pair of an integer value and its display text; toString returns the text, so list
 * widgets that render items through toString show the label.
 */
package com.fenbelia.primanotacloud.ui.Utility;

class CifraDecimale
{
    private final int valore;
    private final String testo;

    public CifraDecimale(int valore, String testo) {
        this.valore = valore;
        this.testo = testo;
    }

    public String getTesto() {
        return this.testo;
    }

    public int getValore() {
        return this.valore;
    }

    @Override
    public String toString() {
        return this.testo;
    }
}
