/*
 * Creates the records that the screen tests need, each through the model classes the app itself
 * uses, so every seed goes through the same server calls. Create calls report only success, so
 * each helper asserts that and then lists all records of that kind to find the new one by name or
 * code and return its id. A lookup takes the first match, so two seeds with the same name would
 * return the earlier one. Every helper stamps its record with GlobalUtility.IdArchivio, so an
 * archive must be open first.
 */
package com.fenbelia.primanotacloud;

import static org.junit.Assert.assertTrue;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.VM_Anagrafica;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaCategorie;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaCategorieModel;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaModel;
import com.fenbelia.primanotacloud.Model.VM_Conti;
import com.fenbelia.primanotacloud.Model.VM_ContiCategorie;
import com.fenbelia.primanotacloud.Model.VM_ContiCategorieModel;
import com.fenbelia.primanotacloud.Model.VM_ContiModel;
import com.fenbelia.primanotacloud.Model.VM_Transazioni;
import com.fenbelia.primanotacloud.Model.VM_TransazioniCategorie;
import com.fenbelia.primanotacloud.Model.VM_TransazioniCategorieModel;
import com.fenbelia.primanotacloud.Model.VM_TransazioniModel;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/** Seeds the open archive through the app's own models; each call returns the new record's id. */
final class Dati {

    static int categoriaAnagrafica(String nome) {
        VM_AnagraficaCategorie categoria = new VM_AnagraficaCategorie();
        categoria.setNome(nome);
        categoria.setId_archivio(GlobalUtility.IdArchivio);
        assertTrue(new VM_AnagraficaCategorieModel().create(categoria));
        // Matched on name. If create succeeded but the name is not listed, the AssertionError
        // below carries the name.
        for (VM_AnagraficaCategorie c : new VM_AnagraficaCategorieModel().findAll()) if (c.getNome().equals(nome)) return c.getId_categoria();
        throw new AssertionError(nome);
    }

    static int anagrafica(String codice, String denominazione, int idCategoria) {
        VM_Anagrafica anagrafica = new VM_Anagrafica();
        anagrafica.setId_archivio(GlobalUtility.IdArchivio);
        anagrafica.setCodice(codice);
        anagrafica.setDenominazione(denominazione);
        anagrafica.setReferente("Ref " + denominazione);
        anagrafica.setId_categoria(idCategoria);
        assertTrue(new VM_AnagraficaModel().create(anagrafica));
        // Counterparties are looked up by code rather than by name, so codes must differ between
        // seeds.
        for (VM_Anagrafica a : new VM_AnagraficaModel().findAll()) if (a.getCodice().equals(codice)) return a.getId_anagrafica();
        throw new AssertionError(codice);
    }

    static int categoriaConto(String nome) {
        VM_ContiCategorie categoria = new VM_ContiCategorie();
        categoria.setNome(nome);
        categoria.setId_archivio(GlobalUtility.IdArchivio);
        assertTrue(new VM_ContiCategorieModel().create(categoria));
        for (VM_ContiCategorie c : new VM_ContiCategorieModel().findAll()) if (c.getNome().equals(nome)) return c.getId_categoria();
        throw new AssertionError(nome);
    }

    static int conto(String nome, int idCategoria, String saldoIniziale) {
        VM_Conti conto = new VM_Conti();
        conto.setNome(nome);
        conto.setId_categoria(idCategoria);
        conto.setId_archivio(GlobalUtility.IdArchivio);
        // The balance string is parsed with BigDecimal, so it needs a dot separator, as in
        // "1500.50". Notes are set to an empty string.
        conto.setSaldo_iniziale(new BigDecimal(saldoIniziale));
        conto.setNote("");
        assertTrue(new VM_ContiModel().create(conto));
        for (VM_Conti c : new VM_ContiModel().findAll()) if (c.getNome().equals(nome)) return c.getId_conto();
        throw new AssertionError(nome);
    }

    static int categoriaTransazioni(String nome, String tipologia) {
        VM_TransazioniCategorie categoria = new VM_TransazioniCategorie();
        categoria.setNome(nome);
        // tipologia takes GlobalUtility's type constants, such as Entrata or Uscita.
        categoria.setTipologia(tipologia);
        categoria.setId_archivio(GlobalUtility.IdArchivio);
        assertTrue(new VM_TransazioniCategorieModel().create(categoria));
        for (VM_TransazioniCategorie c : new VM_TransazioniCategorieModel().findAll()) if (c.getNome().equals(nome)) return c.getId_categoria();
        throw new AssertionError(nome);
    }

    static Date giorno(int anno, int mese, int giorno) {
        Calendar calendario = Calendar.getInstance();
        // clear() unsets every field, so the result falls at midnight local time rather than at
        // the current time of day.
        calendario.clear();
        // Months are passed from 1 to 12, and Calendar counts from 0: giorno(y, 3, 10) sets month
        // 2, which is March.
        calendario.set(anno, mese - 1, giorno);
        return calendario.getTime();
    }

    /**
     * No id is returned, since no caller needs it. Amounts are strings parsed to BigDecimal, with
     * "0" for the side not used.
     */
    static void transazione(Date data, int idAnagrafica, int idConto, int idCategoria, String operazione, String entrate, String uscite) {
        VM_Transazioni transazione = new VM_Transazioni();
        transazione.setId_archivio(GlobalUtility.IdArchivio);
        transazione.setData(data);
        transazione.setId_anagrafica(idAnagrafica);
        transazione.setId_conto(idConto);
        transazione.setId_categoria(idCategoria);
        transazione.setOperazione(operazione);
        transazione.setEntrate(new BigDecimal(entrate));
        transazione.setUscite(new BigDecimal(uscite));
        assertTrue(new VM_TransazioniModel().create(transazione));
    }
}
