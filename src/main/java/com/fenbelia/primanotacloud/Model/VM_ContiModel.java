/*
 * Client for the server's account API, with list, create, update and delete calls plus a check on
 * the number of accounts. It uses the same pattern as the category model. Each method opens a new
 * RestTemplate, adds the bearer token from GlobalUtility and builds its URL from
 * GlobalUtility.RootSite. Every call is independent, and errors are printed then reported as null
 * or false rather than thrown.
 */
package com.fenbelia.primanotacloud.Model;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class VM_ContiModel {

    /**
     * GETs the accounts of the current archive (GlobalUtility.IdArchivio) and returns them. The
     * result is null when the request throws or the status is anything other than 200.
     */
    public List<VM_Conti> findAll(){

        List<VM_Conti> x = null;
        RestTemplate makereq; // apro connessione
        HttpHeaders headers; // mando credenziali
        ResponseEntity<List<VM_Conti>> responseEntity; // mi servono per deserializzare i dati

        try{
            // apro connessione
            makereq = new RestTemplate();
            headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
            HttpEntity<?> entity = new HttpEntity<>(null, headers); // passo dati
            // restituisco i dati
            responseEntity = makereq.exchange(
                    GlobalUtility.RootSite + "api/conti/findall?IdArchivio=" + GlobalUtility.IdArchivio,
                    HttpMethod.GET,
                    entity,
                    new  ParameterizedTypeReference<List<VM_Conti>>(){});

            // A 4xx or 5xx reply never reaches this check because RestTemplate throws first; this
            // check only filters out other 2xx codes.
            if(responseEntity.getStatusCode() == HttpStatus.OK)
                x = responseEntity.getBody();
        }catch (Exception e){
            e.printStackTrace();
        }

        return x;
    }

    /**
     * Converts data to JSON via Gson and a JSONObject, then POSTs it with a UTF-8 String converter
     * placed first. It returns true only on a 200 reply.
     */
    public boolean create(VM_Conti data){

        boolean x = false;
        RestTemplate makereq; // apro connessione
        HttpHeaders headers; // mando credenziali
        ResponseEntity<String> responseEntity; // mi servono per deserializzare i dati
        Gson gson = new Gson();
        JSONObject obj = null;

        try{
            // serializzo
            try {
                // A JSONException here is swallowed and leaves obj null, which skips the request
                // below so the result stays false.
                obj = new JSONObject(gson.toJson(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // apro connessione
            headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

            if(obj != null) {
                HttpEntity<String> entity = new HttpEntity<>(obj.toString(), headers);
                makereq = new RestTemplate();
                // Index 0 gives this converter priority over the default String converter, so the
                // body is sent as UTF-8 rather than Spring's ISO-8859-1 default.
                makereq.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));
                responseEntity = makereq.exchange(
                        GlobalUtility.RootSite + "api/conti/create",
                        HttpMethod.POST,
                        entity,
                        String.class);
                // se è andato a buon fine
                if(responseEntity.getStatusCode() == HttpStatus.OK)
                    x = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return x;
    }

    /**
     * Same steps as create, but with a PUT to the update path. It returns true only on a 200
     * reply.
     */
    public boolean update(VM_Conti data){

        boolean x = false;
        RestTemplate makereq; // apro connessione
        HttpHeaders headers; // mando credenziali
        ResponseEntity<String> responseEntity; // mi servono per deserializzare i dati
        Gson gson = new Gson();
        JSONObject obj = null;

        try{
            // serializzo
            try {
                obj = new JSONObject(gson.toJson(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // apro connessione
            headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);

            if(obj != null) {
                HttpEntity<String> entity = new HttpEntity<>(obj.toString(), headers);
                makereq = new RestTemplate();
                makereq.getMessageConverters().add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));
                responseEntity = makereq.exchange(
                        GlobalUtility.RootSite + "api/conti/update",
                        HttpMethod.PUT,
                        entity,
                        String.class);
                // se è andato a buon fine
                if(responseEntity.getStatusCode() == HttpStatus.OK)
                    x = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return x;
    }

    /**
     * Sends a DELETE with the id in the path, e.g. Id 12 gives ".../conti/delete/12". It returns
     * true only on a 200 reply and false on any exception.
     */
    public boolean delete(int Id){

        boolean x = false;
        RestTemplate makereq; // apro connessione
        HttpHeaders headers; // mando credenziali
        ResponseEntity<String> responseEntity; // mi servono per deserializzare i dati
        try{
            // apro connessione
            headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
            HttpEntity<?> entity = new HttpEntity<>(null, headers); // passo dati
            makereq = new RestTemplate();
            // restituisco risposta
            responseEntity = makereq.exchange(
                    GlobalUtility.RootSite + "api/conti/delete/"+ Id,
                    HttpMethod.DELETE,
                    entity,
                    String.class);
            if(responseEntity.getStatusCode() == HttpStatus.OK)
                x = true;
        }catch (Exception e){
            e.printStackTrace();
            return  false;
        }

        return x;
    }

    /**
     * Reads the server's account count for the current archive and returns true when it exceeds 3.
     * The headers are built outside the try, since building them cannot fail on the network.
     */
    public boolean LimiteSuperatoConti(){

        RestTemplate makereq; // apro connessione
        HttpHeaders headers; // mando credenziali
        ResponseEntity<Integer> responseEntity; // mi servono per deserializzare i dati
        boolean x = false;

        headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("Authorization", "Bearer " + GlobalUtility.AccessToken);
        HttpEntity<?> entity = new HttpEntity<>(null, headers); // passo dati

        try{
            makereq = new RestTemplate();
            responseEntity = makereq.exchange(
                    GlobalUtility.RootSite+"api/conti/count?IdArchivio=" + GlobalUtility.IdArchivio,
                    HttpMethod.GET,
                    entity,
                    Integer.class);
            if(responseEntity.getStatusCode() == HttpStatus.OK) {
                // A count of 4 or more gives true, and 3 or fewer gives false. A null body throws
                // on unboxing and ends in the catch as false.
                if (responseEntity.getBody() > 3)
                    x = true;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        return x;
    }

}
