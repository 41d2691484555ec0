/*
 * Mutable set of search criteria: archive id, account, free-text filter, start and end dates,
 * operation type, party and category. Each field has a plain getter and setter with no checks, and
 * the class is Serializable, so a filled instance can be written and restored whole.
 */
package com.fenbelia.primanotacloud.Model;

import java.io.Serializable;
import java.util.Date;

public class VM_Ricerca implements Serializable {

    private String id_archivio;
    /**
     * Unset int ids stay 0 and unset String or Date fields stay null; nothing else marks a
     * criterion as absent.
     */
    private int id_conto;
    private String filtro;
    /**
     * start and end are stored as given, and nothing checks that start comes before end. The
     * setter keeps the caller's Date object, so changing that object later changes this range too.
     */
    private Date start;
    private Date end;
    private String operazione;
    private int id_anagrafica;
    private int id_categoria;

    /**
     * The no-argument constructor leaves every field at its default, so an object can be created
     * empty and then filled through setters.
     */
    public VM_Ricerca() {
    }

    public String getId_archivio() {
        return id_archivio;
    }

    public void setId_archivio(String id_archivio) {
        this.id_archivio = id_archivio;
    }

    public int getId_conto() {
        return id_conto;
    }

    public void setId_conto(int id_conto) {
        this.id_conto = id_conto;
    }

    public String getFiltro() {
        return filtro;
    }

    public void setFiltro(String filtro) {
        this.filtro = filtro;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public String getOperazione() {
        return operazione;
    }

    public void setOperazione(String operazione) {
        this.operazione = operazione;
    }

    public int getId_anagrafica() {
        return id_anagrafica;
    }

    public void setId_anagrafica(int id_anagrafica) {
        this.id_anagrafica = id_anagrafica;
    }

    public int getId_categoria() {
        return id_categoria;
    }

    public void setId_categoria(int id_categoria) {
        this.id_categoria = id_categoria;
    }
}
