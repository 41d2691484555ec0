package com.fenbelia.primanotacloud.Model;

import java.io.Serializable;
import java.util.Date;

/**
 * An archive of the user, as api/archivi sends and takes it. Field names are the JSON keys.
 */
public class VM_Archivi implements Serializable {
    private String id_archivio;
    private int id_utente;
    private String nome;
    private Date data;

    public String getId_archivio() {
        return id_archivio;
    }

    public void setId_archivio(String id_archivio) {
        this.id_archivio = id_archivio;
    }

    public void setId_utente(int id_utente) {
        this.id_utente = id_utente;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // The dropdowns show toString().
        return nome;
    }
}
