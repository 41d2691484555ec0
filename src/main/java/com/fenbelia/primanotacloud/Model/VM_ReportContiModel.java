/*
 * Fetches the per-account report for one month and year from the remote API and returns it as a
 * list of VM_ReportConti. The host, archive id and bearer token come from GlobalUtility statics,
 * so those must be set before this call.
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

public class VM_ReportContiModel {

    public List<VM_ReportConti> ReportConti(int mese, int anno) {

        RestTemplate restTemplate = new RestTemplate();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The GET request carries only headers. The body is null, and the token goes out as a
        // bearer Authorization value.
        headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

        HttpEntity<String> entity = new HttpEntity<>(null, headers);

        try {

            // The anonymous ParameterizedTypeReference keeps the List element type, so the body is
            // converted into VM_ReportConti objects rather than generic maps. Example: mese 3
            // gives a query string ending in &mese=3.
            ResponseEntity<List<VM_ReportConti>> responseEntity = restTemplate.exchange(
                    GlobalUtility.RootSite +"api/report/conti?IdArchivio="+GlobalUtility.IdArchivio+"&anno="+anno+"&mese="+mese,
                    HttpMethod.GET, entity, new ParameterizedTypeReference<List<VM_ReportConti>>() {
                    });

            return responseEntity.getBody();

        } catch (Exception ex) {
            // Every failure here returns null: non-2xx statuses (which RestTemplate raises as
            // exceptions), network errors and conversion errors alike. Callers must therefore
            // check for null.
            return  null;
        }


    }
}
