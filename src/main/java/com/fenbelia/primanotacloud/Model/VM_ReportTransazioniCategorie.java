/*
 * Read-only row of the per-category report filled by VM_ReportTransazioniCategorieModel: category
 * name, previous balance, transaction count, income, outgoings and balance. It has no setters, so
 * values arrive only through that model's response conversion.
 */
package com.fenbelia.primanotacloud.Model;

import java.io.Serializable;
import java.math.BigDecimal;

public class VM_ReportTransazioniCategorie implements Serializable {
    private String nome;
    private BigDecimal saldo_precedente;
    private int numero_transazioni;
    private BigDecimal entrate;
    private BigDecimal uscite;
    private BigDecimal saldo;

    public String getNome() {
        return nome;
    }

    public BigDecimal getSaldo_precedente() {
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
}
