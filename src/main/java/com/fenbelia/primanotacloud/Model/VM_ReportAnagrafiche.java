/*
 * Read-only row of the per-party report: name, previous balance, transaction count, income,
 * outgoings and resulting balance. There are no setters or constructor arguments, so an instance
 * built in code keeps null amounts and a zero count.
 */
package com.fenbelia.primanotacloud.Model;

import java.io.Serializable;
import java.math.BigDecimal;

public class VM_ReportAnagrafiche implements Serializable {
    private String denominazione;
    private BigDecimal saldo_precedente;
    private int numero_transazioni;
    private BigDecimal entrate;
    private BigDecimal uscite;

    public String getDenominazione() {
        return denominazione;
    }
    public BigDecimal getSaldo_precedente () {
        return saldo_precedente;
    }
    public int getNumero_transazioni() {
        return numero_transazioni;
    }
    public BigDecimal getEntrate() {
        return entrate;
    }
    public BigDecimal getUscite() {
        return uscite;
    }
    public BigDecimal getSaldo() {
        return saldo;
    }

    /**
     * Declared after its getter; the position of a field makes no difference in Java.
     */
    private BigDecimal saldo;


}
