/*
 * Serializable data holder for an account category. FragmentContiCategorie relies on Serializable
 * to pass a whole instance to the detail screen under the Bundle key "ContoCategoria".
 */
package com.fenbelia.primanotacloud.Model;

import java.io.Serializable;

/**
 * A category of accounts, as api/categorie_conto sends and takes it.
 */
public class VM_ContiCategorie implements Serializable {
    /**
     * FragmentContiCategorieAggiungi sets this to 0 for a record that has not been created yet.
     */
    private int id_categoria;
    private String nome;
    private String id_archivio;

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

    @Override
    public String toString() {
        // The dropdowns show toString().
        return nome;
    }
}
