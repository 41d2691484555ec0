/*
 * Unauthenticated account calls for registering a user and recovering a password. Both turn a
 * string map into a JSON object and POST it to a path under GlobalUtility.RootSite. Success and
 * error both come back as a String, so callers must tell them apart by content. Only registration
 * extracts a server error message from the response body.
 */
package com.fenbelia.primanotacloud.Model;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

public class VM_RegistrazioneUtenteModel {

    public String RegistrazioneUtente(Map<String,String> keyValues){

        String res = null;

        String url = GlobalUtility.RootSite + "api/account/create";
        RestTemplate restTemplate = new RestTemplate();
        // Each map entry becomes one JSON field, for example {"a":"1"} from a single pair, sent
        // with no Authorization header.
        JSONObject jsonObject = new JSONObject(keyValues);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<String> request = new HttpEntity<String>(jsonObject.toString(), headers);
        try {
            ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.POST, request, String.class);
            if (response.getStatusCode() == HttpStatus.OK) {
                res = response.getBody();
            }
        }catch(HttpStatusCodeException e){
            // A 4xx or 5xx reply lands here. The body is first taken raw, then replaced by its
            // error_description field when it is JSON that contains that key. Otherwise the raw
            // body is kept.
            res = e.getResponseBodyAsString();
            try {
                JSONObject json = new JSONObject(res);
                res = json.getString("error_description");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }

        }
        catch (Exception ex){
            // Non-HTTP failures such as connection errors return the exception message, which may
            // itself be null.
            res = ex.getMessage();
        }
        return res;
    }

    /**
     * Same request shape as registration, posted to the recovery path. Any exception, including
     * HTTP 4xx/5xx, returns only the exception message, not the server's body.
     */
    public String RecuperaPassword(Map<String,String> keyValues){

        String res = null;

        String url = GlobalUtility.RootSite + "api/account/recupera";
        RestTemplate restTemplate = new RestTemplate();
        JSONObject jsonObject = new JSONObject(keyValues);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<String> request = new HttpEntity<String>(jsonObject.toString(), headers);
        try {
            ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.POST, request, String.class);
            if (response.getStatusCode() == HttpStatus.OK) {
                res = response.getBody();
            }
        }
        catch (Exception ex){
            res = ex.getMessage();
        }
        return res;
    }
}
