/*
 * Read-only row of the per-account report that VM_ReportContiModel returns: account name, previous
 * balance, number of transactions, income, outgoings and balance. With no setters, these fields
 * are filled when that model's exchange call converts the response body into this type.
 */
package com.fenbelia.primanotacloud.Model;

import java.io.Serializable;
import java.math.BigDecimal;

public class VM_ReportConti implements Serializable {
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
