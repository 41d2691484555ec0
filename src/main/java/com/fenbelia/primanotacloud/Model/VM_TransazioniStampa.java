/*
 * Immutable row of a printed report: one transaction's date, already formatted as a string, plus
 * its names and amounts, sent by the report methods as the request body.
 */
package com.fenbelia.primanotacloud.Model;

import java.io.Serializable;
import java.math.BigDecimal;

public class VM_TransazioniStampa implements Serializable {

    public final String data;
    public final String controparte;
    public final String conto;
    public final String categoria;
    public final String operazione;
    public final BigDecimal entrate;
    public final BigDecimal uscite;
    public final BigDecimal saldo;

    /**
     * Fields are stored as given, with no null checks.
     */
    public VM_TransazioniStampa(String data, String controparte, String conto, String categoria, String operazione, BigDecimal entrate, BigDecimal uscite, BigDecimal saldo) {
        this.data = data;
        this.controparte = controparte;
        this.conto = conto;
        this.categoria = categoria;
        this.operazione = operazione;
        this.entrate = entrate;
        this.uscite = uscite;
        this.saldo = saldo;
    }
}
