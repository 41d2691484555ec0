/*
 * Account settings calls: requesting a deletion-confirmation email for a user and deleting the
 * account. Both methods share one RestTemplate created with the object and send the bearer token
 * from GlobalUtility. Each returns the response body as a String on a 200 reply and null
 * otherwise, with exceptions discarded silently.
 */
package com.fenbelia.primanotacloud.Model;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class VM_Impostazioni {

    /**
     * Created once in the constructor and reused by both methods, so a VM_Impostazioni can be kept
     * and called repeatedly.
     */
    private final RestTemplate restTemplate;

    public VM_Impostazioni()
    {
        restTemplate = new RestTemplate();
    }

    /**
     * GETs the confirmation endpoint with IdUtente as a path segment and returns the body text. A
     * null IdUtente throws inside the try and yields null.
     */
    public String EmailConfermaEliminazioneAccount(Integer IdUtente){

        HttpHeaders headers; // mando credenziali
        ResponseEntity<String> responseEntity;
        String body = null;
        headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
        HttpEntity<?> entity = new HttpEntity<>(null, headers); // passo dati

        try{
            // restituisco i dati
            responseEntity = restTemplate.exchange(
                    GlobalUtility.RootSite + "api/account/conferma_eliminazione_account/" + IdUtente.toString(),
                    HttpMethod.GET,
                    entity,
                    new ParameterizedTypeReference<String>() {
                    });

            if (responseEntity.getStatusCode() == HttpStatus.OK) {
                body = responseEntity.getBody();
            }
        }catch (Exception e){

        }

        return body;
    }

    /**
     * Sends a DELETE with no id, so the token alone identifies the target. It returns the server's
     * body text on 200 and null otherwise.
     */
    public String EliminaAccount(){

        HttpHeaders headers; // mando credenziali
        ResponseEntity<String> responseEntity;
        String body = null;
        headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
        HttpEntity<?> entity = new HttpEntity<>(null, headers); // passo dati

        try{
            // restituisco i dati
            responseEntity = restTemplate.exchange(
                    GlobalUtility.RootSite + "api/account/delete",
                    HttpMethod.DELETE,
                    entity,
                    new ParameterizedTypeReference<String>() {
                    });

            if (responseEntity.getStatusCode() == HttpStatus.OK) {
                body = responseEntity.getBody();
            }
        }catch (Exception e){

        }

        return body;
    }
}
