/*
 * Serializable record of one transaction. It holds an id, a date, a linked party, account and
 * category (each as an id plus a display name), an operation type, income and outgoing amounts, an
 * archive id and a balance value. Every one of the thirteen fields has a getter and a setter with
 * no logic, so the class only carries data.
 */
package com.fenbelia.primanotacloud.Model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class VM_Transazioni implements Serializable {

    private int id_transazione;
    /**
     * The Date reference is stored and returned as it is, so changes made through it after setData
     * show up here.
     */
    private Date data;
    /**
     * Each related entity is held twice, as an int id and a separate name string. Setting one does
     * not update the other, so both must be set together to stay consistent.
     */
    private int id_anagrafica;
    private String nome_anagrafica;
    private int id_conto;
    private String nome_conto;
    private int id_categoria;
    private String nome_categoria;
    private String operazione;
    /**
     * Income and outgoings are two separate BigDecimal amounts rather than one signed value;
     * either stays null until set.
     */
    private BigDecimal entrate;
    private BigDecimal uscite;
    private String id_archivio;
    /**
     * saldo_data is stored as given and is never computed from entrate or uscite.
     */
    private BigDecimal saldo_data;

    public String getId_archivio() {
        return id_archivio;
    }

    public void setId_archivio(String id_archivio) {
        this.id_archivio = id_archivio;
    }

    public void setNome_anagrafica(String nome_anagrafica) {
        this.nome_anagrafica = nome_anagrafica;
    }

    public void setNome_conto(String nome_conto) {
        this.nome_conto = nome_conto;
    }

    public void setNome_categoria(String nome_categoria) {
        this.nome_categoria = nome_categoria;
    }

    /**
     * The setter for saldo_data sits apart from its getter, which is at the end of the class.
     */
    public void setSaldo_data(BigDecimal saldo_data) {
        this.saldo_data = saldo_data;
    }

    public int getId_transazione() {
        return id_transazione;
    }

    public void setId_transazione(int id_transazione) {
        this.id_transazione = id_transazione;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public int getId_anagrafica() {
        return id_anagrafica;
    }

    public void setId_anagrafica(int id_anagrafica) {
        this.id_anagrafica = id_anagrafica;
    }

    /**
     * Returns whatever name was last set; it is not looked up from id_anagrafica.
     */
    public String getNome_anagrafica() {
        return nome_anagrafica;
    }


    public int getId_conto() {
        return id_conto;
    }

    public void setId_conto(int id_conto) {
        this.id_conto = id_conto;
    }

    public String getNome_conto() {
        return nome_conto;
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


    public String getOperazione() {
        return operazione;
    }

    public void setOperazione(String operazione) {
        this.operazione = operazione;
    }

    public BigDecimal getEntrate() {
        return entrate;
    }

    public void setEntrate(BigDecimal entrate) {
        this.entrate = entrate;
    }

    public BigDecimal getUscite() {
        return uscite;
    }

    public void setUscite(BigDecimal uscite) {
        this.uscite = uscite;
    }

    public BigDecimal getSaldo_data() {
        return saldo_data;
    }
}
