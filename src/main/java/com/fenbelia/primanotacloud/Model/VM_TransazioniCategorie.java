package com.fenbelia.primanotacloud.Model;

import java.io.Serializable;

/**
 * A category of transactions, as api/categorie_transazioni sends and takes it. tipologia is one
 * of GlobalUtility.Entrata, Uscita or Ibrida.
 */
public class VM_TransazioniCategorie implements Serializable {
    private int id_categoria;
    private String nome;
    private String id_archivio;
    private String tipologia;

    public int getId_categoria() {
        return id_categoria;
    }

    public void setId_categoria(int id_categoria) {
        this.id_categoria = id_categoria;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getId_archivio() {
        return id_archivio;
    }

    public void setId_archivio(String id_archivio) {
        this.id_archivio = id_archivio;
    }

    public String getTipologia() {
        return tipologia;
    }

    public void setTipologia(String tipologia) {
        this.tipologia = tipologia;
    }

    @Override
    public String toString() {
        // The dropdowns show toString().
        return nome;
    }
}
