/*
 * Loads the counterparty report for one month of the current archive, sending an authenticated GET
 * and deserializing the JSON list.
 */
package com.fenbelia.primanotacloud.Model;

import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class VM_ReportAnagraficaModel {

    /**
     * mese and anno go into the query unformatted, so mese 3 is sent as "&mese=3", not
     * zero-padded.
     */
    public List<VM_ReportAnagrafiche> ReportAnagrafiche(int mese, int anno) {

        List<VM_ReportAnagrafiche> x = null;
        RestTemplate makereq; // apro connessione
        HttpHeaders headers; // mando credenziali
        ResponseEntity<List<VM_ReportAnagrafiche>> responseEntity; // mi servono per deserializzare i dati

        try {
            // apro connessione
            makereq = new RestTemplate();
            headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
            HttpEntity<?> entity = new HttpEntity<>(null, headers); // passo dati
            // restituisco i dati
            responseEntity = makereq.exchange(
                    GlobalUtility.RootSite + "api/report/anagrafiche?IdArchivio=" + GlobalUtility.IdArchivio + "&anno=" + anno + "&mese=" + mese, // querystring
                    HttpMethod.GET,
                    entity,
                    new ParameterizedTypeReference<List<VM_ReportAnagrafiche>>() {
                    });

            // No status check is made here. Any non-throwing reply's body is returned as is, while
            // exceptions are dropped silently and leave the result null.
            x = responseEntity.getBody();
        } catch (Exception ex) {

        }

        return x;
    }

}
