/*
 * Plain data holder for one counterparty record. Each field is private and is reached through a
 * getter and setter pair, except nome_categoria, which has only a getter. Implementing
 * Serializable lets a whole instance be stored in a Bundle or Intent extra. No setter checks its
 * input, so nulls and empty strings pass through unchanged. toString hands the name to any view
 * that renders the object as text.
 */
package com.fenbelia.primanotacloud.Model;

import java.io.Serializable;

/**
 * A counterparty (anagrafica) of an archive, as api/anagrafica sends and takes it. Field names
 * are the JSON keys.
 */
public class VM_Anagrafica implements Serializable {
    /**
     * A primitive int, so a new instance holds 0 until it is set, and unlike the String fields it
     * can never be null.
     */
    private int id_anagrafica;
    /**
     * The archive key is a String while the record's own key and category key are int, matching
     * the id_archivio type of the other models in this package.
     */
    private String id_archivio;
    private String codice;
    private String denominazione;
    /**
     * Category reference kept as an int; it is 0 when no category has been set.
     */
    private int id_categoria;
    /**
     * Display name of the category. It has a getter but no setter, so Java code that builds a
     * record to send cannot fill it, and it stays null unless it is set by other means.
     */
    private String nome_categoria;
    private String referente;
    private String indirizzo;
    private String cap;
    private String citta;
    private String provincia;
    private String nazione;
    private String codfisc_piva;
    private String telefono;
    private String cellulare;
    private String fax;
    private String email;
    private String pec;
    private String iban;
    private String web;
    private String note;

    public int getId_anagrafica() {
        return id_anagrafica;
    }

    public void setId_anagrafica(int id_anagrafica) {
        this.id_anagrafica = id_anagrafica;
    }

    public String getId_archivio() {
        return id_archivio;
    }

    public void setId_archivio(String id_archivio) {
        this.id_archivio = id_archivio;
    }

    public String getCodice() {
        return codice;
    }

    public void setCodice(String codice) {
        this.codice = codice;
    }

    public String getDenominazione() {
        return denominazione;
    }

    public void setDenominazione(String denominazione) {
        this.denominazione = denominazione;
    }

    public int getId_categoria() {
        return id_categoria;
    }

    public void setId_categoria(int id_categoria) {
        this.id_categoria = id_categoria;
    }

    public String getNome_categoria() {
        return nome_categoria;
    }

    public String getReferente() {
        return referente;
    }

    public void setReferente(String referente) {
        this.referente = referente;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public String getCap() {
        return cap;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public String getCitta() {
        return citta;
    }

    public void setCitta(String citta) {
        this.citta = citta;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public String getNazione() {
        return nazione;
    }

    public void setNazione(String nazione) {
        this.nazione = nazione;
    }

    public String getCodfisc_piva() {
        return codfisc_piva;
    }

    public void setCodfisc_piva(String codfisc_piva) {
        this.codfisc_piva = codfisc_piva;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getCellulare() {
        return cellulare;
    }

    public void setCellulare(String cellulare) {
        this.cellulare = cellulare;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPec() {
        return pec;
    }

    public void setPec(String pec) {
        this.pec = pec;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Returns denominazione as it is, so an instance without a name yields null rather than a
     * placeholder string.
     */
    @Override
    public String toString() {
        // The dropdowns show toString().
        return denominazione;
    }
}
