/*
 * Read-only row of the counterparty summary: a name with income and expense totals, filled only by
 * deserializing the server response.
 */
package com.fenbelia.primanotacloud.Model;

import java.math.BigDecimal;

public class VM_Home_Riepilogo_Anagrafica {

    // denominazione
    private String denominazione;
    public String getDenominazione() {
        return denominazione;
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
}
