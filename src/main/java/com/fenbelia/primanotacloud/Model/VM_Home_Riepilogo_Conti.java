/*
 * Read-only row of the per-account summary: account name, income, expenses and balance, all taken
 * as sent by the server. It implements Serializable; its String and BigDecimal fields are
 * serializable too.
 */
package com.fenbelia.primanotacloud.Model;

import java.io.Serializable;
import java.math.BigDecimal;

public class VM_Home_Riepilogo_Conti implements Serializable{

    // conto
    private String conto;
    public String getConto() {
        return conto;
    }

    // entrate
    private BigDecimal entrate;
    public BigDecimal getEntrate() {
        return entrate;
    }

    // uscite
    private BigDecimal uscite;
    public BigDecimal getUscite() {
        return uscite;
    }

    // saldo
    private BigDecimal saldo;
    public BigDecimal getSaldo() {
        return saldo;
    }
}
