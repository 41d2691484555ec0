/*
 * Builds month entries from the default locale's month names, pairing each non-empty name with its
 * position starting at 1. Only the name is exposed through toString.
 */
package com.fenbelia.primanotacloud.Model;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class VM_CalendarioMesi {

       private final String nome;
       private final int valore;

        public VM_CalendarioMesi(String nome, int valore){
            this.nome=nome;
            this.valore=valore;
        }

        public int getValore(){
            return valore;
        }

        public static List<VM_CalendarioMesi> getCalendario(){
            DateFormatSymbols dfs = new DateFormatSymbols();
            String[] mesi = dfs.getMonths();
            List<VM_CalendarioMesi> calendario = new ArrayList<>();
            int i=0;
            for(String c : mesi){
                // getMonths() ends with an empty thirteenth name, which is no month.
                if(c.isEmpty()) continue;
                // Because i is incremented first, the first name gets valore 1 and is stored at
                // index 0. i - 1 always equals the list's current size, so each add simply
                // appends.
                VM_CalendarioMesi mese = new VM_CalendarioMesi(c,++i);
                calendario.add(i - 1, mese);
            }
            return calendario;
        }
    @Override
    public String toString(){
        return nome;
    }
}
