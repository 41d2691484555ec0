/*
 * Read-only row of the category summary, holding a name with income and expense totals; it has no
 * setters or constructor, so only deserialization fills it.
 */
package com.fenbelia.primanotacloud.Model;

import java.math.BigDecimal;

public class VM_Home_Riepilogo_Categorie {

    // nome
    private String nome;
    public String getNome() {
        return nome;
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
