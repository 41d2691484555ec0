/*
 * Fetches the per-category report for one month and year from the remote API and returns it as a
 * list of VM_ReportTransazioniCategorie. The host, archive id and bearer token come from
 * GlobalUtility statics, which must already hold values when this runs.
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

public class VM_ReportTransazioniCategorieModel {

    public List<VM_ReportTransazioniCategorie> ReportTransazioniCategorie(int mese, int anno) {

        RestTemplate restTemplate = new RestTemplate();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The token is sent as a bearer Authorization header. The request has no body, only
        // headers.
        headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

        HttpEntity<String> entity = new HttpEntity<>(null, headers);

        try {

            // The ParameterizedTypeReference subclass keeps the generic element type, so the JSON
            // array becomes typed objects. Example: mese 12 gives a query string ending in
            // &mese=12.
            ResponseEntity<List<VM_ReportTransazioniCategorie>> responseEntity = restTemplate.exchange(
                    GlobalUtility.RootSite +"api/report/categorie?IdArchivio="+GlobalUtility.IdArchivio+"&anno="+anno+"&mese="+mese,
                    HttpMethod.GET, entity, new ParameterizedTypeReference<List<VM_ReportTransazioniCategorie>>() {
                    });

            return responseEntity.getBody();

        } catch (Exception ex) {
            // RestTemplate throws on 4xx and 5xx by default, so those statuses, I/O errors and
            // conversion errors all end here and return null.
            return  null;
        }


    }
}
