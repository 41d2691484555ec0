/*
 * Serializable data holder for one account, reached through getters and setters; only
 * nome_categoria lacks a setter. No setter validates its input. toString returns nome, so views
 * that render the object as text show the account name.
 */
package com.fenbelia.primanotacloud.Model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An account (conto) of an archive, as api/conti sends and takes it. Field names are the JSON keys.
 */
public class VM_Conti implements Serializable {
    private int id_conto;
    private int id_categoria;
    private String id_archivio;
    private String nome;
    /**
     * Read-only from Java: with no setter, it stays null unless it is filled by other means.
     */
    private String nome_categoria;
    /**
     * BigDecimal keeps the opening balance exact in decimal, unlike double. It is null until set,
     * so callers that do arithmetic on it must handle that case.
     */
    private BigDecimal saldo_iniziale;
    private String note;

    public int getId_conto() {
        return id_conto;
    }

    public void setId_conto(int id_conto) {
        this.id_conto = id_conto;
    }

    public int getId_categoria() {
        return id_categoria;
    }

    public void setId_categoria(int id_categoria) {
        this.id_categoria = id_categoria;
    }

    public String getId_archivio() {
        return id_archivio;
    }

    public void setId_archivio(String id_archivio) {
        this.id_archivio = id_archivio;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNome_categoria() {
        return nome_categoria;
    }

    public BigDecimal getSaldo_iniziale() {
        return saldo_iniziale;
    }

    public void setSaldo_iniziale(BigDecimal saldo_iniziale) {
        this.saldo_iniziale = saldo_iniziale;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        // The dropdowns show toString().
        return nome;
    }
}
